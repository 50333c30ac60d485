/*
 * Base class for the app's list screens: it wires the action bar's up button and logout item,
 * shows an indeterminate spinner during background work and forwards analytics start and stop
 * calls. It also exposes the helper's error, toast and dialog functions as instance methods.
 * Subclasses call super.onCreate before setContentView, inflate their own menu before calling
 * super.onCreateOptionsMenu, and fall back to super.onOptionsItemSelected for items they do not
 * handle.
 */
package com.mellelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mellelin.R;
import com.mellelin.configuration.Configuration;
import com.mellelin.constant.Constants;
import com.mellelin.data.DataService;
import com.mellelin.data.Subscription;
import com.mellelin.loader.ItemsLoader;

public abstract class BaseNormalActivity extends SherlockFragmentActivity implements BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before any content view is set, so subclasses set
		// their layout only after this method returns.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		// The spinner starts hidden; showProgress and hideProgress toggle it later.
		setSupportProgressBarIndeterminateVisibility(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
	public void hideProgress(){
		setSupportProgressBarIndeterminateVisibility(false);
	}
	
	@Override
	public void showProgress(){
		setSupportProgressBarIndeterminateVisibility(true);
	}
	
	@Override
	public void handleError(Throwable error) {
		BaseActivityHelper.handleError(this, error);
	}
	
	protected void handleError(Throwable error, String message) {
		BaseActivityHelper.handleError(this, error, message);
	}
	
	
	public void showError(String message) {
		BaseActivityHelper.showError(this, message);
	}
 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.base, menu); 
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) {
		// The up/home button returns to the folders screen rather than going back one step.
		case android.R.id.home:
			return BaseActivityHelper.goToMain(this, item);
		case R.id.logout:
			BaseActivityHelper.logout(this);
			return true;
		case R.id.settings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	protected void scrollListViewToBottom(final ListView list) {
		// Posting delays the selection until the list has processed pending layout and adapter
		// changes. The last index is the count minus one, so 25 rows select row 24.
		list.post(new Runnable() {
			@Override
			public void run() {
				list.setSelection(list.getAdapter().getCount() - 1);
			}
		});
	}
    
    public DataService getData(){
		return BaseActivityHelper.getData(this);
	} 
    
	public ItemsLoader getItemsLoader(){ 
		return BaseActivityHelper.getItemsLoader(this);
	}  
    
	public Configuration getConfiguration(){ 
		return BaseActivityHelper.getConfiguration(this);
	}   
	
	public void showMessage(String message){
		BaseActivityHelper.showMessage(this, message);
	}
	
	public void showMessageQuick(String message){
		BaseActivityHelper.showMessageQuick(this, message);
	}
	
	protected void showProgressDialog(int messageResource){
		BaseActivityHelper.showProgressDialog(this, messageResource);
	}
	
	protected void hideProgressDialog(){
		BaseActivityHelper.hideProgressDialog(this);
	}	
	
	protected void showMessageDialog(int title, int message){
		BaseActivityHelper.showMessageDialog(this, title, message); 
	}
	
	public void showConfirmDialog(String title, String text, final BaseActivityHelper.DialogCallback callback) { 
		BaseActivityHelper.showConfirmDialog(this, title, text, callback);
	}
	
	protected void changeUnread() {
		// The new value is written before it is read back, so the toast reports the state now in
		// effect. Callers must reload their own data to apply it.
		getConfiguration().setOnlyUnread(!getConfiguration().getOnlyUnread()); 
		if(getConfiguration().getOnlyUnread()){ 
			showMessageQuick(getString(R.string.showing_unread));
		}else{ 
			showMessageQuick(getString(R.string.showing_all));
		}
	}

	protected void openSubscription(Subscription subscription) { 
		Intent intent = new Intent(this, ItemsListActivity.class);
		// ItemsListActivity reads these extra keys in recoverDataFromIntent.
		intent.putExtra(Constants.SUBSCRIPTION_ID, subscription.getId());
		intent.putExtra(Constants.SUBSCRIPTION_TITLE, subscription.getTitle()); 
		startActivity(intent);
	} 
}
