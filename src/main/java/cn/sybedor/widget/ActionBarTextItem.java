package cn.sybedor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import cn.sybedor.e.R;

/**
 * A title bar item showing a text, which is also its title.
 */
public class ActionBarTextItem extends ActionMenuEvent {

	ActionBarTextItem(Context context) {
		super(context, new TextView(context));
		TextView text = (TextView) itemView;
		int padding = context.getResources().getDimensionPixelSize(R.dimen.widget_padding);
		text.setPadding(padding, 0, padding, 0);
		text.setGravity(Gravity.CENTER);
		text.setSingleLine(true);
		text.setTextColor(context.getResources().getColor(R.color.widget_action_bar_text));
	}

	public void setText(int textId) {
		setLabel(textId);
	}

	public void setText(String text) {
		setLabel(text);
	}

	public String getText() {
		return title;
	}

	@Override
	public void setLabel(String label) {
		super.setLabel(label);
		((TextView) itemView).setText(label);
	}

	public void setTextColor(int color) {
		((TextView) itemView).setTextColor(color);
	}

	public void setItemBackground(int backgroundId) {
		itemView.setBackgroundResource(backgroundId);
	}

	@Override
	void showIcon(Drawable icon) {
		((TextView) itemView).setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	}
}
