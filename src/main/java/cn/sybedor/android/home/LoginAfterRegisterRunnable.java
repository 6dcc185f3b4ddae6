package cn.sybedor.android.home;

/**
 * Logs in with the email and password kept on the registration callback.
 */
class LoginAfterRegisterRunnable
		implements Runnable {

	final RegisterCallback callback;

	LoginAfterRegisterRunnable(RegisterCallback registerCallback) {
		super();
		callback = registerCallback;
	}

	@Override
	public void run() {
		callback.activity.login(callback.email, callback.password);
	}
}
