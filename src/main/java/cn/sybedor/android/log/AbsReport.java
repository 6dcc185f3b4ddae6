package cn.sybedor.android.log;

import android.content.Context;

import cn.sybedor.android.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One statistics report. getFlags says where ReportStore sends it: bit 1 the local daily file,
 * bit 2 UDP, bit 4 HTTP. A report is one JSON line: type, event, user id, time and params (the
 * subclass's params, then the key/value pairs given to setup).
 */
public abstract class AbsReport {
	public final String reportType;

	private final long time = System.currentTimeMillis();
	private String accountName;
	private String eventName;
	private String[] keyValues;

	protected AbsReport(String type) {
		reportType = type;
	}

	/**
	 * keyValues alternate key and value; a last key without a value is left out.
	 */
	protected void setup(String user, String event, String... keyValues) {
		this.accountName = user;
		this.eventName = event;
		this.keyValues = keyValues;
	}

	public String getEventName() {
		return eventName;
	}

	public String getAccountName() {
		return accountName;
	}

	protected abstract int getFlags();

	protected abstract JSONObject buildParams() throws JSONException;

	/**
	 * The user id stored for reports, or uid when none is stored.
	 */
	public String getUidFromPrefs(Context context, String uid) {
		return PreferenceUtils.get(context, "report").getString("uid", uid);
	}

	public boolean isFlag1Enabled() {
		return (getFlags() & 1) != 0;
	}

	public boolean isFlag2Enabled() {
		return (getFlags() & 2) != 0;
	}

	public boolean isFlag4Enabled() {
		return (getFlags() & 4) != 0;
	}

	public JSONObject getBasicData(Context context) throws JSONException {
		JSONObject params = buildParams();
		if (params == null) {
			params = new JSONObject();
		}
		if (keyValues != null) {
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				params.put(keyValues[i], keyValues[i + 1]);
			}
		}
		JSONObject data = new JSONObject();
		data.put("type", reportType);
		data.putOpt("event", eventName);
		data.putOpt("uid", getUidFromPrefs(context, accountName));
		data.put("time", time);
		data.put("params", params);
		return data;
	}

	/**
	 * What goes over the network, where no file header says which device sent it: for UDP one
	 * JSON object with the header (ReportBasic's data) under "basic"; for HTTP the header line and
	 * the report line, as in the local file. Null when the JSON cannot be built.
	 */
	public String buildSendString(Context context, boolean udp) {
		try {
			JSONObject basic = new ReportBasic(context, accountName).getBasicData(context);
			JSONObject data = getBasicData(context);
			if (udp) {
				return data.put("basic", basic).toString();
			}
			return basic.toString() + "\n" + data.toString();
		} catch (JSONException e) {
			Logger.logWarn("AbsReport", "Failed build report. type:" + reportType, e);
			return null;
		}
	}
}
