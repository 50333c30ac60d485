package com.mellelin.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.mellelin.configuration.Configuration;
import com.mellelin.constant.Constants;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.UnsupportedCharsetException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * Client for the reader API. Every request carries the stored auth token as a GoogleLogin
 * Authorization header, and replies are JSON parsed with Gson. The unread counts and
 * subscriptions-by-folder maps are cached on the instance and reused until logout or resetAll
 * clears them.
 */
public class DataService {

	public static interface ResultCallback<T> {
		public void onSuccess(T successData);

		public void onError(Throwable throwable);
	}

	private static String BASE_URL = System.getProperty("reader.baseUrl", "https://theoldreader.com");

	private static Category EMPTY_CATEGORY = new Category("", "");

	private final Context context;
	private AsyncHttpClient client;
	private Gson gson;
	private Configuration configuration;

	/**
	 * Feed or folder id mapped to its unread count. This stays null until the first unread-count
	 * fetch, or until initUnreadCountIfNull runs.
	 */
	private Map<String, Integer> unreadCount;
	/**
	 * Folder id mapped to its subscriptions. The key "" (EMPTY_CATEGORY) holds every subscription.
	 * Once this is set, getSubscriptions answers from it without going to the network.
	 */
	private Map<String, List<Subscription>> subscriptionsByFolder;

	public DataService(Context context) {
		this.context = context;
		client = new AsyncHttpClient();
		gson = new Gson();
		configuration = new Configuration(context);
		// The timeout is in milliseconds, so 30000 means 30 seconds.
		client.setTimeout(30000);
		// Stream ids are encoded when a URL is built, so the client must send URLs as they are.
		client.setURLEncodingEnabled(false);
		// A persistent store keeps the session cookies across app restarts.
		initCookieStore(context);
	}

	private void initCookieStore(Context context) {
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		client.setCookieStore(myCookieStore);
	}

	public void get(String url, final AsyncHttpResponseHandler callback) {
		client.get(context, url, getHeaders(), null, callback);
	}

	public void post(final String url, String data,
			final AsyncHttpResponseHandler callback) {
		HttpEntity entity = stringToEntity(data);
		client.post(context, url, getHeaders(), entity,
				"application/x-www-form-urlencoded", callback);
	}

	private HttpEntity stringToEntity(final String string) {
		try {
			// This uses StringEntity's default charset, not the explicit UTF-8 that mapToEntity
			// passes.
			return new StringEntity(string);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public void authenticate(String email, String password,
			final ResultCallback<AuthenticationResponse> responseHandler) {
		// Email and password are URL-encoded because they go into a form body. Any '&' or '=' in
		// them would otherwise split the fields. String.valueOf turns a null into "null" so the
		// encoder never receives null.
		String data = String.format(
				"client=mellelin&accountType=HOSTED_OR_GOOGLE&service=reader&Email=%s&Passwd=%s",
				urlEncode(String.valueOf(email)), urlEncode(String.valueOf(password)));

		post(BASE_URL + "/accounts/ClientLogin?output=json", data,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AuthenticationResponse authentication = parseAuthentication(new String(
								responseBody));
						configuration.setAuthToken(authentication.getAuth());
						responseHandler.onSuccess(authentication);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						responseHandler.onError(error);
					}
				});
	}

