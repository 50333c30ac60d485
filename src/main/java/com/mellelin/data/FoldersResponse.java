/*
 * Holds the folders of one tag/list answer; getFolders returns the list itself, not a copy.
 */
package com.mellelin.data;

import java.util.List;

/**
 * The tag/list answer.
 */
public class FoldersResponse {
	private List<Folder> tags;

	public List<Folder> getFolders() {
		return tags;
	}
}
