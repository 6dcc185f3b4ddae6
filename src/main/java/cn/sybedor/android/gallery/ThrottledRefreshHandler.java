/*
 * The adapter's handler. It limits notifyDataSetChanged to once per second and applies thumbnail
 * updates. A code-2 message that arrives within a second of the last notify is replaced by one
 * delayed until that second ends. Code 3 passes a complete ImageHolder to updateThumbnail; other
 * codes go to Handler's default handling.
 */
package cn.sybedor.android.gallery;

import android.os.Handler;
import android.os.Message;

class ThrottledRefreshHandler extends Handler {
    final ImageCursorAdapter adapter;

    private long lastNotifyTime = 0;

    ThrottledRefreshHandler(ImageCursorAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        ImageHolder holder = (ImageHolder) msg.obj;
        switch (msg.what) {
            case 2:
                final long now = System.currentTimeMillis();
                // For example, with the last notify at 0 ms and a message at 400 ms, the message
                // is resent with a 600 ms delay, and the notify happens at 1000 ms.
                if (now - lastNotifyTime < 1000 * 1) {
                    removeMessages(2);
                    sendEmptyMessageDelayed(2, 1000 * 1 - (now - lastNotifyTime));
                } else {
                    lastNotifyTime = now;
                    adapter.notifyDataSetChanged();
                }
                break;

            case 3:
                if (holder != null && holder.key != null && holder.name != null)
                    adapter.updateThumbnail(holder);
                break;

            default:
                super.handleMessage(msg);

        }

    }
}
