package cn.sybedor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.sybedor.e.R;

/**
 * A screen's title bar: the left (home) button, the title or a custom view, then the items added
 * with an id, in the order they were added. Clicks go to the OnActionBarListener.
 */
public class ActionBar extends LinearLayout {

	/**
	 * The position handed to the listener, with a null item, for the left (home) button.
	 */
	public static final int HOME_ITEM = -1;

	public interface OnActionBarListener {
		/**
		 * position is the item's index among the shown items, or HOME_ITEM.
		 */
		void onActionBarItemClicked(ActionMenuEvent item, int position);
	}

	private final ImageView leftItem;
	private final TextView titleView;
	private final LinearLayout itemContainer;
	private final List<ActionMenuEvent> items = new ArrayList<ActionMenuEvent>();
	private View customView;
	private OnActionBarListener listener;

	public ActionBar(Context context, TitleBarStyle style) {
		super(context);
		Resources res = context.getResources();
		int height = res.getDimensionPixelSize(R.dimen.widget_action_bar_height);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(height);
		setBackgroundResource(R.drawable.widget_action_bar_background);

		leftItem = new ImageView(context);
		leftItem.setScaleType(ImageView.ScaleType.CENTER);
		leftItem.setBackgroundResource(R.drawable.gd_action_bar_item);
		leftItem.setContentDescription(res.getString(R.string.widget_home));
		leftItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onActionBarItemClicked(null, HOME_ITEM);
				}
			}
		});
		addView(leftItem, new LayoutParams(
				res.getDimensionPixelSize(R.dimen.widget_action_bar_item_width), height));

		titleView = new TextView(context);
		int padding = res.getDimensionPixelSize(R.dimen.widget_padding);
		titleView.setPadding(padding, 0, padding, 0);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextColor(res.getColor(R.color.widget_action_bar_text));
		titleView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
				res.getDimension(R.dimen.widget_action_bar_title_size));
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		itemContainer = new LinearLayout(context);
		addView(itemContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, height));

		switch (style) {
		case Logo:
			leftItem.setImageResource(R.drawable.widget_action_bar_logo);
			break;
		case Empty:
			leftItem.setVisibility(GONE);
			break;
		default:
			leftItem.setImageResource(R.drawable.gd_action_bar_back);
			break;
		}
	}

	public void setOnActionBarListener(OnActionBarListener listener) {
		this.listener = listener;
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	/**
	 * The left (home) button; its icon is set with setImageResource.
	 */
	public ImageView getLeftActionItem() {
		return leftItem;
	}

	/**
	 * Shows view in place of the title.
	 */
	public void setCustomView(View view) {
		if (customView != null) {
			removeView(customView);
		}
		customView = view;
		titleView.setVisibility(GONE);
		addView(view, indexOfChild(titleView) + 1,
				new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
	}

	/**
	 * Creates an item of the given type, not yet shown: addItem(item, id) shows it.
	 */
	public ActionMenuEvent createItem(Class<? extends ActionMenuEvent> type) {
		try {
			return type.getDeclaredConstructor(Context.class).newInstance(getContext());
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(type.getName(), e);
		}
	}

	public ActionMenuEvent addItem(Class<? extends ActionMenuEvent> type) {
		return createItem(type);
	}

	public ActionMenuEvent newItem(Class<? extends ActionMenuEvent> type) {
		return createItem(type);
	}

	public ActionMenuEvent getItem(Class<? extends ActionMenuEvent> type) {
		return createItem(type);
	}

	/**
	 * Shows item at the end of the bar under the given id. An item already shown keeps its place
	 * and takes the new id.
	 */
	public void addItem(final ActionMenuEvent item, int id) {
		item.itemId = id;
		if (items.contains(item)) {
			return;
		}
		items.add(item);
		item.itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onActionBarItemClicked(item, items.indexOf(item));
				}
			}
		});
		itemContainer.addView(item.itemView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
	}

	public void removeItem(ActionMenuEvent item) {
		if (items.remove(item)) {
			itemContainer.removeView(item.itemView);
		}
	}
}
