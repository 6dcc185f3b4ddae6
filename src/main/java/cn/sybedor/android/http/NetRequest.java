package cn.sybedor.android.http;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * One request to send through ClientNetworkHelper. The underlying request is made once, so
 * headers added to getRequest() travel with it.
 */
public class NetRequest {

	private final HttpUriRequest request;

	public NetRequest(HttpMethod method, String url) {
		request = method == HttpMethod.POST ? new HttpPost(url) : new HttpGet(url);
	}

	/**
	 * Only a POST carries a body; on a GET the entity is ignored.
	 */
	public void setEntity(HttpEntity entity) {
		if (request instanceof HttpEntityEnclosingRequest) {
			((HttpEntityEnclosingRequest) request).setEntity(entity);
		}
	}

	public HttpUriRequest getRequest() {
		return request;
	}
}
