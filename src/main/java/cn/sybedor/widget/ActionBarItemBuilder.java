package cn.sybedor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The icon a title bar item shows, loaded from a drawable resource.
 */
public class ActionBarItemBuilder {

	final Drawable drawable;

	public ActionBarItemBuilder(Context context, int drawableId) {
		drawable = context.getResources().getDrawable(drawableId);
	}
}
