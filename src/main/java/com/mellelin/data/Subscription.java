package com.mellelin.data;

import java.util.List;

/**
 * A feed from subscription/list, with its labels and the unread count set from unread-count.
 */
public class Subscription {
	private String id;
	private String title;
	private String iconUrl;
	private List<Category> categories;
	private int unread;

	public Subscription(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}
}
