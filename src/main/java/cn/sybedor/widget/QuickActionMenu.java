package cn.sybedor.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * An ActionMenu showing its entries side by side, icon above title.
 */
public class QuickActionMenu extends ActionMenu {

	public QuickActionMenu(Context context) {
		super(context, LinearLayout.HORIZONTAL);
	}
}
