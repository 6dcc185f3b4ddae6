/*
 * Shows one level of an organization tree: the rows whose p_dept_id equals the current parent id,
 * loaded from the department provider through a cursor loader. Tapping a row of type 0 opens
 * another instance of this screen with that row as parent; any other row hands the tap to the
 * row's badge icon. showContactMenu offers dial, SMS and email actions for a contact. Without a
 * parent id, the screen first looks up the single row under p_dept_id 1, and it fetches the domain
 * structure from the file service once the service reports state 2.
 */
package cn.sybedor.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.app.LoaderCallbacksListener;
import cn.sybedor.android.filebrowser.FileItemViewHolder;
import cn.sybedor.android.kss.EkpDepartmentProvider;
import cn.sybedor.android.kss.Result;
import cn.sybedor.android.content.ContactCursorLoader;
import cn.sybedor.android.content.CursorLoaderResult;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.app.R;
import cn.sybedor.widget.ActionBarItemBuilder;
import cn.sybedor.widget.ActionBarRefreshItem;
import cn.sybedor.widget.ActionBarSearchItem;
import cn.sybedor.widget.ActionItem;
import cn.sybedor.widget.ActionMenu;
import cn.sybedor.widget.ActionMenuEntry;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.ActionMenuListener;
import cn.sybedor.widget.ActionPopupMenu;
import cn.sybedor.widget.TitleBarStyle;
import com.sybedor.client.errors.ErrorMessages;
import com.sybedor.client.model.AccountInfo;

public class EkpOrganizationActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		LoaderCallbacksListener, ActionMenuListener {
	
	private ActionBarSearchItem searchItem;
	ActionBarRefreshItem refreshItem;
	private TextView emptyView;
	OrganizationCursorAdapter adapter;
	private ListView listView;
	/**
	 * Empty or null marks the top level; onServiceEvent and initData both test for this.
	 */
	private String parentId = "";
	private String parentName = "";
	/**
	 * Static, shared by every instance and not final. While it is true, showContactMenu adds every
	 * action, even for a contact with no mobile or email.
	 */
	static boolean showAllContacts = true;
	private static String parentIdKey = "parent_id";
	private static String parentNameKey = "parent_name";
	/**
	 * Used only by initData's root lookup; the loader passes a null projection instead.
	 */
	private static String[] listProjection = new String[] { "id",
			"dtype", "name",
			"mobile" };
	private ActionMenu popupMenu;
	private AccountInfo selectedContact;

	@Override
	public int getLayoutId() {
		return R.layout.activity_ekporganization;
	}

	@Override
	public int getServiceFlags() {
		return 2;
	}

