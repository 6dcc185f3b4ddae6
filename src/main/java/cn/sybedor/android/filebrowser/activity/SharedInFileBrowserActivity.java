/*
 * Browses folders shared with the current user, from the share root or the current_path extra, and
 * lets the user sort, refresh, search and open entries. initBrowser builds a shared-folder uri and
 * starts loader 0 with the current order; each load result reaches refreshList through
 * onLoadFinished and is swapped into the adapter. Sort buttons reload loader 0 through loadSorted,
 * which also sets sortChanged. A subfolder opens another instance of this activity; when that
 * instance returns RESULT_OK the parent reloads with the current order, and because sortOrder is
 * static every instance shares one order.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.sybedor.android.content.CursorLoaderResult;
import cn.sybedor.android.filebrowser.ExpandCollapseAnimation;
import cn.sybedor.android.gallery.ImageViewActivity;
import cn.sybedor.android.kss.EkpKssProvider;
import cn.sybedor.android.kss.FileCategory;
import cn.sybedor.android.kss.FileQuery;
import cn.sybedor.android.kss.KssFile;
import cn.sybedor.android.kss.KssFolder;
import cn.sybedor.android.kss.RefreshMode;
import cn.sybedor.android.loader.LoaderHelper;
import cn.sybedor.android.storage.CacheManager;
import cn.sybedor.android.transport.TransportActivity;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.app.R;
import cn.sybedor.widget.ActionBar;
import cn.sybedor.widget.ActionBarItemBuilder;
import cn.sybedor.widget.ActionBarRefreshItem;
import cn.sybedor.widget.ActionBarSearchItem;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.TitleBarStyle;

import com.sybedor.client.model.FileInfo;

import java.io.File;

import org.apache.http.util.LangUtils;

public class SharedInFileBrowserActivity extends FileBrowserBaseActivity implements View.OnClickListener{
	private ActionBar actionBar;
	private ActionBarRefreshItem actionBarRefresh;
	private ActionBarSearchItem actionBarSearch;
	private LinearLayout sortMenu;
	private Animation sortMenuAnimation;
	private Handler handler;
	private View emptyView;
	/**
	 * Set by every loadSorted call; makes onBackPressed finish with RESULT_OK, which makes the
	 * parent reload and set its own flag, so one change ripples up the chain of screens.
	 */
	private boolean sortChanged;
	/**
	 * Static, so every instance and every later visit starts from the last order picked; each
	 * order sorts by type first.
	 */
	private static String sortOrder = "type,name COLLATE LOCALIZED";
	private Button sortByNameButton;
	private Button sortByTimeButton;
	private Button sortByTypeButton;
	private Button sortBySizeButton;

	/**
	 * An empty or missing current_path means the share root, titled shared_in_livespace; otherwise
	 * the title is the folder's last name component.
	 */
	private void initBrowser() {
		String currentPath = getIntent().getStringExtra("current_path");
		Uri uri;
		if(TextUtils.isEmpty(currentPath)){
			uri = FileQuery.buildSharedUri(KssFolder.getShareRoot(), 1, 1, null, -1, null, RefreshMode.AUTO, true);
			setTitle(R.string.shared_in_livespace);
			setCurrentPath(KssFolder.getShareRoot());
		}else {
			uri = FileQuery.buildSharedUri(currentPath, 1, 1, null, -1, null, RefreshMode.AUTO, true);
			setTitle(new File(currentPath).getName());
			setCurrentPath(currentPath);
		}
		emptyView = findViewById(android.R.id.empty);
		listView = (ListView) findViewById(R.id.file_path_list);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		setupViews();
		// Long press is wired only below the share root, so root entries ignore long presses.
		boolean isRoot = TextUtils.isEmpty(currentPath);
		adapter = new BrowserListAdapter(this, null);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		if(!isRoot)listView.setOnItemLongClickListener(this);
		Bundle bundle = new Bundle();
		LoaderHelper loaderHelper = getLoaderHelper();
		bundle.putParcelable("load_data_uri", uri);
		bundle.putString("load_data_order", sortOrder);
		// Loader 0 is started here with the uri and current order; loadSorted later restarts it
		// with a new bundle.
		loaderHelper.initLoader(0, bundle, SharedInFileBrowserActivity.this);
		sortMenu = (LinearLayout) findViewById(R.id.sort_menu);
		sortByNameButton = (Button) findViewById(R.id.btn_sort_by_name);
		sortByTimeButton = (Button) findViewById(R.id.btn_sort_by_time);
		sortByTypeButton = (Button) findViewById(R.id.btn_sort_by_type);
		sortBySizeButton = (Button) findViewById(R.id.btn_sort_by_size);
		sortByNameButton.setOnClickListener(this);
		sortByTimeButton.setOnClickListener(this);
		sortByTypeButton.setOnClickListener(this);
		sortBySizeButton.setOnClickListener(this);
	}

	private void createHandler() {
		handler = new SharedRefreshHandler(SharedInFileBrowserActivity.this);
	}

	/**
	 * A menu that is GONE opens; any other visibility goes to hideSortMenu, which animates only
	 * when VISIBLE.
	 */
	private void toggleSortMenu() {
		if(sortMenu.getVisibility() == View.GONE){
			showSortMenu();
		}else{
			hideSortMenu();
		}
	}

	/**
	 * Restarts loader 0 with the given uri and order, so the query reruns, and marks the screen as
	 * changed for onBackPressed.
	 */
	private void loadSorted(Uri uri, String order) {
		LoaderHelper loaderHelper = getLoaderHelper();
		Bundle bundle = new Bundle();
		bundle.putParcelable("load_data_uri", uri);
		bundle.putString("load_data_order", order);
		loaderHelper.restartLoader(0, bundle,
				SharedInFileBrowserActivity.this);
		this.sortChanged = true;
	}

	@Override
	protected void initViews() {
		// Like initListeners, ends the refresh spinner and points the empty view at empty_folder;
		// RefreshMessageHandler calls it for 103.
		actionBarRefresh.setRefreshing(false);
		setRowText(emptyView, R.id.empty_message,
				(adapter.getCount() == 0), R.string.empty_folder);
	}

	@Override
	protected void initData() {
		// Starts the spinner and points the empty view at file_loading; RefreshMessageHandler
		// calls it for 101.
		actionBarRefresh.setRefreshing(true);
		setRowText(emptyView, R.id.empty_message,
				(adapter.getCount() == 0), R.string.file_loading);
	}

	@Override
	protected void initListeners() {
		actionBarRefresh.setRefreshing(false);
		setRowText(emptyView, R.id.empty_message,
				(adapter.getCount() == 0), R.string.empty_folder);
	}
	
	@Override
	public CursorLoaderResult onCreateLoader(int id, Bundle args) {
		// The loading text is set before the base class builds the loader.
		setRowText(emptyView, R.id.empty_message,
				(adapter.getCount() == 0), R.string.file_loading);
		return super.onCreateLoader(id, args);
	}

	/**
	 * Opens an entry by its type column: 0 starts a nested instance at that path under request
	 * 1000, and 1 opens a file once external storage is mounted. Other types do nothing.
	 */
	private void openFile(KssFile file) {
		currentEntry = new FileInfo(file);
		currentFile = file;
		String path = file.getPath();
		switch (file.getInt("type")) {
		case 0:
			Intent intent = new Intent(this, SharedInFileBrowserActivity.class);
			intent.putExtra("current_path", path);
			startActivityForResult(intent, 1000 );
			break;
		case 1:
			if (!AppUtils.isExternalStorageMounted()){
				showStorageUnavailable();
				break;
			}
			// When the column named by the first FileCategory type name holds 1, the file opens in
			// ImageViewActivity with the share-folder action; no cache or network check is made on
			// this path.
			if (file.getInt(FileCategory.getInstance().getTypeNames()[0]) == 1) {
				Intent viewerIntent = new Intent(SharedInFileBrowserActivity.this,
						ImageViewActivity.class);
				viewerIntent.setAction("ACTION_SHARE_FOLDER_BROWSER");
				viewerIntent.putExtra("path", path);
				startActivity(viewerIntent);
			}else {
				// Other files reset the selection to this path, open a cached copy for the current
				// user if one exists, and otherwise show the sync dialog only when the network is
				// up.
				clearSelectedPaths();
				File localFile = CacheManager.getInstance().getFileInDir(path, getCurrentUser());
				addSelectedPath(path);
				if (localFile.isFile()) {
					openFile(localFile, this);
				}else if(NetworkUtils.isNetworkAvailable(SharedInFileBrowserActivity.this)){
					showOrSyncDialog(false);
				}else{
					showNetworkUnavailable();
				}
			}
		}
	}

	/**
	 * Expands the menu over 300 ms to height_sort_menu and posts message 0 after 5000 ms.
	 * hideSortMenu cancels that message.
	 */
	private void showSortMenu() {
		// The visibility check keeps a second tap from restarting the animation or posting another
		// message 0.
		if(sortMenu.getVisibility() == View.GONE){
			int height = getResources().getDimensionPixelSize(R.dimen.height_sort_menu);
			sortMenuAnimation = new ExpandCollapseAnimation(sortMenu, 300, true, height, false);
			sortMenu.startAnimation(sortMenuAnimation);
			handler.sendEmptyMessageDelayed(0, 5000);
		}
	}

	final void hideSortMenu() {
		// The pending message 0 is cancelled first, even when the menu is already hidden.
		handler.removeMessages(0);
		if(sortMenu.getVisibility() == View.VISIBLE){
			int height = getResources().getDimensionPixelSize(R.dimen.height_sort_menu);
			sortMenuAnimation = new ExpandCollapseAnimation(sortMenu, 300, false, height, false);
			sortMenu.startAnimation(sortMenuAnimation);
		}
	}

	public void addTitleBarItems() {
		actionBar  =  getTitleBar();
		actionBarRefresh = (ActionBarRefreshItem) actionBar.addItem(ActionBarRefreshItem.class);
		actionBarRefresh.setDrawable(new ActionBarItemBuilder(this, R.drawable.gd_action_bar_refresh));
		actionBarSearch = (ActionBarSearchItem)actionBar.addItem(ActionBarSearchItem.class);
		actionBarSearch.setDrawable(new ActionBarItemBuilder(this,
				R.drawable.gd_action_bar_search));
		// Menu ids 2001 and 2000 tie the search and refresh items to onActionMenuClick.
		addActionBarItem(actionBarSearch, 2001);
		addActionBarItem(actionBarRefresh, 2000);
	}

	public void clearSortSelection() {
		// Deselects all four sort buttons so only the one tapped next shows as selected.
		sortByNameButton.setSelected(false);
		sortByTimeButton.setSelected(false);
		sortByTypeButton.setSelected(false);
		sortBySizeButton.setSelected(false);
	}

	@Override
	public void refreshList(CursorLoaderResult loader,
			Cursor cursor) {
		super.refreshList(loader, cursor);
		// The adapter stays attached here; only its cursor is swapped, and the empty view follows
		// the new count.
		this.adapter.swapCursor(cursor);
		setRowText(emptyView, R.id.empty_message,
				(adapter.getCount() == 0), R.string.empty_folder);
	}

	@Override
	public void onLoadFinished(CursorLoaderResult loader,
			Object cursor) {
		refreshList(loader, (Cursor) cursor);
	}

	@Override
	public boolean onActionMenuClick(ActionMenuEvent item, int position) {
		switch (item.getItemId()) {
		default:
			break;
		case 2001:
			onSearchRequested();
			break;
		// With a network, asks the provider to refresh the current path with a FORCE-mode uri;
		// offline, the break is skipped and the unavailable notice shows instead.
		case 2000:
			if (NetworkUtils.isNetworkAvailable(this)) {
				Uri uri = FileQuery.buildUriWithExt(
						getCurrentPath(), 1, 1, 
						null, -1, null, RefreshMode.FORCE, true);
				EkpKssProvider.callProvider(getContentResolver(),
						EkpKssProvider.getCallUri(), "refresh_path",
						uri.toString(), null);
				break;
			}
			showNetworkUnavailable();
		}
		// Every item id is reported as handled.
		return true;
	}

	@Override
	public boolean onHomeSelected(int id) {
		switch (id) {
		default:
			break;
		case ActionBar.HOME_ITEM:
			// Home acts like back, so a changed sort is still reported to the caller.
			onBackPressed();
			break;
		}
		return true;
	}

	@Override
	public int getLayoutId() {
		return R.layout.shared_in_file_browser_content_view;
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
		return "SharedInFileBrowser";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((resultCode == RESULT_OK) && (data != null)) {
			switch (requestCode) {
			// A subfolder that reports RESULT_OK makes this list reload with the shared sortOrder,
			// which the subfolder may have changed.
			case 1000:
				Uri uri = FileQuery.buildSharedUri(getCurrentPath(), 1, 1, null, -1, null, RefreshMode.AUTO, true);
				loadSorted(uri, sortOrder);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (sortChanged) {
			// An empty intent is still non-null, so the parent's data check passes.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onClick(View view) {
		// Built for every click, though only the four sort buttons use it.
		Uri uri = FileQuery.buildSharedUri(getCurrentPath(), 1, 1, null, -1, null, RefreshMode.AUTO, true);
		switch (view.getId()) {
		case R.id.sort_operation:
			toggleSortMenu();
			return;
		case R.id.transmit_operation:
			Intent intent = new Intent(this, TransportActivity.class);
			startActivity(intent);
			return;
		// Each sort button marks itself selected and closes the menu; it reloads only when its
		// order differs. Tapping time while the order is type,modify_time DESC just closes the
		// menu.
		case R.id.btn_sort_by_name:
			clearSortSelection();
			sortByNameButton.setSelected(true);
			if (!LangUtils.equals("type,name COLLATE LOCALIZED",sortOrder)) {
				sortOrder = "type,name COLLATE LOCALIZED";
				loadSorted(uri, "type,name COLLATE LOCALIZED");
			}
			hideSortMenu();
			break;
		case R.id.btn_sort_by_time:
			clearSortSelection();
			sortByTimeButton.setSelected(true);
			if (!LangUtils.equals("type,modify_time DESC",
					sortOrder)) {
				sortOrder = "type,modify_time DESC";
				loadSorted(uri, "type,modify_time DESC");
			}
			hideSortMenu();
			break;
		case R.id.btn_sort_by_type:
			clearSortSelection();
			sortByTypeButton.setSelected(true);
			if (!LangUtils.equals("type,extension", sortOrder)) {
				sortOrder = "type,extension";
				loadSorted (uri,"type,extension");
			}
			hideSortMenu();
			break;
		case R.id.btn_sort_by_size:
			clearSortSelection();
			sortBySizeButton.setSelected(true);
			if (!LangUtils.equals("type,size", sortOrder)) {
				sortOrder = "type,size";
				loadSorted(uri,"type,size");
			}
			hideSortMenu();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initBrowser must run before createHandler. It sets up sortMenu and the
		// buttons, and the handler must exist before the menu can open.
		super.onCreate(savedInstanceState);
		initBrowser();
		createHandler();
		registerReceivers();
		addTitleBarItems();
	}

	@Override
	public void onDestroy() {
		// Receivers are unregistered and resources released before the base onDestroy runs.
		unregisterReceivers();
		releaseResources();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view,
			int position, long id) {
		// Non-cursor rows and empty cursors are ignored; otherwise the row opens as a KssFile.
		Object obj = parent.getItemAtPosition(position);
		if ((obj == null) || (!(obj instanceof Cursor)))
			return;
		Cursor c = (Cursor) obj;
		if (c.getCount() > 0) {
			openFile(new KssFile(c));
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Search opens SearchActivity with is_share set, which that screen turns into the shared
		// space.
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("is_share", true);
		startActivity(intent);
		return true;
	}
}
