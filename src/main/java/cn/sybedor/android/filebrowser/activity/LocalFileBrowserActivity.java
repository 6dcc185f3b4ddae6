/*
 * Lets the user browse external storage in one of three modes, chosen by parsing the intent action
 * into BrowseAction. Backup returns selected paths, upload picks files by category or by folder
 * and queues them with the transport service, and download returns a chosen destination directory.
 * setupViews shows each mode's bottom layout. browseDirectory lists the current directory through
 * a mode-specific FileFilter, sorts it and refills fileList, the list LocalFileAdapter displays.
 * selectedFiles holds the chosen File objects and refreshTitle mirrors its size into the title and
 * upload button. Listener classes call back into the package-private methods such as selectFile,
 * browseDirectory and addUploadTasks.
 */
package cn.sybedor.android.filebrowser.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.filebrowser.BrowserBase;
import cn.sybedor.android.filebrowser.FileScanner;
import cn.sybedor.android.kss.EkpGroup;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.res.R;
import cn.sybedor.widget.ActionBar;
import cn.sybedor.widget.ActionBarItemBuilder;
import cn.sybedor.widget.ActionBarSearchItem;
import cn.sybedor.widget.ActionBarTextItem;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.DialogBuilder;
import cn.sybedor.widget.TitleBarStyle;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalFileBrowserActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Starts at the external storage root; onCreate replaces it with the "default_path" extra when
     * that names a directory, and onBackPressed stops climbing at the root.
     */
    File currentDir = new File(AppUtils.getExternalStoragePath());
    FileScanner fileBrowserHelper;
    /**
     * Holds File objects and is the same list instance the adapter displays, so it is cleared and
     * refilled in place and followed by notifyDataSetChanged.
     */
    ArrayList fileList;
    
    BrowseAction actionType;
    LocalFileAdapter fileAdapter;
    /**
     * Remote destination for uploads, taken from the "current_path" extra and replaced by the
     * result of request 1000.
     */
    String currentPath;
    BrowserBase category;
    LayoutInflater inflater;
    private ActionBarSearchItem bottomMenu;
    private LinearLayout categoryLayout;
    private LinearLayout uploadLayout;
    private LinearLayout backupLayout;
    private LinearLayout downloadLayout;
    private Button uploadDestButton;
    private Button uploadButton;
    private ListView fileListView;
    private ActionBarTextItem actionBarMenu;
    private CheckBox defaultCheckBox;
    private TextView pathView;
    private View emptyView;
    private View contentView;
    
    /**
     * Needs actionType and fileList already set, which onCreate does first. Backup and download
     * list the start directory at once; upload opens on the category page and lists nothing until
     * a category or "all" is chosen.
     */
    private void setupViews() {
        pathView = (TextView) findViewById(R.id.textview_download_path);
        emptyView = findViewById(android.R.id.empty);
        contentView = findViewById(R.id.file_content);
        fileListView = (ListView) findViewById(R.id.file_list);
        fileAdapter = new LocalFileAdapter(this, this,
                R.layout.file_browser_list_item, fileList);
        fileListView.setAdapter(fileAdapter);
        fileListView.setEmptyView(emptyView);
        
        // Created here but added to the bar only by setSelectMode(false).
        actionBarMenu = (ActionBarTextItem) getTitleBar().createItem(ActionBarTextItem.class);
        actionBarMenu.setText(getString(R.string.select_all));
        setHomeIcon(R.drawable.gd_action_bar_close_white);
        
        bottomMenu = (ActionBarSearchItem) getTitleBar().createItem(ActionBarSearchItem.class);
        bottomMenu.addItem(new ActionBarItemBuilder(this, R.drawable.icon_create_new_folder));
        
        inflater = LayoutInflater.from(this);
        categoryLayout = (LinearLayout) findViewById(R.id.category_page);
        uploadLayout = (LinearLayout) findViewById(R.id.layout_upload_buttom);
        backupLayout = (LinearLayout) findViewById(R.id.layout_backup_buttom);
        downloadLayout = (LinearLayout) findViewById(R.id.layout_download_buttom);
        switch (actionType) {
        case ACTION_BACKUP:
            setTitle(R.string.title_backup);
            categoryLayout.setVisibility(View.GONE);
            uploadLayout.setVisibility(View.GONE);
            backupLayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            browseDirectory(currentDir);
            break;
        case ACTION_UPLOAD:
            setTitle(R.string.title_upload);
            categoryLayout.setVisibility(View.VISIBLE);
            uploadLayout.setVisibility(View.GONE);
            backupLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            uploadDestButton = (Button) findViewById(R.id.select_upload_destination);
            uploadButton = (Button) findViewById(R.id.execute_upload);
            uploadButton.setEnabled(false);
            uploadDestButton.setText(getDisplayPath());
            // Starts at zero; refreshTitle keeps the count in step with the selection.
            uploadButton.setText(getString(R.string.upload) + "(" + 0 + ")");
            break;
        case ACTION_DOWNLOAD:
            setTitle(R.string.title_download);
            categoryLayout.setVisibility(View.GONE);
            uploadLayout.setVisibility(View.GONE);
            backupLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
            defaultCheckBox = (CheckBox) findViewById(R.id.checkbox_default);
            // The new-folder action is added only in download mode, where the user picks a
            // destination.
            addActionBarItem(bottomMenu, R.id.localfilebrowser_newfile);
            browseDirectory(currentDir);
            break;
        default:
            break;
        }
    }
    
    private void bindListeners() {
        // The upload buttons are only looked up in upload mode and stay null in the others, so
        // they are wired inside this check.
        if (actionType.equals(BrowseAction.ACTION_UPLOAD)) {
            uploadButton.setOnClickListener(new SelectDoneClickListener(this));
            uploadDestButton.setOnClickListener(new UploadDestinationClickListener(
                    this));
            findViewById(R.id.back_to_category_page).setOnClickListener(
                    new SelectModeClickListener(this));
        }
        fileListView.setOnItemClickListener(new LocalFileItemClickListener(this));
    }
    
    final void clearSelection() {
        selectedFiles.clear();
        refreshTitle();
    }
    
    final List getSelectedFiles() {
        return selectedFiles;
    }
    
    /**
     * Returns absolute paths in selection order, and an empty array when nothing is selected.
     */
    final String[] getSelectedPaths() {
        String[] paths = new String[selectedFiles.size()];
        int j = selectedFiles.size();
        for (int i = 0; i < j; ++i) {
            paths[i] = ((File) selectedFiles.get(i)).getAbsolutePath();
        }
        return paths;
    }
    
    /**
     * Upload mode enables the button only with at least one file and shows the count in the title,
     * e.g. three files give the selected-count title and the upload label followed by "(3)".
     * Download mode shows the current directory path instead; backup keeps a fixed title.
     */
    private void refreshTitle() {
        switch (actionType) {
        case ACTION_BACKUP:
            setTitle(R.string.title_backup);
            break;
        case ACTION_UPLOAD:
            if (selectedFiles.size() == 0) {
                setTitle(R.string.title_upload);
                uploadButton.setEnabled(false);
            } else {
                setTitle(getString(R.string.selected_files_size,
                        selectedFiles.size()));
                uploadButton.setEnabled(true);
            }
            uploadButton.setText(getString(R.string.upload) + "("
                    + selectedFiles.size() + ")");
            break;
        case ACTION_DOWNLOAD:
            pathView.setText(currentDir.getPath());
            break;
        }
    }
    
    private void loadCategory(BrowserBase category) {
        // Leaves the category page first so the list is visible, and empties it so earlier results
        // are gone before CategoryLoadTask fills it.
        setSelectMode(false);
        fileList.clear();
        fileAdapter.notifyDataSetChanged();
        CategoryLoadTask loadTask = new CategoryLoadTask(this, category);
        loadTask.execute();
    }
    
    /**
     * Used by browseDirectory to order each listing.
     */
    private Comparator fileComparator = new FolderFirstComparator(this);
    
    void selectFile(File file) {
        // contains relies on File.equals, so selecting the same path twice adds it once and does
        // not refresh the title again.
        if (!selectedFiles.contains(file)) {
            selectedFiles.add(file);
            refreshTitle();
        }
    }
    
    private void selectFiles(List files) {
        // Upload mode skips directories so only files get queued; backup and download accept
        // directories too. The select-all action passes fileList here.
        for (File file : (List<File>) files) {
            switch (actionType) {
            case ACTION_UPLOAD:
                if (file.isFile()) {
                    selectFile(file);
                }
                break;
            default:
                selectFile(file);
                break;
            }
        }
    }
    
    /**
     * The default filter in browseDirectory; backup and download use downloadFilter instead.
     */
    FileFilter uploadFilter = new UploadFileFilter(this);
    private FileFilter downloadFilter = new DownloadFileFilter(this);
    
    /**
     * The callback ignores its result, so the success toast only means the task was handed to the
     * transport service. A RemoteException is logged and shown as an unknown error.
     */
    void addUploadTasks(String[] files) {
        try {
            // The account is fetched on every call. files are the absolute paths from
            // getSelectedPaths and currentPath is the destination.
            String account = accountService.getCurrentAccount();
            transService.addUploadTask(account,
                    currentPath, files, null);
            showToast(getString(R.string.message_add_task_success));
        } catch (RemoteException e) {
            com.sybedor.log.Logger.errorWithThrowable(
                    "LocalFileBrowserActivity",
                    "add file upload failed", e);
            showToast(getString(R.string.unknown));
        }
    }
    
    void deselectFile(File file) {
        selectedFiles.remove(file);
        refreshTitle();
    }
    
    /**
     * Returned by reference from getSelectedFiles, so callers see and affect the same list.
     */
    private ArrayList selectedFiles = new ArrayList();
    
    /**
     * true shows the category page and hides the list and upload bar; false does the reverse.
     * actionBarMenu is removed every time so re-adding it in the false branch never leaves two
     * copies. Entering the category page also drops the selection.
     */
    void setSelectMode(boolean selectMode) {
        uploadLayout.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        fileListView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        categoryLayout.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        
        contentView.setVisibility(!selectMode ? View.VISIBLE : View.GONE);
        removeActionBarItem(actionBarMenu);
        if (selectMode) {
            setHomeIcon(R.drawable.gd_action_bar_close);
            clearSelection();
        } else {
            actionBarMenu.setText(R.string.select_all);
            addActionBarItem(actionBarMenu, R.id.localfilebrowser_selectfile);
        }
    }
    
    boolean isSelected(File file) {
        return selectedFiles.contains(file);
    }
    
    /**
     * Anything that is not a directory is ignored and leaves the current listing unchanged. Backup
     * keeps its selection across directories so items from several folders can be returned
     * together; the other modes start fresh in each directory.
     */
    void browseDirectory(File currentDir) {
        if (currentDir.isDirectory()) {
            if (!actionType.equals(BrowseAction.ACTION_BACKUP)) {
                clearSelection();
            }
            fileList.clear();
            
            FileFilter filter = uploadFilter;
            switch (actionType) {
            case ACTION_BACKUP:
                filter = downloadFilter;
                break;
            case ACTION_UPLOAD:
                filter = uploadFilter;
                break;
            case ACTION_DOWNLOAD:
                filter = downloadFilter;
                break;
            }
            
            // listFiles returns null when the directory cannot be read, which leaves the list
            // empty.
            File[] files = currentDir.listFiles(filter);
            if (files != null) {
                fileList.addAll(Arrays.asList(files));
            }
            Collections.sort(fileList, fileComparator);
            fileAdapter.notifyDataSetChanged();
            
            this.currentDir = currentDir;
            // The home button shows close at the storage root and back below it, matching what
            // onBackPressed does there.
            if (currentDir.equals(new File(AppUtils.getExternalStoragePath()))) {
                setHomeIcon(R.drawable.gd_action_bar_close);
            } else {
                setHomeIcon(R.drawable.gd_action_bar_back);
            }
            refreshTitle();
        }
    }
    
    /**
     * A "select_part" of 1 swaps the first occurrence of the personal group name for a display
     * label: with group name G, "G/docs" becomes "<label>/docs". replaceFirst treats the group
     * name as a regular expression. Any other value, 4 by default, shows the path unchanged.
     */
    public String getDisplayPath() {
        Intent intent = getIntent();
        int selectPart = intent.getIntExtra(
                "select_part",
                4);
        if (1 == selectPart) {
            String groupName = EkpGroup.getPersonalGroupName(this);
            return currentPath.replaceFirst(groupName,
                    getString(R.string.ui_main_menu_show_net_files));
        } else {
            return currentPath;
        }
    }
    
    @Override
    public int getServiceFlags() {
        return 9;
    }
    
    @Override
    public boolean onActionMenuClick(ActionMenuEvent event, int flag) {
        // The select action toggles on its current title: when it reads cancel, everything was
        // selected, so the selection is cleared; otherwise every listed entry the mode allows is
        // selected and the text flips. The adapter is notified so check marks redraw.
        switch (event.getItemId()) {
        case R.id.localfilebrowser_newfile:
            showDialog(DIALOG_CREATE_NEW_FOLDER);
            break;
        case R.id.localfilebrowser_selectfile:
            if (event.getTitle().equals(
                    getString(R.string.cancel))) {
                clearSelection();
                actionBarMenu.setText(R.string.select_all);
            } else {
                selectFiles(fileList);
                actionBarMenu.setText(R.string.cancel);
            }
            fileAdapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
        return true;
    }
    
    @Override
    public boolean onHomeSelected(int id) {
        // The home button acts as back, so it climbs directories before closing.
        switch (id) {
        case ActionBar.HOME_ITEM:
            onBackPressed();
            break;
        }
        return true;
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.local_file_browser_content_view;
    }
    
    @Override
    public TitleBarStyle getTitleBarStyle() {
        return TitleBarStyle.Back;
    }
    
    private static final int DIALOG_CREATE_NEW_FOLDER = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // try to get the default directory from the intent
        Intent intent = null;
        // With no action the activity finishes before any view is set up. Otherwise the action
        // must equal a BrowseAction constant name, since valueOf throws for any other string.
        if (TextUtils.isEmpty(getIntent().getAction())) {
            finish();
        } else {
            intent = getIntent();
            Bundle extras = intent.getExtras();
            // The default directory is used only if it exists as a directory; otherwise the
            // storage root stays.
            if (extras != null
                    && extras.containsKey("default_path")) {
                String defaultDownloadDir = extras
                        .getString("default_path");
                File file = new File(defaultDownloadDir);
                if (file.isDirectory()) {
                    currentDir = file;
                }
            }
            actionType = BrowseAction.valueOf(intent.getAction());
            fileList = new ArrayList();
            if (actionType.equals(BrowseAction.ACTION_UPLOAD)) {
                currentPath = intent
                        .getStringExtra("current_path");
                intent.getIntExtra(
                        "select_part",
                        1);
            }
            fileBrowserHelper = new FileScanner(this);
            setupViews();
            bindListeners();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Request 1000 returns a chosen destination. With nothing selected it only relabels the
        // destination button; with files selected it queues them there and closes. A cancelled
        // result or null data changes nothing.
        case 1000:
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    currentPath = data
                            .getStringExtra("path_move_to");
                    if (getSelectedFiles().size() == 0) {
                        uploadDestButton.setText(getDisplayPath());
                    } else {
                        addUploadTasks(getSelectedPaths());
                        finish();
                    }
                }
            }
            break;
        }
    }
    
    @Override
    public void onBackPressed() {
        // in backup mode the selection is kept
        if (!actionType.equals(BrowseAction.ACTION_BACKUP)) {
            clearSelection();
        }
        // At the root, or when currentDir is null or a file, upload mode showing the list returns
        // to the category page instead of closing. Below the root it moves up one level, e.g.
        // /sdcard/DCIM/Camera to /sdcard/DCIM.
        if (currentDir == null
                || currentDir.isFile()
                || currentDir.equals(new File(AppUtils
                        .getExternalStoragePath()))) {
            if (actionType.equals(BrowseAction.ACTION_UPLOAD)
                    && (categoryLayout.getVisibility() == View.GONE || categoryLayout
                            .getVisibility() == View.INVISIBLE)) {
                setSelectMode(true);
            } else {
                finish();
            }
        } else {
            browseDirectory(currentDir.getParentFile());
            refreshTitle();
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every button needs mounted external storage; otherwise the activity closes.
        if (AppUtils.isExternalStorageMounted()) {
            switch (id) {
            case R.id.button_backup_confirm:
                // Backup returns the selected absolute paths under "backup_dir_paths"; with
                // nothing selected it stays open and shows a hint.
                if (getSelectedFiles().size() == 0) {
                    showToast(getString(R.string.backup_folder_no_selected));
                } else {
                    Intent i = new Intent();
                    String[] paths = getSelectedPaths();
                    if (paths != null && paths.length > 0) {
                        i.putExtra("backup_dir_paths", paths);
                        setResult(Activity.RESULT_OK, i);
                    } else {
                        setResult(Activity.RESULT_CANCELED, i);
                    }
                    finish();
                }
                break;
            case R.id.button_backup_cancel:
                finish();
                break;
            case R.id.category_picture:
                // Each category button records an event and loads that category; "all" instead
                // lists the storage root and leaves the category page.
                recordEvent(getCurrentAccount(), "click", new String[]{"tag", "upload_pic"});
                loadCategory(BrowserBase.Picture);
                break;
            case R.id.category_music:
                recordEvent(getCurrentAccount(), "click", new String[]{"tag", "upload_music"});
                loadCategory(BrowserBase.Music);
                break;
            case R.id.category_video:
                recordEvent(getCurrentAccount(), "click", new String[]{"tag", "upload_video"});
                loadCategory(BrowserBase.Video);
                break;
            case R.id.category_document:
                recordEvent(getCurrentAccount(), "click", new String[]{"tag", "upload_doc"});
                loadCategory(BrowserBase.Doc);
                break;
            case R.id.category_apk:
                recordEvent(getCurrentAccount(), "click", new String[]{"tag", "upload_app"});
                loadCategory(BrowserBase.Apk);
                break;
            case R.id.category_all:
                recordEvent(getCurrentAccount(), "click", new String[]{"tag", "upload_all"});
                browseDirectory(new File(AppUtils
                        .getExternalStoragePath()));
                setSelectMode(false);
                break;
            case R.id.button_catalog_cancel:
                finish();
                break;
            case R.id.button_select_confirm:
                // Download returns the current directory and the state of the checkbox under
                // "set_default".
                Intent i = new Intent();
                i.putExtra("selected_path",
                        currentDir.getPath());
                i.putExtra("set_default",
                        defaultCheckBox.isChecked());
                setResult(Activity.RESULT_OK, i);
                finish();
                break;
            case R.id.button_select_cancel:
                finish();
                break;
            }
        } else {
            // external storage is not mounted
            if (id != R.id.button_select_cancel
                    && id != R.id.button_catalog_cancel) {
                showStorageUnavailable();
            }
            finish();
        }
        
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_CREATE_NEW_FOLDER:
            // The dialog is built once, on the first showDialog call. CreateFolderClickListener
            // gets dialogView so it can read the typed name when confirm is pressed.
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(
                    R.layout.create_new_folder_layout, null);
            dialog = new DialogBuilder(this)
                    .setTitle(R.string.create_new_folder)
                    .setView(dialogView)
                    .setPositiveButton(R.string.confirm, new CreateFolderClickListener(this, dialogView))
                    .setNegativeButton(R.string.cancel, null).create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DIALOG_CREATE_NEW_FOLDER:
            EditText in = (EditText) dialog.findViewById(R.id.new_folder_name);
            // Runs before every showing, so the default name is restored and fully selected, and
            // typing replaces it.
            in.setText(R.string.create_new_folder);
            in.setSelection(0, in.getEditableText().length());
            break;
        default:
            super.onPrepareDialog(id, dialog);
        }
    }
    
    @Override
    protected String getPageName() {
        return "LocalFileBrowser";
    }
}
