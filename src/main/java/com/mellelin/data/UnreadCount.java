package com.mellelin.data;

/**
 * The unread count of one feed, label or state.
 */
public class UnreadCount {
	private String id;
	private int count;

	public String getId() {
		return id;
	}

	public int getCount() {
		return count;
	}
}
