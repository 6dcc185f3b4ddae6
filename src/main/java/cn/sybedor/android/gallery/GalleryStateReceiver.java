/*
 * Switches the gallery action bar's refreshing indicator from refresh-state broadcasts whose data
 * URI has QUERY_GALLERY set to QUERY_GALLERY. State 0 starts the indicator. States 1 and 2 stop it
 * and, when an error extra is present, show a failure toast and log the error's text.
 */
package cn.sybedor.android.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.sybedor.e.R;

class GalleryStateReceiver extends BroadcastReceiver {

	final GalleryActivity activity;

	GalleryStateReceiver(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri uri = intent.getData();
		// A missing URI or parameter gives null, which fails the equals check, so the intent is
		// ignored.
		String where = uri == null ? null : uri
				.getQueryParameter("QUERY_GALLERY");
		if (!TextUtils.equals(where, "QUERY_GALLERY"))
			return;

		Bundle bundle = intent.getExtras();

		if (bundle.containsKey("state")) {
			// Other state values, or no state extra, leave the indicator unchanged.
			switch (bundle.getInt("state")) {
			case 0:
				activity.actionBar.setRefreshing(true);
				break;
			case 1:
			case 2:
				activity.actionBar.setRefreshing(false);
				if (bundle.containsKey("error")) {
					Toast.makeText(activity, R.string.message_refresh_fail, Toast.LENGTH_LONG).show();
					Log.w("GalleryStateReceiver", "Refresh finished with error: "
							+ String.valueOf(bundle.get("error")));
				}
				break;
			}
		}
	}
}
