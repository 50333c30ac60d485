/*
 * Sends Google Analytics events through EasyTracker: each public method passes a fixed category
 * and action constant to one private helper, which builds the event and sends it with the tracker
 * for the given activity.
 */
package com.mellelin.tracking;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mellelin.constant.Constants;

public class MyTracker {

	/**
	 * Every caller here passes an empty label and a value of 0, so only the action constant tells
	 * the events apart.
	 */
	private static void track(Activity activity, String category, String action, String label, long value) {
		EasyTracker.getInstance(activity).send(MapBuilder.createEvent(category, action, label, value).build());
	}

	/**
	 * The six public methods differ only in their action constant, and all use the UI action
	 * category.
	 */
	public static void shareShared(Activity activity) {
		track(activity, Constants.TRACK_UI_ACTION, Constants.TRACK_SHARE_SHARED, "", 0);
	}

	public static void shareLater(Activity activity) {
		track(activity, Constants.TRACK_UI_ACTION, Constants.TRACK_SHARE_LATER, "", 0);
	}

	public static void shareNo(Activity activity) {
		track(activity, Constants.TRACK_UI_ACTION, Constants.TRACK_SHARE_NO, "", 0);
	}

	public static void rateRated(Activity activity) {
		track(activity, Constants.TRACK_UI_ACTION, Constants.TRACK_RATE_RATED, "", 0);
	}

	public static void rateLater(Activity activity) {
		track(activity, Constants.TRACK_UI_ACTION, Constants.TRACK_RATE_LATER, "", 0);
	}

	public static void rateNo(Activity activity) {
		track(activity, Constants.TRACK_UI_ACTION, Constants.TRACK_RATE_NO, "", 0);
	}

}
