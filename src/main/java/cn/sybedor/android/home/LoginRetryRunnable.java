package cn.sybedor.android.home;

/**
 * Repeats the login with the email and password kept on the callback.
 */
class LoginRetryRunnable
		implements Runnable {

	final RegisterCallback callback;

	LoginRetryRunnable(RegisterCallback retryCallback) {
		super();
		callback = retryCallback;
	}

	@Override
	public void run() {
		callback.activity.login(callback.email, callback.password);
	}
}
