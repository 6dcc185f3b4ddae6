package cn.sybedor.android.home;

import android.os.RemoteException;

import cn.sybedor.android.kss.IAccountService;

/**
 * The callback of one registration; it keeps the email and password so a successful
 * registration can sign in with them (LoginAfterRegisterRunnable).
 */
abstract class RegisterCallback extends LoginCallback {

	RegisterCallback(LoginActivity activity, String email, String password) {
		super(activity, email, password);
	}

	@Override
	void call(IAccountService service) throws RemoteException {
		service.register(email, password, this);
	}
}
