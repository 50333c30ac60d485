/*
 * Holds one unread-count answer, one count per feed, label or state; the getter returns the list
 * itself.
 */
package com.mellelin.data;

import java.util.List;

/**
 * The unread-count answer.
 */
public class UnreadCountResponse {
	private List<UnreadCount> unreadcounts;

	public List<UnreadCount> getUnreadCounts() {
		return unreadcounts;
	}
}
