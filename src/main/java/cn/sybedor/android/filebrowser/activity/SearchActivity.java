/*
 * Searches files by name within one space and lists the matches. onCreate reads the space type,
 * start path and permission from the intent, then sets the root path and a cursorless adapter. The
 * Done key, the clear button or the search key call runSearch, which builds a space-specific query
 * uri with a LIKE selection and restarts loader 0. The result comes back through onLoadFinished
 * into refreshList, and tapping a row opens a folder in FileBrowserActivity or a file from the
 * local cache.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.Intent;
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

import cn.sybedor.android.content.CursorLoaderResult;
import cn.sybedor.android.kss.EkpGroup;
import cn.sybedor.android.kss.FileCategory;
import cn.sybedor.android.kss.FileQuery;
import cn.sybedor.android.kss.KssFile;
import cn.sybedor.android.kss.KssFolder;
import cn.sybedor.android.kss.RefreshMode;
import cn.sybedor.android.storage.CacheManager;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.app.R;
import cn.sybedor.widget.ActionBar;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.TitleBarStyle;
import com.sybedor.client.model.FileInfo;

import java.io.File;

public class SearchActivity extends FileBrowserBaseActivity implements TextView.OnEditorActionListener{
	/**
	 * Folder the search starts from, taken from the current_path extra; runSearch uses "/" when it
	 * is null.
	 */
	private String startPath;
	private EditText searchEditText;
	private View emptyView;

	/**
	 * The three init hooks are empty, so refresh messages that call them do nothing here; setup
	 * happens in initSearchViews.
	 */
	@Override
	protected void initViews() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListeners() {
	}

	/**
	 * Passing the title bar as root attaches the inflated search container to it.
	 */
	public void addSearchBar() {
		LayoutInflater.from(this).inflate(R.layout.view_search_container,
				getTitleBar());
	}

	/**
	 * Picks the root path for the space: 1 uses "/" plus the personal group name, or "/" when that
	 * name is empty; 2 uses the share root; 3 and any other value use "/". Every case replaces
	 * adapter with a new BrowserListAdapter holding no cursor.
	 */
	public void initRootAndAdapter() {
		String groupName;
		switch (spaceType) {
		case 1:
			groupName = EkpGroup.getPersonalGroupName(SearchActivity.this);
			setCurrentPath((TextUtils.isEmpty(groupName)) ? "/" : ("/" + groupName));
			adapter = new BrowserListAdapter(this, null);
			break;
		default:
			setCurrentPath("/");
			adapter = new BrowserListAdapter(this, null);
			break;
		case 2:
			setCurrentPath(KssFolder.getShareRoot());
			adapter = new BrowserListAdapter(this, null);
			break;
		case 3:
			setCurrentPath("/");
			adapter = new BrowserListAdapter(this, null);
		}
	}

	/**
	 * Must run after the layout is set, since it looks views up by id. initRootAndAdapter runs
	 * first because setRowText reads adapter.getCount().
	 */
	private void initSearchViews() {
		emptyView = findViewById(android.R.id.empty);
		initRootAndAdapter();
		listView = (ListView) findViewById(R.id.activity_search_listview);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		searchEditText = (EditText) findViewById(R.id.activity_search_edittext);
		searchEditText.setOnEditorActionListener(this);
		setRowText(emptyView, R.id.empty_message,
				(adapter.getCount() == 0), R.string.please_input_search_info);
	}

	/**
	 * Reads the typed text and, when it is empty, only shows a toast; otherwise it hides the
	 * keyboard, builds the query and restarts the load.
	 */
	private void runSearch() {
		String text = searchEditText.getText().toString();
		if (TextUtils.isEmpty(text)) {
			showToast(getString(R.string.please_input_search_info));
		} else {
			String range;
			hideSoftInput();
			String path;
			if (startPath == null)
				path = "/";
			else
				path = startPath;
			Uri uri;
	
			// The shared space (2) always searches from the share root and ignores the start
			// folder. range only fills the "search_range" value of the stats event.
			switch (spaceType) {
			case 1:
				uri = FileQuery.buildUriWithSync(path, 0, 127, null,
						spaceType, -1, null, RefreshMode.NOT_DO, true);
				range = "private";
				break;
			case 2:
				uri = FileQuery.buildSharedUri(KssFolder.getShareRoot(), 1,
						127, null, -1, null, RefreshMode.NOT_DO, true);
				range = "shared";
				break;
			case 3:
				uri = FileQuery.buildUriWithSync(path, 0, 127, null,
						spaceType, -1, null, RefreshMode.NOT_DO, true);
				range = "group";
				break;
			default:
				uri = FileQuery.buildUriWithExt(path, 0, 127, null, -1,
						null, RefreshMode.NOT_DO, true);
				range = "group";
			}
			// quotes are doubled so the typed text stays inside the LIKE literal
			String selection = "name LIKE '%" + text.replace("'", "''") + "%'";
			// For the input it's, the selection becomes name LIKE '%it''s%'; rows are ordered by
			// type, then by name in localized order.
			Bundle bundle = new Bundle();
			bundle.putParcelable("load_data_uri", uri);
			bundle.putString("load_data_selection", selection);
			bundle.putString("load_data_order",
					"type,name COLLATE LOCALIZED");
			// Detaching the adapter makes the list show emptyView, now reading searching, until
			// refreshList sets the adapter back.
			this.listView.setAdapter(null);
			setRowText(emptyView, R.id.empty_message, true,
					R.string.searching);
			// restartLoader drops any previous query on loader 0, so each search replaces the last
			// one's results.
			getLoaderHelper().restartLoader(0, bundle,
					SearchActivity.this);
			recordEvent(getCurrentAccount(), "search", new String[] { "search_range", range });
		}
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId,
			KeyEvent event) {
		boolean flag = false;
		// Only the Done action searches and is reported as handled; other actions return false for
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			runSearch();
			flag = true;
		}
		return flag;
	}

	@Override
	public void refreshList(CursorLoaderResult loader,
			Cursor cursor) {

		super.refreshList(loader, cursor);
		// The new cursor goes into the adapter before it is attached again, and the empty view
		// then reads no_search_data when nothing matched.
		this.adapter.swapCursor(cursor);
		this.listView.setAdapter(this.adapter);
		setRowText(this.emptyView, R.id.empty_message,
				(adapter.getCount() == 0), R.string.no_search_data);
	}

	@Override
	public void onLoadFinished(CursorLoaderResult loader,
			Object cursor) {
		refreshList(loader, (Cursor) cursor);
	}

	@Override
	public boolean onActionMenuClick(ActionMenuEvent item, int position) {
		return false;
	}

	@Override
	public void onEntryChanged(String path) {
		// Opens the folder picker in move mode at the parent of path, e.g. /docs for /docs/a.txt;
		// the choice comes back in onActivityResult under 1001.
		Intent intent = new Intent(this, FileBrowserDialogActivity.class);
		intent.setAction("move");
		intent.putExtra("select_part", this.spaceType);
		intent.putExtra("current_path", new File(path).getParent());
		startActivityForResult(intent, 1001);
	}

	@Override
	public boolean onHomeSelected(int id) {
		switch (id) {
		case ActionBar.HOME_ITEM:
			finish();
			break;
		default:

			break;
		}
		return false;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_search;
	}

	@Override
	public int getServiceFlags() {
		return 11;
	}

	@Override
	public TitleBarStyle getTitleBarStyle() {
		return TitleBarStyle.Back;
	}

	@Override
	protected String getPageName() {
		return "Search";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data are ignored.
		if ((resultCode == RESULT_OK) && (data != null)) {
			switch (requestCode) {
			case 1001:
				// Moves every selected path into the folder chosen in the dialog, then clears the
				// selection.
				startMove(data.getStringExtra("path_move_to"),
						(String[]) getSelectedPaths().toArray(new String[1]));
				clearSelectedPaths();
			default:

				break;
			}
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		// The clear button reruns the search with the current text.
		case R.id.activity_search_clear:
			runSearch();
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceivers();
		// spaceType and permission both default to 1 when the extras are missing. A search
		// started from "shared with me" (is_share) covers the shared space, 2.
		spaceType = getIntent().getBooleanExtra("is_share", false) ? 2
				: getIntent().getIntExtra("select_part", 1);
		startPath = getIntent().getStringExtra("current_path");
		setPermission(getIntent().getIntExtra("power", 1));
		// The action bar container is inflated first, then views and adapter are set up. Loader 0
		// starts with the first search, which carries its uri.
		addSearchBar();
		initSearchViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
	}

	/**
	 * Opens a tapped entry by its type column: 0 is a folder, opened in FileBrowserActivity under
	 * request 1000; 1 is a file, which needs external storage. Other types do nothing.
	 */
	private void openFile(KssFile file) {
		// Stores the entry in the shared currentEntry and currentFile fields before branching.
		this.currentEntry = new FileInfo(file);
		this.currentFile = file;
		String path = file.getPath();
		switch (file.getInt("type")) {
		case 0:
			Intent intent = new Intent(this, FileBrowserActivity.class);
			intent.putExtra("select_part", this.spaceType);
			intent.putExtra("current_path", path);
			startActivityForResult(intent, 1000);
			break;
		case 1:

			if (!AppUtils.isExternalStorageMounted()) {
				showStorageUnavailable();
				break;
			}
			if (file.getInt(FileCategory.getInstance().getTypeNames()[0]) == 1)
				;
			// The selection is reset to just this file before the local copy is looked up in the
			// cache for the current user.
			clearSelectedPaths();
			File localFile = CacheManager.getInstance().getFileInDir(path,
					getCurrentUser());
			addSelectedPath(path);
			// A cached copy opens directly; without one, the sync dialog is shown only when the
			// network is up.
			if (localFile.isFile()) {
				openFile(localFile, this);
			} else if (NetworkUtils.isNetworkAvailable(this)) {
				showOrSyncDialog(false);
			} else {
				showNetworkUnavailable();
			}

			break;
		}
	}

	@Override
	public boolean onSearchRequested() {
		runSearch();
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view,
			int position, long id) {
		// Rows that are not cursors are ignored, and an empty cursor opens nothing; otherwise a
		// KssFile is built from the returned cursor.
		Object obj = parent.getItemAtPosition(position);
		if ((obj == null) || (!(obj instanceof Cursor)))
			return;
		Cursor c = (Cursor) obj;
		if (c.getCount() > 0) {
			openFile(new KssFile(c));
		}
	}
}
