package cn.sybedor.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * An ActionMenu listing its entries one under another, icon before title.
 */
public class ActionPopupMenu extends ActionMenu {

	public ActionPopupMenu(Context context) {
		super(context, LinearLayout.VERTICAL);
	}
}
