package com.mellelin.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellelin.constant.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An item built from API JSON. Only id, title, url, content and the subscription title survive a
 * Parcel round trip. published, updated and categories are not written.
 */
public class Item implements Parcelable {
	private static final String TITLE = "title";
	private static final String HREF = "href";
	private static final String CONTENT = "content";
	private String id;
	private String title;
	private List<Map<String, String>> canonical;
	private Map<String, String> origin;
	private Map<String, String> summary;
	private long published;
	private long updated;

	private Set<String> categories;

	public Item(String id, String title, Map<String, String> summary,
			Map<String, String> origin, List<Map<String, String>> canonical,
			Set<String> categories) {
		this.id = id;
		this.title = title;
		this.summary = summary;
		this.origin = origin;
		this.canonical = canonical;
		this.categories = categories;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * This throws if canonical is null or empty.
	 */
	public String getUrl() {
		return canonical.get(0).get(HREF);
	}

	public String getContent() {
		return summary.get(CONTENT);
	}

	public String getSubscription() {
		return origin.get(TITLE);
	}

	public long getPublished() {
		return published;
	}

	public long getUpdated() {
		return updated;
	}

	public boolean isStarred() {
		// categories is null after unparcelling, so this throws on an unparcelled item, as do
		// setStarred and setUnstarred.
		return categories.contains(Constants.STARRED_CATEGORY);
	}

	/**
	 * Fields are read in the same order writeToParcel writes them. Changing one side without the
	 * other shifts every value.
	 */
	public Item(Parcel in) {
		summary = new HashMap<String, String>();
		origin = new HashMap<String, String>();
		canonical = new ArrayList<Map<String, String>>();
		canonical.add(new HashMap<String, String>());
		id = in.readString();
		title = in.readString();
		canonical.get(0).put(HREF, in.readString());
		summary.put(CONTENT, in.readString());
		origin.put(TITLE, in.readString());
	}

	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		public Item createFromParcel(Parcel in) {
			return new Item(in);
		}

		public Item[] newArray(int size) {
			return new Item[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(canonical.get(0).get(HREF));
		dest.writeString(summary.get(CONTENT));
		dest.writeString(origin.get(TITLE));
	}

	public void setStarred() {
		this.categories.add(Constants.STARRED_CATEGORY);
	}

	public void setUnstarred() {
		this.categories.remove(Constants.STARRED_CATEGORY);
	}
}
