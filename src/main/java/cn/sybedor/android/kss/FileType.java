/*
 * Kinds of entries a query returns; buildFilter maps FOLDER to type 0 and FILE to type 1.
 */
package cn.sybedor.android.kss;

public enum FileType {
	ALL, FILE, FOLDER
}