	@Override
	public TitleBarStyle getTitleBarStyle() {
		return TitleBarStyle.Back;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This item's spinner is turned on by loadDomain and by the refresh action.
		refreshItem = (ActionBarRefreshItem)getTitleBar().getItem(ActionBarRefreshItem.class);
		refreshItem.addItem(new ActionBarItemBuilder(this, R.drawable.gd_action_bar_refresh));
		refreshItem.setTitle(R.string.gd_refresh);
		searchItem = (ActionBarSearchItem) getTitleBar().getItem(ActionBarSearchItem.class);
		searchItem.addItem(new ActionBarItemBuilder(this, R.drawable.gd_action_bar_search));
		addActionBarItem(searchItem, R.id.organizationitem_actionbar_search);
		addActionBarItem(refreshItem, R.id.organizationitem_actionbar_refresh);

		emptyView = (TextView) findViewById(R.id.empty_view);
		adapter = new OrganizationCursorAdapter(this, this, null);
		listView = (ListView) findViewById(R.id.listview1);
		listView.setAdapter(adapter);
		// Must be read before initData, which uses it to choose between the root lookup and the
		// given parent.
		parentId = getIntent().getStringExtra(parentIdKey);
		listView.setOnItemClickListener(this);
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the adapter from its cursor once the activity is torn down.
		adapter.setCursor(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onServiceEvent(int state) {
		// Only the top-level screen fetches the domain structure, and only for service state 2.
		if (state == 2 && TextUtils.isEmpty(parentId)) {
			loadDomain();
		}
	}

	/**
	 * Starts the remote fetch with the spinner on; any exception from the call turns the spinner
	 * off again.
	 */
	void loadDomain() {
		try {
			refreshItem.setRefreshing(true);
			fileService.getDomainStructure(getCurrentAccount(),
					new OrganizationLoadCallback(this));
		} catch (Exception e) {
			refreshItem.setRefreshing(false);
		}
	}

	/**
	 * Runs on the binder thread before the list is reloaded: a failed load is told to the user.
	 */
	void handleDomainResult(Result result) {
		if (result != null && result.getError() != null) {
			showMessage(ErrorMessages.getErrorMessage(this,
					String.valueOf(result.getError().getMessage())));
		}
	}

	/**
	 * With no parent id, this queries the rows under p_dept_id 1. It treats the result as the root
	 * only when exactly one row comes back, taking that row's id and name; with zero or several
	 * rows, no loader starts. Otherwise the name comes from the intent and becomes the title when
	 * it is not empty.
	 */
	void initData() {
		if (TextUtils.isEmpty(parentId)) {
			Uri uri = EkpDepartmentProvider.getDLeftJoinEUri();
			Cursor cursor = this.getContentResolver().query(uri,
					listProjection, "p_dept_id=?",
					new String[] { "1" }, null);
			if (null != cursor && cursor.getCount() == 1 && cursor.moveToFirst()) {
				parentId = cursor.getString(cursor
						.getColumnIndex("id"));
				parentName = cursor.getString(cursor
						.getColumnIndex("name"));
				this.setTitle(parentName);
				// parentId must be set before this call, because onCreateLoader reads it to build
				// the selection.
				getLoaderHelper().initLoader(0, null, this);
			}
            // Closed on both paths, after the id and name have been copied out.
            if (null != cursor) cursor.close();
		} else {
			parentName = getIntent().getStringExtra(parentNameKey);
			if (!TextUtils.isEmpty(parentName)) 
				this.setTitle(parentName);
			getLoaderHelper().initLoader(0, null, this);
		}
	}

	/**
	 * Shows a loading text, then queries the children of parentId. Rows are sorted by dtype first,
	 * so type 0 rows (which onItemClick opens as sublevels) come before higher types, and then by
	 * localized name.
	 */
	@Override
	public CursorLoaderResult onCreateLoader(int id, Bundle args) {
		emptyView.setText(R.string.gallery_loading);
		emptyView.setVisibility(View.VISIBLE);

		Uri uri = EkpDepartmentProvider.getDLeftJoinEUri();
		return new ContactCursorLoader(this, uri, null, "p_dept_id=?",
				new String[] { parentId }, "dtype, name COLLATE LOCALIZED ASC");
	}

	@Override
	public void onLoaderReset(CursorLoaderResult loaderResult) {
		adapter.setCursor(null);
	}

	/**
	 * Gives the new cursor to the adapter and shows the empty text when it has no rows.
	 */
	public void onContactsLoaded(CursorLoaderResult loader, Cursor cursor) {
		adapter.setCursor(cursor);
		if (cursor.getCount() == 0) {
			emptyView.setText(R.string.organization_empty);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadFinished(CursorLoaderResult loader, Object data) {
		onContactsLoaded(loader, (Cursor) data);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Only a Cursor item is handled, and it is read at its current row.
		Object object = parent.getItemAtPosition(position);
		if (object != null && object instanceof Cursor) {
			Cursor cursor = (Cursor) object;
			if (cursor.getCount() > 0) {
				final int type = cursor.getInt(
                        cursor.getColumnIndex("dtype"));
				// Type 0 opens a nested screen; the id and name extras become parentId and the
				// title in the new instance.
				if (type == 0) {//部门
					Intent intent = new Intent(this,
							EkpOrganizationActivity.class);
					intent.putExtra(parentIdKey, cursor.getString(cursor
							.getColumnIndex("id")));
					intent.putExtra(parentNameKey, cursor.getString(cursor
							.getColumnIndex("name")));
					this.startActivity(intent);
				} else {//会员
				    ((FileItemViewHolder) view.getTag()).badgeIconView.performClick();
				}
			}
		}
	}

	/**
	 * Reuses one popup, clearing its earlier items, and keeps the contact so onMenuItemSelected
	 * can act on it.
	 */
	public void showContactMenu(View view, AccountInfo contact) {
		if (popupMenu == null) {
			popupMenu = new ActionPopupMenu(this);
		} else {
			popupMenu.clearItems();
		}

		selectedContact = contact;
		if (!TextUtils.isEmpty(selectedContact.mobile) || showAllContacts) {
			popupMenu.addItem(new ActionItem(this, R.drawable.icon_action_tel,
					R.string.tel, R.id.tel));
			popupMenu.addItem(new ActionItem(this, R.drawable.icon_action_sms,
					R.string.sms, R.id.sms));
		}
		if (!TextUtils.isEmpty(selectedContact.email) || showAllContacts) {
			popupMenu.addItem(new ActionItem(this, R.drawable.icon_action_email,
					R.string.email, R.id.email));
		}

		popupMenu.setListener(this);

		popupMenu.show(view);
	}

	@Override
	public void onMenuItemSelected(ActionMenu menu, int Index,
			ActionMenuEntry entry) {
		// Each action first checks the needed field for emptiness, then asks canHandleIntent
		// whether any app can take the intent before starting it. Each failing case shows its own
		// toast.
		int id = entry.getItemId();
		Uri uri;
		Intent intent;
		switch (id) {
		case R.id.tel:
			// With an empty mobile this builds a bare scheme URI, but the empty check below stops
			// it from being used.
			uri = Uri.parse(String.format("tel:%s", selectedContact.mobile));
			intent = new Intent(Intent.ACTION_DIAL, uri);
			if (TextUtils.isEmpty(selectedContact.mobile)) {
				showToast(getString(R.string.mobile_empty));
			} else if (canHandleIntent(this, intent)) {
				startActivity(intent);
			} else {
				showToast(getString(R.string.tel_apk_not_exists));
			}

			break;
		case R.id.sms:
			uri = Uri.parse(String.format("smsto:%s", selectedContact.mobile));
			intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", "");
			if (TextUtils.isEmpty(selectedContact.mobile)) {
				showToast(getString(R.string.mobile_empty));
			} else if (canHandleIntent(this, intent)) {
				startActivity(intent);
			} else {
				showToast(getString(R.string.sms_apk_not_exists));
			}

			break;
		case R.id.email:
			uri = Uri.parse(String.format("mailto:%s", selectedContact.email));
			intent = new Intent(Intent.ACTION_SENDTO, uri);
			if (TextUtils.isEmpty(selectedContact.email)) {
				showToast(getString(R.string.email_empty));
			} else if (canHandleIntent(this, intent)) {
				startActivity(intent);
			} else {
				showToast(getString(R.string.email_apk_not_exists));
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Counts only activities matched with MATCH_DEFAULT_ONLY, which are those that accept the
	 * default category; an empty list returns false.
	 */
	public boolean canHandleIntent(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		return list.size() > 0;
	}

	/**
	 * Every button is consumed, but only the positive one leaves the screen.
	 */
	@Override
	public boolean onDialogButtonClick(int which) {
		switch (which) {
		case Dialog.BUTTON_POSITIVE:
			this.onBackPressed();
			break;
		}
		return true;
	}

	/**
	 * Search opens SearchEmployeeActivity yet reports the click as unhandled. Refresh reports it
	 * handled only when the network is available.
	 */
	@Override
	public boolean onActionMenuClick(ActionMenuEvent event, int index) {
		boolean handled = false;
		switch (event.getItemId()) {
		case R.id.organizationitem_actionbar_search:
			Intent intent = new Intent(this, SearchEmployeeActivity.class);
			startActivity(intent);
			break;
		case R.id.organizationitem_actionbar_refresh:
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showNetworkUnavailable();
			} else {
				try {
					refreshItem.setRefreshing(true);
					fileService.getDomainStructure(getCurrentAccount(),
							new OrganizationRefreshCallback(this));
				} catch (RemoteException e) {
					// A failed remote call stops the spinner it has just started.
					refreshItem.setRefreshing(false);
				}
				handled = true;
			}
			break;
		default:
			break;

		}
		return handled;
	}

	@Override
	protected String getPageName() {
		return "Organization";
	}
}
