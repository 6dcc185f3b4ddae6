package cn.sybedor.widget;

import android.content.Context;

/**
 * The dialog DialogBuilder makes, under the name some screens cast it to.
 */
public class CustomDialog extends MessageDialog {

	CustomDialog(Context context) {
		super(context);
	}
}