	public void markItemAsRead(String itemId,
			final ResultCallback<Void> responseHandler) {
		// The item id is appended without encoding, so it must already be safe to use in form
		// data.
		String data = "a=user/-/state/com.google/read&i=" + itemId;

		post(BASE_URL + "/reader/api/0/edit-tag", data,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						responseHandler.onSuccess(null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						responseHandler.onError(error);
					}
				});
	}

	public void markItemAsUnread(String itemId,
			final ResultCallback<Void> responseHandler) {
		String data = "r=user/-/state/com.google/read&i=" + itemId;
		post(BASE_URL + "/reader/api/0/edit-tag", data,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						responseHandler.onSuccess(null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						responseHandler.onError(error);
					}
				});
	}

	public void starItem(String itemId,
			final ResultCallback<Void> responseHandler) {
		String data = "a=user/-/state/com.google/starred&i=" + itemId;
		post(BASE_URL + "/reader/api/0/edit-tag", data,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						responseHandler.onSuccess(null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						responseHandler.onError(error);
					}
				});
	}

	public void unstarItem(String itemId,
			final ResultCallback<Void> responseHandler) {
		String data = "r=user/-/state/com.google/starred&i=" + itemId;
		post(BASE_URL + "/reader/api/0/edit-tag", data,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						responseHandler.onSuccess(null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						responseHandler.onError(error);
					}
				});
	}

	public void markAllAsRead(String elementId,
			final ResultCallback<Void> responseHandler) {
		// No stream (All items has none, view all has "") means every item: the reading list.
		String data = "s=" + urlEncode(elementId == null || elementId.equals("")
				? "user/-/state/com.google/reading-list" : elementId);
		post(BASE_URL + "/reader/api/0/mark-all-as-read", data,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						responseHandler.onSuccess(null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						responseHandler.onError(error);
					}
				});
	}

	public void getFolders(final boolean onlyUnread,
			final ResultCallback<List<Folder>> responseHandler) {

		get(BASE_URL + "/reader/api/0/tag/list?output=json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						final FoldersResponse foldersResponse = parseFolders(new String(
								responseBody));
						List<Folder> folders = foldersResponse.getFolders();
						// The counts come from the cached unreadCount. If no unread-count fetch
						// has run yet, every folder keeps whatever count it arrived with.
						setFoldersUnreadCount(folders);

						// Filtering happens before the synthetic entries are added, so entries
						// inserted below stay even when their count is 0.
						folders = filterUnreadFolders(folders, onlyUnread);
						// Two entries carrying the reading-list total are both put at the front.
						// Together they take indices 0 and 1, and the starred entry goes in at
						// index 2 after them. The count is 0 if the reading-list id is missing
						// from the map.
						folders.add(
								0,
								new Folder("",
										"",
										unreadCount
												.get("user/-/state/com.google/reading-list")));
						folders.add(
								0,
								new Folder("",
										"",
										unreadCount
												.get("user/-/state/com.google/reading-list")));
						// The starred entry is only added when the server did not already list it.
						if (!hasStarred(folders)) {
							folders.add(2, new Folder(
									Constants.STARRED_CATEGORY, "", 0));
						}

						responseHandler.onSuccess(folders);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						responseHandler.onError(error);
					}
				});
	}

	private boolean hasStarred(List<Folder> folders) {
		for (Folder folder : folders) {
			if (Constants.STARRED_CATEGORY.equals(folder.getId())) {
				return true;
			}
		}
		return false;
	}

	protected List<Folder> filterUnreadFolders(List<Folder> folders,
			boolean onlyUnread) {
		if (onlyUnread) {
			List<Folder> unreadFolders = new ArrayList<Folder>();
			for (Folder folder : folders) {
				if (folder.getUnread() > 0) {
					unreadFolders.add(folder);
				}
			}
			// A new list is returned. The caller's list is left untouched when onlyUnread is set.
			folders = unreadFolders;
		}
		return folders;
	}

	protected void setFoldersUnreadCount(List<Folder> folders) {
		initUnreadCountIfNull();
		for (Folder folder : folders) {
			final Integer unread = unreadCount.get(folder.getId());
			if (unread != null) {
				folder.setUnread(unread);
			}
		}
	}

	public void getItems(String subscriptionId, String continuation,
			boolean onlyUnread, boolean allItems,
			final ResultCallback<ItemsPage> responseHandler) {

		String url = BASE_URL + "/reader/api/0/stream/items/ids?s="
				+ urlEncode(String.valueOf(subscriptionId)) + "&output=json";

		// Both null and "" continuation mean this is the first page.
		if (continuation != null && !continuation.equals("")) {
			url += "&c=" + continuation;
		}

		if (onlyUnread) {
			url += "&xt=user/-/state/com.google/read";
		}

		// This adds a second s parameter after the subscriptionId one.
		if (allItems) {
			url += "&s=user/-/state/com.google/reading-list";
		}

		get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				final ItemsRefsResponse itemsRefsResponse = parseItemsRefsResponse(new String(
						responseBody));
				// This is a two-step fetch. The first request gets the item ids, then a second
				// request gets their contents. responseHandler is only called after the second
				// request finishes.
				getItemsContent(itemsRefsResponse, responseHandler);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				responseHandler.onError(error);
			}
		});
	}

	protected void getItemsContent(final ItemsRefsResponse itemsRefsResponse,
			final ResultCallback<ItemsPage> responseHandler) {
		String url = BASE_URL + "/reader/api/0/stream/items/contents?"
				+ itemsRefsResponse.getIdsForQuery() + "&output=json";
		get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				final ItemsResponse itemsResponse = parseItemsResponse(new String(
						responseBody));
				// By this point getIdsForQuery has already been called on itemsRefsResponse, so
				// this null branch cannot protect that earlier call.
				if (itemsRefsResponse == null) {
					responseHandler.onSuccess(new ItemsPage("",
							new ArrayList<Item>()));
				} else {
					responseHandler.onSuccess(new ItemsPage(itemsRefsResponse
							.getContinuation(), itemsResponse.getItems()));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				responseHandler.onError(error);
			}
		});
	}

	public void getSubscriptions(final String folderId,
			final boolean onlyUnread,
			final ResultCallback<List<Subscription>> responseHandler) {
		// Three paths lead to a result. With the cache filled, the answer is synchronous. With
		// counts known, only the subscriptions are loaded. With neither (an empty map, as getFolders
		// leaves it, counts as none), the counts are fetched first so the subscriptions get their
		// unread numbers when they are filled.
		if (subscriptionsByFolder == null) {
			if (unreadCount == null || unreadCount.isEmpty()) {
				launchUnreadSubscriptionsCount(folderId, onlyUnread,
						responseHandler);
			} else {
				launchLoadSubscriptions(folderId, onlyUnread, responseHandler);
			}
		} else {
			// A folder id that is not in the cache gives null, or an empty list when onlyUnread is
			// set.
			responseHandler.onSuccess(filterByUnread(
					subscriptionsByFolder.get(folderId), onlyUnread));
		}
	}

	private void launchUnreadSubscriptionsCount(final String folderId,
			final boolean onlyUnread,
			final ResultCallback<List<Subscription>> responseHandler) {
		getUnreadCount(new ResultCallback<List<UnreadCount>>() {
			@Override
			public void onSuccess(List<UnreadCount> successData) {
				launchLoadSubscriptions(folderId, onlyUnread, responseHandler);
			}

			@Override
			public void onError(Throwable throwable) {
				responseHandler.onError(throwable);
			}
		});
	}

	private void launchLoadSubscriptions(final String folderId,
			final boolean onlyUnread,
			final ResultCallback<List<Subscription>> responseHandler) {
		refreshSubscriptions(new ResultCallback<List<Subscription>>() {
			@Override
			public void onSuccess(List<Subscription> subscriptionsResponse) {
				fillSubscriptions(subscriptionsResponse);
				List<Subscription> subscriptions = subscriptionsByFolder
						.get(folderId);
				responseHandler.onSuccess(filterByUnread(subscriptions,
						onlyUnread));
			}

			@Override
			public void onError(Throwable throwable) {
				responseHandler.onError(throwable);
			}
		});
	}

	protected List<Subscription> filterByUnread(
			List<Subscription> subscriptions, boolean onlyUnread) {
		if (onlyUnread) {
			List<Subscription> unreadSubscriptions = new ArrayList<Subscription>();
			// A null list becomes an empty list only when onlyUnread is set. Otherwise null is
			// returned as it is.
			if (subscriptions != null) {
				for (Subscription subscription : subscriptions) {
					if (subscription.getUnread() > 0) {
						unreadSubscriptions.add(subscription);
					}
				}
			}
			return unreadSubscriptions;
		}
		return subscriptions;
	}

	public void getUnreadCount(
			final ResultCallback<List<UnreadCount>> responseHandler) {

		String url = BASE_URL + "/reader/api/0/unread-count?output=json";

		get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				final UnreadCountResponse unreadCountResponse = parseUnreadCountResponse(new String(
						responseBody));

				final List<UnreadCount> unreadCounts = unreadCountResponse
						.getUnreadCounts();
				// This replaces the whole cached map, so ids that are missing from this response
				// lose their old counts.
				fillUnreadCount(unreadCounts);
				responseHandler.onSuccess(unreadCounts);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				responseHandler.onError(error);
			}
		});
	}

	protected void fillUnreadCount(final List<UnreadCount> unreadCounts) {
		unreadCount = new HashMap<String, Integer>();
		for (UnreadCount unread : unreadCounts) {
			unreadCount.put(unread.getId(), unread.getCount());
		}
	}

	protected void fillSubscriptions(final List<Subscription> subscriptionsList) {
		// This rebuilds the cache from scratch. A subscription appears under "" and under every
		// one of its categories, so the same object is shared across several lists.
		subscriptionsByFolder = new HashMap<String, List<Subscription>>();
		for (Subscription subscription : subscriptionsList) {
			setSubscriptionUnreadCount(subscription);
			addSubscriptionToFolder(subscription, EMPTY_CATEGORY);
			for (Category folder : subscription.getCategories()) {
				addSubscriptionToFolder(subscription, folder);
			}
		}
	}

	private void setSubscriptionUnreadCount(final Subscription subscription) {
		initUnreadCountIfNull();
		final Integer unread = unreadCount.get(subscription.getId());
		if (unread != null) {
			subscription.setUnread(unread);
		}
	}

	private void initUnreadCountIfNull() {
		if (unreadCount == null) {
			unreadCount = new HashMap<String, Integer>();
		}
	}

	private void addSubscriptionToFolder(Subscription subscription,
			Category category) {
		if (!subscriptionsByFolder.containsKey(category.getId())) {
			subscriptionsByFolder.put(category.getId(),
					new ArrayList<Subscription>());
		}
		subscriptionsByFolder.get(category.getId()).add(subscription);
	}

	public void refreshSubscriptions(
			final ResultCallback<List<Subscription>> responseHandler) {

		String url = BASE_URL + "/reader/api/0/subscription/list?output=json";
		get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				final SubscriptionsResponse subscriptionResponse = parseSubscriptionsResponse(new String(
						responseBody));

				final List<Subscription> subscriptions = subscriptionResponse
						.getSubscriptions();
				responseHandler.onSuccess(subscriptions);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				responseHandler.onError(error);
			}
		});
	}

	/**
	 * Not called in this class. It drops entries whose id is null and returns a new list.
	 */
	protected List<Folder> removeNullFolders(List<Folder> folders) {
		List<Folder> result = new ArrayList<Folder>();
		for (Folder folder : folders) {
			if (folder.getId() != null) {
				result.add(folder);
			}
		}
		return result;
	}

	private Header[] getHeaders() {
		return new Header[] { new BasicHeader("Authorization", "GoogleLogin auth="
				+ configuration.getAuthToken()) };
	}

	private static String urlEncode(String string) {
		try {
			// URLEncoder encodes a space as '+'. Replacing it with "%20" keeps spaces unambiguous.
			// For example, "a b" becomes "a%20b".
			string = URLEncoder.encode(string, "UTF-8").replace("+",
					"%20");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the raw string is returned unencoded.
			Log.e(Constants.TAG, "Error URL encoding", e);
		}
		return string;
	}

	/**
	 * Pass the fields in order.
	 * 
	 * @param args
	 *            - field name followed by value
	 * @return map of field names to values
	 */
	private Map<String, Object> createMap(Object... args) {
		Map<String, Object> result = new HashMap<String, Object>();
		for (int i = 0; i < args.length; i += 2) {
			result.put((String) args[i], args[i + 1]);
		}
		return result;
	}

	private HttpEntity mapToEntity(Map<String, Object> map) {
		try {
			String data = gson.toJson(map);
			return new StringEntity(data, "UTF-8");
		} catch (UnsupportedCharsetException e) {
			throw new RuntimeException(e);
		}
	}

	protected FoldersResponse parseFolders(String response) {
		final Type collectionType = new TypeToken<FoldersResponse>() {
		}.getType();
		return gson.fromJson(response, collectionType);
	}

	protected AuthenticationResponse parseAuthentication(String response) {
		final Type collectionType = new TypeToken<AuthenticationResponse>() {
		}.getType();
		return gson.fromJson(response, collectionType);
	}

	protected SubscriptionsResponse parseSubscriptionsResponse(String response) {
		final Type collectionType = new TypeToken<SubscriptionsResponse>() {
		}.getType();
		return gson.fromJson(response, collectionType);
	}

	protected ItemsRefsResponse parseItemsRefsResponse(String response) {
		final Type collectionType = new TypeToken<ItemsRefsResponse>() {
		}.getType();
		return gson.fromJson(response, collectionType);
	}

	protected ItemsResponse parseItemsResponse(String response) {
		final Type collectionType = new TypeToken<ItemsResponse>() {
		}.getType();
		return gson.fromJson(response, collectionType);
	}

	protected UnreadCountResponse parseUnreadCountResponse(String response) {
		final Type collectionType = new TypeToken<UnreadCountResponse>() {
		}.getType();
		return gson.fromJson(response, collectionType);
	}

	public void clearCookies() {
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		// The store is cleared on disk and then put back on the client, so later requests go out
		// without cookies.
		myCookieStore.clear();
		client.setCookieStore(myCookieStore);
	}

	public static String getImageId(String userId, int position) {
		// Position 0 returns the bare userId. Any other position appends '$' and the number, so
		// ("u", 3) gives "u$3".
		return position == 0 ? userId : userId + '$' + position;
	}

	/**
	 * The token and the subscriptions cache are dropped here. The unread counts survive until
	 * resetAll.
	 */
	public void logout() {
		configuration.setAuthToken(null);
		resetCachedSubscriptions();
		clearCookies();
	}

	private void resetCachedSubscriptions() {
		subscriptionsByFolder = null;
	}

	public void resetAll() {
		subscriptionsByFolder = null;
		unreadCount = null;
	}

}
