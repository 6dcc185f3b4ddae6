package cn.sybedor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A title bar item showing one icon.
 */
public class ActionBarSearchItem extends ActionMenuEvent {

	ActionBarSearchItem(Context context) {
		super(context, new ImageView(context));
		((ImageView) itemView).setScaleType(ImageView.ScaleType.CENTER);
	}

	@Override
	void showIcon(Drawable icon) {
		((ImageView) itemView).setImageDrawable(icon);
	}
}
