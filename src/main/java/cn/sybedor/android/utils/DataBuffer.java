/*
 * Pairs a public byte array with a public int length.
 */
package cn.sybedor.android.utils;

abstract class DataBuffer {
    public byte[] data;
    public int length;
}
