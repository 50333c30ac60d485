/*
 * Pages through a subscription's items and collects them in one list across requests. init sets
 * the subscription and clears the list and page. changeActivity or setActivity supplies the
 * activity whose data service and configuration each request uses. loadItems asks for the page
 * after the stored continuation, appends the result and reports a copy of the whole list to the
 * callback. The inner scroll listener shares the loading flag and current page with the loader. It
 * starts the next request only when none is in flight and a continuation exists.
 */
package com.mellelin.loader;

import android.widget.AbsListView;

import com.mellelin.activity.BaseNormalActivity;
import com.mellelin.data.DataService;
import com.mellelin.data.Item;
import com.mellelin.data.ItemsPage;

import java.util.ArrayList;
import java.util.List;

public class ItemsLoader {
    /**
     * True from the start of a request until its success or error callback runs. Both loadNextPage
     * and the scroll listener check it, so requests do not overlap.
     */
    private boolean loading = false;
    private String subscriptionId;
    private boolean allItems;
    private DataService.ResultCallback<List<Item>> loadCallback;
    private BaseNormalActivity activity;

    private List<Item> items = new ArrayList<>();
    /**
     * Holds the last page received. Its continuation token tells the service where the next page
     * starts; a fresh page means starting from the beginning.
     */
    private ItemsPage itemsPage = new ItemsPage();
    private EndlessScrollListener scrollListener;


    public ItemsLoader() {
        scrollListener = new EndlessScrollListener();
    }

    public void init(String subscriptionId, boolean allItems) {
        this.items = new ArrayList<>();
        this.subscriptionId = subscriptionId;
        this.allItems = allItems;
        this.itemsPage = new ItemsPage();
    }

    public void changeActivity(BaseNormalActivity realActivity, DataService.ResultCallback<List<Item>> loadCallback) {
        this.activity = realActivity;
        this.loadCallback = loadCallback;
    }

    public void setActivity(BaseNormalActivity realActivity) {
        this.activity = realActivity;
    }


    public void loadItems() {
        // The activity must be set first through changeActivity or setActivity, because it
        // supplies the data service and the only-unread setting.
        activity.showProgress();
        loading = true;

        activity.getData().getItems(subscriptionId, itemsPage.getContinuation(), activity.getConfiguration().getOnlyUnread(), allItems, new DataService.ResultCallback<ItemsPage>() {
            @Override
            public void onSuccess(ItemsPage newItemsPage) {
                loading = false;

                itemsPage = newItemsPage;
                // Appends instead of replacing, so the list grows page by page. The callback gets
                // a copy, so later appends do not change the list it received.
                items.addAll(itemsPage.getItems());

                if (loadCallback != null) {
                    loadCallback.onSuccess(new ArrayList<>(items));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loading = false;

                if (loadCallback != null) {
                    loadCallback.onError(throwable);
                }
            }
        });

    }

    public EndlessScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * Unlike init, this keeps the subscription and the allItems flag, so the next loadItems starts
     * again from the first page of the same feed.
     */
    public void resetLoaded() {
        items = new ArrayList<>();
        itemsPage = new ItemsPage();
    }

    public void loadNextPage() {
        if (!loading) {
            loadItems();
        }
    }

    public boolean hasContinuation() {
        // A null or empty continuation both mean no further page exists.
        return itemsPage.getContinuation() != null && !itemsPage.getContinuation().equals("");
    }

    public String getContinuation() {
        return itemsPage.getContinuation();
    }

    public List<Item> getItems() {
        return items;
    }

    public void setLoadCallback(DataService.ResultCallback<List<Item>> loadCallback) {
        this.loadCallback = loadCallback;
    }

    public class EndlessScrollListener implements AbsListView.OnScrollListener {
        /**
         * Largest item count seen while a load was running.
         */
        private int previousTotal = 0;
        /**
         * How many rows from the end of the list the next page is requested.
         */
        private int visibleThreshold = 5;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (loading) {
                if (totalItemCount > previousTotal) {
                    previousTotal = totalItemCount;
                }
            }

            // Increment page if needed
            if (!loading
                    && totalItemCount > 0
                    && itemsPage.getContinuation() != null && hasContinuation()
                    && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // Example: with 40 items, 8 visible and the first visible at 27, the check is 40 -
                // 8 = 32 <= 27 + 5 = 32. So the next page loads once the user is within five rows
                // of the end.
                activity.showProgress();
                loadItems();
            }
        }


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }


}
