/*
 * Forwards a keypad button click to LockActivity: a digit of -1 deletes the last entered digit,
 * and any other value is appended as the next PIN digit.
 */
package cn.sybedor.android.lock;

import android.view.View;

class DigitClickListener implements View.OnClickListener {
	final LockActivity activity;
	final int digit;

	DigitClickListener(LockActivity activity, int digit) {
		this.activity = activity;
		this.digit = digit;
	}

	@Override
	public void onClick(View v) {
		if (digit == -1)
			activity.deleteDigit();
		else {
			activity.onDigitInput(digit);
		}
	}
}
