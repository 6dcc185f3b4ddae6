package cn.sybedor.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A horizontal progress dialog with a title and a message.
 */
public class DownloadProgressDialog extends ProgressDialog {

	public DownloadProgressDialog(Context context, String title, String message) {
		super(context);
		setTitle(title);
		setMessage(message);
		setProgressStyle(STYLE_HORIZONTAL);
	}

	public void setCancelListener(DialogInterface.OnCancelListener listener) {
		setOnCancelListener(listener);
	}
}
