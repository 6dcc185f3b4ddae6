/*
 * JSON key names, plus the file-existed state value, read from decoded responses; the fields are
 * static and not final.
 */
package com.sybedor.a.a.meta;

public class ResponseKeys {
    public static String statKey = "stat";
    public static String storageIdKey = "stoid";
    public static String nodeUrlsKey = "node_urls";
    public static String secureKeyKey = "secure_key";
    public static String fileMetaKey = "file_meta";
    public static String blockMetasKey = "block_metas";
    public static String blockMetaKey = "block_meta";
    public static String isExistedKey = "is_existed";
    public static String fileExistedValue = "FILE_EXISTED";
}
