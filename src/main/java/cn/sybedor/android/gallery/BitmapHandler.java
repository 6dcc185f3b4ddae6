/*
 * Handler that passes a bitmap carried in a message to its ScaleImageView on the handler's thread.
 */
package cn.sybedor.android.gallery;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class BitmapHandler extends Handler {

	final ScaleImageView view;

	BitmapHandler(ScaleImageView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		// Only message code 1000 is acted on, and its obj must be a Bitmap or the cast fails.
		switch (msg.what) {
		case 1000:
			view.setBitmap((Bitmap) msg.obj);
			break;
		}
	}
}
