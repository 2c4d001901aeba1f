// Stand-in for the analytics tracker: the analytics service is not rebuilt. It keeps the page
// views of the open session in memory and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	private List<String> pageViews = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void startNewSession(String accountId, Context context) {
		pageViews.clear();
	}

	public void trackPageView(String page) {
		pageViews.add(page);
	}

	public void dispatch() {
	}

	public void stopSession() {
		pageViews.clear();
	}
}
