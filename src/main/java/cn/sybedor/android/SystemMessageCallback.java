/*
 * Completes an asynchronous system-message lookup for a BaseActivity. The activity's system check
 * flag is set again. A returned message is attached to the given intent and announced in a
 * notification that opens it, while a failure is only logged with the activity's log tag.
 */
package cn.sybedor.android;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;
import cn.sybedor.android.notification.NotificationBuilder;
import cn.sybedor.e.R;

import com.sybedor.client.model.EkpMessage;
import com.sybedor.log.Logger;

class SystemMessageCallback extends ICallback.Stub {
    final BaseActivity activity;
    final int msgId;
    final Intent intent;

    SystemMessageCallback(BaseActivity activity, int msgId, Intent intent) {
        this.activity = activity;
        this.msgId = msgId;
        this.intent = intent;
    }
    
    @Override
    public void done(Result callResult) {
        // Runs first on every result, so a failed or empty lookup still allows the next check.
        activity.needSystemMsgCheck = true;
        
        Throwable e = callResult.getError();
        if (null == e) {
            EkpMessage msg = (EkpMessage) callResult.getValue();
            // The intent is reused and changed in place. FLAG_UPDATE_CURRENT lets a pending intent
            // with request code 0 take the new extra_msg, and FLAG_ONE_SHOT lets it fire once.
            if (null != msg && !TextUtils.equals(String.valueOf(msgId), msg.getSubject())) {
                intent.putExtra("extra_msg", msg);
                // Falls back to the title when the content is empty. Request code 0 and id 1007
                // keep this apart from the common-message notification.
                new NotificationBuilder(activity,
                        TextUtils.isEmpty(msg.getContent()) ?
                                msg.getTitle() : msg.getContent())
                        .setTitleRes(R.string.system_message)
                        .setContentIntent(PendingIntent.getActivity(activity.getApplicationContext(), 
                                0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT))
                        .show(1007);
            }
        } else {
            Logger.warnWithThrowable(activity.logTag, e);
        }
    }
}
