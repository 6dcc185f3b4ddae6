/*
 * Walks an index over an array starting at 0. advance moves forward only when a next item exists;
 * it returns false and keeps the index at the last item, or returns false for a null array.
 */
package com.sybedor.a.a.download;

public class StringCursor {

	private String[] items;
	private int index;

	public StringCursor(String[] items) {
		this.items = items;
	}
	
	public int getIndex() {
		return index;
	}

	public boolean advance() {
		boolean died = false;
		if (items != null) {
			++index;
			if (index < items.length) {
				died = true;
			} else {
				--index;
			}
		}
		return died;
	}
}
