/*
 * Shows a dialog announcing a successful sign-in and the space it granted; signInfo must not be
 * null, since its space field is read directly.
 */
package cn.sybedor.android.home;

import cn.sybedor.e.R;
import cn.sybedor.widget.TipDialog;

import com.sybedor.client.model.SignInfo;

class SignInSuccessRunnable
		implements Runnable {

	final SignInfo signInfo;
	final HomeActivity activity;

	SignInSuccessRunnable(HomeActivity homeactivity, SignInfo signininfo) {
		super();
		activity = homeactivity;
		signInfo = signininfo;
	}

	@Override
	public void run() {
		String title = activity.getString(R.string.signin_success);
		String message = activity
				.getString(R.string.signin_getspace_description);
		
		// The space figure gets an "M" suffix, so space 50 is shown as "50M".
		String strAddSpace = signInfo.space + "M";
		TipDialog dialog = new TipDialog(activity, title, message, strAddSpace);
		dialog.show();
	}
}
