/*
 * Collects string fields under LogField names and turns them into a JSON object, adding the report
 * type as infoType when it is serialized.
 */
package com.sybedor.log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LogReport {
	private Map fields;
	
	public LogType type;
	public LogReport(LogType infoType) {
		super();
		fields = new HashMap();
		this.type = infoType;
	}
	
	public String toJson() {
		// Each call writes infoType again from the current type, so a type changed before toJson
		// is what gets sent.
		putField(LogField.infoType, type.toString());
		JSONObject json = new JSONObject(fields);
		return json.toString();
	}
	
	public void putField(LogField field, String value) {
		fields.put(field.toString(), value);
	}
	
}
