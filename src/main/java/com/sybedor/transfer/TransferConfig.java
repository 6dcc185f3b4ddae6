/*
 * Global, mutable transfer settings: sizes in bytes, a retry count, digest algorithm names and a
 * size field name.
 */
package com.sybedor.transfer;

public class TransferConfig {
    public static int blockSize = 4 * 1024 * 1024;

    public static int bufferSize = 64 * 1024;

    public static int smallBufferSize = 8 * 1024;

    public static int retryCount = 3;

    public static String sha1Algorithm = "sha1";

    public static String md5Algorithm = "md5";

    public static String sizeField = "size";
}
