/*
 * Searches the organization's rows of dtype 1 by name. The text typed in the title-bar search box
 * is matched anywhere in the name through a cursor loader on the department provider, and the
 * results fill a list. A search starts from the keyboard's done action or from a click on the view
 * with id activity_search_clear. Tapping a result hands the tap to the row's badge icon, and
 * showContactMenu offers dial, SMS and email actions with the same checks as the organization
 * screen.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.app.LoaderCallbacksListener;
import cn.sybedor.android.filebrowser.FileItemViewHolder;
import cn.sybedor.android.kss.EkpDepartmentProvider;
import cn.sybedor.android.content.ContactCursorLoader;
import cn.sybedor.android.content.CursorLoaderResult;
import cn.sybedor.app.R;
import cn.sybedor.widget.ActionItem;
import cn.sybedor.widget.ActionMenu;
import cn.sybedor.widget.ActionMenuEntry;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.ActionMenuListener;
import cn.sybedor.widget.ActionPopupMenu;
import cn.sybedor.widget.TitleBarStyle;
import com.sybedor.client.model.AccountInfo;

public class SearchEmployeeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener, LoaderCallbacksListener,
		ActionMenuListener {

	private EditText searchEdit;
	private TextView emptyView;
	private SearchEmployeeCursorAdapter adapter;
	private ListView listView;
	/**
	 * A separate copy of the flag in this class; while it is true, every action is offered
	 * whatever fields the contact has.
	 */
	private static boolean showAllContacts = true;
	private ActionMenu popupMenu;
	private AccountInfo selectedContact;

	@Override
	public int getLayoutId() {
		// Reuses the organization screen's layout, which supplies the empty_view and listview1
		// views looked up in onCreate.
		return R.layout.activity_ekporganization;
	}

	@Override
	public int getServiceFlags() {
		return 0;
	}

	@Override
	public TitleBarStyle getTitleBarStyle() {
		return TitleBarStyle.Back;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Puts the search box into the title bar, so this inflation must happen before the edit
        // text can be found.
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.view_search_container, getTitleBar());
        searchEdit = (EditText) findViewById(R.id.activity_search_edittext);
        searchEdit.setOnEditorActionListener(this);
		emptyView = (TextView) findViewById(R.id.empty_view);
		// The empty view serves as the prompt until a search returns rows.
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setText(R.string.please_input_search_info);

		adapter = new SearchEmployeeCursorAdapter(this, this, null);
		listView = (ListView) findViewById(R.id.listview1);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.setCursor(null);
	}

	/**
	 * A click on the view with id activity_search_clear runs the same search as the done key.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_search_clear:
			doSearch();
			break;
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only the done action searches, and returning true then consumes it; other actions fall
		// through to the default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			doSearch();
			handled = true;
		}
		return handled;
	}
	
	/**
	 * An empty box shows a toast and starts nothing. Otherwise the loader is restarted, and
	 * onCreateLoader reads the current text.
	 */
	private void doSearch() {
		if (TextUtils.isEmpty(searchEdit.getText().toString())) {
			showToast(getString(R.string.please_input_search_info));
		} else {
			getLoaderHelper().restartLoader(0, null, SearchEmployeeActivity.this);
		}
	}

	@Override
	public CursorLoaderResult onCreateLoader(int id, Bundle args) {
		emptyView.setText(R.string.searching);

		// Matches the text anywhere in the name, so typing li gives the argument %li%, and a % or
		// _ typed by the user acts as a LIKE wildcard. Only rows whose dtype is '1' match, and
		// results are sorted by user_id, then by localized name.
		Uri uri = EkpDepartmentProvider.getDLeftJoinEUri();
		// the search text is bound as an argument, not concatenated into the SQL
		String selection = "name LIKE ?";
		return new ContactCursorLoader(this, uri, null,
                selection + " and dtype=='1'", 
				new String[] { "%" + searchEdit.getText().toString() + "%" },
				"user_id, name COLLATE LOCALIZED ASC");
	}

	@Override
	public void onLoaderReset(CursorLoaderResult loaderResult) {
		adapter.setCursor(null);
	}

	/**
	 * Gives the new cursor to the adapter and replaces the searching text with a no-results text
	 * when nothing matched.
	 */
	public void onContactsLoaded(CursorLoaderResult loader, Cursor cursor) {
		adapter.setCursor(cursor);
		if (cursor.getCount() == 0) {
			emptyView.setText(R.string.search_organization_empty);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadFinished(CursorLoaderResult loader, Object data) {
		onContactsLoaded(loader, (Cursor) data);
	}

	/**
	 * Every row here has dtype 1, so the tap goes straight to the badge icon with no type check.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
        ((FileItemViewHolder) view.getTag()).badgeIconView.performClick();
	}

	/**
	 * Same popup handling as the organization screen: one popup is reused and cleared for each
	 * contact.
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

	/**
	 * Checks the needed field for emptiness first, then whether any app resolves the intent, with
	 * a toast for each failing case.
	 */
	@Override
	public void onMenuItemSelected(ActionMenu menu, int Index,
			ActionMenuEntry entry) {
		int id = entry.getItemId();
		Uri uri;
		Intent intent;
		switch (id) {
		case R.id.tel:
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
	 * True when at least one activity that accepts the default category resolves the intent.
	 */
	public boolean canHandleIntent(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		return list.size() > 0;
	}

	/**
	 * Every button is consumed; the positive one leaves the screen.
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
	 * This screen defines no action-bar actions, so every click is reported as unhandled.
	 */
	@Override
	public boolean onActionMenuClick(ActionMenuEvent event, int Index) {
		return false;
	}

	@Override
	protected String getPageName() {
		return "SearchEmployee";
	}
}
