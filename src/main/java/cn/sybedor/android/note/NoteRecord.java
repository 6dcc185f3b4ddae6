/*
 * In-memory fields for one note: row id, paths and upload state.
 */
package cn.sybedor.android.note;

public class NoteRecord {
	// db中保存的uri id
	public long id;
	// 本地文件路径
	public String path;
	public String remotePath;
	public boolean uploaded;
	public long uploadTime;

}
