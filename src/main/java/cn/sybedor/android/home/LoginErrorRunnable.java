package cn.sybedor.android.home;

/**
 * Shows a registration error on the main thread.
 */
class LoginErrorRunnable implements Runnable {

	final LoginActivity activity;
	final String message;

	LoginErrorRunnable(LoginActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		activity.showLoginError(message);
	}
}
