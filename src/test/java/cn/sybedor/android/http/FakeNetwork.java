package cn.sybedor.android.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Answers requests from canned replies chosen by the end of the URL path, and keeps what was sent.
 */
public class FakeNetwork extends ClientNetworkHelper {

	public final List<HttpUriRequest> requests = new ArrayList<HttpUriRequest>();
	private final Map<String, HttpResponse> replies = new LinkedHashMap<String, HttpResponse>();

	public FakeNetwork() {
		super(null);
	}

	public FakeNetwork reply(String pathEnd, int status, String reason, String body) {
		HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, reason);
		response.setEntity(new StringEntity(body, "UTF-8"));
		replies.put(pathEnd, response);
		return this;
	}

	@Override
	public NetResult execute(NetRequest request, int retries) {
		requests.add(request.getRequest());
		for (Map.Entry<String, HttpResponse> reply : replies.entrySet()) {
			if (request.getRequest().getURI().getPath().endsWith(reply.getKey())) {
				return new NetResult(reply.getValue(), null);
			}
		}
		throw new AssertionError("unexpected " + request.getRequest().getURI());
	}

	public String body(int index) throws Exception {
		return EntityUtils.toString(((HttpEntityEnclosingRequest) requests.get(index)).getEntity(), "UTF-8");
	}
}
