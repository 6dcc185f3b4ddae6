package com.sybedor.sdk.transfer.util;

import java.util.Map;

/**
 * A reply of the form {"result":"ok","data":{...}}.
 */
public class KpResponse {

	private final String result;
	private final Map<String, Object> data;

	KpResponse(String result, Map<String, Object> data) {
		this.result = result;
		this.data = data;
	}

	public String getResult() {
		return result;
	}

	/**
	 * The "data" object, or null when the reply has none.
	 */
	public Map<String, Object> getData() {
		return data;
	}
}
