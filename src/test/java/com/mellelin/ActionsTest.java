/*
 * Drives the item and list menu actions end to end. Each test signs in through AppDriver, reaches
 * a screen by tapping rows and picks menu items. It then checks both the server's state and what
 * the app shows: toast text, menu titles and icons, and list rows. Each new AppDriver resets
 * ReaderServer, so every test starts from the same unread counts.
 */
package com.mellelin;

import static com.mellelin.AppDriver.EMAIL;
import static com.mellelin.AppDriver.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;

import com.mellelin.activity.BaseNormalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.ReaderServer;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
	/**
	 * Id of the first Daily Planet item, the one onFirstItem opens.
	 */
	private static final String FIRST = "0000000000000001";

	/** Signed in, on the first item of Daily Planet (News, row 3; its first feed). */
	private AppDriver onFirstItem() throws Exception {
		// Row 3 of the folders is News, its row 0 is Daily Planet, and items row 0 opens that item
		// in the pager.
		AppDriver app = new AppDriver().launch().signIn(EMAIL, PASSWORD).tapRow(R.id.subscriptionList, 3)
				.tapRow(R.id.subscriptionList, 0).tapRow(R.id.itemsList, 0);
		// Marking the opened item read happens in the background, so the test waits instead of
		// checking at once; markTheShownItemUnread relies on the item starting out read.
		assertTrue(app.waitFor(() -> AppDriver.server().isRead(FIRST)));
		return app;
	}

	@Test
	public void starThenUnstarTheShownItem() throws Exception {
		AppDriver app = onFirstItem();
		MenuItem star = app.menu().findItem(R.id.star);
		assertEquals("Star", star.getTitle());
		// An unstarred item offers "Star" with the star_0 icon.
		assertEquals(R.drawable.ic_action_star_0, shadowOf(star.getIcon()).getCreatedFromResId());

		// Each tap changes the server flag, the toast, and the menu's title and icon, so the menu
		// is rebuilt before each check.
		app.menu(R.id.star);
		assertTrue(AppDriver.server().isStarred(FIRST));
		assertEquals("Starred", ShadowToast.getTextOfLatestToast());
		star = app.menu().findItem(R.id.star);
		assertEquals("Unstar", star.getTitle());
		assertEquals(R.drawable.ic_action_star_10, shadowOf(star.getIcon()).getCreatedFromResId());

		app.menu(R.id.star);
		assertFalse(AppDriver.server().isStarred(FIRST));
		assertEquals("Unstarred", ShadowToast.getTextOfLatestToast());
		assertEquals("Star", app.menu().findItem(R.id.star).getTitle());
	}

	@Test
	public void markTheShownItemUnread() throws Exception {
		AppDriver app = onFirstItem().menu(R.id.mark_as_unread);
		assertFalse(AppDriver.server().isRead(FIRST));
		assertEquals("Marked as unread", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openLinkStartsABrowserWithTheItemsUrl() throws Exception {
		AppDriver app = onFirstItem().menu(R.id.open_link);
		// The browser intent has no component, so AppDriver keeps it in external instead of
		// opening it, and it is the first one there.
		Intent browser = app.external.get(0);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost/feed/01/1", browser.getDataString());
	}

	/**
	 * Clicks a button on the latest alert dialog, then settles so that any request it starts has
	 * finished before the asserts.
	 */
	private static void answer(AppDriver app, int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		app.settle();
	}

	@Test
	public void markAllAsReadAfterConfirmFromItemsLists() throws Exception {
		ReaderServer server = AppDriver.server();
		// Row 4 of the folders is Tech & Code, and its row 1 is feed/03, which has one unread
		// item.
		AppDriver app = new AppDriver().launch().signIn(EMAIL, PASSWORD).tapRow(R.id.subscriptionList, 4)
				.tapRow(R.id.subscriptionList, 1).menu(R.id.mark_as_read);
		// Cancel must leave that one unread item untouched.
		answer(app, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, server.unreadCount("feed/03"));
		app.menu(R.id.mark_as_read);
		answer(app, DialogInterface.BUTTON_POSITIVE);
		assertEquals("All items marked as read", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.unreadCount("feed/03"));
		// 24 unread in all, minus feed/03's 1, leaves 23.
		assertEquals(23, server.unreadCount(ReaderServer.READING_LIST));

		// Home goes back to the folders, where row 0 is All items, so confirming there marks
		// everything read.
		app.menu(android.R.id.home).tapRow(R.id.subscriptionList, 0).menu(R.id.mark_as_read);
		answer(app, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, server.unreadCount(ReaderServer.READING_LIST));
	}

	@Test
	public void markAllAsReadAfterConfirmFromSubscriptionsLists() throws Exception {
		ReaderServer server = AppDriver.server();
		AppDriver app = new AppDriver().launch().signIn(EMAIL, PASSWORD).tapRow(R.id.subscriptionList, 4)
				.menu(R.id.mark_as_read);
		answer(app, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, server.unreadCount("user/-/label/Tech & Code"));
		// Tech & Code held 3 of the 24 unread, so 21 remain.
		assertEquals(21, server.unreadCount(ReaderServer.READING_LIST));

		// Row 1 of the folders is View all; marking its subscriptions read clears the rest.
		app.menu(android.R.id.home).tapRow(R.id.subscriptionList, 1).menu(R.id.mark_as_read);
		answer(app, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, server.unreadCount(ReaderServer.READING_LIST));
	}

	@Test
	public void showUnreadOnlyThenShowAll() throws Exception {
		AppDriver app = new AppDriver().launch().signIn(EMAIL, PASSWORD).tapRow(R.id.subscriptionList, 4)
				.tapRow(R.id.subscriptionList, 0);
		// The first feed of Tech & Code lists three items, two of them unread.
		assertEquals(3, app.rows(R.id.itemsList).size());

		app.menu(R.id.show_unread);
		assertEquals("Showing unread only", ShadowToast.getTextOfLatestToast());
		// The toggle is stored in Configuration, so every screen reads the same setting.
		assertTrue(((BaseNormalActivity) app.top()).getConfiguration().getOnlyUnread());
		assertEquals(List.of("Byte issue 1 | 20 min", "Byte issue 2 | 11 h"), app.rows(R.id.itemsList));

		app.menu(R.id.show_unread);
		assertEquals("Showing all", ShadowToast.getTextOfLatestToast());
		assertFalse(((BaseNormalActivity) app.top()).getConfiguration().getOnlyUnread());
		assertEquals(3, app.rows(R.id.itemsList).size());

		// After on and off in the items list, this third toggle turns the filter on again, which
		// drops Sports because it has no unread count.
		app.menu(android.R.id.home).menu(R.id.show_unread);
		assertEquals(List.of("All items | 24", "View all | 24", "starred", "News | 22", "Tech & Code | 3"),
				app.rows(R.id.subscriptionList));
		// In View all the filter is toggled off and then on, so Match Report, with no unread
		// count, is left out.
		app.tapRow(R.id.subscriptionList, 1).menu(R.id.show_unread).menu(R.id.show_unread);
		assertEquals(List.of("Daily Planet | 20", "Byte Weekly | 2", "Code Log | 1", "Loose Notes | 1"),
				app.rows(R.id.subscriptionList));
	}

	@Test
	public void refreshShowsAChangeMadeOnTheServer() throws Exception {
		AppDriver app = new AppDriver().launch().signIn(EMAIL, PASSWORD);
		// Marks an item unread only on the server; Sports still shows no count until the refresh
		// fetches the new counts.
		AppDriver.server().editTag("000000000000001e", ReaderServer.READ, false);
		assertEquals("Sports", app.rows(R.id.subscriptionList).get(5));
		app.menu(R.id.refresh);
		assertEquals("Sports | 1", app.rows(R.id.subscriptionList).get(5));

		// Row 5 is Sports; refreshing inside it shows its one feed with the second item unread
		// too.
		app.tapRow(R.id.subscriptionList, 5);
		AppDriver.server().editTag("000000000000001f", ReaderServer.READ, false);
		app.menu(R.id.refresh);
		assertEquals(List.of("Match Report | 2"), app.rows(R.id.subscriptionList));
	}
}
