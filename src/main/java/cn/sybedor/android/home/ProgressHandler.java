/*
 * Runs HomeActivity's storage-usage bar through delayed messages. Code 1003 animates a loading bar
 * until user info arrives as 1001, which saves the space figures and posts 1002 to count the bar
 * up to the used percentage. If loading reaches 100 first, 1005 either asks for the info again or,
 * once errorCount reaches 3, posts 1004 to show an error text. activity.state records the phase
 * and gates 1001.
 */
package cn.sybedor.android.home;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.sybedor.android.kss.UserInfo;
import cn.sybedor.e.R;

 class ProgressHandler
        extends Handler
    {

        final HomeActivity activity;

        ProgressHandler(HomeActivity homeactivity)
        {
            super();
            activity = homeactivity;
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            default:
                return;

            case 1001: 
                UserInfo info = (UserInfo)msg.obj;
                // While the loading animation runs, the info is re-posted, 20 ms later, instead of
                // shown. It keeps retrying until the state leaves LOADING.
                if (activity.state == ProgressState.LOADING)
                {
                    Message msgDelay = obtainMessage(1001);
                    msgDelay.obj = info;
                    // Removing pending copies first keeps at most one queued message per code, so
                    // repeated posts do not stack up.
                    removeMessages(1001);
                    sendMessageDelayed(msgDelay, 20);
                    return;
                }
                activity.saveSpaceInfo(info.getUsedSpace(), info.getTotalSpace());
                Message loading = obtainMessage(1002);
                loading.obj = info;
                // Cancels any pending loading step and scheduled retry, so neither can interrupt
                // the count-up that follows.
                removeMessages(1002);
                removeMessages(1003);
                removeMessages(1005);
                sendMessage(loading);
                return;

            case 1002:
                UserInfo user = (UserInfo)msg.obj;
                // arg1 holds the percentage shown so far; it is 0 on the first 1002, since
                // obtainMessage leaves arg1 at 0.
                int old = msg.arg1;
                // Used share as a whole percent, truncated: 30 of 120 gives 25, so the bar climbs
                // one step every 20 ms and stops after 25 steps, about half a second.
                long current = user.getUsedSpace() * 100L / user.getTotalSpace();
                if (old >= current)
                {
                    activity.updateProgress(old);
                    activity.state = ProgressState.IDEL;
                    activity.spaceInfoText.startAnimation(activity.fadeOutAnimation);
                    activity.progressContainer.startAnimation(activity.fadeInAnimation);
                    return;
                }
                activity.state = ProgressState.UPDATING;
                old++;
                activity.updateProgress(old);
                Message updating = obtainMessage(1002);
                updating.obj = user;
                updating.arg1 = old;
                removeMessages(1002);
                sendMessageDelayed(updating, 20);
                return;

            case 1003:
                int value = msg.arg1;
                activity.updateProgress(value);
                activity.spaceInfoText.setVisibility(View.VISIBLE);
                activity.spaceInfoText.setText(R.string.waiting);
                activity.progressContainer.setVisibility(View.GONE);
                // The loading bar reached 100 with no user info shown; this counts as one failure,
                // and the 1005 check follows 3 seconds later.
                if (value + 1 > 100)
                {
                    activity.errorCount++;
                    activity.state = ProgressState.IDEL;
                    Message errorDelay = obtainMessage(1005, 0, 0);
                    removeMessages(1003);
                    sendMessageDelayed(errorDelay, 3000);
                    return;
                }
                value++;
                // The step delay shrinks as the bar fills, by integer division: value 1 waits 19
                // ms and value 96 waits 0 ms, so a run from 0 to 100 takes about 950 ms.
                long delay = (100 - value) * 20 / 100;
                activity.state = ProgressState.LOADING;
                Message msgLoadingDelay = obtainMessage(1003, value, 0);
                removeMessages(1003);
                sendMessageDelayed(msgLoadingDelay, delay);
                return;

            case 1005:
				removeMessages(1005);
				// Below three failures the info is requested again; at three or more, 1004 is
				// posted with the network error text.
				if (activity.errorCount < 3) {
					activity.refreshUserInfo();
				} else {
					Message msgError = obtainMessage(1004);
					msgError.obj = activity.getString(R.string.networkerror);
					sendMessage(msgError);
				}
                return;

            case 1004:
                // Stops the loading bar and any pending retry, fills the bar to 100 and shows the
                // given text in place of the progress container.
                removeMessages(1003);
                removeMessages(1005);
                activity.updateProgress(100);
                activity.spaceInfoText.setVisibility(View.VISIBLE);
                activity.spaceInfoText.setText((String)msg.obj);
                activity.progressContainer.setVisibility(View.GONE);
                return;
            }
        }
    }
