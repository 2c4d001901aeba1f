// Stand-in for the ad library's banner view: the ad service is not rebuilt. It is an empty view
// that shows no ad and makes no request.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	/**
	 * Ignores the size and ad unit id, which the library's view uses to request and lay out a
	 * banner.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}
