package cn.sybedor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.sybedor.e.R;

/**
 * A popup of entries shown below an anchor view. Choosing an entry closes the popup and hands the
 * entry to the listener.
 */
public abstract class ActionMenu extends PopupWindow {

	private final Context context;
	private final int orientation;
	private final List<ActionMenuEntry> entries = new ArrayList<ActionMenuEntry>();
	private ActionMenuListener listener;

	ActionMenu(Context context, int orientation) {
		super(context);
		this.context = context;
		this.orientation = orientation;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.widget_action_menu_background));
	}

	public void addItem(ActionMenuEntry entry) {
		entries.add(entry);
	}

	public void addActionItem(ActionMenuEntry entry) {
		addItem(entry);
	}

	public void clear() {
		entries.clear();
	}

	public void clearItems() {
		clear();
	}

	public void clearActions() {
		clear();
	}

	public void setListener(ActionMenuListener listener) {
		this.listener = listener;
	}

	public void setActionMenuListener(ActionMenuListener listener) {
		setListener(listener);
	}

	public void setOnItemSelectedListener(ActionMenuListener listener) {
		setListener(listener);
	}

	public void show(View anchor) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(orientation);
		for (int i = 0; i < entries.size(); i++) {
			content.addView(createEntryView(entries.get(i), i));
		}
		setContentView(content);
		showAsDropDown(anchor);
	}

	private View createEntryView(final ActionMenuEntry entry, final int position) {
		Resources res = context.getResources();
		int padding = res.getDimensionPixelSize(R.dimen.widget_padding);
		TextView view = new TextView(context);
		view.setText(entry.title);
		view.setTextColor(res.getColor(R.color.widget_action_menu_text));
		view.setPadding(padding, padding, padding, padding);
		view.setCompoundDrawablePadding(padding);
		view.setBackgroundResource(R.drawable.widget_action_menu_item);
		if (orientation == LinearLayout.VERTICAL) {
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setCompoundDrawablesWithIntrinsicBounds(entry.icon, null, null, null);
		} else {
			view.setGravity(Gravity.CENTER);
			view.setCompoundDrawablesWithIntrinsicBounds(null, entry.icon, null, null);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onMenuItemSelected(ActionMenu.this, position, entry);
				}
			}
		});
		return view;
	}
}
