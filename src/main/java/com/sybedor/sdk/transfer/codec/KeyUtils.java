package com.sybedor.sdk.transfer.codec;

import com.sybedor.core.transfer.util.CodecUtil;

public class KeyUtils {

	/**
	 * The hex secure key as bytes; null or "" gives no key, which DataCodec passes through.
	 */
	public static byte[] toKey(String secureKey) {
		return CodecUtil.toBytes(secureKey);
	}
}
