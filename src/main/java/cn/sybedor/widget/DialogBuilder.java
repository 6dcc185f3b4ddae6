package cn.sybedor.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builds a CustomDialog. A button with a null listener just closes the dialog.
 */
public class DialogBuilder {

	private final Context context;
	private final CustomDialog dialog;

	public DialogBuilder(Context context) {
		this.context = context;
		dialog = new CustomDialog(context);
	}

	public DialogBuilder setTitle(int titleId) {
		dialog.setTitle(titleId);
		return this;
	}

	public DialogBuilder setTitle(String title) {
		dialog.setTitle(title);
		return this;
	}

	public DialogBuilder setMessage(int messageId) {
		dialog.setMessage(context.getText(messageId));
		return this;
	}

	public DialogBuilder setMessage(String message) {
		dialog.setMessage(message);
		return this;
	}

	public DialogBuilder setView(View view) {
		dialog.setView(view);
		return this;
	}

	public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		return setPositiveButton(context.getString(textId), listener);
	}

	public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
		return this;
	}

	public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		return setNegativeButton(context.getString(textId), listener);
	}

	public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
		return this;
	}

	public DialogBuilder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
		return this;
	}

	/**
	 * Returns the dialog with its views in place, so findViewById works before it is shown.
	 */
	public CustomDialog create() {
		dialog.create();
		return dialog;
	}

	public CustomDialog show() {
		dialog.show();
		return dialog;
	}
}
