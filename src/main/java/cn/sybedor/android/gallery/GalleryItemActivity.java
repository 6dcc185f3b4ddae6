/*
 * Shows a grid of the image files under one path given by the launching intent, and lets the user
 * select files and delete them. onCreate reads the path and title, builds the action bar items,
 * registers the sync receiver and starts loader 0, whose cursor onLoadFinished hands to the
 * adapter. The selection lives in selectedPaths, which the adapter reads through getSelectedPaths
 * and isSelectedPath, and setSelectionMode empties it each time the mode flips. Deletion pops one
 * path at a time from deleteQueue; each outcome posts a numbered message to handler, and then the
 * next delete starts unless cancelled is set.
 */
package cn.sybedor.android.gallery;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.app.LoaderCallbacksListener;
import cn.sybedor.android.content.ContactCursorLoader;
import cn.sybedor.android.content.CursorLoaderResult;
import cn.sybedor.android.kss.EkpKssProvider;
import cn.sybedor.android.kss.FileProvider;
import cn.sybedor.android.kss.FileQuery;
import cn.sybedor.android.kss.FileType;
import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.KssFile;
import cn.sybedor.android.kss.RefreshMode;
import cn.sybedor.android.kss.Result;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.e.R;
import cn.sybedor.widget.ActionBar;
import cn.sybedor.widget.ActionBarItemBuilder;
import cn.sybedor.widget.ActionBarRefreshItem;
import cn.sybedor.widget.ActionBarTextItem;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.MessageDialog;
import cn.sybedor.widget.TitleBarStyle;

import java.util.HashSet;
import java.util.Stack;

