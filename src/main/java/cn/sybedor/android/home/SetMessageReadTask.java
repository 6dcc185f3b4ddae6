/*
 * Marks the shown message as read through the account service on a background thread, passing the
 * subject as an integer; any exception, including a subject that does not parse, is logged and
 * dropped.
 */
package cn.sybedor.android.home;

import android.os.AsyncTask;
import android.util.Log;

import cn.sybedor.android.SybedorApplication;

class SetMessageReadTask
		extends AsyncTask<Void, Void, Void> {

	final MessageActivity activity;

	SetMessageReadTask(MessageActivity messageactivity) {
		super();
		activity = messageactivity;
	}

	@Override
	protected Void doInBackground(Void params[]) {
		try {
			SybedorApplication.getInstance().getAccountService()
					.setMessageRead(activity.getCurrentAccount(),
							Integer.valueOf(activity.message.getSubject()));
		} catch (Exception e) {
			Log.w("MessageActivity", e);
		}
		return null;
	}
}
