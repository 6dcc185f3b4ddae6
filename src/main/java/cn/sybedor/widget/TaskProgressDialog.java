package cn.sybedor.widget;

import android.content.Context;

/**
 * The progress dialog of a run of file tasks (delete, move).
 */
public class TaskProgressDialog extends DownloadProgressDialog {

	public TaskProgressDialog(Context context, String title, String message) {
		super(context, title, message);
	}
}
