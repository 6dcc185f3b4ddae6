/*
 * Plain holder pairing a title with an untyped list of items.
 */
package com.sybedor.client.model;

import java.util.List;

public class ItemListInfo {

	public String title;
	public List items;
}
