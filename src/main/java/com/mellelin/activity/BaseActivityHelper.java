/*
 * Static helpers that the activity base classes delegate to for errors, toasts, dialogs,
 * navigation and analytics lifecycle calls. An HTTP 401 error sends the user to the login screen,
 * and every other error is logged and shown as a long toast. A single static field tracks the
 * progress dialog, so a show and its matching hide can come from different activities. Data,
 * configuration and the items loader are all fetched from the application object, which must be a
 * TheOldReaderApplication for the casts to succeed.
 */
package com.mellelin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.mellelin.R;
import com.mellelin.application.TheOldReaderApplication;
import com.mellelin.configuration.Configuration;
import com.mellelin.constant.Constants;
import com.mellelin.data.DataService;
import com.mellelin.loader.ItemsLoader;

import org.apache.http.client.HttpResponseException;

public class BaseActivityHelper {
	
	/**
	 * Holds only the most recently shown dialog, since each showProgressDialog call replaces the
	 * reference. Being static, it outlives the activity that created the dialog.
	 */
	private static ProgressDialog progressDialog;
	
	private static final int HTTP_UNAUTHORIZED = 401;



	public static void handleError(Activity activity, Throwable e) {
		handleError(activity, e, e.getMessage());
	}

	/**
	 * The message is used only on the non-401 path; an unauthorized error opens login with no
	 * toast and no log entry.
	 */
	public static void handleError(Activity activity, Throwable e, String message) { 
		if (notAuthenticated(e)) { 
			gotoLogin(activity);
		} else {
			showError(activity, message, e);
		}
	}

	private static void gotoLogin(Activity activity) {
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	/**
	 * Matches only an HttpResponseException thrown directly with status 401. The same exception
	 * wrapped as the cause of another throwable is not unwrapped, so it falls through to
	 * showError.
	 */
	private static boolean notAuthenticated(Throwable e) {  
		return e instanceof HttpResponseException && ((HttpResponseException) e).getStatusCode() == HTTP_UNAUTHORIZED; 
	}

	public static void showError(Activity activity, String message, Throwable e) {
		Log.e(Constants.TAG, message, e); 
		showError(activity, message);
	}

	public static void showError(Activity activity, String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
	
	public static void hideProgressDialog(Activity activity){
		// If no dialog has been shown yet, the field is null. The resulting exception is
		// swallowed, like any other failure from dismiss.
		try{
			progressDialog.dismiss();
		}catch (Exception e) {
		}
	}
	
	public static void showMessage(Activity activity, String message){
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
	
	public static void showMessageQuick(Activity activity, String message){
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
	
	public static void showProgressDialog(Activity activity, int messageResource){
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(messageResource));
		progressDialog.setCancelable(true);
		progressDialog.show();
	}	
	
	public static void showMessageDialog(Activity activity, int title, int message){
    	final AlertDialog dialog = new AlertDialog.Builder(activity)
    	.setTitle(title)
    	.setMessage(message)
    	.create();
    	dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}  		
    	});
    	dialog.show();		
	}
	
    public static boolean goToMain(Activity activity, MenuItem item) {
    	Intent intent = new Intent(activity, FoldersActivity.class);
    	// With CLEAR_TOP, an existing FoldersActivity further down the task is brought forward and
    	// every activity above it is removed. The current screen is also finished, and returning
    	// true marks the menu event as handled.
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
		return true;
	}   
    
    public static DataService getData(Activity activity){
		return ((TheOldReaderApplication)activity.getApplication()).getData();
	} 
    
    public static Configuration getConfiguration(Activity activity){
		return ((TheOldReaderApplication)activity.getApplication()).getConfiguration();
	} 
    
	public static ItemsLoader getItemsLoader(BaseNormalActivity activity){
		return ((TheOldReaderApplication)activity.getApplication()).getItemsLoader();
	}  
	
	public static void onStop(Activity activity){ 
		EasyTracker.getInstance(activity).activityStop(activity);
	}

	public static void onStart(Activity activity){ 
		EasyTracker.getInstance(activity).activityStart(activity);
	} 
    
    public static void logout(BaseNormalActivity activity){  
    	// Session state in the data service is cleared first, then the folders screen opens, and
    	// its onStart reloads the data.
    	getData(activity).logout();
    	activity.startActivity(new Intent(activity, FoldersActivity.class));
	}
    
	public static void showConfirmDialog(Activity activity, String title, String text, final DialogCallback callback) { 
		AlertDialog.Builder builder = new AlertDialog.Builder(activity); 
		// A null title leaves the dialog with no title set; ItemsListActivity's mark-as-read
		// confirmation passes null here.
		if(title != null){
			builder.setTitle(title);
		}
    	final AlertDialog dialog = builder 
    	.setMessage(text)
    	.create(); 
    	dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	callback.ok(dialog);
            }
        });
    	dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	callback.cancel(dialog);
            }
        });
    	dialog.show();  
	}
	
	public interface DialogCallback{
		void ok(DialogInterface dialog);
		void cancel(DialogInterface dialog);
	}
}
