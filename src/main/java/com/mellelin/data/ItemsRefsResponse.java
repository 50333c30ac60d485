package com.mellelin.data;

import java.util.List;

/**
 * The stream/items/ids answer: a page of item ids, and the continuation while more remain.
 */
public class ItemsRefsResponse {
	private List<ItemRef> itemRefs;
	private String continuation;

	public String getContinuation() {
		return continuation;
	}

	/**
	 * The ids as the query of stream/items/contents: "i=a&i=b".
	 */
	public String getIdsForQuery() {
		StringBuilder query = new StringBuilder();
		for (ItemRef ref : itemRefs) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append("i=").append(ref.id);
		}
		return query.toString();
	}

	private static class ItemRef {
		private String id;
	}
}
