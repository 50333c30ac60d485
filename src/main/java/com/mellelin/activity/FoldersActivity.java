/*
 * Root screen that lists the folders and sends taps to the all-unread items list, the starred
 * items or a folder's subscriptions. Each time it becomes visible it shows the spinner, fetches
 * unread counts, then fetches the folders filtered by the only-unread setting and replaces the
 * list adapter. The refresh and show-unread menu items clear the data service's cached data before
 * reloading.
 */
package com.mellelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mellelin.R;
import com.mellelin.adapter.FoldersAdapter;
import com.mellelin.constant.Constants;
import com.mellelin.data.DataService;
import com.mellelin.data.Folder;
import com.mellelin.data.Subscription;
import com.mellelin.data.UnreadCount;
import com.mellelin.sharedialog.ShareRateRemember;

import java.util.List;

public class FoldersActivity extends BaseNormalActivity {
 
	protected List<Folder> folders;
	protected FoldersAdapter adapter; 
	private ListView foldersList;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.folders_title);
		// As the root screen it has nothing to go up to, so the up arrow that the base class
		// enables is turned off.
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		setContentView(R.layout.subscriptions_activity);
		initList(); 
		ShareRateRemember.appLaunched(this);
	}
	  
	@Override
	protected void onStart() { 
		super.onStart();
		// Loading here rather than in onCreate refreshes the list each time the user comes back
		// from a child screen.
		loadFolders();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.folders, menu); 
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) {
		case R.id.show_unread:
			changeUnread();
			resetLoadedFolders();
			loadFolders();
			return true;			
		case R.id.refresh:
			resetLoadedFolders();
			loadFolders();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void initList() { 
		foldersList = (ListView) findViewById(R.id.subscriptionList); 
		foldersList.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is handled without reading the list, so any other row index maps straight
				// onto folders.get(position). For example, row 3 opens the fourth entry.
				if (position == 0) {
					showAllUnreadItems();
				} else { 
					Folder folder = folders.get(position);
					// The starred folder skips the subscriptions screen: its items open directly,
					// with the folder id and name passed as the subscription id and title.
					if(folder.getId().equals(Constants.STARRED_CATEGORY)){
						openSubscription(new Subscription(folder.getId(), folder.getName()));
					} else {
						showSubscriptionsForFolder(folders.get(position));
					}
				}
			}
		});
	}
	
	private void showSubscriptionsForFolder(Folder folder){  
		Intent intent = new Intent(this, SubscriptionsActivity.class);  
		intent.putExtra(Constants.FOLDER, folder);
		startActivity(intent);
	} 
	
	private void showAllUnreadItems() {
		Intent intent = new Intent(this, ItemsListActivity.class);
		intent.putExtra(Constants.ALL_ITEMS, true);
		startActivity(intent);
	}
	
	private void resetLoadedFolders(){
		getData().resetAll();
	}
	
	private void loadFolders() {  
		showProgress();
		// The counts are not read here; success only chains into loadFolderElements. The spinner
		// stays on through both requests and is hidden after the second one or on the first error.
		getData().getUnreadCount(new DataService.ResultCallback<List<UnreadCount>>() {   
			@Override
			public void onSuccess(List<UnreadCount> unreadCount) {
				loadFolderElements();
			} 
			@Override
			public void onError(Throwable throwable) {
				FoldersActivity.this.handleError(throwable);
				FoldersActivity.this.hideProgress();
			}
		});  
	}

	private void loadFolderElements() {
		getData().getFolders(getConfiguration().getOnlyUnread(), new DataService.ResultCallback<List<Folder>>() {   
			@Override
			public void onSuccess(List<Folder> folders) { 
				FoldersActivity.this.folders = folders;
				adapter = new FoldersAdapter(FoldersActivity.this, folders);
				foldersList.setAdapter(adapter);
				FoldersActivity.this.hideProgress();
			} 
			@Override
			public void onError(Throwable throwable) {
				FoldersActivity.this.handleError(throwable);
				FoldersActivity.this.hideProgress();
			}
		}); 
	}  
	  


}
