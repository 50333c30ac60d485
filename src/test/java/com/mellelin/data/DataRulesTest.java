package com.mellelin.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
	private final DataService data = new DataService(RuntimeEnvironment.getApplication());

	@Test
	public void responsesParseIntoTheModels() {
		assertEquals("t0k", data.parseAuthentication("{\"Auth\":\"t0k\"}").getAuth());

		List<Folder> folders = data.parseFolders("{\"tags\":[{\"id\":\"user/-/label/News\"}]}").getFolders();
		assertEquals("News", folders.get(0).getName());

		ItemsRefsResponse refs = data.parseItemsRefsResponse(
				"{\"itemRefs\":[{\"id\":\"a1\"},{\"id\":\"b2\"}],\"continuation\":\"20\"}");
		assertEquals("i=a1&i=b2", refs.getIdsForQuery());
		assertEquals("20", refs.getContinuation());
		assertNull(data.parseItemsRefsResponse("{\"itemRefs\":[]}").getContinuation());

		Item item = data.parseItemsResponse("{\"items\":[{\"id\":\"a1\",\"title\":\"T\",\"published\":5,"
				+ "\"canonical\":[{\"href\":\"http://x/1\"}],\"summary\":{\"content\":\"<p>c</p>\"},"
				+ "\"origin\":{\"title\":\"Feed\"},\"categories\":[\"user/-/state/com.google/starred\"]}]}")
				.getItems().get(0);
		assertEquals("http://x/1", item.getUrl());
		assertEquals("<p>c</p>", item.getContent());
		assertEquals("Feed", item.getSubscription());
		assertEquals(5, item.getPublished());
		assertTrue(item.isStarred());
		assertEquals(0, item.describeContents());

		UnreadCount count = data.parseUnreadCountResponse(
				"{\"unreadcounts\":[{\"id\":\"feed/1\",\"count\":3}]}").getUnreadCounts().get(0);
		assertEquals("feed/1", count.getId());
		assertEquals(3, count.getCount());
	}

	@Test
	public void unreadFiltersKeepOnlyUnreadWhenAsked() {
		List<Folder> folders = new ArrayList<>(List.of(new Folder("a", "A", 0), new Folder("b", "B", 2)));
		assertEquals(2, data.filterUnreadFolders(folders, false).size());
		assertEquals("b", data.filterUnreadFolders(folders, true).get(0).getId());
		assertEquals(1, data.filterUnreadFolders(folders, true).size());

		Subscription read = new Subscription("feed/1", "Read");
		Subscription unread = new Subscription("feed/2", "Unread");
		unread.setUnread(1);
		assertEquals(List.of(unread), data.filterByUnread(List.of(read, unread), true));
		assertEquals(2, data.filterByUnread(List.of(read, unread), false).size());
		assertEquals(0, data.filterByUnread(null, true).size());
	}

	@Test
	public void fillSubscriptionsPutsEachFeedUnderAllAndEachLabelWithItsCount() {
		data.fillUnreadCount(data.parseUnreadCountResponse(
				"{\"unreadcounts\":[{\"id\":\"feed/1\",\"count\":4}]}").getUnreadCounts());
		data.fillSubscriptions(data.parseSubscriptionsResponse("{\"subscriptions\":["
				+ "{\"id\":\"feed/1\",\"title\":\"One\",\"categories\":[{\"id\":\"user/-/label/A\"},{\"id\":\"user/-/label/B\"}]},"
				+ "{\"id\":\"feed/2\",\"title\":\"Two\",\"categories\":[]}]}").getSubscriptions());
		assertEquals(List.of("One", "Two"), titles(""));
		assertEquals(List.of("One"), titles("user/-/label/A"));
		assertEquals(List.of("One"), titles("user/-/label/B"));
		assertEquals(4, subscriptions("user/-/label/B").get(0).getUnread());
		assertEquals(0, subscriptions("").get(1).getUnread());
	}

	private List<Subscription> subscriptions(String folderId) {
		List<List<Subscription>> result = new ArrayList<>();
		data.getSubscriptions(folderId, false, new DataService.ResultCallback<List<Subscription>>() {
			public void onSuccess(List<Subscription> subscriptions) {
				result.add(subscriptions);
			}

			public void onError(Throwable throwable) {
				throw new AssertionError(throwable);
			}
		});
		return result.get(0);
	}

	private List<String> titles(String folderId) {
		List<String> titles = new ArrayList<>();
		for (Subscription subscription : subscriptions(folderId)) {
			titles.add(subscription.getTitle());
		}
		return titles;
	}
}
