/*
 * Shows feed items one per page in a swipeable pager, backed by the list held by the shared items
 * loader, starting at the index passed in the "itemPosition" extra. Whenever a page becomes
 * current, that item is marked as read, its subscription becomes the title, the menu is rebuilt,
 * and reaching the last loaded item asks the loader for the next page. onStart re-attaches the
 * loader to this activity, so newly loaded pages reach the adapter through updateData. Menu
 * actions act on the pager's current item through asynchronous DataService calls that show
 * progress and hide it in both callbacks.
 */
package com.mellelin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mellelin.R;
import com.mellelin.adapter.ItemsPagerAdapter;
import com.mellelin.constant.Constants;
import com.mellelin.data.DataService;
import com.mellelin.data.Item;

import java.util.List;

public class ItemsPagerActivity extends BaseNormalActivity {

	private ViewPager pager;
	private ItemsPagerAdapter pagerAdapter;
	
	/**
	 * Index of the first page to show; it stays 0 when the intent carries no extras, and
	 * Bundle.getInt also returns 0 when the key is absent.
	 */
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.items_pager_activity);
		// The position must be read before markAsRead, the title and initPager use it.
		recoverDataFromIntent();
		
		// The page listener is attached after setCurrentItem in initPager, so it never fires for
		// the first page; the read mark and title for that page are applied here instead.
		markAsRead(position);
		setItemSubscriptionAsTitle(position);
		initPager();
		hideProgress();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the loader always reports results to this instance and its
		// callbacks.
		configItemsLoader();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.items_pager, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Called again after each invalidateOptionsMenu, which keeps the star icon in step with
		// the current page.
		updateActionbarStarIcon(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		switch (item.getItemId()) {
		case R.id.open_link:
			openLink();
			break;
		case R.id.star:
			changeStar();
			break;
		case R.id.mark_as_unread:
			markAsUnread();
			break;
		default:
			processed = super.onOptionsItemSelected(item);
			break;
		}
		return processed;
	}

	private void updateActionbarStarIcon(Menu menu) {
		int itemPosition = pager.getCurrentItem();
		// Only the upper bound is checked, so an index beyond the loaded list leaves the menu item
		// unchanged.
		if (itemPosition < getItemsLoader().getItems().size()) {
			Item item = getItemsLoader().getItems().get(itemPosition);
			MenuItem menuItem = menu.findItem(R.id.star);
			// A starred item offers "unstar" with the filled icon, and an unstarred one offers
			// "star" with the empty icon.
			if (item.isStarred()) {
				menuItem.setTitle(R.string.unstar);
				menuItem.setIcon(R.drawable.ic_action_star_10);
			} else {
				menuItem.setTitle(R.string.star);
				menuItem.setIcon(R.drawable.ic_action_star_0);
			}
		}
	}
	
	/**
	 * Picks the request from the item's local flag; that flag changes only after the server call
	 * succeeds, in starItem or unstarItem.
	 */
	private void changeStar() {
		int itemPosition = pager.getCurrentItem();
		if (itemPosition < getItemsLoader().getItems().size()) {
			Item item = getItemsLoader().getItems().get(itemPosition);
			if (item.isStarred()) {
				unstarItem(itemPosition);
			} else {
				starItem(itemPosition);
			}
		}
	}

	private void openLink() {
		int itemPosition = pager.getCurrentItem();
		if (itemPosition < getItemsLoader().getItems().size()) {
			Item item = getItemsLoader().getItems().get(itemPosition);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(item.getUrl()));
			startActivity(browserIntent);
		}
		
	}

	/**
	 * Sends the read mark without a progress indicator, and both callbacks are empty, so neither
	 * the screen nor the local item changes with the outcome.
	 */
	private void markAsRead(int position) {
		if (position < getItemsLoader().getItems().size()) {
			Item item = getItemsLoader().getItems().get(position);
			getData().markItemAsRead(item.getId(), new DataService.ResultCallback<Void>() {

				@Override
				public void onSuccess(Void successData) {
				}

				@Override
				public void onError(Throwable throwable) {
				}
			});
		}
	}
	
	/**
	 * Only shows a message on success; the local Item object is left unchanged.
	 */
	private void markAsUnread() {
		int itemPosition = pager.getCurrentItem();
		if (itemPosition < getItemsLoader().getItems().size()) {
			showProgress();
			Item item = getItemsLoader().getItems().get(itemPosition);
			getData().markItemAsUnread(item.getId(), new DataService.ResultCallback<Void>() {

				@Override
				public void onSuccess(Void successData) {
					showMessage(getString(R.string.marked_as_unread));
					hideProgress();
				}

				@Override
				public void onError(Throwable throwable) {
					handleError(throwable);
					hideProgress();
				}
			});
		}
	}
	
	private void starItem(int itemPosition) {
		if (itemPosition < getItemsLoader().getItems().size()) {
			showProgress();
			// Declared final so the anonymous callback can update this same object once the
			// request succeeds.
			final Item item = getItemsLoader().getItems().get(itemPosition);
			getData().starItem(item.getId(), new DataService.ResultCallback<Void>() {

				@Override
				public void onSuccess(Void successData) {
					// The local flag flips only after the server confirms, and
					// invalidateOptionsMenu then re-runs onPrepareOptionsMenu to swap the icon and
					// title.
					item.setStarred();
					showMessage(getString(R.string.starred));
					invalidateOptionsMenu();
					hideProgress();
				}

				@Override
				public void onError(Throwable throwable) {
					handleError(throwable);
					hideProgress();
				}
			});
		}
	}
	
	private void unstarItem(int itemPosition) {
		if (itemPosition < getItemsLoader().getItems().size()) {
			showProgress();
			final Item item = getItemsLoader().getItems().get(itemPosition);
			getData().unstarItem(item.getId(), new DataService.ResultCallback<Void>() {

				@Override
				public void onSuccess(Void successData) {
					item.setUnstarred();
					showMessage(getString(R.string.unstarred));
					invalidateOptionsMenu();
					hideProgress();
				}

				@Override
				public void onError(Throwable throwable) {
					handleError(throwable);
					hideProgress();
				}
			});
		}
	}

	private void configItemsLoader() {
		// The callback receives each list the loader delivers later, for example after
		// loadNextPage.
		getItemsLoader().changeActivity(this, new DataService.ResultCallback<List<Item>>() {
			@Override
			public void onSuccess(List<Item> itemsResponse) {
				updateData(itemsResponse);
				hideProgress();
			}

			@Override
			public void onError(Throwable throwable) {
				handleError(throwable);
				hideProgress();
			}
		});
	}

	protected void updateData(List<Item> itemsResponse) {
		pagerAdapter.update(itemsResponse);
	}

	private void initPager() {
		pager = (ViewPager) findViewById(R.id.pager);
		// Keeps one page on each side of the current one alive.
		pager.setOffscreenPageLimit(1);
		pager.setPageMargin(0);
		pagerAdapter = new ItemsPagerAdapter(getSupportFragmentManager());
		// Filled with the already loaded items before setAdapter, so setCurrentItem(position) can
		// reach the requested page.
		pagerAdapter.update(getItemsLoader().getItems());
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(position);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				markAsRead(position);
				setItemSubscriptionAsTitle(position);
				invalidateOptionsMenu();
				// With 20 items loaded, selecting index 19 while hasContinuation is true requests
				// another page; the result arrives through the callback set in configItemsLoader.
				if (position == getItemsLoader().getItems().size()-1
						&& getItemsLoader().hasContinuation()) {
					getItemsLoader().loadNextPage();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
	}

	protected void setItemSubscriptionAsTitle(int position) {
		List<Item> items = getItemsLoader().getItems();
		// An out-of-range position leaves the previous title in place.
		if (position < items.size()) {
			setTitle(items.get(position).getSubscription());
		}
	}

	private void recoverDataFromIntent() {
		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				position = getIntent().getExtras().getInt(Constants.ITEM_POSITION);
			}
		}
	}

}
