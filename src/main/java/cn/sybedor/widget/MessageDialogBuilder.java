package cn.sybedor.widget;

import android.content.Context;

/**
 * DialogBuilder under the name some screens use for it.
 */
public class MessageDialogBuilder extends DialogBuilder {

	public MessageDialogBuilder(Context context) {
		super(context);
	}
}
