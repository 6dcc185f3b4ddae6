/*
 * Builds a department, and recursively its sub-departments, from a server response map.
 * parseFromMap reads scalar keys through the helpers parseBoolean, parseInt and parseDate. It
 * attaches an AccountInfo whose deptId is set to this department's parent id, and it turns each
 * map in "subs" into a child DepartmentInfo. toString prints the same tree, children included.
 */
package com.sybedor.client.model;

import android.text.TextUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DepartmentInfo {

	/**
	 * Shared by all instances; SimpleDateFormat and ParsePosition both hold parse state, so
	 * parseDate locks DATE_FORMAT around every use.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static final ParsePosition PARSE_POSITION = new ParsePosition(0);
	
	public boolean domainManage;// 是否管理员
	public String name;// 部门名称
	public String userId;// 创建人userid
	
	public Date createTime;// 创建时间
	public String domainId; // 所属部门的网络id
	public String parentDeptId;// 父部门id
	public Date modifyTime;// 最后修改时间	
	public boolean discard;// 是否被删除
	
	public String departmentId;// 标识符id
	public String description;// 部门描述
	public int deptType;// 	部门类型 	
	public AccountInfo accountInfo;// 账户信息
	public List subDepartments; //子部门
		
	public DepartmentInfo(){
		
	}
	
	public DepartmentInfo(Map data) {
		this.parseFromMap(data);
	}
	
	/**
	 * Converts the value to text and parses it from position 0; an index still at 0 means nothing
	 * matched. So "2013-05-01 10:20:30" gives a Date, while "abc" or null gives null.
	 */
	public Date parseDate(Object date) {
		synchronized (DATE_FORMAT) {
		if (date != null) {
			Date mtime = null;
			try {
				// The shared position keeps its index from the previous call, so it must be reset
				// before each parse.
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
	}
	protected void parseFromMap(Map data) {
		if (data != null) {
			
			this.domainManage = parseBoolean(data.get("domain_manage"));		
			this.name = (String) data.get("name");			
			this.userId = (String) data.get("userid");
			
			this.createTime = parseDate(data.get("ctime"));
			this.domainId = (String) data.get("domain_id");
			this.parentDeptId = (String) data.get("p_dept_id");
			this.modifyTime = parseDate(data.get("mtime"));
			this.discard = parseBoolean(data.get("discard"));
			
			
			this.departmentId = (String) data.get("id");
			this.description = (String)data.get("desc");
			this.deptType = parseInt(data.get("dtype"));
			
			if(data.get("account_info") instanceof Map){
				this.accountInfo = new AccountInfo((Map)data.get("account_info"));
				// The account is tagged with the parent department's id, not with this
				// department's own id.
				this.accountInfo.deptId = this.parentDeptId;
			}
			
			// A missing "subs" leaves subDepartments null, while an empty collection gives an
			// empty list; each element must be a Map, or the cast throws.
			Collection child = (Collection) data.get("subs");
			if (child != null) {
				Iterator i = child.iterator();
				this.subDepartments = new ArrayList();
				while (i.hasNext()) {
					DepartmentInfo item = new DepartmentInfo((Map) i.next());
					this.subDepartments.add(item);
				}
			}
		}
	}
	/**
	 * 解析Boolean类型
	 */
	public boolean parseBoolean(Object b) {
		// Booleans pass through unchanged. Numbers and digit-only strings count as true when above
		// 0, and other strings only when they equal "true" ignoring case. So "1" and "TRUE" give
		// true, while "0", "" and "yes" give false. A value of any other type throws
		// ClassCastException.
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
	
	public String toString() {
		StringBuffer outStr = new StringBuffer("DepartmentInfo:{");
		outStr.append("domain_manage=");
		outStr.append(this.domainManage);
		if(this.name != null){
			outStr.append(" name=");
			outStr.append(this.name);
		}
		if(this.userId != null){
			outStr.append(" userid=");
			outStr.append(this.userId);
		}
		if(this.createTime != null){
			outStr.append(" ctime=");
			outStr.append(this.createTime);
		}
		if(this.domainId != null){
			outStr.append(" domain_id=");
			outStr.append(this.domainId);
		}
		if(this.parentDeptId != null){
			outStr.append(" p_dept_id=");
			outStr.append(this.parentDeptId);
		}
		outStr.append(" discard=");
		outStr.append(this.discard);
		if(this.modifyTime != null){
			outStr.append(" mtime=");
			outStr.append(this.modifyTime);
		}
		if(this.departmentId != null){
			outStr.append(" id=");
			outStr.append(this.departmentId);
		}
		if(this.description != null){
			outStr.append(" desc=");
			outStr.append(this.description);
		}
		outStr.append(" dtype=");
		outStr.append(this.deptType);
		if (this.subDepartments != null) {
			outStr.append("\nchild:{");
			outStr.append(Arrays.toString(this.subDepartments.toArray()));
			outStr.append("}");
		}
		outStr.append("}\n");
		return outStr.toString();
	}
}
