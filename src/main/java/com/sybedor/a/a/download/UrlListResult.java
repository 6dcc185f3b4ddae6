/*
 * Holds one URL and an ordered list of SHA-1 strings for the UploadMeta interface. getName returns
 * the URL and getBlockTotal returns the list size.
 */
package com.sybedor.a.a.download;

import com.sybedor.transfer.ResultCode;
import com.sybedor.transfer.UploadMeta;

import java.util.ArrayList;
import java.util.List;

public class UrlListResult implements UploadMeta {

	private ResultCode status = ResultCode.OK;
	private String url = null;
	private List items = new ArrayList();
	
	public UrlListResult() {
	}

	@Override
	public String getName() {
		return url;
	}

	@Override
	public String getBlockSha1(int index) {
		// Returns null for any index outside the list rather than throwing.
		return index >= 0 && index < items.size() ? ((String)items.get(index)) : null;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int getBlockTotal() {
		return items.size();
	}

	public void addItem(String sha1) {
		items.add(sha1);
	}
}