public class GalleryItemActivity extends BaseActivity implements OnScrollListener,
		OnItemClickListener, LoaderCallbacksListener, AdapterRefreshCallback {
	
	/**
	 * Cached by getCurrentAccount; an empty value means it has not been fetched yet.
	 */
	private String accountName;
	
	private GridView gridView;
	private TextView infoView;
	private GalleryItemAdapter adapter;
	/**
	 * Stays empty unless onCreate finds both the "path" and "name" extras.
	 */
	private String path = "";
	private String title = "";
	private IntentFilter syncFilter;
	/**
	 * Extra values attached to every query URI built here, for both the normal load and the forced
	 * refresh.
	 */
	private ContentValues queryParams;
	ActionBarRefreshItem refreshItem;
	private ActionBarTextItem editItem;
	private ActionBarTextItem deleteItem;
	private ActionBarTextItem selectAllItem;
	private boolean selectionMode = false;
	/**
	 * Raw set of path strings, so a path added twice counts once. Its size is compared against the
	 * cursor's row count to decide whether everything is selected.
	 */
	private HashSet selectedPaths = new HashSet();
	
	private void clearSelection() {
		selectedPaths.clear();
	}
	
	/**
	 * Returns the live set, not a copy, so the adapter and dialogs see every later change.
	 */
	final HashSet getSelectedPaths() {
		return selectedPaths;
	}
	
	/**
	 * Clears first and then adds the "path" column of every row, so with no cursor the selection
	 * ends empty. It moves the adapter's cursor and leaves it after the last row.
	 */
	private void selectAllPaths() {
		selectedPaths.clear();
		Cursor cursor = adapter.getCursor(); 
		// nothing loaded yet
		if (cursor == null || cursor.isClosed()) {
			return;
		}
		int pathIdx = cursor.getColumnIndexOrThrow("path");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			selectedPaths.add(cursor.getString(pathIdx));
			cursor.moveToNext();
		}
	}
	
	private void addSelectedPath(String filePath) {
		selectedPaths.add(filePath);
	}
	
	/**
	 * Returns true only if the path was selected, which lets onItemClick toggle with a single
	 * call.
	 */
	private boolean removeSelectedPath(String filePath) {
		return selectedPaths.remove(filePath);
	}
	
	private final BroadcastReceiver syncReceiver = new GalleryItemStateReceiver(this);
	/**
	 * A Stack, so paths are deleted in the reverse of the order they were pushed.
	 */
	Stack deleteQueue = new Stack();
	
	Handler handler = new DeleteProgressHandler(this);
	
	cn.sybedor.widget.TaskProgressDialog progressDialog;
	boolean cancelled = false;
	int totalCount = 0;
	int deletedCount = 0;
	
	/**
	 * Called once per finished delete. It reports the outcome through handler messages instead of
	 * touching views, and then continues the chain by calling deleteNextFile.
	 */
	private ICallback deleteCallback = new ICallback.Stub(){
		@Override
		public void done(Result result) {
			// 3: failed, 4: deleted
			if (result.getError() != null) {	
				handler.sendEmptyMessage(3);
			} else {
				handler.sendEmptyMessage(4);
			}
			
			// 5: cancelled, otherwise go on with the queue
			if (cancelled) {
				handler.sendEmptyMessage(5);
			} else {
				deleteNextFile();
			}
		}
	};
	
	@Override
	public void onRefresh() {
		// Same empty-or-hidden rule as showCursor, but it uses the adapter's count instead of a
		// fresh cursor.
		if (adapter.getCount() == 0) {
			infoView.setText(R.string.gallery_empty);
			infoView.setVisibility(View.VISIBLE);
		} else {
			infoView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected String getPageName() {
		return "GalleryItem";
	}
	
	public boolean isSelectionMode() {
		return selectionMode;
	}
	
	/**
	 * Ends the chain with message 6 once the queue is empty. If the service call throws, it posts
	 * 3 and recurses at once. For example, three paths that all fail give 3, 3, 3, 6, with
	 * recursion as deep as the queue.
	 */
	public void deleteNextFile() {
		if (deleteQueue.isEmpty()) {
			// 6: queue finished
			handler.sendEmptyMessage(6);
			return;
		}
		String deletePath = (String) deleteQueue.pop();
		try {
			fileService.delete(
					getCurrentAccount(),
					deletePath,
					deleteCallback);
		} catch (RemoteException e) {
			handler.sendEmptyMessage(3);
			deleteNextFile();
			return;
		}
	}

	@Override
	public CursorLoaderResult onCreateLoader(int id, Bundle args) {
		// The loading text stays until showCursor replaces it or hides it.
		infoView.setText(R.string.gallery_loading);
		infoView.setVisibility(View.VISIBLE);
		// With no network, NOT_DO is chosen, so the load does not ask for a refresh.
		RefreshMode refreshMode = NetworkUtils.isNetworkAvailable(this,
				true, false) ? RefreshMode.AUTO : RefreshMode.NOT_DO;
		Uri uri = FileQuery.buildUriWithExtAndValues(path,
				1, 
				1,
				FileType.FILE,
				1, null,
				refreshMode, true, -1, queryParams);
		// Sorts by type first and then by name with localized collation.
		return new ContactCursorLoader(this, uri,
	            null, null, null,
	            "type, name COLLATE LOCALIZED ASC");
	}

	@Override
	public void onLoaderReset(CursorLoaderResult loader) {
		// Detaches the old cursor so the adapter no longer reads from it.
		adapter.changeCursor(null);
	}

	public void showCursor(CursorLoaderResult loader, Cursor data) {
		adapter.changeCursor(data);
        if (data.getCount() == 0) {
        	infoView.setText(R.string.gallery_empty);
        	infoView.setVisibility(View.VISIBLE);
        } else {
        	infoView.setVisibility(View.GONE);
        }
	}
	
	@Override
	public void onLoadFinished(CursorLoaderResult loader, Object data) {
		showCursor(loader, (Cursor) data);
	}

	/**
	 * clearSelection runs in both directions. On entering, the title therefore always takes the
	 * "select file" branch, and the select-all label resets. The item swaps mirror the ones in
	 * onCreate, and notifyDataSetChanged redraws every cell's selection state.
	 */
	public void setSelectionMode(boolean model) {
		selectionMode = model;
		clearSelection();
		if (model) {
			
			selectAllItem.setLabel(getString(R.string.select_all));
			// 设置Title
			setTitle(getSelectedPaths().size() > 0 ? getString(
					R.string.gallery_title_selectednumber, 
					getSelectedPaths().size()) : getString(R.string.gallery_title_selectfile));
			// Action Bar设置			
			removeActionBarItem(editItem); 
			removeActionBarItem(refreshItem); 
			addActionBarItem(deleteItem, R.id.galleryitem_actionbar_delete);
			addActionBarItem(selectAllItem, R.id.galleryitem_actionbar_selectall);
			setHomeIcon(R.drawable.gd_action_bar_close);
		} else {
			// 设置Title
			setTitle(title);
			// Action Bar设置
			removeActionBarItem(selectAllItem); 
			removeActionBarItem(deleteItem); 
			addActionBarItem(refreshItem, R.id.galleryitem_actionbar_refresh);
			addActionBarItem(editItem, R.id.galleryitem_actionbar_edit);  
			setHomeIcon(R.drawable.gd_action_bar_back);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onActionMenuClick(final ActionMenuEvent menuEvent, int itemIndex) {
		int actionId = menuEvent.getItemId();
		boolean isTouchMode = true;
		switch (actionId) {
		case R.id.galleryitem_actionbar_edit:
			setSelectionMode(true);
			break;
		case R.id.galleryitem_actionbar_refresh:
			if (NetworkUtils.isNetworkAvailable(this, true, false)) {
				RefreshMode refreshMode = RefreshMode.FORCE;
				Uri u = FileQuery.buildUriWithExtAndValues(path, 
						1, 
						1,
						FileType.FILE,
						1, null,
						refreshMode, true, -1, queryParams);
				EkpKssProvider.callProvider(getContentResolver(), EkpKssProvider.getCallUri(), 
						"refresh_path", u.toString(), null);
			} else {
				Toast.makeText(GalleryItemActivity.this, R.string.network_unavailable,Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.galleryitem_actionbar_selectall:
			Cursor cursor = adapter.getCursor();
			// Toggles between all and none. For example, with 5 rows and 3 selected it selects all
			// 5 and the label becomes cancel; with 5 of 5 selected it clears.
			if (cursor == null || cursor.isClosed() || (getSelectedPaths().size() != adapter.getCursor().getCount())) {
				selectAllPaths();
				selectAllItem.setLabel(getString(R.string.cancel));
			} else {
				clearSelection();
				selectAllItem.setLabel(getString(R.string.select_all));
			}
			
			adapter.notifyDataSetChanged();
			// 设置Title
			setTitle(getSelectedPaths().size() > 0 ? getString(
					R.string.gallery_title_selectednumber, 
					getSelectedPaths().size()) : getString(R.string.gallery_title_selectfile));
			isTouchMode = false;
			break;
		case R.id.galleryitem_actionbar_delete:
			// Offline, the delete is refused and selection mode is left entirely, which also drops
			// the selection.
			if (!NetworkUtils.isNetworkAvailable(this, true, false)) {
				Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
				setSelectionMode(false);
				return false;
			}
			
			if (selectedPaths.size() > 0) {
				// delete confirmation dialog
				showDialog(1);
				return false;
			}
			else {
				Toast.makeText(this, R.string.message_nofile_select_delete, Toast.LENGTH_LONG).show();
				isTouchMode = false;
			}
			break;
		default:
			isTouchMode = false;
		}
		return isTouchMode;
	}
	
	public boolean isSelectedPath(String filePath) {
		return selectedPaths.contains(filePath);
	}
	
	@Override
	public boolean onHomeSelected(int optionId) {
		switch (optionId) {
		// back button of the action bar
		case ActionBar.HOME_ITEM:
			// Goes through onBackPressed, so in selection mode the home button leaves the mode
			// instead of closing the page.
			onBackPressed();
			break;
		}
		return true;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_galleryitem;
	}

	@Override
	public int getServiceFlags() {
		return 3;
	}
	
	@Override
	public TitleBarStyle getTitleBarStyle() {
		return TitleBarStyle.Back;
	}
	
	@Override
	public void onBackPressed() {
		if (selectionMode) {
			// 修改选择模式
			setSelectionMode(!selectionMode);
		} else {
			finish();
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		// If either extra is missing, finish() is called but onCreate still runs to the end, with
		// an empty path and title.
		if (bundle.containsKey("path") && bundle.containsKey("name")) {
			path = bundle.getString("path");
			title = bundle.getString("name");
		} else
			finish();
        setTitle(title);
        
        ActionBar ab = getTitleBar();
        
        // 用于切换到进入、离开选择模式
        editItem = (ActionBarTextItem) ab.createItem(ActionBarTextItem.class);
        editItem.setLabel(R.string.edit);
        
        // 刷新按钮初始化
		refreshItem = (ActionBarRefreshItem)ab.createItem(ActionBarRefreshItem.class);
		refreshItem.setDrawable(new ActionBarItemBuilder(this, R.drawable.gd_action_bar_refresh));
		refreshItem.setLabel(R.string.refresh);
        
        selectAllItem = (ActionBarTextItem)ab.createItem(ActionBarTextItem.class);
        selectAllItem.setLabel(R.string.select_all);
		deleteItem = (ActionBarTextItem)ab.createItem(ActionBarTextItem.class);
		deleteItem.setLabel(R.string.delete);

		// Leaves only refresh and edit in the bar, the same state as setSelectionMode(false).
		removeActionBarItem(selectAllItem);
        removeActionBarItem(deleteItem);
		addActionBarItem(refreshItem, R.id.galleryitem_actionbar_refresh);
        addActionBarItem(editItem, R.id.galleryitem_actionbar_edit);
        setHomeIcon(R.drawable.gd_action_bar_back);
        
        // 对图片进行初始化：
        gridView = (GridView) findViewById(R.id.gridview_gallery);
        gridView.setOnScrollListener(this);
        infoView = (TextView)findViewById(R.id.activity_gallery_info);
        
		// 设置query的时候使用。
		queryParams = new ContentValues();
		queryParams.put("QUERY_GALLERYITEM", "QUERY_GALLERYITEM");
		
		syncFilter = FileProvider.getSyncBroadcastFilter();
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(syncReceiver, syncFilter);
		
		// Image part init
		adapter = new GalleryItemAdapter(this, null,
				path);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		// Loader id 0 with no arguments; onCreateLoader builds the query from path and
		// queryParams.
		getLoaderHelper().initLoader(0, null, this);
    }
	
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
	        case 1:
	            // The title resource is also used as a placeholder message; onPrepareDialog
	            // overwrites it before each show.
	            return new cn.sybedor.widget.MessageDialogBuilder(this)
						.setTitle(R.string.message_title_delete_image)
						.setMessage(R.string.message_title_delete_image)
						.setPositiveButton(R.string.confirm, new StartDeleteListener(this))
						.setNegativeButton(R.string.cancel, new ExitSelectionListener(this))
						.create();
	        default:
	        	return super.onCreateDialog(id);
	    }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(syncReceiver);
		// Releases the adapter's cursor after the receiver is removed.
		adapter.changeCursor(null);
	}
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		// Only a Cursor item is handled, and it is read as positioned at the clicked row; anything
		// else is ignored.
		if (obj == null || !(obj instanceof Cursor))
			return;
		Cursor cursor = (Cursor) obj;
		if (cursor.getCount() <= 0)
			return;
		String filePath = (new KssFile(cursor)).getPath();
		
		if (selectionMode) {
			// A successful removal means the file was selected, so the checkbox is hidden and full
			// opacity (255) restored. Otherwise the file is added, the checkbox shown and the
			// thumbnail dimmed to 150. Only the clicked view is updated, without notifying the
			// adapter.
			if (removeSelectedPath(filePath)) {
				v.findViewById(R.id.checkBox_selected).setVisibility(View.INVISIBLE);
				ImageView iv = (ImageView) v.findViewById(R.id.imageView_thumbnail);
				iv.setAlpha(255);
			} else {
				v.findViewById(R.id.checkBox_selected).setVisibility(View.VISIBLE);
				ImageView iv = (ImageView) v.findViewById(R.id.imageView_thumbnail);
				iv.setAlpha(150);
				addSelectedPath(filePath);
			}
			// 设置Title
			setTitle(getSelectedPaths().size() > 0 ? getString(
					R.string.gallery_title_selectednumber, 
					getSelectedPaths().size()) : getString(R.string.gallery_title_selectfile));
			Cursor c = adapter.getCursor();
			// Same all-selected test as the select-all action: the label shows cancel only when
			// every row is selected.
			if (c == null || c.isClosed() || (getSelectedPaths().size() != adapter.getCursor().getCount())) {
				selectAllItem.setLabel(getString(R.string.select_all));
			} else {
				selectAllItem.setLabel(getString(R.string.cancel));
			}
		} else {
			// Outside selection mode, opens the image viewer with the file path and its grid
			// position.
			Intent i = new Intent(this, ImageViewActivity.class);
			i.setAction("ACTION_GALLERY_BROWSER");
			i.putExtra("path", filePath);
			i.putExtra("position", position);
			startActivity(i);
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
	        case 1:
	        	MessageDialog cd = (MessageDialog)dialog;
	        	// Recomputed on every show, so the count matches the selection at the time of the
	        	// request.
	        	cd.setMessage(getString(R.string.dialog_message_delete_files, getSelectedPaths().size()));
	            break;
	        default:
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any state other than idle, touch scroll or fling alike, counts as busy. It is reported
		// to the provider and pauses the adapter.
		String scrollingState = scrollState == OnScrollListener.SCROLL_STATE_IDLE 
							? "status_idle" : "status_busy";
		EkpKssProvider.callProvider(getContentResolver(), EkpKssProvider.getCallUri(), 
				scrollingState, null, null);
		adapter.setPaused(scrollState != OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Override
	public String getCurrentAccount() {
		// The name is cached. After a failure, or before the service is bound, it stays empty, so
		// the next call tries again.
		if (TextUtils.isEmpty(accountName)){
			try {
				accountName = accountService.getCurrentAccount();
			} catch (Exception e) {
				accountName = "";
			}
		}
		return accountName;
	}
}
