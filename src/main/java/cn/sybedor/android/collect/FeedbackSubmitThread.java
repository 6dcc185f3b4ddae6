package cn.sybedor.android.collect;

import cn.sybedor.android.utils.HttpUtils;

import com.sybedor.client.ApiConstants;
import com.sybedor.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class FeedbackSubmitThread extends Thread {

	final FeedbackActivity activity;
	final FeedbackData feedback;

	FeedbackSubmitThread(FeedbackActivity activity, FeedbackData feedback) {
		this.activity = activity;
		this.feedback = feedback;
	}

	/**
	 * This posts the feedback as form fields.
	 */
	@Override
	public void run() {
		boolean success = false;
		try {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("message", feedback.message));
			param.add(new BasicNameValuePair("userid", Long.toString(feedback.userId)));
			param.add(new BasicNameValuePair("contact", feedback.contact));
			param.add(new BasicNameValuePair("type", feedback.type.toString()));
			param.add(new BasicNameValuePair("logname", feedback.logName));
			param.add(new BasicNameValuePair("terminal", feedback.terminal));
			param.add(new BasicNameValuePair("other", feedback.other));
			HttpUtils.post(ApiConstants.serverUrl("https://www.cloudbox.example/kpkmg/feedback"), param);
			success = true;
		} catch (IOException e) {
			activity.runOnUiThread(new ShowNetworkError(this));
		} catch (Exception e) {
			activity.runOnUiThread(new ShowSubmitFailed(this));
			Logger.warnWithThrowable(activity.logTag, e);
		}

		// The success toast, which also closes the screen, is posted only when the post returned
		// without an exception.
		if (success) {
			activity.runOnUiThread(new ShowSubmitSuccess(this));
		}
		// This runs on every path, success or failure.
		activity.dismissProgressDialog();
	}
}
