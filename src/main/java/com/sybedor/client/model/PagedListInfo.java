/*
 * Plain holder for an untyped entry list, a name and a nullable count.
 */
package com.sybedor.client.model;

import java.util.List;

public class PagedListInfo {

	public List entries;
	public String name;
	public Integer count;
}
