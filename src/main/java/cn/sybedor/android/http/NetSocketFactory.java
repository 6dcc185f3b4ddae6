package cn.sybedor.android.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

/**
 * Plain and TLS sockets for ClientNetworkHelper. The platform carries old copies of a few
 * org.apache.http classes (the hostname verifiers, ConnectTimeoutException) that the client
 * library's own SSL socket factory and timeout reporting do not work with; this factory uses
 * neither: TLS checks the host name through the platform, and a connect timeout is thrown as
 * ConnectTimeoutException(String), which both copies have.
 */
class NetSocketFactory implements LayeredConnectionSocketFactory {

	private final boolean tls;

	NetSocketFactory(boolean tls) {
		this.tls = tls;
	}

	@Override
	public Socket createSocket(HttpContext context) {
		return new Socket();
	}

	@Override
	public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
			InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
			throws IOException {
		Socket sock = socket != null ? socket : createSocket(context);
		if (localAddress != null) {
			sock.bind(localAddress);
		}
		try {
			sock.connect(remoteAddress, connectTimeout);
		} catch (SocketTimeoutException e) {
			sock.close();
			throw new ConnectTimeoutException("Connect to " + host + " timed out");
		}
		return tls ? createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context) : sock;
	}

	@Override
	public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
			throws IOException {
		SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
				.createSocket(socket, target, port, true);
		SSLParameters params = ssl.getSSLParameters();
		params.setEndpointIdentificationAlgorithm("HTTPS");
		ssl.setSSLParameters(params);
		ssl.startHandshake();
		return ssl;
	}
}
