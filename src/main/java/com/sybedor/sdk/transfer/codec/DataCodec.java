package com.sybedor.sdk.transfer.codec;

/**
 * Transforms transfer data with the secure key: each byte is XORed with the key byte at its
 * position since setKey, the key repeating. With no key (null or empty) data passes unchanged.
 * The same call encodes and decodes.
 */
public class DataCodec {

	private byte[] key = null;
	private long position = 0;

	public void setKey(byte[] key) {
		this.key = key;
		position = 0;
	}

	/**
	 * Writes len transformed bytes from in[off] to out[outOff]; in and out may be the same array.
	 */
	public void update(byte[] in, int off, int len, byte[] out, int outOff) {
		if (key == null || key.length == 0) {
			if (in != out || off != outOff) {
				System.arraycopy(in, off, out, outOff, len);
			}
			return;
		}
		for (int i = 0; i < len; i++) {
			out[outOff + i] = (byte) (in[off + i] ^ key[(int) (position++ % key.length)]);
		}
	}
}
