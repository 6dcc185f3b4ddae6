package cn.sybedor.android.collect;

import android.content.Context;

import cn.sybedor.android.log.AbsReport;

import org.json.JSONObject;

/**
 * Report of kind "event" with an empty params object and flag 1.
 */
public class CustomEvent extends AbsReport {

	public CustomEvent(Context ctx, String user, String event, String... param) {
		super("event");
		this.setup(user, event, param);
	}

	@Override
	protected JSONObject buildParams() {
		return new JSONObject();
	}

	@Override
	protected int getFlags() {
		return 1;
	}
}
