/*
 * Pauses or resumes thumbnail loading in GalleryItemActivity from refresh-state broadcasts. Only
 * intents whose data URI has QUERY_GALLERYITEM set to QUERY_GALLERYITEM are handled. Such an
 * intent first resumes loading; then state 0 pauses it, and state 1 resumes it and, when an error
 * extra is present, shows a failure toast and logs the error.
 */
package cn.sybedor.android.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sybedor.e.R;
import com.sybedor.log.LogUtil;

class GalleryItemStateReceiver extends BroadcastReceiver {

	final GalleryItemActivity activity;

	GalleryItemStateReceiver(GalleryItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri uri = intent.getData();
		String where = uri.getQueryParameter("QUERY_GALLERYITEM");
		if (TextUtils.isEmpty(where)
				|| !where.equals("QUERY_GALLERYITEM"))
			return;

		// Because loading resumes first, an intent without a state extra leaves loading running.
		this.activity.refreshItem.setPaused(false);

		Bundle bundle = intent.getExtras();
		if (!bundle.containsKey("state"))
			return;

		switch (bundle.getInt("state")) {
		case 0:
			this.activity.refreshItem.setPaused(true);
			break;

		case 1:
			this.activity.refreshItem.setPaused(false);
			if (bundle.containsKey("error")) {
				Toast.makeText(this.activity, R.string.message_refresh_fail, Toast.LENGTH_LONG)
						.show();
				// The error extra is cast to Throwable, so it must be one.
				Throwable e = (Throwable) bundle.getSerializable("error");
				LogUtil.warnWithThrowableLevel(this.activity.logTag,
						"refresh error ", e);
			}
			break;
		}
	}
}
