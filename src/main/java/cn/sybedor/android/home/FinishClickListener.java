/*
 * Click handler that closes the message detail screen it was built with; MessageActivity attaches
 * it to its center button.
 */
package cn.sybedor.android.home;

import android.view.View;

class FinishClickListener
		implements android.view.View.OnClickListener {

	final MessageActivity activity;

	FinishClickListener(MessageActivity messageactivity) {
		activity = messageactivity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
