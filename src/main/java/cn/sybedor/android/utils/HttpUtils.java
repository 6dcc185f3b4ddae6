package cn.sybedor.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;

/**
 * Blocking HTTP POSTs. Every call throws an IOException when the request fails or the reply is
 * not 2xx, so callers count only a normal return as success.
 */
public class HttpUtils {
    private static final int TIMEOUT = 30 * 1000;

    /**
     * Posts text as the body, with the given User-Agent.
     */
    public static void post(String url, String body, String userAgent) throws IOException {
        HttpURLConnection conn = open(url, userAgent, "text/plain; charset=UTF-8");
        send(conn, body.getBytes("UTF-8"));
    }

    /**
     * Posts the pairs as a UTF-8 form.
     */
    public static void post(String url, List<NameValuePair> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : params) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
            if (pair.getValue() != null) {
                form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = open(url, null, "application/x-www-form-urlencoded; charset=UTF-8");
        send(conn, form.toString().getBytes("UTF-8"));
    }

    /**
     * Posts the file as a multipart/form-data field with the file's name.
     */
    public static void uploadFile(String url, String field, File file) throws IOException {
        String boundary = "----" + UUID.randomUUID().toString();
        HttpURLConnection conn = open(url, null, "multipart/form-data; boundary=" + boundary);
        String head = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + field + "\"; filename=\""
                + file.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n";
        String tail = "\r\n--" + boundary + "--\r\n";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(head.getBytes("UTF-8"));
        copy(new FileInputStream(file), body);
        body.write(tail.getBytes("UTF-8"));
        send(conn, body.toByteArray());
    }

    /**
     * Posts the file's bytes as the body. gzipped says the file already holds gzip data, sent as
     * Content-Encoding: gzip.
     */
    public static void uploadFile(String url, File file, String userAgent, boolean gzipped)
            throws IOException {
        HttpURLConnection conn = open(url, userAgent, "application/octet-stream");
        if (gzipped) {
            conn.setRequestProperty("Content-Encoding", "gzip");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        copy(new FileInputStream(file), body);
        send(conn, body.toByteArray());
    }

    private static HttpURLConnection open(String url, String userAgent, String contentType)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        return conn;
    }

    private static void send(HttpURLConnection conn, byte[] body) throws IOException {
        try {
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage()
                        + " from " + conn.getURL());
            }
            copy(conn.getInputStream(), new ByteArrayOutputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            for (int len = in.read(buf); len >= 0; len = in.read(buf)) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
        }
    }
}
