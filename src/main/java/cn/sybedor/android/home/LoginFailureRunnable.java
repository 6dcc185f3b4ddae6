/*
 * Reacts to a failed login by clearing the password field and showing an error on the login
 * screen: a generic failure text, unless the error is an ApiException with code 3 whose message
 * maps to a string resource.
 */
package cn.sybedor.android.home;

import cn.sybedor.android.kss.Result;
import cn.sybedor.e.R;

import com.sybedor.client.errors.ApiException;
import com.sybedor.client.errors.ErrorMessages;

class LoginFailureRunnable implements Runnable {
	final LoginCallback loginCallback;
	final Result result;
	
	LoginFailureRunnable(LoginCallback callback, Result result) {
		loginCallback = callback;
		this.result = result;
	}
	
	@Override
	public void run() {
		loginCallback.activity.passwordEdit.setText("");
		Throwable throwable = result.getError();
		if(throwable == null || !(throwable instanceof ApiException)) {
			loginCallback.activity.showLoginError(loginCallback.activity.getString(R.string.login_failed));
			return;
		}
		ApiException ex = (ApiException) throwable;
		if(ex.getErrorCode() == 3) {
			// lookupErrorCode turns the server message into a resource id; zero or less means no
			// mapping, so the generic text is shown instead.
			int resID = ErrorMessages.lookupErrorCode(ex.getMessage());
			if(resID > 0) {
				loginCallback.activity.showLoginError(loginCallback.activity.getString(resID));
			} else {
				loginCallback.activity.showLoginError(loginCallback.activity.getString(R.string.login_failed));
			}
			return;
		} else {
			loginCallback.activity.showLoginError(loginCallback.activity.getString(R.string.login_failed));
		}
	}
}
