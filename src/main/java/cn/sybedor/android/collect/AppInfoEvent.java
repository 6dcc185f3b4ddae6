package cn.sybedor.android.collect;

import android.content.Context;

import cn.sybedor.android.log.AbsReport;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report of kind "appinfo".
 */
public class AppInfoEvent extends AbsReport {

	private String oldVersion;

	private String accountType;

	private Long userId;

	private static final HashSet<String> ACTIONS = new HashSet<String>();
	static {
		ACTIONS.add("init");
		ACTIONS.add("update");
		ACTIONS.add("start");
		ACTIONS.add("exit");
		ACTIONS.add("login");
		ACTIONS.add("register");
	}

	public AppInfoEvent(Context context, String user, String event, String... param) {
		super("appinfo");
		this.setup(user, event, param);
	}

	/**
	 * Flag 5 applies only to the lifecycle and account actions in ACTIONS. Every other event gets
	 * 1.
	 */
	@Override
	protected int getFlags() {
		return ACTIONS.contains(getEventName()) ? 5 : 1;
	}

	@Override
	protected JSONObject buildParams() throws JSONException {
		// putOpt skips null values, so unset fields are left out of the params.
		JSONObject params = new JSONObject();
		params.putOpt("oldver", oldVersion);
		params.putOpt("accounttype", accountType);
		return params;
	}

	@Override
	public String getUidFromPrefs(Context context, String uid) {
		// Only a positive user id overrides the stored uid. Null or non-positive values defer to
		// the superclass.
		if (userId != null && userId > 0) {
			return String.valueOf(userId);
		}
		return super.getUidFromPrefs(context, uid);
	}
}
