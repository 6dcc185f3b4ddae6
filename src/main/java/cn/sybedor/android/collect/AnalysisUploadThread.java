package cn.sybedor.android.collect;

import android.content.Context;

import com.sybedor.log.Logger;

/**
 * Adds one analytics record for the user and sends what is pending, off the caller's thread.
 */
class AnalysisUploadThread extends Thread {

	final Context context;
	final String username;

	AnalysisUploadThread(Context context, String username) {
		this.context = context;
		this.username = username;
	}

	@Override
	public void run() {
		try {
			synchronized (Analytics.class) {
				if (Analytics.analysisHelper == null) {
					Analytics.analysisHelper = new AnalysisHelper(context.getApplicationContext());
				}
			}
			Analytics.analysisHelper.addRecord(username);
		} catch (Exception e) {
			Logger.warnWithThrowable("AnalysisUploadThread", e);
		}
	}
}
