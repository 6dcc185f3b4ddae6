/*
 * Builds settings rows and section groups from layouts, and indexes each row by an integer key so
 * the activity can find it later. createItem does all the work: it inflates a row, fills a
 * SettingItemHolder with its subviews, hides empty parts, applies the layout type and divider
 * position, tags the clickable container with the holder and stores that container in a
 * SparseArray. The convenience creators fix the layout type. String-keyed items are stored under
 * the key's hashCode, which getView(String), hideDivider and showDivider recompute for lookup.
 */
package cn.sybedor.android.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sybedor.e.R;
import cn.sybedor.widget.Switch;

public class SettingItemBuilder {

	public SettingItemBuilder(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns the clickable container, not the inflated root, or null if no item used that id.
	 */
	public View getView(int id) {
		return viewsById.get(id);
	}

	/**
	 * Returns the inflated root for adding to a group, while the stored, clickable view is the
	 * inner container. tag is the lookup key; a non-empty mCustomTag becomes the switch's tag
	 * instead.
	 */
	public View createItem(View.OnClickListener clickListener,
			CompoundButton.OnCheckedChangeListener checkListener, Drawable icon,
			int descBackground, boolean descBlue, CharSequence title, CharSequence info,
			CharSequence desc, boolean isOn, int tag, String mCustomTag, int layout_type,
			int position) {
		View root = inflater.inflate(R.layout.layout_setting_item, null);
		View container = root.findViewById(R.id.setting_item_layout);
		SettingItemHolder holder = new SettingItemHolder(this);
		holder.itemId = tag;
		holder.tagKey = mCustomTag;
		holder.icon = (ImageView) root.findViewById(R.id.setting_item_icon);
		holder.extendArrow = (ImageView) root.findViewById(R.id.setting_item_extend);
		holder.titleView = (TextView) root.findViewById(R.id.setting_item_title);
		holder.infoView = (TextView) root.findViewById(R.id.setting_item_info);
		holder.descView = (TextView) root.findViewById(R.id.setting_item_desc);
		holder.switchView = (Switch) root.findViewById(R.id.setting_item_switch);
		holder.topLine = root.findViewById(R.id.setting_line_top);
		holder.bottomLine = root.findViewById(R.id.setting_line_bottom);

		// 添加各个view信息;
		if (icon != null) {
			holder.icon.setImageDrawable(icon);
		} else {
			holder.icon.setVisibility(View.GONE);
		}

		// TextUtils.isEmpty treats null and zero-length text alike, so callers pass null to drop a
		// field along with its space.
		if (!TextUtils.isEmpty(title)) {
			holder.titleView.setText(title);
		} else {
			holder.titleView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(info)) {
			holder.infoView.setText(info);
		} else {
			holder.infoView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(desc)) {
			holder.descView.setText(desc);
		} else {
			holder.descView.setVisibility(View.GONE);
		}

		// Every convenience creator passes -1, so the info background stays as the layout defines
		// it.
		if (descBackground > 0) {
			holder.infoView.setBackgroundResource(descBackground);
		}

		// Applies a light text colour with a grey shadow offset one pixel downward to the info
		// text.
		if (descBlue) {
			holder.infoView.setTextColor(Color.parseColor("#edecec"));
			holder.infoView.setShadowLayer(1.0F, 0.0F, 1.0F, 0xff888888);
		}

		// 4: 隐藏开关; 5: 开关项，隐藏信息与箭头; 6: 隐藏开关与箭头
		switch (layout_type) {
		// Any other layout type changes nothing, leaving the switch, info and arrow as inflated.
		case 4:
			holder.switchView.setVisibility(View.GONE);
			break;
		case 5:
			holder.infoView.setVisibility(View.GONE);
			holder.extendArrow.setVisibility(View.GONE);
			break;
		case 6:
			holder.switchView.setVisibility(View.GONE);
			holder.extendArrow.setVisibility(View.GONE);
			break;
		}

		// 添加Switch信息
		if (!TextUtils.isEmpty(mCustomTag)) {
			// The activity's onCheckedChanged reads this tag to recognise the lock switch; without
			// a custom key, the integer id is stored instead.
			holder.switchView.setTag(mCustomTag);
		} else {
			holder.switchView.setTag(tag);
		}

		// setChecked runs before the listener is attached, so setting the initial state fires no
		// check event.
		holder.switchView.setChecked(isOn);
		if (checkListener != null) {
			holder.switchView.setOnCheckedChangeListener(checkListener);
		}

		// 分割线: 0 仅下, 1 上下, 2 仅上, 3 无
		switch (position) {
		// Positions outside 0 to 3 leave both dividers as inflated.
		case 0:
			holder.topLine.setVisibility(View.GONE);
			holder.bottomLine.setVisibility(View.VISIBLE);
			break;
		case 1:
			holder.topLine.setVisibility(View.VISIBLE);
			holder.bottomLine.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.topLine.setVisibility(View.VISIBLE);
			holder.bottomLine.setVisibility(View.GONE);
			break;
		case 3:
			holder.topLine.setVisibility(View.GONE);
			holder.bottomLine.setVisibility(View.GONE);
			break;
		}
		// The holder tag lets onClick and the divider methods reach the row's subviews from the
		// container alone.
		container.setTag(holder);
		if (clickListener != null) {
			container.setClickable(true);
			container.setOnClickListener(clickListener);
		}
		// append adds or replaces, so a repeated key makes later lookups return only the newest
		// row.
		viewsById.append(tag, container);
		return root;
	}

	public View createSwitchItem(View.OnClickListener clickListener,
			CompoundButton.OnCheckedChangeListener checkListener, CharSequence title,
			CharSequence desc, boolean isOn, String tag, int position) {
		// The item id is the string's hashCode, which getView(String) recomputes for the same key;
		// two keys with equal hashes would share one slot.
		return createItem(clickListener, checkListener, null, -1, false, title, null, desc, isOn,
				tag.hashCode(), tag, 5, position);
	}

	public View createTextItem(View.OnClickListener clickListener, CharSequence title,
			CharSequence info, CharSequence desc, int id, int position) {
		// Type 4 keeps the arrow and info text but hides the switch.
		return createItem(clickListener, null, null, -1, false, title, info, desc, false, id,
				null, 4, position);
	}

	public View createPlainItem(CharSequence title, CharSequence info, CharSequence desc, int id,
			int position) {
		// No click listener is given, so the container is never made clickable.
		return createItem(null, null, null, -1, false, title, info, desc, false, id, null,
				6, position);
	}

	public View getView(String key) {
		return viewsById.get(key.hashCode());
	}

	public LinearLayout createGroup(CharSequence title) {
		return createGroup(title, null);
	}

	public LinearLayout createGroup(CharSequence title, Drawable icon) {
		// The layout params set on root are needed because inflating with a null parent drops the
		// XML ones; the caller gets the inner container, not root.
		View root = inflater.inflate(R.layout.layout_setting_group, null);
		TextView groupTitle = (TextView) root.findViewById(R.id.setting_group_title);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(lp);
		if (!TextUtils.isEmpty(title)) {
			groupTitle.setText(title);
		} else {
			groupTitle.setVisibility(View.GONE);
		}

		if (icon != null) {
			groupTitle.setCompoundDrawables(icon, null, null, null);
		}
		LinearLayout container = (LinearLayout) root.findViewById(R.id.setting_group_container);
		return container;
	}

	public View createTextItemWithoutArrow(View.OnClickListener clickListener, CharSequence title,
			CharSequence info, CharSequence desc, int id, int position) {
		// Type 6 hides both the switch and the arrow, unlike createTextItem.
		return createItem(clickListener, null, null, -1, false, title, info, desc, false, id, null,
				6, position);
	}

	/**
	 * 隐藏分割线
	 */
	public void hideDivider(int key) {
		((SettingItemHolder) viewsById.get(key).getTag()).topLine.setVisibility(View.GONE);
		((SettingItemHolder) viewsById.get(key).getTag()).bottomLine.setVisibility(View.GONE);
	}

	/**
	 * 隐藏分割线
	 */
	public void hideDivider(String key) {
		// Hashes the key the same way createSwitchItem did, so it reaches the same row.
		hideDivider(key.hashCode());
	}

	/**
	 * 显示分割线
	 */
	public void showDivider(int key) {
		((SettingItemHolder) viewsById.get(key).getTag()).topLine.setVisibility(View.VISIBLE);
		((SettingItemHolder) viewsById.get(key).getTag()).bottomLine.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示分割线
	 */
	public void showDivider(String key) {
		showDivider(key.hashCode());
	}

	private LayoutInflater inflater;
	/**
	 * Keyed by item id or string hash; no method here removes entries, so rows stay indexed for
	 * the builder's lifetime.
	 */
	private SparseArray<View> viewsById = new SparseArray<View>();

}
