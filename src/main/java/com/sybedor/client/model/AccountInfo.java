/*
 * Holds one account's profile as read from a server response map, with parseFromMap copying known
 * keys into the public fields. deptId is not read from the map; DepartmentInfo fills it after
 * building the object.
 */
package com.sybedor.client.model;

import java.util.Map;

public class AccountInfo {

	public String username;//用户名
	public String mobile;//手机号码
	public String userId;// 用户id
	public int emailStatus;// 邮箱状态
	public String nickname;// 昵称
	public String email; // 邮箱
	public String addType;// 添加方式	
	public String deptId;// 部门id
		
	public AccountInfo(){
		
	}
	
	public AccountInfo(Map data) {
		this.parseFromMap(data);
	}
	
	/**
	 * Numbers are truncated with intValue, numeric strings are parsed, and anything else, null
	 * included, gives 0; a non-numeric string such as "abc" throws NumberFormatException.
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
	 * Key case is mixed ("userId" but "emailstatus"), and each string field is cast directly, so a
	 * non-String value throws ClassCastException; missing keys leave null.
	 */
	protected void parseFromMap(Map data) {
		if (data != null) {
			this.username = (String) data.get("username");
			this.mobile = (String)data.get("mobile");
			this.userId = (String)data.get("userId");
			this.emailStatus = parseInt(data.get("emailstatus"));			
			this.nickname = (String)data.get("nickname");
			this.email = (String)data.get("email");
			this.addType = (String)data.get("addtype");
		}
	}
	
	public String toString() {
		StringBuffer outStr = new StringBuffer("GroupInfo:{");
		if(this.deptId  != null){
			outStr.append(" dept_id=");
			outStr.append(this.deptId);
		}
		if(this.username  != null){
			outStr.append(" username=");
			outStr.append(this.username);
		}
		if(this.mobile  != null){
			outStr.append(" mobile=");
			outStr.append(this.mobile);
		}
		if(this.userId  != null){
			outStr.append(" userid=");
			outStr.append(this.userId);
		}
		outStr.append(" emailstatus=");
		outStr.append(String.valueOf(this.emailStatus));
		if(this.email  != null){
			outStr.append(" email=");
			outStr.append(this.email);
		}
		if(this.addType  != null){
			outStr.append(" addtype=");
			outStr.append(this.addType);
		}
		outStr.append("}\n");
		return outStr.toString();
	}
}
