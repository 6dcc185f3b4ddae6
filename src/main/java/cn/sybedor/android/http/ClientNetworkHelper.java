package cn.sybedor.android.http;

import android.content.Context;

import java.io.IOException;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Sends NetRequests over one HTTP client shared by every helper.
 */
public class ClientNetworkHelper {

	private static final CloseableHttpClient client;

	static {
		PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", new NetSocketFactory(false))
						.register("https", new NetSocketFactory(true)).build());
		connections.setDefaultMaxPerRoute(8);
		connections.setMaxTotal(32);
		client = HttpClients.custom().setConnectionManager(connections)
				.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(30000)
						.setSocketTimeout(60000).build())
				.build();
	}

	public ClientNetworkHelper(Context context) {
	}

	/**
	 * Sends the request, trying again up to retries more times after an I/O failure (one second
	 * apart), and returns the answer whatever its status. The last I/O failure is thrown; any
	 * other failure comes back as the result's error.
	 */
	public NetResult execute(NetRequest request, int retries) throws IOException, InterruptedException {
		for (int attempt = 0;; attempt++) {
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			try {
				CloseableHttpResponse response = client.execute(request.getRequest());
				try {
					if (response.getEntity() != null) {
						response.setEntity(new BufferedHttpEntity(response.getEntity()));
					}
				} finally {
					response.close();
				}
				return new NetResult(response, null);
			} catch (IOException e) {
				if (attempt >= retries) {
					throw e;
				}
				Thread.sleep(1000);
			} catch (RuntimeException e) {
				return new NetResult(null, e);
			}
		}
	}
}
