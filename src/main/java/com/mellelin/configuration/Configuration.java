/*
 * Reads and writes the app's settings in the default shared preferences, each under a fixed key.
 * The settings are the unread-only filter, the sign-in token, and the launch count, first-launch
 * time and don't-show-again flags that the share and rate prompts use. Each setter calls commit(),
 * which writes synchronously, so a new instance over the same context reads the value at once.
 */
package com.mellelin.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mellelin.constant.Constants;

/**
 * The app's settings, kept in the default shared preferences, so that every instance, and the
 * settings screen, reads and writes the same values.
 */
public class Configuration {

	/**
	 * These two keys are private to this class, while the launch and prompt keys come from
	 * Constants.
	 */
	private static final String SETTING_ONLY_UNREAD = "onlyUnread";
	private static final String SETTING_AUTH_TOKEN = "authToken";

	private final SharedPreferences preferences;

	public Configuration(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getOnlyUnread() {
		// False when never set, so a fresh install shows all items.
		return preferences.getBoolean(SETTING_ONLY_UNREAD, false);
	}

	public void setOnlyUnread(boolean onlyUnread) {
		preferences.edit().putBoolean(SETTING_ONLY_UNREAD, onlyUnread).commit();
	}

	public String getAuthToken() {
		// Null when no token is stored, which is also what remains after log-out.
		return preferences.getString(SETTING_AUTH_TOKEN, null);
	}

	public void setAuthToken(String authToken) {
		preferences.edit().putString(SETTING_AUTH_TOKEN, authToken).commit();
	}

	public int getLaunchCount() {
		// The launch count and the first-launch time both read as 0 until they are first written.
		return preferences.getInt(Constants.SETTING_LAUNCH_COUNT, 0);
	}

	public void setLaunchCount(int launchCount) {
		preferences.edit().putInt(Constants.SETTING_LAUNCH_COUNT, launchCount).commit();
	}

	public long getDateFirstLaunch() {
		return preferences.getLong(Constants.SETTING_DATE_FIRST_LAUNCH, 0);
	}

	public void setDateFirstLaunch(long dateFirstLaunch) {
		preferences.edit().putLong(Constants.SETTING_DATE_FIRST_LAUNCH, dateFirstLaunch).commit();
	}

	public boolean getShareDontShowAgain() {
		return preferences.getBoolean(Constants.SETTING_SHARE_DONT_SHOW_AGAIN, false);
	}

	public void setShareDontShowAgain(boolean dontShowAgain) {
		preferences.edit().putBoolean(Constants.SETTING_SHARE_DONT_SHOW_AGAIN, dontShowAgain).commit();
	}

	public boolean getRateDontShowAgain() {
		return preferences.getBoolean(Constants.SETTING_RATE_DONT_SHOW_AGAIN, false);
	}

	public void setRateDontShowAgain(boolean dontShowAgain) {
		preferences.edit().putBoolean(Constants.SETTING_RATE_DONT_SHOW_AGAIN, dontShowAgain).commit();
	}
}
