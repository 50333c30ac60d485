/*
 * Browses the folders, subscriptions, item lists and item pager against ReaderServer after a real
 * sign-in. The tests check row texts, titles, the screen each tap opens, and paging. They also
 * check how a failed request leaves the screen, and call DataService directly to check data
 * ordering. AppDriver's waitFor is used wherever a result arrives in the background: favicons,
 * next pages and read marks.
 */
package com.mellelin;

import static com.mellelin.AppDriver.EMAIL;
import static com.mellelin.AppDriver.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mellelin.activity.FoldersActivity;
import com.mellelin.activity.ItemsListActivity;
import com.mellelin.activity.ItemsPagerActivity;
import com.mellelin.activity.SubscriptionsActivity;
import com.mellelin.data.DataService;
import com.mellelin.data.ItemsPage;
import com.mellelin.data.Subscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	private AppDriver signedIn() throws Exception {
		return new AppDriver().launch().signIn(EMAIL, PASSWORD);
	}

	@Test
	public void foldersListCountsAndOpenTheRightScreens() throws Exception {
		AppDriver app = signedIn();
		// Six folders; starred and Sports show no count, the others show their unread numbers.
		assertEquals(List.of("All items | 24", "View all | 24", "starred", "News | 22", "Tech & Code | 3", "Sports"),
				app.rows(R.id.subscriptionList));

		app.tapRow(R.id.subscriptionList, 0);
		assertTrue(app.top() instanceof ItemsListActivity);
		assertEquals("All items", app.top().getTitle());
		// All items shows a first page of 20 rows; more load only near the end of the list.
		assertEquals(20, app.rows(R.id.itemsList).size());

		app.menu(android.R.id.home).tapRow(R.id.subscriptionList, 2);
		assertEquals("starred", app.top().getTitle());
		assertEquals(4, app.rows(R.id.itemsList).size());

		// A label opens its subscriptions, while All items and starred open item lists.
		app.menu(android.R.id.home).tapRow(R.id.subscriptionList, 4);
		assertTrue(app.top() instanceof SubscriptionsActivity);
		assertEquals("Tech & Code", app.top().getTitle());
	}

	@Test
	public void subscriptionsShowTitlesBadgesAndFavicons() throws Exception {
		AppDriver app = signedIn().tapRow(R.id.subscriptionList, 3);
		assertEquals(List.of("Daily Planet | 20", "Byte Weekly | 2"), app.rows(R.id.subscriptionList));

		app.menu(android.R.id.home).tapRow(R.id.subscriptionList, 1);
		assertEquals("View all", app.top().getTitle());
		// Match Report has no unread items, so its row shows only the title.
		assertEquals(List.of("Daily Planet | 20", "Byte Weekly | 2", "Code Log | 1", "Match Report", "Loose Notes | 1"),
				app.rows(R.id.subscriptionList));
		ListView list = app.top().findViewById(R.id.subscriptionList);
		ImageView favicon = list.getAdapter().getView(2, null, list).findViewById(R.id.subscriptionFavicon);
		// The favicon loads in the background, so the test waits until Code Log's row has a
		// drawable.
		assertTrue(app.waitFor(() -> favicon.getDrawable() != null));

		app.tapRow(R.id.subscriptionList, 2);
		assertEquals("Code Log", app.top().getTitle());
		assertEquals(List.of("Commit & push 1 | 1 h", "Commit & push 2 | 1 d"), app.rows(R.id.itemsList));
	}

	@Test
	public void itemsListShowsRowsAndLoadsTheNextPageAtItsEnd() throws Exception {
		AppDriver app = signedIn().tapRow(R.id.subscriptionList, 0);
		List<String> rows = app.rows(R.id.itemsList);
		assertEquals("Planet story 1 | Daily Planet | 3 min", rows.get(0));
		// The starred item's row is found by its text; its star view is visible, while the first
		// row's is gone.
		int starred = rows.indexOf("Planet story 3 | Daily Planet | 2 h");
		ListView list = app.top().findViewById(R.id.itemsList);
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.itemStar).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(starred, null, list).findViewById(R.id.itemStar).getVisibility());

		// Selecting the last of the 20 rows loads the next page, making 33 rows in all.
		list.setSelection(19);
		assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 33));
	}

	@Test
	public void itemPageShowsTheItemMarksItReadAndLoadsTheNextPageAtTheLastItem() throws Exception {
		AppDriver app = signedIn().tapRow(R.id.subscriptionList, 3).tapRow(R.id.subscriptionList, 0)
				.tapRow(R.id.itemsList, 0);
		ItemsPagerActivity pager = app.top();
		assertEquals("Daily Planet", pager.getTitle());
		WebView page = (WebView) pager.findViewById(R.id.webView);
		// The item is shown as HTML data, so the test reads what was last passed to
		// loadDataWithBaseURL.
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Planet story 1</a>") && html.contains("3 min")
				&& html.contains("<p>Planet story 1: the full story.</p>"));
		assertTrue(app.waitFor(() -> AppDriver.server().isRead("0000000000000001")));

		android.support.v4.view.ViewPager view = (android.support.v4.view.ViewPager) pager.findViewById(R.id.pager);
		// Moving to the 20th page (index 19) loads the next page, growing the adapter to 24, and
		// that item is marked read as well.
		view.setCurrentItem(19);
		assertTrue(app.waitFor(() -> view.getAdapter().getCount() == 24));
		assertTrue(AppDriver.server().isRead("0000000000000014"));
	}

	@Test
	public void upReturnsToTheFolders() throws Exception {
		AppDriver app = signedIn().tapRow(R.id.subscriptionList, 3).tapRow(R.id.subscriptionList, 0)
				.menu(android.R.id.home);
		assertTrue(app.top() instanceof FoldersActivity);
		// Up leaves the folders as the only activity on the driver's stack.
		assertEquals(1, app.stack.size());
	}

	@Test
	public void aFailureOtherThanUnauthorizedShowsAToastAndTheScreenStaysUsable() throws Exception {
		AppDriver app = signedIn();
		// With the server down, refresh fails with a connection error instead of an unauthorized
		// answer.
		AppDriver.server().stop();
		try {
			app.menu(R.id.refresh);
			assertTrue(app.waitFor(() -> ShadowToast.getLatestToast() != null));
			assertTrue(app.top() instanceof FoldersActivity);
			// The six folders loaded before the failure stay on screen.
			assertEquals(6, app.rows(R.id.subscriptionList).size());
		} finally {
			// Restarted in finally, so later tests get a server even if an assert fails here.
			AppDriver.restartServer();
		}
		// The new server holds no session: the next call opens the login screen.
		app.menu(R.id.refresh).signIn(EMAIL, PASSWORD).tapRow(R.id.subscriptionList, 4);
		assertEquals("Tech & Code", app.top().getTitle());
	}

	@Test
	public void subscriptionCountsAndLabelItemsLoadWhenFoldersAreFetchedFirst() throws Exception {
		AppDriver app = signedIn();
		// A separate DataService over the application, outside any activity, so its results reach
		// only the callbacks below.
		DataService data = new DataService(RuntimeEnvironment.getApplication());
		List<Object> results = new ArrayList<>();
		// Folders are fetched and awaited before subscriptions; the test name depends on that
		// order.
		data.getFolders(false, into(results));
		assertTrue(app.waitFor(() -> results.size() == 1));
		data.getSubscriptions("", false, into(results));
		assertTrue(app.waitFor(() -> results.size() == 2));
		// Daily Planet, the first subscription, gets its 20 unread from the counts.
		assertEquals(20, ((Subscription) ((List<?>) results.get(1)).get(0)).getUnread());

		data.getItems("user/-/label/Tech & Code", null, false, false, into(results));
		assertTrue(app.waitFor(() -> results.size() == 3));
		// The Tech & Code label's items come back as one page of 5.
		assertEquals(5, ((ItemsPage) results.get(2)).getItems().size());
	}

	/**
	 * Adds each result or error in arrival order, so the list's size counts the calls that
	 * finished.
	 */
	private static <T> DataService.ResultCallback<T> into(List<Object> results) {
		return new DataService.ResultCallback<T>() {
			public void onSuccess(T result) {
				results.add(result);
			}

			public void onError(Throwable throwable) {
				results.add(throwable);
			}
		};
	}
}
