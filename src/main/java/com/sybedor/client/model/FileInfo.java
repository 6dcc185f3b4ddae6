/*
 * Describes one file or folder, either filled field by field or built from a KssFile. type holds
 * "file" or "folder" and drives isFile and isFolder. parseDate is a shared static helper that
 * GroupInfo also uses for folder dates. toString prints the entry and, when present, its children.
 */
package com.sybedor.client.model;

import cn.sybedor.android.kss.KssFile;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FileInfo {

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static final ParsePosition PARSE_POSITION = new ParsePosition(0);

	public String rev;// 文件版本号
	public String hash;
	public String fileId;// 文件标识
	public String root;
	public String name;// 文件名
	public String path;// 路径
	public Date createTime = null;// 文件创建时间
	public Date modifyTime = null;// 最后修改时间
	public boolean deleted = false;// 删除标志
	/**
	 * Stored as a String and printed as is by toString, which shows "null" when it is unset.
	 */
	public String manager = null;// 当前用户是否有管理权限
	public String type = "file";// 类型 file/folder
	public String sha1;// 文件内容的sha1
	public long size = 0;// 文件大小(byte）
	public int power;// 当前用户对本文件或文件夹的权限
	public List children = null;// 子文件或子文件夹
	public int extraFlags;

	public FileInfo() {
		
	}
	
	/**
	 * Only these six fields are filled; dates, rev and the rest keep their defaults. A type of 1
	 * means "file", and any other number becomes "folder".
	 */
	public FileInfo(KssFile fileInfo) {
		fileId = fileInfo.getString("file_id");
		sha1 = fileInfo.getString("sha1");
		name = fileInfo.getString("name");
		path = fileInfo.getPath();
		type = fileInfo.getInt("type") == 1 ? "file":"folder";
		size = fileInfo.getLong("size");
	}
	
	/**
	 * Being static synchronized, this locks on FileInfo.class, guarding this class's own format
	 * and position. It returns null for null input, for unparseable text, or for a failed parse,
	 * since the index then stays at 0.
	 */
	public static synchronized Date parseDate(Object date) {
		if (date != null) {
			Date mtime = null;
			try {
				PARSE_POSITION.setIndex(0);
				mtime = DATE_FORMAT.parse(String.valueOf(date), PARSE_POSITION);
				if (PARSE_POSITION.getIndex() == 0)
					mtime = null;
			} catch (Exception e) {
				mtime = null;
			}
			return mtime;
		} else
			return null;
	}

	/**
	 * This is an exact, case-sensitive match; a type copied from elsewhere, such as "FILE" or
	 * null, makes both isFile and isFolder return false.
	 */
	public boolean isFile() {
		return "file".equals(type);
	}

	public boolean isFolder() {
		return "folder".equals(type);
	}
	
	public String toString() {
		StringBuffer outStr = new StringBuffer("File:{");
		if (this.fileId != null) {
			outStr.append("file_id=");
			outStr.append(this.fileId);
		}
		if (this.path != null) {
			outStr.append(" path=");
			outStr.append(this.path);
		}
		if (this.type != null) {
			outStr.append(" type=");
			outStr.append(this.type);
		}
		if (this.name != null) {
			outStr.append(" name=");
			outStr.append(this.name);
		}
		if (this.sha1 != null) {
			outStr.append(" sha1=");
			outStr.append(this.sha1);
		}
		if (this.hash != null) {
			outStr.append(" hash=");
			outStr.append(this.hash);
		}
		if (this.deleted) {
			outStr.append(" is_deleted=");
			outStr.append(this.deleted);
		}
		// Size is printed whenever it is not negative, so the default 0 always shows.
		if (this.size >= 0) {
			outStr.append(" size=");
			outStr.append(Long.toString(this.size));
		}
		if (this.root != null) {
			outStr.append(" root=");
			outStr.append(this.root);
		}
		if (this.rev != null) {
			outStr.append(" rev=");
			outStr.append(this.rev);
		}
		if (this.createTime != null) {
			outStr.append(" create_time=");
			outStr.append(this.createTime);
		}
		if (this.modifyTime != null) {
			outStr.append(" modify_time=");
			outStr.append(this.modifyTime);
		}
		outStr.append(" power=");
		outStr.append(this.power);
		outStr.append(" is_manager=");
		outStr.append(this.manager);
		if (this.children != null) {
			outStr.append("\nchild:{");
			outStr.append(Arrays.toString(this.children.toArray()));
			outStr.append("}");
		}
		outStr.append("}\n");
		return outStr.toString();
	}

}
