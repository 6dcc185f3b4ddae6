package cn.sybedor.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sybedor.e.R;

/**
 * A notice with a title, a message, an optional highlighted extra (such as "100M") under it, and
 * an OK button that closes it.
 */
public class TipDialog extends AlertDialog {

	public TipDialog(Context context, String title, String message, String extra) {
		super(context);
		int padding = context.getResources().getDimensionPixelSize(R.dimen.widget_padding);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(padding, padding, padding, padding);
		TextView messageView = new TextView(context);
		messageView.setText(message);
		content.addView(messageView);
		if (extra != null) {
			TextView extraView = new TextView(context);
			extraView.setText(extra);
			extraView.setTextColor(context.getResources().getColor(R.color.widget_tip_extra));
			extraView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
					.getDimension(R.dimen.widget_tip_extra_size));
			content.addView(extraView);
		}
		setTitle(title);
		setView(content);
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok),
				(DialogInterface.OnClickListener) null);
	}
}
