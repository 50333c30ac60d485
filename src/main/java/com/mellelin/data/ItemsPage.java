package com.mellelin.data;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;

/**
 * A single page of items together with the continuation token that fetches the next page. An empty
 * continuation marks the first page or the absence of a next one.
 */
public class ItemsPage {
	private String continuation = "";
	private List<Item> items;

	public ItemsPage() {
		continuation = "";
		items = new ArrayList<Item>();
	}

	public ItemsPage(String continuation, List<Item> items) {
		this.continuation = continuation;
		// Titles are changed in place, so the caller's Item objects are altered as well.
		this.items = decodeTitleEntities(items);
	}

	private List<Item> decodeTitleEntities(List<Item> items) {
		for(final Item item : items) {
			// This converts HTML entities in the title to plain text. For example, "&amp;" becomes
			// "&".
			item.setTitle(Html.fromHtml(item.getTitle()).toString());
		}
		return items;
	}

	public String getContinuation() {
		return continuation;
	}

	public List<Item> getItems() {
		return items;
	}
}
