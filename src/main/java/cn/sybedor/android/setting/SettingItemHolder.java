/*
 * Per-row bundle of a settings item's id, key and subviews, stored as the row container's tag so
 * handlers can reach them without view lookups.
 */
package cn.sybedor.android.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.widget.Switch;

public class SettingItemHolder {

	public SettingItemHolder(SettingItemBuilder builder) {
		this.builder = builder;
	}

	public int itemId;
	public String tagKey;
	public ImageView icon, extendArrow;
	public TextView titleView, infoView, descView;
	public Switch switchView;
	public View topLine, bottomLine;
	final SettingItemBuilder builder;
}
