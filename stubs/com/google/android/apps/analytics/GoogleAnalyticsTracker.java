// Stand-in for the analytics tracker: the analytics service is not rebuilt, so nothing is
// recorded or sent.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	/**
	 * Ignores the account id and context that the library starts a real session with.
	 */
	public void startNewSession(String accountId, Context context) {
	}

	public void trackPageView(String page) {
	}

	public void dispatch() {
	}

	public void stopSession() {
	}
}
