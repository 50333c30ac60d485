/*
 * Builds a preference screen from an XML resource; the options menu is reported as shown but
 * nothing is inflated into it.
 */
package com.mellelin.activity;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.mellelin.R;

public class SettingsActivity extends BasePreferenceActivity {

	protected static final int DELETE_ACCOUNT_DIALOG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.settings_activity);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
