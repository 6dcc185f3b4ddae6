package cn.sybedor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.sybedor.e.R;

/**
 * An item of the title bar. ActionBar creates it (createItem and its other names) and shows it
 * once added with an id; a click hands the item to the bar's listener, which reads getItemId.
 */
public abstract class ActionMenuEvent {

	final Context context;
	final View itemView;
	int itemId;
	String title;

	ActionMenuEvent(Context context, View itemView) {
		this.context = context;
		this.itemView = itemView;
		itemView.setBackgroundResource(R.drawable.gd_action_bar_item);
		itemView.setMinimumWidth(context.getResources().getDimensionPixelSize(
				R.dimen.widget_action_bar_item_width));
	}

	/**
	 * The id given when the item was added to the bar.
	 */
	public int getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	public View getItemView() {
		return itemView;
	}

	public void setIcon(ActionBarItemBuilder icon) {
		showIcon(icon.drawable);
	}

	public void setDrawable(ActionBarItemBuilder icon) {
		setIcon(icon);
	}

	public void addItem(ActionBarItemBuilder icon) {
		setIcon(icon);
	}

	public void setLabel(int labelId) {
		setLabel(context.getString(labelId));
	}

	public void setLabel(String label) {
		title = label;
		itemView.setContentDescription(label);
	}

	public void setTitle(int titleId) {
		setLabel(titleId);
	}

	public void setContentDescription(int descriptionId) {
		setLabel(descriptionId);
	}

	abstract void showIcon(Drawable icon);
}
