// Stand-in for the ad library's banner sizes: only the size the app asks for.
package com.google.ads;

public class AdSize {

	/**
	 * Carries no width or height, unlike the ad library's banner size.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
