package cn.sybedor.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.sybedor.android.home.LogoActivity;
import cn.sybedor.res.R;

/**
 * Builds and posts one notification. Defaults are the app name as title (and as ticker and body
 * when there is no custom text), the logo icon, and auto-cancel, so a tap dismisses it.
 */
public class NotificationBuilder {

    private Context context;

    private NotificationManager notificationManager;

    private int flags;

    private int iconRes;

    private int titleRes;

    private int tickerTextRes;

    private int contentTextRes;

    private PendingIntent contentIntent;

    private String customText;

    private int notifyId;

    public NotificationBuilder(Context context, String customText) {
        this.context = context;
        this.notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        this.customText = customText;
        this.titleRes = R.string.app_name;
        this.tickerTextRes = R.string.app_name;
        this.contentTextRes = R.string.app_name;
        this.iconRes = R.drawable.icon_logo;
        this.flags = Notification.FLAG_AUTO_CANCEL;
    }

    public NotificationBuilder setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public NotificationBuilder setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public NotificationBuilder show(int id) {
        notifyId = id;
        // A non-null customText replaces both the ticker and the body text. Only when it is null
        // are the resource ids used.
        Notification n = new Notification.Builder(context)
                .setSmallIcon(iconRes)
                .setTicker(customText == null ? context.getString(tickerTextRes)
                        : customText)
                .setContentTitle(context.getText(titleRes))
                .setContentText(customText == null ? context.getString(contentTextRes)
                        : customText)
                .setContentIntent(contentIntent == null ? createLogoIntent() : contentIntent)
                .build();
        n.flags = flags;
        // Posting again with the same id replaces the notification already shown under that id.
        notificationManager.notify(notifyId, n);
        return this;
    }

    /**
     * FLAG_ONE_SHOT means the pending intent can be sent only once. The request code is the
     * notification id, so each notification gets its own pending intent.
     */
    private PendingIntent createLogoIntent() {
        Intent i = new Intent(context, LogoActivity.class);
        PendingIntent intent = PendingIntent.getActivity(context, notifyId, i,
                PendingIntent.FLAG_ONE_SHOT);
        return intent;
    }
}
