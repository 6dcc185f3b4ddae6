/*
 * Turns a server list of group maps into GroupInfo objects: parseList iterates the collection, and
 * the private constructor runs parseFromMap on each map. Flags go through parseBoolean and power
 * through parseInt. An optional "folder_info" map becomes a FileInfo whose dates use
 * FileInfo.parseDate. Code outside this class can only create empty instances, through the public
 * constructor.
 */
package com.sybedor.client.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupInfo {

	public String name;// 分组名
	public boolean personal;
	public boolean manage;// 是否分组管理员
	public String folderPath;
	public boolean customized;
	public String groupId;// 分组id
	public String description;// 分组描述
	public int power;
	public String creatorId;// 分组创建者 （用户Id）
	public FileInfo folderInfo;
	public boolean discard;

	public GroupInfo() {

	}

	/**
	 * Private, so maps become groups only through parseList.
	 */
	private GroupInfo(Map data) {
		this.parseFromMap(data);
	}
	/**
	 * Returns null for null input, and otherwise a new list in iteration order; the input must be
	 * a Collection of Maps, or a ClassCastException follows.
	 */
	public static List parseList(Object l) {
		List ret = null;
		if (l == null) {
			ret = null;
		} else {
			ret = new ArrayList();
			Collection c = (Collection) l;
			if (c != null) {
				Iterator i = c.iterator();
				while (i.hasNext()) {
					GroupInfo item = new GroupInfo((Map) i.next());
					ret.add(item);
				}
			}
		}
		return ret;
	}

	/**
	 * Follows the same rules as DepartmentInfo's parseBoolean: numbers and digit-only text are
	 * true above 0, and other text only when it reads "true" in any case, so "2" gives true and
	 * "no" gives false.
	 */
	public static boolean parseBoolean(Object b) {
		if (b != null)
		{
			if (b instanceof Boolean)
			{
				return ((Boolean)b).booleanValue();
			}
			else if (b instanceof Number)
			{
				return ((Number)b).intValue() > 0;
			}
			else
			{
				if (!TextUtils.isEmpty((String)b) && TextUtils.isDigitsOnly(((String)b).toLowerCase())) {
					return Integer.valueOf(((String)b).toLowerCase()).intValue() > 0;
				}
				else {
					return ((String)b).toLowerCase().equals("true");
				}
			}
		}
		return false;
		
		
	}

	/**
	 * A non-numeric string such as "12a" throws NumberFormatException; types other than Number and
	 * String give 0.
	 */
	public int parseInt(Object i) {
		int ret = 0;
		if (i != null) {
			if (i instanceof Number)
				ret = ((Number) i).intValue();
			else if (i instanceof String)
				ret = Integer.parseInt((String) i);
		}
		return ret;
	}

	/**
	 * data must not be null: there is no null check, so a null list element throws
	 * NullPointerException here.
	 */
	protected void parseFromMap(Map data) {
		this.name = (String) data.get("name");
		this.personal = parseBoolean(data.get("personal"));
		this.manage = parseBoolean(data.get("manage"));
		this.folderPath = (String)data.get("folder_path");
		this.customized = parseBoolean(data.get("customized"));
		this.groupId = (String)data.get("group_id");
		this.description = (String)data.get("desc");
		this.creatorId = (String)data.get("creator_id");
		this.power = parseInt(data.get("power"));
		this.discard = parseBoolean(data.get("discard"));

		if (data.get("folder_info") != null) {
			Map folderInfo = (Map) data.get("folder_info");
			this.folderInfo = new FileInfo();
			this.folderInfo.modifyTime = FileInfo.parseDate(folderInfo.get("modTime"));
			this.folderInfo.createTime = FileInfo.parseDate(folderInfo.get("createdTime"));
			this.folderInfo.rev = (String) folderInfo.get("fileVer");
			this.folderInfo.name = (String) folderInfo.get("name");
			this.folderInfo.sha1 = (String) folderInfo.get("sha1");
			this.folderInfo.fileId = (String) folderInfo.get("fileId");
			// Copied verbatim, so isFile and isFolder only return true when the server sends
			// exactly "file" or "folder".
			this.folderInfo.type = (String) folderInfo.get("type");
			// The size is read as a long, as the field is; empty text gives 0.
			Object size = folderInfo.get("size");
			// A non-numeric string such as "1k" throws NumberFormatException; any other type, null
			// included, gives 0.
			this.folderInfo.size = size instanceof Number ? ((Number) size).longValue()
					: size instanceof String && !((String) size).isEmpty() ? Long.parseLong((String) size) : 0;
		}
	}

	public String toString() {
		StringBuffer outStr = new StringBuffer("GroupInfo:{");
		if(this.name  != null){
			outStr.append(" name=");
			outStr.append(this.name);
		}
		outStr.append(" personal=");
		outStr.append(this.personal);
		outStr.append(" manage=");
		outStr.append(this.manage);
		if(this.folderPath  != null){
			outStr.append(" FOLDER_PATH=");
			outStr.append(this.folderPath);
		}
		outStr.append(" customized=");
		outStr.append(this.customized);
		if(this.groupId  != null){
			outStr.append(" group_id=");
			outStr.append(this.groupId);
		}
		if(this.description  != null){
			outStr.append(" desc=");
			outStr.append(this.description);
		}
		outStr.append(" power=");
		outStr.append(this.power);
		
		if( this.folderInfo != null){
			outStr.append(" folder_info=");
			outStr.append(this.folderInfo.toString());
		}
		
		outStr.append(" discard=");
		outStr.append(this.discard);
		outStr.append("}\n");
		return outStr.toString();
	}
}
