/*
 * Preference-screen counterpart of BaseNormalActivity: it implements the same progress and error
 * contract and forwards analytics start and stop calls. It sets up no action bar, menu or window
 * feature in onCreate. Data and configuration are read straight from the application object
 * instead of through BaseActivityHelper, with the same cast requirement.
 */
package com.mellelin.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.mellelin.application.TheOldReaderApplication;
import com.mellelin.configuration.Configuration;
import com.mellelin.data.DataService;

public abstract class BasePreferenceActivity extends SherlockPreferenceActivity implements BaseActivity {
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
	}
	
	@Override
	protected void onStart() {  
		super.onStart();
		BaseActivityHelper.onStart(this);
	} 
	
	@Override
	protected void onStop() {  
		super.onStop();
		BaseActivityHelper.onStop(this);
	} 

	@Override
	public void hideProgress() {
		setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void showProgress() {
		setSupportProgressBarIndeterminateVisibility(true);
	}
	
	@Override
	public void handleError(Throwable error) {
		BaseActivityHelper.handleError(this, error);
	}
	
	protected void handleError(Throwable error, String message) {
		// A 401 error still navigates to login; the message is shown only for other errors.
		BaseActivityHelper.handleError(this, error, message);
	}
	
	public void showError(String message) {
		BaseActivityHelper.showError(this, message);
	}

	protected DataService getData() { 
		return ((TheOldReaderApplication)getApplication()).getData();
	}
	
	protected void showMessage(String message) {
		BaseActivityHelper.showMessage(this, message);
	}

	/**
	 * This shares the helper's single static dialog field, so any activity can hide the dialog.
	 */
	protected void showProgressDialog(int messageResource) {
		BaseActivityHelper.showProgressDialog(this, messageResource); 
	}
	
	protected void hideProgressDialog(){
		BaseActivityHelper.hideProgressDialog(this);
	}  

	protected Configuration getConfiguration() { 
		return ((TheOldReaderApplication)getApplication()).getConfiguration();
	}	
	
}
