/*
 * Maps a department or member record from a loosely typed map into public fields, converting flags
 * with toBoolean, the type with toInt and timestamps with parseDate. The map constructor runs
 * loadFromMap. One static formatter and one parse position serve every instance, so parseDate
 * locks the formatter while it uses them.
 */
package com.sybedor.client.model;

import android.text.TextUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class DepartmentInfo2 {

    /**
     * true：是域管理员 false:不是域管理员
     */
	public boolean domainManage;
    public String name;
    public String userId;
    public Date createTime;
    public String domainId;
    public String parentDeptId;
    public Date modifyTime;
    /**
     * 部门是否加封
     */
    public boolean discard;
    public String id; 
    /**
     * The same as id: member info arrives in this model, and its id is the member id.
     */
    public String memberId;
    public String description;
    public int deptType;
    public String verified;
    /**
     * SimpleDateFormat is not thread-safe, so it is used only inside the lock in parseDate.
     */
    private static final SimpleDateFormat dateFormat;
    private static final ParsePosition parsePosition;

	/**
	 * Gives null for null input, for text that cannot be parsed from its start (e.g. "abc" leaves
	 * the index at 0), or when parsing throws, since the exception is swallowed.
	 */
	public synchronized Date parseDate(Object obj){
		Date date = null;
		synchronized(dateFormat){
		try{
			if(obj != null){
				parsePosition.setIndex(0);
				date = dateFormat.parse(String.valueOf(obj), parsePosition);
				if(parsePosition.getIndex() == 0)
					return null;
			}
		}catch(Exception e){
		}
		}
		return date;
	}

    public DepartmentInfo2(){
    }
    
    public DepartmentInfo2(Map params){
    	this.loadFromMap(params);
    }
    
	/**
	 * A null map leaves every field at its default. A non-String value under a text key throws
	 * ClassCastException, and a non-numeric dtype string throws from toInt.
	 */
	protected void loadFromMap(Map params){
		if(params != null){
			domainManage =  toBoolean(params.get("domain_manage"));
			name = (String)params.get("name");
			userId = (String)params.get("userid");
			createTime = parseDate(params.get("ctime"));
			domainId = (String)params.get("domain_id");
			parentDeptId = (String)params.get("p_dept_id");
			modifyTime = parseDate(params.get("mtime"));
			discard = toBoolean(params.get("discard"));
			id = (String)params.get("id");
			memberId = id;
			description = (String)params.get("desc");
			deptType = toInt(params.get("dtype"));
			verified = (String)params.get("verified");
		}
	}
	
    /**
     * Trans object to boolean, "0" and "false" is equals to false;
     */
    public boolean toBoolean(Object data){
    	if(data == null){
    		return false;
    	}else if(data instanceof Boolean){
    		return (Boolean)data;
    	}else if(data instanceof Number){
    		return ((Number) data).intValue() > 0;
    	}else{
    		// Digit-only strings compare numerically, so "2" is true and "0" is false; "-1" is not
    		// digit-only and falls through to the text check.
    		if(!TextUtils.isEmpty((String)data) && TextUtils.isDigitsOnly(((String)data).toLowerCase())){
    			return Integer.valueOf(((String)data).toLowerCase()) > 0;
    		}else{
    			// Empty strings land here and give false, while "TRUE" gives true. A value of any
    			// other type throws ClassCastException at the cast.
    			return ((String)data).toLowerCase().equals("true");
    		}
    	}
    }


    /**
     * Numbers are truncated (2.9 gives 2) and strings go through Integer.parseInt, which throws if
     * they are not numeric; null or any other type gives 0.
     */
    public int toInt(Object obj){
    	int result = 0;
    	if(obj != null){
    		if(obj instanceof Number)
    			result = ((Number)obj).intValue();
    		else if(obj instanceof String)
    			result = Integer.parseInt((String)obj);
    	}
    	return result;
    }

	@Override
	public String toString() {
		StringBuffer sbuf = new StringBuffer("DepartmentInfo:{");
		sbuf.append("domain_manage=").append(domainManage);
		if(name != null) sbuf.append(" name=").append(name);
		if(userId != null) sbuf.append(" userid=").append(userId);
		if(createTime != null) sbuf.append(" ctime=").append(createTime);
		if(domainId != null) sbuf.append(" domain_id=").append(domainId);
		if(parentDeptId != null) sbuf.append(" p_dept_id=").append(parentDeptId);
		sbuf.append(" discard=").append(discard);
		if(modifyTime != null) sbuf.append(" mtime=").append(modifyTime);
		if(id != null) sbuf.append(" id=").append(id);
		if(description != null) sbuf.append(" desc=").append(description);
		sbuf.append(" dtype=").append(deptType);
		sbuf.append(" verified=").append(verified);
		sbuf.append("}\n");
		return sbuf.toString();
	}
    static {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        parsePosition = new ParsePosition(0);
    }
}
