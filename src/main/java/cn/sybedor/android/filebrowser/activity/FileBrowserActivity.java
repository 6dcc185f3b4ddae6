/*
 * Android screen that lists one folder of a remote file space and lets the user open, sort,
 * upload, move, delete and multi-select its entries. Rows arrive through loader id 0, whose Bundle
 * carries "load_data_uri" and "load_data_order". The first load uses initLoader, and later reloads
 * (sort change, refresh, return from a subfolder) use restartLoader. Whenever a cursor arrives it
 * is swapped into the adapter and the empty-view text is updated. onCreate must bind views and
 * read the intent first, then build the action bar items, then create the handler, because later
 * steps use the fields each earlier step sets. Selection mode drives both the bottom bars and the
 * title bar: entering multi-select slides the tool bar out, and leaving it slides the bottom
 * action bar out.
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
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.sybedor.android.filebrowser.ExpandCollapseAnimation;
import cn.sybedor.android.gallery.ImageViewActivity;
import cn.sybedor.android.kss.EkpGroup;
import cn.sybedor.android.kss.EkpKssProvider;
import cn.sybedor.android.kss.FileCategory;
import cn.sybedor.android.kss.FileQuery;
import cn.sybedor.android.kss.KssFile;
import cn.sybedor.android.kss.RefreshMode;
import cn.sybedor.android.content.CursorLoaderResult;
import cn.sybedor.android.storage.CacheManager;
import cn.sybedor.android.loader.LoaderHelper;
import cn.sybedor.android.transport.TransportActivity;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.app.R;
import cn.sybedor.widget.ActionBar;
import cn.sybedor.widget.ActionBarItemBuilder;
import cn.sybedor.widget.ActionBarRefreshItem;
import cn.sybedor.widget.ActionBarSearchItem;
import cn.sybedor.widget.ActionBarTextItem;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.TitleBarStyle;

import com.sybedor.client.model.FileInfo;
import com.sybedor.core.transfer.util.CodecUtil;

import java.io.File;

import org.apache.http.util.LangUtils;

public class FileBrowserActivity extends FileBrowserBaseActivity implements View.OnClickListener {
    
    /**
     * Static, so the chosen order is shared by every instance of this activity in the process: a
     * subfolder opened after sorting by size also loads by size. Every order string sorts by
     * "type" first, so rows stay grouped by type before the chosen key.
     */
    private static String sortOrder = "type,name COLLATE LOCALIZED";
    
    /**
     * Bar shown in normal mode. Its sort, upload, transmit and editor buttons are shown or hidden
     * by folder permission in createNewFolderDialog.
     */
    LinearLayout toolBar;
    
    /**
     * Bar slid out by animateToolBar(false) when leaving multi-select, and hidden with the other
     * bars in createDeleteMultiDialog.
     */
    LinearLayout bottomActionBar;
    
    private LinearLayout bottomActionBarGroup;
    
    private LinearLayout sortMenu;
    
    /**
     * Slide-in animation loaded from R.anim.buttom_bar_show during view setup.
     */
    TranslateAnimation showBarAnimation;
    
    /**
     * One shared slide-out animation; each animateToolBar call replaces its listener, so only the
     * most recent mode change is reported when it ends.
     */
    private TranslateAnimation hideBarAnimation;
    
    private Animation sortMenuAnimation;
    
    private Button sortByNameButton;
    
    private Button sortByTimeButton;
    
    private Button sortByTypeButton;
    
    private Button sortBySizeButton;
    
    /**
     * Carries message 0, posted 5000 ms after the sort menu opens and removed by hideSortMenu. It
     * is null until createOpenChangedDialog runs in onCreate.
     */
    private Handler handler;
    
    private ActionBar actionBar;
    
    /** 是否已重新发起过数据加载 */
    private boolean loading;
    
    /**
     * Shared empty view of the list; its R.id.empty_message row switches between the loading and
     * empty-folder texts.
     */
    protected View emptyView;
    
    /** 搜索按钮 */
    protected ActionBarSearchItem searchItem;
    
    /** 刷新按钮 */
    protected ActionBarRefreshItem refreshItem;

    /** 全选按钮 */
    ActionBarTextItem selectAllItem;

    /**
     * Starts a fresh load for uri in the given order with restartLoader, so results from the
     * previous query on loader 0 are replaced, not reused. Unlike onDataChanged, it does not ask
     * the provider to refresh the path first.
     */
    private void loadData(Uri uri, String order) {
        LoaderHelper helper = getLoaderHelper();
        Bundle args = new Bundle();
        args.putParcelable("load_data_uri", uri);
        args.putString("load_data_order", order);
        helper.restartLoader(0, args, this);
        loading = true;
    }

    /**
     * Binds views and reads the intent: path, space type (default 1) and permission (default 1).
     * It attaches the adapter and list listeners, sets tool bar buttons by permission and finally
     * starts the first load. The adapter and emptyView must be set before createDeleteDialog,
     * because onCreateLoader reads both.
     */
    private void createNewFolderDialog() {
        emptyView = findViewById(android.R.id.empty);
        listView = (ListView)findViewById(R.id.file_path_list);
        toolBar = (LinearLayout)findViewById(R.id.tool_bar);
        bottomActionBar = (LinearLayout) findViewById(R.id.bottom_action_bar);
        bottomActionBarGroup = (LinearLayout) findViewById(R.id.bottom_action_bar_group);
        
        hideBarAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(this,
                R.anim.buttom_bar_hide);
        showBarAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(this,
                R.anim.buttom_bar_show);
        
        Intent intent = getIntent();
        currentPath = intent.getStringExtra("current_path");
        spaceType = intent.getIntExtra("select_part", 1);
        setPermission(intent.getIntExtra("power", 1));
        adapter = new BrowserListAdapter(this, null);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        
        sortMenu = (LinearLayout) findViewById(R.id.sort_menu);
        sortByNameButton = (Button)findViewById(R.id.btn_sort_by_name);
        sortByTimeButton = (Button)findViewById(R.id.btn_sort_by_time);
        sortByTypeButton = (Button)findViewById(R.id.btn_sort_by_type);
        sortBySizeButton = (Button)findViewById(R.id.btn_sort_by_size);
        sortByNameButton.setOnClickListener(this);
        sortByTimeButton.setOnClickListener(this);
        sortByTypeButton.setOnClickListener(this);
        sortBySizeButton.setOnClickListener(this);
        
        // Permission 1 shows only sort and transmit, 5 adds upload, and 3 or any other value shows
        // all four, including the editor that enters multi-select.
        int permission = getPermission(getCurrentPath());
        switch (permission) {
        case 1:
            toolBar.findViewById(R.id.sort_operation).setVisibility(View.VISIBLE);
            toolBar.findViewById(R.id.upload_operation).setVisibility(View.GONE);
            toolBar.findViewById(R.id.transmit_operation).setVisibility(View.VISIBLE);
            toolBar.findViewById(R.id.editor).setVisibility(View.GONE);
            break;
        case 3:
            toolBar.findViewById(R.id.sort_operation).setVisibility(View.VISIBLE);
            toolBar.findViewById(R.id.upload_operation).setVisibility(View.VISIBLE);
            toolBar.findViewById(R.id.transmit_operation).setVisibility(View.VISIBLE);
            toolBar.findViewById(R.id.editor).setVisibility(View.VISIBLE);
            break;
        case 5:
            toolBar.findViewById(R.id.sort_operation).setVisibility(View.VISIBLE);
            toolBar.findViewById(R.id.upload_operation).setVisibility(View.VISIBLE);
            toolBar.findViewById(R.id.transmit_operation).setVisibility(View.VISIBLE);
            toolBar.findViewById(R.id.editor).setVisibility(View.GONE);
            break;
        default:
            toolBar.findViewById(R.id.sort_operation).setVisibility(View.VISIBLE);
            toolBar.findViewById(R.id.upload_operation).setVisibility(View.VISIBLE);
            toolBar.findViewById(R.id.transmit_operation).setVisibility(View.VISIBLE);
            toolBar.findViewById(R.id.editor).setVisibility(View.VISIBLE);
            break;
        }
        // The loader starts only after the list, adapter and empty view are ready, since the load
        // callbacks write to all three.
        setupViews();
        createDeleteDialog();
        
        // If the base class already reports multi-select, the normal tool bar is slid out straight
        // away so the screen matches that mode.
        if (getSelectionMode() == ListMode.MULTISELECT) {
            animateToolBar(true);
        }
    }

    /**
     * Must run before any sort menu toggle, because createShareDialog and hideSortMenu both use
     * handler.
     */
    private void createOpenChangedDialog() {
        handler = new FileBrowserHandler(this);
    }

    /**
     * Toggles the sort menu: it opens when gone and closes in any other state.
     */
    private void createRenameDialog() {
        if (sortMenu.getVisibility() == View.GONE) {
            createShareDialog();
        } else {
            hideSortMenu();
        }
    }

    /**
     * Expands the menu over 300 ms to the R.dimen.height_sort_menu pixel height, then posts
     * message 0 to arrive 5 seconds later. A second call while the menu is visible does nothing,
     * so no extra message is queued.
     */
    private void createShareDialog() {
        if (sortMenu.getVisibility() == View.GONE) {
            int sortMenuHeight = getResources().getDimensionPixelSize(
                    R.dimen.height_sort_menu);
            sortMenuAnimation = new ExpandCollapseAnimation(sortMenu, 300, true,
                    sortMenuHeight, false);
            sortMenu.startAnimation(sortMenuAnimation);
            handler.sendEmptyMessageDelayed(0, 5000L);
        }
    }

    /**
     * Pending message 0 is removed before the visibility check, so closing early, or calling this
     * while the menu is already gone, leaves no delayed message behind. The collapse uses the same
     * duration and height as the expand, with the flag reversed.
     */
    final void hideSortMenu() {
        handler.removeMessages(0);
        if (sortMenu.getVisibility() == View.VISIBLE) {
            int sortMenuHeight = getResources().getDimensionPixelSize(
                    R.dimen.height_sort_menu);
            sortMenuAnimation = new ExpandCollapseAnimation(sortMenu, 300, false,
                    sortMenuHeight, false);
            sortMenu.startAnimation(sortMenuAnimation);
        }
    }

    /**
     * true slides out the normal tool bar (entering multi-select); false slides out the bottom
     * action bar (leaving it). The listener is given the same flag so it knows which transition
     * finished.
     */
    private void animateToolBar(boolean waitToSelect) {
        if (waitToSelect) {
            toolBar.startAnimation(hideBarAnimation);
        } else {
            bottomActionBar.startAnimation(hideBarAnimation);
        }
        hideBarAnimation.setAnimationListener(new ActivityModeAnimationListener(this,
                waitToSelect));
    }

    /**
     * Restyles the title bar for the mode. Multi-select uses white backgrounds, black text, no
     * search item and a count title. Normal mode restores blue and white, re-adds search and
     * refresh under their ids and sets the title from the folder path.
     */
    private void setMultiSelectMode(boolean selectMode) {
        if (selectMode) {
            getTitleBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_white));
            removeActionBarItem(searchItem);
            getTitleBar().setTitleColor(getResources().getColor(R.color.black));
            
            selectAllItem.setTextColor(getResources().getColor(R.color.black));
            selectAllItem.setItemBackground(R.drawable.gd_action_bar_item_white);
            selectAllItem.setText(R.string.select_all);
            getTitleBar().getLeftActionItem().setBackgroundResource(R.drawable.gd_action_bar_item_white);

            // The title counts from 0 here; onItemClick and the select-all action update it as
            // paths are added or removed.
            setTitle(getString(R.string.selected_files_size, 0));
        } else {
            // Items are removed and added again under their ids so each is present exactly once
            // when normal mode is rebuilt.
            removeActionBarItem(searchItem);
            // Removing before adding keeps each item present exactly once, whether or not it was
            // already on the bar.
            removeActionBarItem(refreshItem);
            addActionBarItem(searchItem, searchItem.getItemId());
            addActionBarItem(refreshItem, refreshItem.getItemId());
            getTitleBar().setBackgroundDrawable(getResources().getDrawable(R.color.color_top_blue));
            getTitleBar().setTitleColor(getResources().getColor(R.color.white));
            searchItem.getItemView().setVisibility(View.VISIBLE);
            selectAllItem.setTextColor(getResources().getColor(R.color.white));
            selectAllItem.setItemBackground(R.drawable.gd_action_bar_item);
            getTitleBar().getLeftActionItem().setBackgroundResource(R.drawable.gd_action_bar_item);

            // The root of the personal group is "/" plus its name. An empty path or that root
            // shows the space title: group files when spaceType is 3, net files otherwise. Any
            // other path shows its last segment, so "/docs/reports" gives "reports".
            String files = "/" + EkpGroup.getPersonalGroupName(this);
            if (TextUtils.isEmpty(currentPath) || TextUtils.equals(currentPath, files)) {
                setTitle(spaceType == 3 ? R.string.ui_main_menu_show_group_files :
                    R.string.ui_main_menu_show_net_files);
            } else {
                setTitle(new File(currentPath).getName());
            }
        }
    }

    /**
     * Starts the first load with initLoader on id 0, using the list URI and the current static
     * sort order.
     */
    protected void createDeleteDialog() {
        Bundle args = new Bundle();
        args.putParcelable("load_data_uri", getFileListUri());
        args.putString("load_data_order", sortOrder);
        getLoaderHelper().initLoader(0, args, this);
    }

    /**
     * Shows the empty-folder text only when the adapter has no rows; the flag is re-evaluated each
     * time a cursor arrives or loading stops.
     */
    protected void createFileExistsDialog() {
        setRowText(emptyView, R.id.empty_message, adapter.getCount() == 0,
                R.string.empty_folder);
    }

    /**
     * Adds refresh, search and select-all items to the title bar. Search is registered under 2001
     * and refresh under 2000, the ids onActionMenuClick switches on. Select-all gets its id 2002
     * only when multi-select is entered.
     */
    protected void createDownloadDialog() {
        actionBar = getTitleBar();
        refreshItem = (ActionBarRefreshItem) actionBar.addItem(ActionBarRefreshItem.class);
        refreshItem.setIcon(new ActionBarItemBuilder(this, R.drawable.gd_action_bar_refresh));
        searchItem = (ActionBarSearchItem) actionBar.addItem(ActionBarSearchItem.class);
        searchItem.setIcon(new ActionBarItemBuilder(this, R.drawable.gd_action_bar_search));
        selectAllItem = (ActionBarTextItem) getTitleBar().addItem(ActionBarTextItem.class);
        selectAllItem.setText(getString(R.string.select_all));
        addActionBarItem(searchItem, 2001);
        addActionBarItem(refreshItem, 2000);
    }

    /**
     * Calls the provider's "refresh_path" method with the list URI as a string, then restarts
     * loader 0 in the current order. The refresh request therefore goes out before the new query
     * runs.
     */
    @Override
    protected void onDataChanged() {
        Uri uri = getFileListUri();
        EkpKssProvider.callProvider(getContentResolver(), EkpKssProvider.getCallUri(),
                "refresh_path", uri.toString(), null);
        LoaderHelper helper = getLoaderHelper();
        Bundle args = new Bundle();
        args.putParcelable("load_data_uri", uri);
        args.putString("load_data_order", sortOrder);
        helper.restartLoader(0, args, this);
    }
    
    @Override
    protected void initViews() {
        // Stops the refresh spinner and re-evaluates the empty-folder text.
        refreshItem.setRefreshing(false);
        createFileExistsDialog();
    }
    
    @Override
    protected void initData() {
        // Shows the loading text when the list is empty and starts the refresh spinner.
        setRowText(emptyView, R.id.empty_message, adapter.getCount() == 0, R.string.file_loading);
        refreshItem.setRefreshing(true);
    }
    
    @Override
    protected void initListeners() {
        // Same steps as initViews: stop the spinner and update the empty message.
        refreshItem.setRefreshing(false);
        createFileExistsDialog();
    }
    
    /**
     * Multi-select is allowed only when permission is above 1, so a folder with permission 1
     * cannot be edited this way while 3 or 5 can.
     */
    @Override
    protected boolean isMultiSelectEnabled() {
        return getPermission(getCurrentPath()) > 1;
    }

    /**
     * Clears the highlight on all four sort buttons; each sort click calls this and then selects
     * only its own button.
     */
    public void createExitShareDialog() {
        sortByNameButton.setSelected(false);
        sortByTimeButton.setSelected(false);
        sortByTypeButton.setSelected(false);
        sortBySizeButton.setSelected(false);
    }

    /**
     * Hides the normal bar, the bottom action bar and its group all at once.
     */
    protected void createDeleteMultiDialog() {
        bottomActionBar.setVisibility(View.GONE);
        bottomActionBarGroup.setVisibility(View.GONE);
        toolBar.setVisibility(View.GONE);
    }
    
    /**
     * Shows the loading text whenever a new loader is created, before the base class builds it.
     */
    @Override
    public CursorLoaderResult onCreateLoader(int id, Bundle args) {
        setRowText(emptyView, R.id.empty_message, adapter.getCount() == 0, R.string.file_loading);
        return super.onCreateLoader(id, args);
    }
    
    /**
     * The base class handles the result first; then the adapter takes the new cursor and the
     * empty-view text follows its row count.
     */
    @Override
    public void refreshList(CursorLoaderResult loader,Cursor cursor) {
        super.refreshList(loader, cursor);
        adapter.changeCursor(cursor);
        createFileExistsDialog();
    }
    
    /**
     * The result is cast to Cursor, so a loader returning anything else would throw
     * ClassCastException here.
     */
    @Override
    public void onLoadFinished(CursorLoaderResult loader, Object result) {
        refreshList(loader, (Cursor) result);
    }
    
    /**
     * After the base class records the mode, the UI is reconfigured, and the adapter is told to
     * redraw so row check icons match. Multi-select turns off long press, so it cannot re-trigger
     * the mode. Normal mode restores long press and rebuilds the items, so each of search and
     * refresh appears once and select-all is gone.
     */
    @Override
    public void setSelectionMode(ListMode mode) {
        super.setSelectionMode(mode);
        switch (getSelectionMode()) {
        case MULTISELECT:
            listView.setOnItemLongClickListener(null);
            animateToolBar(true);
            setMultiSelectMode(true);
            removeActionBarItem(selectAllItem);
            addActionBarItem(selectAllItem, 2002);
            break;
        case NORMAL:
            listView.setOnItemLongClickListener(this);
            animateToolBar(false);
            setMultiSelectMode(false);
            removeActionBarItem(selectAllItem);
            removeActionBarItem(searchItem);
            addActionBarItem(searchItem, 2001);
            removeActionBarItem(refreshItem);
            addActionBarItem(refreshItem, 2000);
            break;
        default:
            break;
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Type 0 is a folder: it opens a new instance of this screen for that path with request code
     * 1000. Type 1 is a file and needs mounted external storage. Rows flagged 1 in the first
     * category column go to the image viewer; others are opened from cache or downloaded. Any
     * other type is ignored.
     */
    protected void openFile(KssFile cursor) {
        String filePath = cursor.getPath();
        switch (cursor.getInt("type")) {
        case 0:
            recordEvent(getCurrentAccount(), "operation", new String[] { "tag", "open", "entity_type",
                    "folder" });
            Intent intent = new Intent(this, FileBrowserActivity.class);
            intent.putExtra("current_path", filePath);
            intent.putExtra("select_part", spaceType);
            intent.putExtra("power", getPermission(filePath));
            // Request 1000 makes onActivityResult reload this folder when the child screen
            // returns.
            startActivityForResult(intent, 1000);
            break;
        case 1:
            if (!AppUtils.isExternalStorageMounted()) {
                showStorageUnavailable();
                return;
            }
            recordEvent(getCurrentAccount(), "operation", new String[] { "tag", "open", getPageName(), "file"});
            // The column name comes from the first entry of FileCategory's type names; a value of
            // 1 sends the file to ImageViewActivity. That intent's action depends on whether
            // share_state is 1.
            if (cursor.getInt(FileCategory.getInstance()
                    .getTypeNames()[0]) == 1) {
                Intent intent2 = new Intent(this, ImageViewActivity.class);
                intent2.setAction(cursor.getInt("share_state") == 1 ? "ACTION_SHARE_GROUP" : "ACTION_FOLDER_BROWSER");
                intent2.putExtra("path", filePath);
                startActivity(intent2);
            } else {
                // The selection is reset to just this path, so any later dialog or sync started
                // from here acts on this one file.
                clearSelectedPaths();
                File cacheFile = CacheManager.getInstance().getFileInDir(filePath, getCurrentUser());
                addSelectedPath(filePath);
                String sha1 = cursor.getString("sha1");
                // A cached copy is opened only if its SHA-1 equals the row's sha1; a mismatch
                // shows dialog 7. Without a cached file, a download is offered only when the
                // network is up.
                if (cacheFile.isFile()) {
                    String cacheSha1 = CodecUtil.sha1(cacheFile);
                    if (TextUtils.equals(sha1, cacheSha1)) {
                        openFile(cacheFile, this);
                    } else {
                        showDialog(7);
                    }
                } else {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        showOrSyncDialog(false);
                    } else {
                        showNetworkUnavailable();
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Handles title bar items: 2000 refreshes if online, 2001 opens search, and 2002 toggles
     * select-all. Every id, known or not, returns true.
     */
    @Override
    public boolean onActionMenuClick(ActionMenuEvent menuEvent, int id) {
        switch (menuEvent.getItemId()) {
        case 2000:
            recordEvent(getCurrentAccount(), "click", new String[] { "tag", "refresh" });
            if (NetworkUtils.isNetworkAvailable(this)) {
                onDataChanged();
            } else {
                showNetworkUnavailable();
            }
            break;
        case 2001:
            recordEvent(getCurrentAccount(), "click", new String[] { "tag", "search" });
            onSearchRequested();
            break;
        case 2002:
            // The toggle state is read from the item's own text: unselect_all means everything is
            // selected, so the selection is cleared and the text goes back to select_all.
            if (selectAllItem.getText().equals(getString(R.string.unselect_all))) {
                clearSelectedPaths();
                selectAllItem.setText(R.string.select_all);
            } else {
                clearSelectedPaths();
                // Walks every row of the adapter's cursor from first to after-last and adds its
                // "path" column. With a null cursor, the selection stays empty and the text stays
                // select_all. With 12 rows, the title becomes the count 12.
                Cursor cursor = adapter.getCursor();
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        addSelectedPath(cursor.getString(cursor.getColumnIndex("path")));
                        cursor.moveToNext();
                    }
                    selectAllItem.setText(R.string.unselect_all);
                }
            }
            setTitle(getString(R.string.selected_files_size, getSelectedPaths().size()));
            adapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * newPath is not used. It opens the move destination chooser for the current folder under
     * request 1001, the same way move_operation does.
     */
    @Override
    public void onEntryChanged(String newPath) {
        Intent intent = new Intent(this, FileBrowserDialogActivity.class);
        intent.setAction("move");
        intent.putExtra("current_path", getCurrentPath());
        intent.putExtra("select_part", spaceType);
        startActivityForResult(intent, 1001);
    }

    @Override
    public boolean onHomeSelected(int id) {
        switch (id) {
        case ActionBar.HOME_ITEM:
            onBackPressed();
            break;
        default:
            break;
        }
        
        return true;
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.file_browser_content_view;
    }

    @Override
    public int getServiceFlags() {
        return 27;
    }
    
    @Override
    public TitleBarStyle getTitleBarStyle() {
        return TitleBarStyle.Back;
    }
    
    /**
     * Results other than RESULT_OK, or with no data, are ignored. Code 1001 moves the selected
     * paths to "path_move_to" and returns to normal mode. Code 1000 reloads this folder with a
     * sync URI in the current order.
     */
    @Override
    protected void onActivityResult(int req, int rsp, Intent data) {
        super.onActivityResult(req, rsp, data);
        if (rsp != RESULT_OK || data == null) return;

        switch (req) {
        case 1001:
            String movePath = data.getStringExtra("path_move_to");
            startMove(movePath, (String[]) getSelectedPaths().toArray(new String[1]));
            setSelectionMode(ListMode.NORMAL);
            break;
        case 1000:
            Uri uri = FileQuery.buildUriWithSync(getCurrentPath(), 1, 1, null,
                    spaceType, -1, null, RefreshMode.AUTO, true);
            loadData(uri, sortOrder);
            break;
        default:
            break;
        }
    }

    /**
     * In multi-select, Back leaves that mode and then clears the selection, keeping the screen
     * open; only in normal mode does it finish.
     */
    @Override
    public void onBackPressed() {
        if (getSelectionMode() == ListMode.MULTISELECT) {
            setSelectionMode(ListMode.NORMAL);
            clearSelectedPaths();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The order in force before this click is captured, so each sort button can reload only
        // when its order differs from it.
        String sort = sortOrder;
        Uri uri = getFileListUri();
        switch (v.getId()) {
        // Each tool bar action has a group_ twin id that shares the same branch.
        case R.id.sort_operation:
        case R.id.group_sort_operation:
            recordEvent(getCurrentAccount(), "click", new String[] { "tag", "bottom_sort" });
            createRenameDialog();
            break;
        case R.id.upload_operation:
        case R.id.group_upload_operation:
            // Upload and new-folder stop with the network message when offline, before anything is
            // recorded or opened.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showNetworkUnavailable();
                return;
            }
            recordEvent(getCurrentAccount(), "click", new String[] { "tag", "bottom_upload" });
            Intent intent = new Intent(this, LocalFileBrowserActivity.class);
            intent.setAction(BrowseAction.ACTION_UPLOAD.toString());
            intent.putExtra("select_part", spaceType);
            intent.putExtra("current_path", getCurrentPath());
            startActivity(intent);
            hideSortMenu();
            break;
        case R.id.transmit_operation:
        case R.id.group_transmit_operation:
            recordEvent(getCurrentAccount(), "click", new String[] { "tag", "bottom_transport" });
            startActivity(new Intent(this, TransportActivity.class));
            hideSortMenu();
            break;
        case R.id.editor:
            recordEvent(getCurrentAccount(), "click", new String[] { "tag", "bottom_edit" });
            enterMultiSelect();
            hideSortMenu();
            break;
        case R.id.create_new_folder_operation:
        case R.id.group_create_new_folder_operation:
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showNetworkUnavailable();
                return;
            }
            recordEvent(getCurrentAccount(), "operation", new String[] { "tag", "create_new_folder" });
            showDialog(1);
            break;
        case R.id.del_operation:
            recordEvent(getCurrentAccount(), "operation", new String[] { "tag", "delete" });
            // Delete and move check for an empty selection before the network, so with nothing
            // chosen the user sees the choose-files toast even when offline.
            if (getSelectedPaths().size() == 0) {
                showToast(getString(R.string.pls_choose_files));
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showNetworkUnavailable();
                return;
            }
            showDialog(6);
            break;
        case R.id.move_operation:
            recordEvent(getCurrentAccount(), "operation", new String[] { "tag", "move" });
            if (getSelectedPaths().size() == 0) {
                showToast(getString(R.string.pls_choose_files));
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showNetworkUnavailable();
                return;
            }
            intent = new Intent(this, FileBrowserDialogActivity.class);
            intent.setAction("move");
            intent.putExtra("current_path", getCurrentPath());
            intent.putExtra("select_part", spaceType);
            startActivityForResult(intent, 1001);
            break;
        case R.id.btn_sort_by_name:
            recordEvent(getCurrentAccount(), "click", new String[] { "tag", "sort_by_name" });
            createExitShareDialog();
            sortByNameButton.setSelected(true);
            // Reloads only on a real change: pressing name while already sorted by name just
            // re-highlights the button and closes the menu. The other three sort buttons follow
            // the same pattern.
            if (!LangUtils.equals("type,name COLLATE LOCALIZED", sort)) {
                sortOrder = "type,name COLLATE LOCALIZED";
                loadData(uri, "type,name COLLATE LOCALIZED");
            }
            hideSortMenu();
            break;
        case R.id.btn_sort_by_time:
            recordEvent(getCurrentAccount(), "click", new String[] { "tag", "sort_by_time" });
            createExitShareDialog();
            sortByTimeButton.setSelected(true);
            if (!LangUtils.equals("type,modify_time DESC", sort)) {
                sortOrder = "type,modify_time DESC";
                loadData(uri, "type,modify_time DESC");
            }
            hideSortMenu();
            break;
        case R.id.btn_sort_by_type:
            recordEvent(getCurrentAccount(), "click", new String[] { "tag", "sort_by_type" });
            createExitShareDialog();
            sortByTypeButton.setSelected(true);
            if (!LangUtils.equals("type,extension", sort)) {
                sortOrder = "type,extension";
                loadData(uri, "type,extension");
            }
            hideSortMenu();
            break;
        case R.id.btn_sort_by_size:
            recordEvent(getCurrentAccount(), "click", new String[] { "tag", "sort_by_size" });
            createExitShareDialog();
            sortBySizeButton.setSelected(true);
            if (!LangUtils.equals("type,size", sort)) {
                sortOrder = "type,size";
                loadData(uri, "type,size");
            }
            hideSortMenu();
            break;
        default:
            break;
        }
    }
    
    /**
     * Order matters: views and intent extras first, then action bar items that setMultiSelectMode
     * needs, then the handler the sort menu uses, then the transfer and sync receivers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createNewFolderDialog();
        createDownloadDialog();
        createOpenChangedDialog();
        registerTransReceiver();
        registerSyncReceiver();
    }
    
    @Override
    protected String getPageName() {
        return "FileBrowser";
    }
    
    /**
     * Both receivers are unregistered before the base class tears down, mirroring their
     * registration in onCreate.
     */
    @Override
    public void onDestroy() {
        unregisterTransReceiver();
        unregisterSyncReceiver();
        super.onDestroy();
    }
    
    /**
     * Clicks whose item is not a Cursor, or whose cursor has no rows, are ignored. In
     * multi-select, a click toggles the path in the selection and sets the row's check icon
     * directly, then updates the count title. In normal mode, the row becomes currentEntry and
     * currentFile and is opened.
     */
    @Override
    public void onItemClick(AdapterView l, View v, int position, long id) {
        Object obj = l.getItemAtPosition(position);
        if (obj == null || !(obj instanceof Cursor)) {
            return;
        }
        Cursor cur = (Cursor)obj;
        if (cur.getCount() <= 0) {
            return;
        }
        
        KssFile kss = new KssFile(cur);
        ListMode mode = getSelectionMode();
        switch (mode) {
        case MULTISELECT:
            String filePath = kss.getPath();
            if (getSelectedPaths().contains(filePath)) {
                ImageView imageStatus = (ImageView)v.findViewById(R.id.file_multi_operation);
                imageStatus.setImageResource(R.drawable.icon_unchecked);
                removeSelectedPath(filePath);
            } else {
                ImageView imageStatus = (ImageView)v.findViewById(R.id.file_multi_operation);
                imageStatus.setImageResource(R.drawable.icon_checked);
                addSelectedPath(filePath);
            }
            setTitle(getString(R.string.selected_files_size, getSelectedPaths().size()));
            break;
        case NORMAL:
            currentEntry = new FileInfo(kss);
            currentFile = kss;
            openFile(kss);
            break;
        default:
            break;
        }
    }
    
    /**
     * Opens search for this space with the current path, always passing power 1 whatever this
     * folder's permission is. It returns true so the request counts as handled.
     */
    @Override
    public boolean onSearchRequested() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("select_part", spaceType);
        intent.putExtra("power", 1);
        intent.putExtra("current_path", currentPath);

        startActivity(intent);
        return true;
    }
}
