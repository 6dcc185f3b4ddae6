package cn.sybedor.android.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

/**
 * The answer to a NetRequest: the response with its body already read into memory, so the body
 * can be read more than once, or the error that stopped the request.
 */
public class NetResult {

	private final HttpResponse response;
	private final Throwable error;

	NetResult(HttpResponse response, Throwable error) {
		this.response = response;
		this.error = error;
	}

	public HttpResponse getResponse() {
		return response;
	}

	public Throwable getError() {
		return error;
	}

	/**
	 * A fresh stream over the body each time; empty when the answer had no body.
	 */
	public InputStream getContent() throws IOException {
		if (response == null || response.getEntity() == null) {
			return new ByteArrayInputStream(new byte[0]);
		}
		return response.getEntity().getContent();
	}
}
