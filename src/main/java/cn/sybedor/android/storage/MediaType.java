/*
 * Media categories; their constant names become directory names in MediaDirs.
 */
package cn.sybedor.android.storage;

public enum MediaType {
	Text,
	Picture,
	Audio
}
