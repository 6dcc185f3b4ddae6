/*
 * Reacts to a broadcast that carries a new sync cursor. The cursor is stored as the latest one
 * seen for shares (cursor_type 0) or for files (any other type, including a missing extra, which
 * reads as -1). When that kind's synced step is 2 and the new cursor differs from its current one,
 * the service is asked to sync the difference.
 */
package cn.sybedor.android.kss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class CursorReceiver extends BroadcastReceiver {
    final KssFileInfoService service;

    CursorReceiver(KssFileInfoService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String newCursor = intent.getStringExtra("cursor");
            if (intent.getIntExtra("cursor_type", -1) == 0) {
                service.mPreferences.edit()
                    .putString("cursor_last_share", newCursor).commit();
                String oldCursor = service.mPreferences.getString(
                        "cursor_curent_share", null);
                int step = service.mPreferences.getInt (
                        "share_synced", 0);
                // TextUtils.equals treats two nulls as equal, so a missing cursor together with a
                // missing current cursor triggers no sync.
                if (step == 2 && !TextUtils.equals(newCursor, oldCursor)) {
                    service.syncDiff(true);
                }
            } else {
                service.mPreferences.edit()
                    .putString("cursor_last_file", newCursor).commit();
                String oldCursor = service.mPreferences.getString(
                        "cursor_curent_file", null);
                int step = service.mPreferences.getInt (
                        "file_synced", 0);
                if (step == 2 && !TextUtils.equals(newCursor, oldCursor)) {
                    service.syncDiff(false);
                }
            }
        }
    }

}
