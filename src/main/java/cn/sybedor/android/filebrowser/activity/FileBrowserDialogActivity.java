/*
 * Runs a dialog-sized folder picker over the remote file list, used to choose a target for a move,
 * an upload or a send of shared local files. onCreate reads the intent's action, space type and
 * start path, then sizes the window, builds the views and wires the listeners, in that order. Each
 * folder change goes through createExitShareDialog, which restarts loader 0 and updates the title,
 * home icon and confirm button. Loaded cursors come back through onLoadFinished and refreshList
 * into the adapter. Back and home climb one folder at a time and close the dialog at the top
 * level.
 */
package cn.sybedor.android.filebrowser.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.sybedor.android.loader.LoaderHelper;
import cn.sybedor.android.content.CursorLoaderResult;
import cn.sybedor.android.kss.EkpGroup;
import cn.sybedor.android.kss.KssFile;
import cn.sybedor.android.storage.CacheManager;
import cn.sybedor.app.R;
import cn.sybedor.widget.ActionBarItemBuilder;
import cn.sybedor.widget.ActionBarRefreshItem;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.TitleBarStyle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class FileBrowserDialogActivity extends FileBrowserBaseActivity {
    private Button confirmButton;
    private View emptyView;
    /**
     * Set only once the sync receiver is registered, so onDestroy unregisters it only in that
     * case.
     */
    private boolean initialized;
    String action;
    /**
     * Local paths built by createDeleteMultiDialog, filled only for the send action and left null
     * otherwise.
     */
    ArrayList sendFiles;
    /**
     * Passed to the loader as "load_data_order": rows are ordered by type first, then by name with
     * localized collation.
     */
    private String sortOrder = "type,name COLLATE LOCALIZED";
    /**
     * Read from the intent only for the upload action, and only changes the confirm button's
     * label.
     */
    private boolean selectUploadDestination;

    // Sizes the dialog window to 95% of the screen.
    private void createDeleteDialog() {
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Example: a 1080x1920 display gives a width of 1026 and a height of 1824. The int cast
        // truncates any fraction.
        lp.height = (int) (display.getHeight() * 0.95);
        lp.width = (int) (display.getWidth() * 0.95);
        getWindow().setAttributes(lp);
    }

    // Sets up the views, the action bar and the list adapter.
    private void createFileExistsDialog() {
        emptyView = findViewById(android.R.id.empty);
        this.listView = (ListView) findViewById(R.id.file_path_list);
        setTitle(R.string.livespace);
        confirmButton = (Button) findViewById(R.id.button_confirm);
        // action is always set by onCreate before this runs. Move shows paste, an upload
        // destination pick shows choose dir, and every other case, send included, shows upload.
        if (action.equals("move")) {
            confirmButton.setText(R.string.paste);
        } else if (selectUploadDestination) {
            confirmButton.setText(R.string.choose_dir);
        } else {
            confirmButton.setText(R.string.upload);
        }

        // The new-folder item with id 1000 is left out for send. onActionMenuClick maps id 1000 to
        // showDialog(1).
        if (!action.equals("send")) {
            ActionMenuEvent event = getTitleBar().createItem(ActionBarRefreshItem.class);
            ActionBarItemBuilder builder = new ActionBarItemBuilder(getTitleBar().getContext(), R.drawable.icon_create_new_folder);
            event.setIcon(builder);
            addActionBarItem(event, 1000);
        }
        setHomeIcon(R.drawable.gd_action_bar_close);
        // Paired with the unregister in onDestroy through the initialized flag set next.
        registerSyncReceiver();
        this.initialized = true;

        // The adapter starts with no cursor, and refreshList swaps one in when a load finishes.
        this.adapter = new BrowserListAdapter(this, null);

        this.listView.setAdapter(adapter);

        this.listView.setEmptyView(emptyView);

        // Without a logged-in account no load is started, so only the empty view is shown.
        if (isAccountLogined(this.getCurrentAccount())) {
            createExitShareDialog();
        }
    }

    /**
     * Must run after createFileExistsDialog, because confirmButton and listView are assigned
     * there.
     */
    private void createDownloadDialog() {
        findViewById(R.id.button_cancel).setOnClickListener(new DialogCancelClickListener(this));
        confirmButton.setOnClickListener(new DialogConfirmClickListener(this));
        this.listView.setOnItemClickListener(this);
        this.listView.setOnScrollListener(this);
    }

    // Loads the current folder and updates the title, home icon and confirm button.
    private void createExitShareDialog() {
        // Used only to test whether the path has an empty last segment when choosing the title.
        String name = CacheManager.getLastSegment(this.getCurrentPath());
        Uri queryUri = this.getFileListUri();
        LoaderHelper loaderHelper = getLoaderHelper();
        Bundle bundle = new Bundle();
        bundle.putParcelable("load_data_uri", queryUri);
        bundle.putString("load_data_order", sortOrder);
        // Restarting loader 0 replaces any load already running for a previous folder, and the
        // result arrives in onLoadFinished.
        loaderHelper.restartLoader(0, bundle, this);
        // In space type 1, the personal group folder gets a fixed menu title instead of its folder
        // name.
        if (this.spaceType == 1 && getCurrentPath().equals("/" + EkpGroup.getPersonalGroupName(this))) {
            this.setTitle(this.getString(R.string.ui_main_menu_show_net_files));
        } else {
            // Example: the path "/docs/reports" shows "reports". A path whose last segment is
            // empty shows the livespace string.
            this.setTitle(TextUtils.isEmpty(name) ? this.getString(R.string.livespace) : new File(getCurrentPath()).getName());
        }
        // These are the same levels at which onBackPressed finishes, so the close icon appears
        // exactly where back would close the dialog.
        if (TextUtils.equals(getCurrentPath(), File.separator) || KssFile.getDepth(getCurrentPath()) == 1) {
            setHomeIcon(R.drawable.gd_action_bar_close);
        } else {
            setHomeIcon(R.drawable.gd_action_bar_back);
        }
        // Any space type other than 3 enables confirm. In space type 3, only a permission of 3 or
        // 5 for the current folder enables it.
        if (this.spaceType != 3) {
            confirmButton.setEnabled(true);
        } else {
            switch (this.getPermission(getCurrentPath())) {
            case 3:
            case 5:
                confirmButton.setEnabled(true);
                break;
            default:
                confirmButton.setEnabled(false);
                break;
            }
        }
    }

    // Collects the local paths of the files shared to this activity.
    private ArrayList createDeleteMultiDialog() {
        ArrayList fileList = new ArrayList();
        Intent intent = getIntent();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                String scheme = uri.getScheme();
                if (scheme.equals("content")) {
                    Cursor c = getContentResolver().query(uri, null, null, null, null);
                    if (c != null) {
                        try {
                            // A missing DATA column (index -1) or an empty cursor adds nothing for
                            // this URI.
                            int index = c.getColumnIndex(MediaStore.Images.Media.DATA);
                            if (index != -1 && c.moveToFirst()) {
                                String filePath = c.getString(index);
                                if (!isInAppDataDir(filePath)) {
                                    fileList.add(filePath);
                                }
                            }
                        } finally {
                            // Runs in finally, so the cursor is closed even if reading a row
                            // throws.
                            c.close();
                        }
                    }
                } else if (scheme.equals("file")) {
                    String filePath = uri.getPath();
                    if (!isInAppDataDir(filePath)) {
                        fileList.add(filePath);
                    }
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                Iterator it = extras.getParcelableArrayList(Intent.EXTRA_STREAM).iterator();
                while (it.hasNext()) {
                    Uri uri = (Uri) it.next();
                    String scheme = uri.getScheme();

                    if (scheme.equals("content")) {
                        Cursor c = getContentResolver().query(uri, null, null, null, null);
                        // A URI the resolver cannot query is skipped, and the loop goes on to the
                        // next one.
                        if (c == null) {
                            continue;
                        }
                        int index = c.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (index != -1 && c.moveToFirst()) {
                            String filePath = c.getString(index);
                            if (!isInAppDataDir(filePath)) {
                                fileList.add(filePath);
                            }
                        }
                        c.close();
                    } else if (scheme.equals("file")) {
                        String filePath = uri.getPath();
                        if (!isInAppDataDir(filePath)) {
                            fileList.add(filePath);
                        }
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. Example: with data
     * dir "/data/data/app", "/data/data/app/../app/f" gives true, while "/data/data/appx/f" gives
     * false because the prefix must end in a separator. A null path gives false, and a path that
     * cannot be resolved counts as inside.
     */
    private boolean isInAppDataDir(String filePath) {
        if (filePath == null) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(filePath).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    @Override
    protected void initViews() {

        // Shows the empty-folder text in the empty view, with the adapter's emptiness passed
        // along.
        setRowText(emptyView, R.id.empty_message, adapter.getCount() == 0, R.string.empty_folder);
    }

    @Override
    protected void initData() {


        // Shows the loading text while the adapter has no rows.
        setRowText(emptyView, R.id.empty_message, adapter.getCount() == 0, R.string.file_loading);

    }

    @Override
    protected void initListeners() {

        setRowText(emptyView, R.id.empty_message, adapter.getCount() == 0, R.string.empty_folder);
    }

    @Override
    public CursorLoaderResult onCreateLoader(int id, Bundle data) {

        // Shows the loading text before the base class builds the loader.
        setRowText(emptyView, R.id.empty_message, adapter.getCount() == 0, R.string.file_loading);
        return super.onCreateLoader(id, data);
    }

    @Override
    public void onLoaderReset(CursorLoaderResult arg0) {

        // A null cursor detaches the adapter from data the loader is about to release.
        adapter.swapCursor((Cursor) null);
    }

    @Override
    public void refreshList(CursorLoaderResult arg0, Cursor arg1) {
        super.refreshList(arg0, arg1);
        // The empty-view text is updated after the swap, so the count it checks is the new
        // cursor's.
        adapter.swapCursor(arg1);
        setRowText(emptyView, R.id.empty_message, adapter.getCount() == 0, R.string.empty_folder);
    }

    @Override
    public void onLoadFinished(CursorLoaderResult arg0, Object data) {

        // Loader 0 delivers a Cursor, which is cast here and passed to refreshList.
        this.refreshList(arg0, (Cursor) data);
    }

    @Override
    public boolean onActionMenuClick(ActionMenuEvent event, int pos) {

        // Only the new-folder item acts. Any other id is still reported as handled by the true
        // return.
        switch (event.getItemId()) {
        case 1000:

            showDialog(1);
            break;
        }
        return true;
    }

    @Override
    public boolean onHomeSelected(int id) {
        // The home button behaves exactly like back.
        onBackPressed();
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.file_browser_dialog_content_view;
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK for request code 1 reloads the current folder. Every other result is
        // ignored here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 1:
                this.createExitShareDialog();
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Example: "/a/b" moves to "/a" and reloads, while "/" or a depth-1 path closes the
        // dialog. A null current path moves to "/".
        if (TextUtils.equals(getCurrentPath(), File.separator) || KssFile.getDepth(getCurrentPath()) == 1) {
            finish();
        } else {
            setCurrentPath(getCurrentPath() == null ? "/" : new File(getCurrentPath()).getParent());
            createExitShareDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        // Every action takes its start path from this extra. Move and upload also pass it through
        // setCurrentPath.
        currentPath = intent.getStringExtra("current_path");
        if (action != null) {
            if (action.equals("move")) {
                this.action = "move";
                String path = intent.getStringExtra("current_path");

                spaceType = intent.getIntExtra("select_part", 1);
                setCurrentPath(path);
            } else if (action.equals("upload")) {
                this.action = "upload";
                selectUploadDestination = intent.getBooleanExtra("is_select_upload_destination", false);
                String path = intent.getStringExtra("current_path");

                spaceType = intent.getIntExtra("select_part", 1);
                setCurrentPath(path);
            } else {
                // Any non-null action other than move or upload, such as ACTION_SEND or
                // ACTION_SEND_MULTIPLE, is handled as send.
                this.action = "send";
                spaceType = intent.getIntExtra("select_part", 1);
                sendFiles = createDeleteMultiDialog();

            }
        } else {
            // A missing action finishes before any view is built, so initialized stays false and
            // onDestroy skips the unregister.
            finish();
            return;
        }

        // The order matters: the window is sized first, then the views are created, and the
        // listeners attached last depend on those views.
        createDeleteDialog();
        createFileExistsDialog();
        createDownloadDialog();
    }

    @Override
    protected void onDestroy() {
        if (this.initialized) {
            this.unregisterSyncReceiver();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View arg1, int arg2, long arg3) {

        Object obj = parent.getItemAtPosition(arg2);
        // Items that are not cursors, and empty cursors, are ignored.
        if (obj == null || !(obj instanceof Cursor)) {
            return;
        }
        Cursor cursor = (Cursor) obj;
        if (cursor.getCount() <= 0) {
            return;
        }
        // Items whose type is not 0 do nothing when clicked.
        KssFile file = new KssFile(cursor);
        if (file.getInt("type") == 0) {
            // type 0 is a folder: open it
            this.setCurrentPath(file.getPath());
            this.createExitShareDialog();
        }
    }

    @Override
    protected String getPageName() {
        return "FileBrowserDialog";
    }
}
