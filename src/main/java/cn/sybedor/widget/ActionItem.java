package cn.sybedor.widget;

import android.content.Context;

/**
 * A menu entry built from a drawable and a string resource.
 */
public class ActionItem extends ActionMenuEntry {

	public ActionItem(Context context, int iconId, int titleId, int itemId) {
		super(context.getResources().getDrawable(iconId), context.getText(titleId), itemId);
	}
}
