/*
 * Confirm handler for the logout dialog. It shows a progress dialog and asks the account service
 * to log out the current account. The service's callback then opens the login screen, closes the
 * dialog, sets result code 2000 and finishes the settings screen.
 */
package cn.sybedor.android.setting;

import android.content.DialogInterface;
import android.content.Intent;

import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.home.LoginActivity;
import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;
import cn.sybedor.e.R;
import com.sybedor.log.Logger;

class LogoutListener implements DialogInterface.OnClickListener {
	final SettingActivity settingActivity;

	LogoutListener(SettingActivity sa) {
		settingActivity = sa;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			settingActivity.showProgressDialog(R.string.exiting);
			SybedorApplication.getInstance().getAccountService()
					.logout(settingActivity.getCurrentAccount(), new ICallback.Stub() {
						@Override
						public void done(Result result) {
							settingActivity.startActivity(new Intent(settingActivity,
									LoginActivity.class));
							settingActivity.dismissProgressDialog();
							// setResult must come before finish, otherwise the caller would not
							// receive code 2000.
							settingActivity.setResult(2000);
							settingActivity.finish();
						}
					});
		} catch (Exception e) {
			// If logout throws, done never runs; the error is logged and the dialog dismissed.
			Logger.errorWithThrowable("SettingActivity", "AccountService logout error", e);
			settingActivity.dismissProgressDialog();
		}
	}
}
