package cn.sybedor.widget;

import android.content.Context;

/**
 * The text item under the name some screens use for it.
 */
public class TitleBarTextItem extends ActionBarTextItem {

	TitleBarTextItem(Context context) {
		super(context);
	}
}
