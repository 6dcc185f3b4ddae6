package com.sybedor.core.transfer.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests as lower-case hex, and hex text back to bytes.
 */
public class CodecUtil {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * The SHA-1 of the file's content, or null when the file cannot be read.
	 */
	public static String sha1(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] buffer = new byte[64 * 1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				digest.update(buffer, 0, count);
			}
			return toHex(digest.digest());
		} catch (Exception e) {
			return null;
		} finally {
			StreamUtil.closeQuietly(in);
		}
	}

	/**
	 * The SHA-1 of length bytes of data from offset.
	 */
	public static String sha1(byte[] data, int offset, int length) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(data, offset, length);
			return toHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Hex text (either case) to bytes: null gives null, "" an empty array.
	 */
	public static byte[] toBytes(String hex) {
		if (hex == null) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static String toHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
			chars[2 * i + 1] = HEX[bytes[i] & 0xf];
		}
		return new String(chars);
	}
}
