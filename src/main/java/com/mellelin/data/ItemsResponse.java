/*
 * Holds the items of one stream/items/contents answer; getItems returns the list itself.
 */
package com.mellelin.data;

import java.util.List;

/**
 * The stream/items/contents answer.
 */
public class ItemsResponse {
	private List<Item> items;

	public List<Item> getItems() {
		return items;
	}
}
