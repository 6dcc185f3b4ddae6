/*
 * Background thread that serializes one report and posts it over HTTP to a server chosen by the
 * device language, trying up to three times and giving up after the third failure.
 */
package cn.sybedor.android.log;

import android.content.Context;

import cn.sybedor.android.utils.HttpUtils;
import com.sybedor.client.ApiConstants;

final class ReportSender extends Thread {
	final AbsReport report;
	final Context context;

	ReportSender(AbsReport report, Context context) {
		this.report = report;
		this.context = context;
	}

	@Override
	public void run() {
		String msg = report.buildSendString(context, false);

		String server = ApiConstants.serverUrl(ReportWriter.isJapanese(context) ? "http://stats-jp.example"
				: "http://stats.example");
		
		// A successful post breaks out of the loop; each failure logs a warning and retries at
		// once with no delay.
		for(int i=0; i<3; i++){
			try {
				Logger.logDebug("ReportWriter", msg);
				HttpUtils.post(server, msg, "appclient; android");
				break;
			} catch (Exception e) {
				Logger.logWarn("ReportWriter",
						"Failed send tcp data.http://stats.example", e);
			}
		}
	}
}
