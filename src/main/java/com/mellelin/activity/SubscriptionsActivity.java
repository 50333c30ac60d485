/*
 * Lists the subscriptions of the folder passed in the "folder" extra, loaded through DataService
 * and filtered by the configuration's only-unread setting; tapping a row opens that subscription.
 * Refresh and the unread toggle reset the data service and load the list again, and mark-as-read
 * asks for confirmation before marking the whole folder read. A folder with an empty id is titled
 * "view all".
 */
package com.mellelin.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mellelin.R;
import com.mellelin.adapter.SubscriptionsAdapter;
import com.mellelin.constant.Constants;
import com.mellelin.data.DataService;
import com.mellelin.data.Folder;
import com.mellelin.data.Subscription;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionsActivity extends BaseNormalActivity {

	private Folder folder;
	private ListView subscriptionList;
	protected SubscriptionsAdapter adapter;
	/**
	 * Replaced with each successful response; the click handler indexes this field, so it must
	 * stay the same list the adapter shows.
	 */
	private List<Subscription> subscriptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscriptions_activity);
		hideProgress();
		// Starts empty so the adapter and click handler have a non-null list before the first load
		// completes.
		subscriptions = new ArrayList<Subscription>();
		// Must run before setTitleFromFolder and loadSubscriptions, which both read folder.
		recoverDataFromIntent();
		
		setTitleFromFolder();
		initList();
		loadSubscriptions();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.subscriptions, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		switch(item.getItemId()) {
			case R.id.refresh:
				resetLoadedSubscriptions();
				loadSubscriptions();
				break;
			case R.id.show_unread:
				// changeUnread runs before the reload so loadSubscriptions reads the new
				// getOnlyUnread value.
				changeUnread();
				resetLoadedSubscriptions();
				loadSubscriptions();
				break;
			case R.id.mark_as_read:
				confirmMarkAsRead();
				break;
			default:
				processed = super.onOptionsItemSelected(item);
				break;
		}
		return processed;
	}

	private void resetLoadedSubscriptions() {
		getData().resetAll();
	}

	private void confirmMarkAsRead() {
		// The dialog has no title; only the ok button starts the request.
		showConfirmDialog(null, getString(R.string.mark_all_items_as_read), new BaseActivityHelper.DialogCallback() {
			
			@Override
			public void ok(DialogInterface dialog) {
				markAsRead();
			}
			
			@Override
			public void cancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	private void markAsRead() {
		// On success only a message is shown; the list is not reloaded, so shown counts stay as
		// they were.
		getData().markAllAsRead(folder.getId(), new DataService.ResultCallback<Void>() {
			
			@Override
			public void onSuccess(Void successData) {
				showMessage(getString(R.string.marked_all_as_read));
			}
			
			@Override
			public void onError(Throwable throwable) {
				handleError(throwable);
			}
		});
		
	}

	private void setTitleFromFolder() {
		// The empty id selects the "view all" label instead of the folder name.
		if (folder.getId().equals("")) {
			setTitle(getString(R.string.view_all));
		} else {
			setTitle(folder.getName());
		}
	}

	private void recoverDataFromIntent() {
		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				folder = (Folder) getIntent().getExtras().getParcelable(Constants.FOLDER);
			}
		}
	}

	private void initList() {
		subscriptionList = (ListView) findViewById(R.id.subscriptionList);
		subscriptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openSubscription(subscriptions.get(position));
			}
		});
		adapter = new SubscriptionsAdapter(this, subscriptions);
		subscriptionList.setAdapter(adapter);
	}

	private void loadSubscriptions() {
		showProgress();
		// The only-unread flag is read at call time, so each reload follows the current setting.
		getData().getSubscriptions(folder.getId(), getConfiguration().getOnlyUnread(), new DataService.ResultCallback<List<Subscription>>() {

			@Override
			public void onSuccess(List<Subscription> subscriptionsResponse) {
				// The field and the adapter get the same response list, which keeps click
				// positions matching the rows.
				subscriptions = subscriptionsResponse;
				adapter.updateData(subscriptions);
				hideProgress();
			}

			@Override
			public void onError(Throwable throwable) {
				handleError(throwable, getString(R.string.error_loading_subscriptions));
				hideProgress();
			}
		});
	}
}
