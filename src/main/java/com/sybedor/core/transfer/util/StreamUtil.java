package com.sybedor.core.transfer.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

	/**
	 * Reads the stream to its end as UTF-8 text. The stream is left open.
	 */
	public static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toString("UTF-8");
	}

	/**
	 * Fills buffer from the stream as far as the stream goes and returns the byte count, which is
	 * 0 at its end.
	 */
	public static int readFully(InputStream in, byte[] buffer) throws IOException {
		int size = 0;
		int count;
		while (size < buffer.length && (count = in.read(buffer, size, buffer.length - size)) != -1) {
			size += count;
		}
		return size;
	}

	/**
	 * Closes c unless it is null, ignoring any failure.
	 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
