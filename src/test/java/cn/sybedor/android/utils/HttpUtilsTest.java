package cn.sybedor.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpUtilsTest {
    HttpServer server;
    String received;
    String url;

    @Before
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()
                    + "|" + exchange.getRequestHeaders().getFirst("User-Agent");
            int code = exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200;
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void postSendsBodyAndFailsOnNon2xx() throws IOException {
        HttpUtils.post(url + "/ok", "msg", "ua");
        assertEquals("msg|ua", received);
        try {
            HttpUtils.post(url + "/fail", "msg", "ua");
            fail("a 500 reply counted as sent");
        } catch (IOException expected) {
        }
    }
}
