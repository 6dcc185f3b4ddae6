package cn.sybedor.android.log;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.sybedor.android.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The header line of a user's daily report file: which device, system and app version wrote the
 * reports below it.
 */
class ReportBasic extends AbsReport {
	private final Context context;

	ReportBasic(Context context, String user) {
		super("basic");
		this.context = context;
		setup(user, null);
	}

	@Override
	protected int getFlags() {
		return 1;
	}

	@Override
	protected JSONObject buildParams() throws JSONException {
		JSONObject params = new JSONObject();
		params.put("deviceid", AppUtils.getDeviceUuid(context));
		params.put("model", Build.MODEL);
		params.put("sysver", Build.VERSION.RELEASE);
		params.put("package", context.getPackageName());
		try {
			params.put("version", context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// left out
		}
		params.putOpt("channel", AppUtils.getMetaDataString(context, "UMENG_CHANNEL"));
		return params;
	}
}
