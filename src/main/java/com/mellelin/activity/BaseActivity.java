/*
 * Progress-indicator and error-reporting contract implemented by both activity base classes.
 */
package com.mellelin.activity;

public interface BaseActivity {
	
	public void hideProgress();
	public void showProgress();
	public void handleError(Throwable error);

}
