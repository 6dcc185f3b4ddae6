package cn.sybedor.widget;

import android.graphics.drawable.Drawable;

/**
 * One entry of an ActionMenu: icon, title and the id handed back when it is chosen.
 */
public class ActionMenuEntry {

	final Drawable icon;
	final CharSequence title;
	final int itemId;

	ActionMenuEntry(Drawable icon, CharSequence title, int itemId) {
		this.icon = icon;
		this.title = title;
		this.itemId = itemId;
	}

	public int getItemId() {
		return itemId;
	}

	public int getId() {
		return itemId;
	}

	public int getAction() {
		return itemId;
	}
}
