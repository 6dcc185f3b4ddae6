/*
 * Turns a metadata map into a FileInfo by copying each non-null value found under its
 * FileAttribute key. A key that is absent or holds null leaves that FileInfo field at its default.
 * Dates go through FileInfo.parseDate, and other values go through toString.
 */
package com.sybedor.client;

import android.text.TextUtils;

import java.util.Map;

import com.sybedor.client.model.FileInfo;

public class FileMetaParser {

	public static FileInfo parseFileItem(Map data) {
		FileInfo info = new FileInfo();
		
		if (data.get(FileAttribute.modTime.key) != null) {
			info.modifyTime = FileInfo.parseDate(data.get(FileAttribute.modTime.key));
		}
		if (data.get(FileAttribute.fileVer.key) != null) {
			info.rev = data.get(FileAttribute.fileVer.key).toString();
		}
		if (data.get(FileAttribute.name.key) != null) {
			info.name = data.get(FileAttribute.name.key).toString();
		}
		if (data.get(FileAttribute.sha1.key) != null) {
			info.sha1 = data.get(FileAttribute.sha1.key).toString();
		}
		if (data.get(FileAttribute.createdTime.key) != null) {
			info.createTime = FileInfo.parseDate(data.get(FileAttribute.createdTime.key));
		}
		if (data.get(FileAttribute.fileId.key) != null) {
			info.fileId = data.get(FileAttribute.fileId.key).toString();
		}
		if (data.get(FileAttribute.type.key) != null) {
			info.type = data.get(FileAttribute.type.key).toString();
		}
		if (data.get(FileAttribute.size.key) != null) {
			// size is set only for a non-empty, all-digit string, so "-1" or "12.5" leave the
			// default. More than nineteen digits still overflows and throws NumberFormatException.
			if (!TextUtils.isEmpty(data.get(FileAttribute.size.key).toString())
					&& TextUtils.isDigitsOnly(data.get(FileAttribute.size.key).toString())) {
				info.size = Long.valueOf(data.get(FileAttribute.size.key).toString());
			}
		}
		if (data.get(FileAttribute.type.key) != null) {
			info.type = data.get(FileAttribute.type.key).toString();
		}
		if (data.get(FileAttribute.power.key) != null) {
			// power is parsed without a check, so a non-integer value throws NumberFormatException
			// out of this method.
			info.power = Integer.parseInt(data.get(FileAttribute.power.key).toString());
		}
		if (data.get(FileAttribute.ismanager.key) != null) {
			info.manager = data.get(FileAttribute.ismanager.key).toString();
		}
		
		return info;
	}

}
