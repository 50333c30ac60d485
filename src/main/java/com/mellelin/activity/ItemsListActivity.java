/*
 * Shows the items of one subscription, or all unread items, using the ItemsLoader obtained from
 * the application. On creation it reads the intent extras, initialises the loader, registers this
 * activity's callback, starts loading and attaches the loader's scroll listener to the list. Each
 * result list reaches the adapter through that callback. Taps open the item pager by position.
 */
package com.mellelin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mellelin.R;
import com.mellelin.adapter.ItemsAdapter;
import com.mellelin.constant.Constants;
import com.mellelin.data.DataService;
import com.mellelin.data.Item;

import java.util.List;

public class ItemsListActivity extends BaseNormalActivity {

	private String subscriptionId;
	private String subscriptionTitle;
	private ListView itemsList;
	protected ItemsAdapter adapter;
	private boolean allItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.items_list_activity);
		recoverDataFromIntent();
		setTitle();
		// init needs subscriptionId and allItems, so recoverDataFromIntent must run first.
		getItemsLoader().init(subscriptionId, allItems);
		changeItemsLoaderActivity(); 
		getItemsLoader().loadItems();
		initList();  
		// itemsList is null until initList runs, so the scroll listener can only be attached
		// afterwards.
		itemsList.setOnScrollListener(getItemsLoader().getScrollListener());
	} 

	@Override
	protected void onStart() { 
		super.onStart();
		// This activity is registered again each time it becomes visible, so loader results go to
		// the current instance. The existing rows are then redrawn.
		changeItemsLoaderActivity(); 
		adapter.notifyDataSetChanged();
	}

	
	private void changeItemsLoaderActivity() {
		getItemsLoader().changeActivity(this, new DataService.ResultCallback<List<Item>>() {
			@Override
			public void onSuccess(List<Item> items) {   
				updateData(items); 
				ItemsListActivity.this.hideProgress();
			} 
			@Override
			public void onError(Throwable throwable) {
				ItemsListActivity.this.handleError(throwable);
				ItemsListActivity.this.hideProgress();
			}
		});   
	}
	
	private void setTitle() {
		if(allItems)
			setTitle(R.string.all_items);
		else 
			setTitle(subscriptionTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.items, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.show_unread:
			changeShowUnread();
			return true;
		case R.id.mark_as_read:
			confirmMarkAsRead();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void confirmMarkAsRead() {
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
		// In all-unread mode no subscriptionId extra is sent, so null is passed here and
		// DataService marks the reading list. On success only a message is shown, and the list
		// is not reloaded.
		getData().markAllAsRead(subscriptionId, new DataService.ResultCallback<Void>() {
			@Override
			public void onSuccess(Void successData) {
				ItemsListActivity.this.showMessage(ItemsListActivity.this.getString(R.string.marked_all_as_read));			
			}
			@Override
			public void onError(Throwable throwable) {
				ItemsListActivity.this.handleError(throwable);
			}
		});  
	}

	private void changeShowUnread() {
		changeUnread(); 
		// Clearing the loaded items first makes the reload start from scratch under the new
		// filter. Results arrive through the callback set in changeItemsLoaderActivity.
		getItemsLoader().resetLoaded();
		getItemsLoader().loadItems(); 
	}

	private void recoverDataFromIntent() {
		// Without extras the fields keep their defaults: null ids and allItems false.
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			subscriptionId = bundle.getString(Constants.SUBSCRIPTION_ID);
			subscriptionTitle = bundle.getString(Constants.SUBSCRIPTION_TITLE); 
			allItems= bundle.getBoolean(Constants.ALL_ITEMS, false);     
		}
	}
	
	private void initList() {

		itemsList = (ListView) findViewById(R.id.itemsList);
		itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows at or beyond the number of loaded items are ignored. With 20 items loaded,
				// taps on rows 0 to 19 open an item and any later row does nothing.
				if(position < getItemsLoader().getItems().size())
					openItemActivity(position);
			}
		});
		adapter = new ItemsAdapter(ItemsListActivity.this);
		itemsList.setAdapter(adapter); 

	}
  
	private void openItemActivity(int pos) { 
		Intent intent = new Intent(this, ItemsPagerActivity.class);
		// Only the index is passed, not the item itself.
		intent.putExtra(Constants.ITEM_POSITION, pos); 
		startActivity(intent);
	}  

	private void updateData(List<Item> items) {
		adapter.updateData(items, allItems); 
	}
}
