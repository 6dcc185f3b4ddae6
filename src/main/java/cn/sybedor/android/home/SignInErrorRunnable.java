/*
 * Tells the user a sign-in did not succeed: a null SignInfo, or any status other than -102, gives
 * a short toast, while -102 opens a dialog with the already-signed-in title and description.
 */
package cn.sybedor.android.home;

import cn.sybedor.e.R;
import cn.sybedor.widget.TipDialog;

import com.sybedor.client.model.SignInfo;

 class SignInErrorRunnable
        implements Runnable
    {

        final SignInfo signInfo;
        final HomeActivity activity;

        SignInErrorRunnable(HomeActivity homeactivity, SignInfo signininfo)
        {
            super();
            activity = homeactivity;
            signInfo = signininfo;
        }

        @Override
        public void run()
        {
            if (signInfo == null)
            {
                activity.showToast(activity.getString(R.string.signin_error));
                return;
            }
            switch (signInfo.status)
			{
			case -102:
				String title = activity.getString(R.string.already_signin);
				String message = activity
						.getString(R.string.already_signin_description);
				// The fourth TipDialog argument is null here, while the success dialog passes its
				// space text in that place.
				new TipDialog(activity, title, message, null)
						.show();
				break;

			default:
				activity.showToast(activity.getString(R.string.signin_error));
				break;
			}
        }
    }
