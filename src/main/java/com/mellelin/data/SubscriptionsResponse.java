/*
 * Holds the feeds of one subscription/list answer; getSubscriptions returns the list itself, not a
 * copy.
 */
package com.mellelin.data;

import java.util.List;

/**
 * The subscription/list answer.
 */
public class SubscriptionsResponse {
	private List<Subscription> subscriptions;

	public List<Subscription> getSubscriptions() {
		return subscriptions;
	}
}
