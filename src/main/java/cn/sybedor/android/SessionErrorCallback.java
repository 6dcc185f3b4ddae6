/*
 * Watches call results for session failures. When the error message names one of three session
 * errors, in any letter case, it sends the activity to login and passes whether the activity
 * requires an account.
 */
package cn.sybedor.android;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

class SessionErrorCallback extends ICallback.Stub {
    final BaseActivity activity;
    SessionErrorCallback(BaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void done(Result callResult) {
        Throwable ex = callResult.getError();
        if (null != ex) {
            String msg = ex.getMessage();
            // A null or other message matches none of these, so no redirect happens.
            if ("sessiongeterror".equalsIgnoreCase(msg)
                    || "sessionchangeerror".equalsIgnoreCase(msg)
                    || "sessionnotfound".equalsIgnoreCase(msg)){
                activity.redirectToLogin(activity.isAccountRequired());
            }
        }
    }
}
