package cn.sybedor.android.home;

import android.os.RemoteException;

import cn.sybedor.android.kss.IAccountService;
import cn.sybedor.android.kss.ICallback;

import com.sybedor.log.Logger;

/**
 * The callback of one sign-in. As a Runnable it makes the call off the main thread, since the
 * account service signs in over the network before it returns.
 */
abstract class LoginCallback extends ICallback.Stub implements Runnable {

	final LoginActivity activity;
	final String email;
	final String password;

	LoginCallback(LoginActivity activity, String email, String password) {
		this.activity = activity;
		this.email = email;
		this.password = password;
	}

	void call(IAccountService service) throws RemoteException {
		service.login(email, password, true, this);
	}

	@Override
	public void run() {
		try {
			call(activity.accountService);
		} catch (Exception e) {
			activity.dismissProgressDialog();
			Logger.warnWithThrowable("LoginActivity", e);
		}
	}
}
