/*
 * Accepts broadcasts and does nothing with them, since onReceive has an empty body.
 */
package cn.sybedor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
