/*
 * Settings screen assembled in code. onCreate creates a SettingItemBuilder, adds four parts to the
 * container (user info, advanced, about, logout button) and then refreshes the cache-size text and
 * lock switch. Taps reach onClick, which reads the SettingItemHolder tag of the tapped row and
 * dispatches on its numeric item id to confirmation dialogs, LockActivity, the recommendation page
 * or the update check. Toggling the lock switch goes to LockActivity through onCheckedChanged, and
 * the screen resyncs in onActivityResult and on service event 1. Item lookups go through the
 * builder's id index, so rows must exist before any refresh.
 */
package cn.sybedor.android.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.lock.LockActivity;
import cn.sybedor.android.lock.LockUtil;
import cn.sybedor.android.update.UpdateChecker;
import cn.sybedor.android.update.UpdateCheckCallback;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.e.R;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.DialogBuilder;
import cn.sybedor.widget.TitleBarStyle;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private SettingItemBuilder itemBuilder;
	private LinearLayout infoContainer;
	private Drawable extendIcon;
	/**
	 * One callback instance is reused for every update check; it holds this activity so it can
	 * dismiss the dialog and open the update screen.
	 */
	private UpdateCheckCallback updateCallback = new UpdateCallback(this);

	/**
	 * Adds the parts in display order; each group method returns the group's outer view, not the
	 * inner container its items were added to.
	 */
	private void initViews() {
		setTitle(R.string.setting);

		infoContainer.addView(createUserInfoGroup());
		infoContainer.addView(createAdvancedGroup());
		infoContainer.addView(createAboutGroup());
		infoContainer.addView(createLogoutView());
	}

	/**
	 * Re-reads state that can change while the screen is away: the cache size and whether the lock
	 * is enabled.
	 */
	private void refresh() {
		updateCacheSize();
		updateLockSwitch();
	}

	/**
	 * Package-visible so ClearCacheDoneTask can call it after clearing. It looks up item 1001's
	 * description and rewrites it as the local-cache label plus the formatted size; any failure,
	 * such as the service throwing, is printed and leaves the previous text in place.
	 */
	final void updateCacheSize() {
		try {
			TextView desc = (TextView) itemBuilder.getView(1001).findViewById(R.id.setting_item_desc);
			long filesize = SybedorApplication.getInstance().getAccountService().getUserDataSize(getCurrentAccount());
			desc.setText(getString(R.string.local_cache) + AppUtils.formatSize(filesize));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateLockSwitch() {
		boolean locked = LockUtil.isLockEnabled(this);
		// The lock item was registered under a string key, so it is found by the hash of
		// "tag_on_off" rather than by a numeric id.
		SettingItemHolder holer = (SettingItemHolder) itemBuilder.getView("tag_on_off").getTag();
		// 防止重复触发
		holer.switchView.setOnCheckedChangeListener(null);
		// Without the detach above, this programmatic change would fire onCheckedChanged and
		// launch LockActivity again after every refresh.
		holer.switchView.setChecked(locked);
		holer.switchView.setOnCheckedChangeListener(this);
		// The reset-password row (1007) is shown only while the lock is on; the divider calls
		// below override the position the lock row was created with.
		itemBuilder.getView(1007).setVisibility(locked ? View.VISIBLE : View.GONE);
		if (locked) {
			itemBuilder.showDivider("tag_on_off");
		} else {
			itemBuilder.hideDivider("tag_on_off");
		}

	}

	private View createUserInfoGroup() {
		LinearLayout mGroup = itemBuilder.createGroup(getString(R.string.user_info));
		mGroup.addView(createAccountItem(3));
		// createGroup returns the inner container; the two getParent calls climb back to the
		// inflated group root, which relies on the container sitting exactly two levels deep in
		// that layout.
		return (View) mGroup.getParent().getParent();
	}

	private View createAdvancedGroup() {
		LinearLayout mGroup = itemBuilder.createGroup(getString(R.string.advanced_settings));
		// The dividers chosen by this position are replaced by updateLockSwitch during the first
		// refresh.
		mGroup.addView(createLockItem(0));
		mGroup.addView(createResetPasswordItem(1));
		mGroup.addView(createClearCacheItem(2));
		mGroup.addView(createClearOfficeItem(2));
		return (View) mGroup.getParent().getParent();
	}

	private View createAboutGroup() {
		LinearLayout mGroup = itemBuilder.createGroup(getString(R.string.about_sybedor));

		mGroup.addView(createVersionItem(3));
		mGroup.addView(createSoftRecommandItem(2));
		return (View) mGroup.getParent().getParent();
	}

	private View createLogoutView() {
		// Inflated with no parent, so its root layout attributes are not applied and addView
		// supplies defaults; the button is wired to this activity's onClick, which matches it by
		// view id.
		View view = getLayoutInflater().inflate(R.layout.logout_layout, null);
		view.findViewById(R.id.btn_logout).setOnClickListener(this);
		return view;
	}

	private void showClearCacheDialog() {
		// Only the positive button acts; cancel has a null listener, so nothing is cleared.
		new DialogBuilder(this).setTitle(R.string.clear_cache)
				.setMessage(getString(R.string.clear_cache_question))
				.setPositiveButton(getString(R.string.ok), new ClearCacheListener(this))
				.setNegativeButton(getString(R.string.cancel), null).create().show();
	}

	private void showClearOfficeDialog() {
		new DialogBuilder(this).setTitle(R.string.clear_office_default_open)
				.setMessage(getString(R.string.clear_office_default_open_question))
				.setPositiveButton(getString(R.string.ok), new ClearOfficeListener(this))
				.setNegativeButton(getString(R.string.cancel), null).create().show();
	}

	private void showLogoutDialog() {
		new DialogBuilder(this).setTitle(R.string.exit_logout)
				.setMessage(getString(R.string.exit_logout_question))
				.setPositiveButton(getString(R.string.ok), new LogoutListener(this))
				.setNegativeButton(getString(R.string.cancel), null).show();
	}

	private View createLockItem(int position) {
		CharSequence title = getString(R.string.lock_screen);
		CharSequence desc = getString(R.string.lock_screen_description);
		// Reads the current lock state so the switch starts out correct; the tag string is hashed
		// into the builder's id for later lookup.
		boolean lock = LockUtil.isLockEnabled(this);
		return itemBuilder.createSwitchItem(null, this, title, desc, lock, "tag_on_off", position);
	}

	private View createResetPasswordItem(int position) {
		CharSequence title = getString(R.string.reset_password);
		CharSequence desc = getString(R.string.reset_password_description);
		// Id 1007 is how onClick and updateLockSwitch find this row.
		return itemBuilder.createTextItem(this, title, null, desc, 1007,
				position);
	}

	private View createAccountItem(int position) {
		// Shows the account name as the title; it is created without a click listener, so tapping
		// it does nothing.
		CharSequence title = getCurrentAccount();
		CharSequence info = getString(R.string.app_name);
		return itemBuilder.createPlainItem(title, null, info, 1000, position);
	}

	private View createClearCacheItem(int position) {
		CharSequence title = getString(R.string.clear_cache);
		// Shows a loading placeholder until updateCacheSize, run by refresh, replaces it with the
		// measured size.
		CharSequence desc = getString(R.string.local_cache) + getString(R.string.loading);
		return itemBuilder.createTextItemWithoutArrow(this, title, null, desc, 1001, position);
	}
	
	private View createClearOfficeItem(int position) {
		CharSequence title = getString(R.string.clear_office_default_open);
		return itemBuilder.createTextItemWithoutArrow(this, title, null, null, 1008, position);
	}

	private View createSoftRecommandItem(int position) {
		CharSequence title = getString(R.string.setting_soft_recommand);
		return itemBuilder.createTextItem(this, title, null, null, 1004, position);
	}

	private View createVersionItem(int position) {
		try {
			CharSequence title = getString(R.string.check_version);
			PackageInfo packageinfo = getPackageManager()
					.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			String version = packageinfo.versionName;
			CharSequence info = getString(R.string.current_version) + version;
			return itemBuilder.createTextItemWithoutArrow(this, title, null, info, 1005, position);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean onActionMenuClick(ActionMenuEvent event, int menuId) {
		return false;
	}

	@Override
	protected void onServiceEvent(int requestType) {
		if (requestType == 1) {
			updateLockSwitch();
		}
	}

	@Override
	public boolean onHomeSelected(int id) {
		finish();
		return true;
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_settings;
	}

	@Override
	public int getServiceFlags() {
		return 1;
	}

	@Override
	public TitleBarStyle getTitleBarStyle() {
		return TitleBarStyle.Back;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes for any request or result code, including a cancelled LockActivity, so the
		// switch snaps back to the real lock state.
		refresh();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the lock switch carries this string key as its tag.
		if ("tag_on_off".equals((String) buttonView.getTag())) {
			Intent lockIntent = new Intent(this, LockActivity.class);
			// The lock state is read before LockActivity runs, so it is the state being left:
			// enabled picks mode 3, disabled picks mode 0.
			boolean lock = LockUtil.isLockEnabled(this);
			recordEvent(getCurrentAccount(), "lock", new String[] {
				"state", lock ? "on" : "off"
			});
			if (lock) {
				lockIntent.putExtra("mode", 3);
			} else {
				lockIntent.putExtra("mode", 0);
			}
			// Request code 0 is shared with the reset-password launch; onActivityResult ignores it
			// and refreshes either way.
			startActivityForResult(lockIntent, 0);
		}

	}

	@Override
	public void onClick(View v) {
		// Item containers are tagged with a SettingItemHolder by the builder; a view with no tag
		// yields null here and is handled only by the id switch.
		SettingItemHolder holer = (SettingItemHolder) v.getTag();
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_logout:
			showLogoutDialog();
			break;

		default:
			break;
		}
		if (holer != null) {
			// Dispatches on the id given at creation: 1007 reset password, 1001 clear cache, 1004
			// recommendations, 1005 version check, 1008 clear default-open apps.
			switch (holer.itemId) {
			case 1007:
				intent = new Intent(this, LockActivity.class);
				intent.putExtra("mode", 2);
				startActivityForResult(intent, 0);
				break;
			case 1001:
				showClearCacheDialog();
				break;
			case 1004:
				startActivity(new Intent(this, SoftRecommandActivity.class));
				break;
			case 1005:
				// The progress dialog is dismissed by UpdateCallback when the check reports back.
				showProgressDialog(R.string.version_checking);
				recordEvent(getCurrentAccount(), "click", new String[] {
					"tag", "check_update"
				});
				UpdateChecker.checkForUpdate(this, getCurrentAccount(), updateCallback);
				break;
			case 1003:
				showLogoutDialog();
				break;
			case 1008:
				showClearOfficeDialog();
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The builder must exist before initViews, since every create method and later lookup goes
		// through it.
		itemBuilder = new SettingItemBuilder(this);
		extendIcon = getResources().getDrawable(R.drawable.extend);
		infoContainer = (LinearLayout) findViewById(R.id.layout_settings_infos);
		initViews();
		// refresh runs after initViews because it looks up item 1001 and the lock switch by id.
		refresh();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the menu entry at index 1 before the base class prepares the menu.
		menu.getItem(1).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected String getPageName() {
		return "Setting";
	}

}
