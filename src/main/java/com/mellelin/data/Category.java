package com.mellelin.data;

/**
 * A label that a subscription belongs to, as subscription/list gives it.
 */
public class Category {
	private String id;
	private String label;

	public Category(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() {
		return id;
	}
}
