/*
 * Holds shared string keys and integer settings as compile-time constants. The group prefixes sort
 * them into tracking labels, stored-setting keys and interstitial parameters.
 */
package com.mellelin.constant;

public class Constants {
	/**
	 * Used wherever a single tag string is wanted.
	 */
	public static final String TAG = "THEOLDREADER";

	public static final String ITEMS = "items";
	public static final String ITEM = "item";
	public static final String ITEM_POSITION = "itemPosition";
	public static final String FOLDER = "folder";
	public static final String SUBSCRIPTION_ID = "subscriptionId";
	public static final String SUBSCRIPTION_TITLE = "subscriptionTitle";
	public static final String CONTINUATION = "continuation";
	/**
	 * The value is "allUnreadItems", which differs from the field name, so code matching on the
	 * value must use that text.
	 */
	public static final String ALL_ITEMS = "allUnreadItems";
	/**
	 * A full category path string, matched as one literal.
	 */
	public static final String STARRED_CATEGORY = "user/-/state/com.google/starred";
	
	/**
	 * Changing any value here changes the literal that every user of the constant sees, while
	 * renaming a field leaves the value untouched.
	 */
	public static final String TRACK_RATE_RATED = "rateRated";
	public static final String TRACK_RATE_NO = "rateNo";
	public static final String TRACK_RATE_LATER = "rateLater";
	public static final String TRACK_SHARE_SHARED = "shareShared";
	public static final String TRACK_SHARE_NO = "shareNo";
	public static final String TRACK_SHARE_LATER = "shareLater";
	public static final String TRACK_UI_ACTION = "ui_action";

	/**
	 * Keys for stored settings, so altering a value means reading under a different key than
	 * before.
	 */
	public static final String SETTING_DATE_FIRST_LAUNCH = "dateFirstLaunch";
	public static final String SETTING_LAUNCH_COUNT = "launchCount";
	public static final String SETTING_RATE_DONT_SHOW_AGAIN = "rateDontShowAgain";
	public static final String SETTING_SHARE_DONT_SHOW_AGAIN = "shareDontShowAgain";
	public static final String SETTING_ITEMS_ACTIVITY_OPENED_COUNT = "itemsActivityOpenedCount";
	public static final String SETTING_INTERSTITIAL_LAST_SHOWN = "interstitialLastShow";
	public static final String INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	/**
	 * These are plain integers, 5 and 15, whose units follow only from their names.
	 */
	public static final int OPENED_COUNT_INTERSTITIAL_SHOW = 5;
	public static final int MINUTES_BETWEEN_INTERSTITIAL_SHOW = 15;
}
