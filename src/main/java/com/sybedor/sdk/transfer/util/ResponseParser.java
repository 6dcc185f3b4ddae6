package com.sybedor.sdk.transfer.util;

import com.sybedor.core.transfer.util.JsonDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.json.JSONException;

public class ResponseParser {

	/**
	 * Reads a {"result":..,"data":{..}} reply; text that is not such a JSON object is an
	 * IOException.
	 */
	public static KpResponse parse(InputStream in) throws IOException {
		Object json;
		try {
			json = JsonDecoder.decode(new InputStreamReader(in, "UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (!(json instanceof Map)) {
			throw new IOException("reply is not a JSON object");
		}
		Map<String, Object> reply = (Map<String, Object>) json;
		Object result = reply.get("result");
		Object data = reply.get("data");
		return new KpResponse(result == null ? null : result.toString(),
				data instanceof Map ? (Map<String, Object>) data : null);
	}
}
