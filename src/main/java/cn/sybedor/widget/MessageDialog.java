package cn.sybedor.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The dialog DialogBuilder makes: title, message or view, and up to three buttons. Its message can
 * be changed while it is reused (setMessage).
 */
public class MessageDialog extends AlertDialog {

	MessageDialog(Context context) {
		super(context);
	}
}
