package cn.sybedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import cn.sybedor.e.R;

/**
 * An on/off button: a click toggles it and reports the new state to its OnCheckedChangeListener.
 */
public class Switch extends CompoundButton {

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(R.drawable.widget_switch);
		setClickable(true);
	}
}
