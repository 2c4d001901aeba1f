// Stand-in for the ad library's request: no ad is requested, so the test devices go nowhere.
package com.google.ads;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public void addTestDevice(String device) {
	}
}
