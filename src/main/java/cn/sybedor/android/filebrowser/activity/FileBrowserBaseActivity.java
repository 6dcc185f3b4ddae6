/*
 * Base screen for browsing a remote file space. It lists folder contents through a cursor loader,
 * opens a per-entry popup action menu, and runs delete, move, rename, share, favourite, download,
 * open and send requests against the bound file and transfer services. Service callbacks come back
 * through postCallbackResult, which turns each result into a numbered Message on mainHandler; the
 * handle* methods then show toasts or progress for that message. Broadcasts from the transfer
 * service and the sync provider arrive through two receivers that subclasses register and
 * unregister in pairs. Most actions read the entry chosen in showActionMenu, so that method must
 * run before them.
 */
package cn.sybedor.android.filebrowser.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.FileOperationBasicActivity;
import cn.sybedor.android.app.LoaderCallbacksListener;
import cn.sybedor.android.content.ContactCursorLoader;
import cn.sybedor.android.content.CursorLoaderResult;
import cn.sybedor.android.document.ViewDocumentActivity;
import cn.sybedor.android.filebrowser.FileIconProvider;
import cn.sybedor.android.kss.EkpGroup;
import cn.sybedor.android.kss.EkpKssProvider;
import cn.sybedor.android.kss.FileProvider;
import cn.sybedor.android.kss.FileQuery;
import cn.sybedor.android.kss.FileType;
import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.KssFile;
import cn.sybedor.android.kss.KssTransService;
import cn.sybedor.android.kss.RefreshMode;
import cn.sybedor.android.kss.Result;
import cn.sybedor.android.kss.TransInfo;
import cn.sybedor.android.kss.UserInfo;
import cn.sybedor.android.storage.CacheManager;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.wps.WpsHelper;
import cn.sybedor.res.R;
import cn.sybedor.widget.ActionItem;
import cn.sybedor.widget.ActionMenu;
import cn.sybedor.widget.ActionMenuListener;
import cn.sybedor.widget.ActionPopupMenu;
import cn.sybedor.widget.CustomDialog;
import cn.sybedor.widget.DialogBuilder;
import cn.sybedor.widget.DownloadProgressDialog;
import com.sybedor.client.errors.ErrorMessages;
import com.sybedor.client.model.FileInfo;
import com.sybedor.client.model.GroupInfo;
import com.sybedor.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.http.util.LangUtils;

/**
 * Subclasses supply initData and initListeners and can override the empty hooks (initViews,
 * onDataChanged, onItemClick, setOperatingPath, onEntryChanged) to change how the list is loaded
 * and how clicks are handled.
 */
public abstract class FileBrowserBaseActivity extends
		FileOperationBasicActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		LoaderCallbacksListener {
	private ActionMenu actionMenu;
	private ContentResolver contentResolver;
	/**
	 * Package-visible progress dialog field; this class never assigns or reads it.
	 */
	DownloadProgressDialog pendingProgress;
	/**
	 * The one download progress dialog on screen, created by showDownloadProgress and cleared to
	 * null by dismissProgress.
	 */
	private DownloadProgressDialog progressDialog;
	protected ListView listView;
	protected BrowserListAdapter adapter;
	/**
	 * Type of the entry last given to showActionMenu, read from its "type" column; buildMenuItems
	 * and the rename dialog branch on it, with 0 meaning a folder in onPrepareDialog.
	 */
	protected int fileType;
	/**
	 * The KssFile behind currentEntry, used by buildMenuItems to choose between the favourite and
	 * cancel-favourite actions.
	 */
	public KssFile currentFile;
	protected UserInfo userInfo;
	/**
	 * Remote folder being listed; getFileListUri treats an empty value as a request to pick the
	 * starting root.
	 */
	protected String currentPath = "/";
	/**
	 * Account name passed to the services; it stays "noUser" until onServiceEvent gets token 1.
	 */
	String currentUser = "noUser";
	/**
	 * Drives what happens to a downloaded file: 1 is the default, 2 opens and 3 sends it in
	 * openOrSendFile, and updateDownloadProgress only updates the dialog for states 2 and 3.
	 */
	private int actionState = 1;
	/**
	 * Remote paths chosen for a batch action; startDelete and startMove copy this list, and it is
	 * saved and restored with the instance state.
	 */
	private ArrayList selectedPaths = new ArrayList();
	/**
	 * The entry the action menu and dialogs work on; getCurrentEntryPath and the download methods
	 * read its path, fileId and sha1.
	 */
	public FileInfo currentEntry = new FileInfo();

	private WpsHelper wpsListener = new WpsSaveListener(this);

	/**
	 * Space type from the provider; 1 and 3 get special handling in getFileListUri, buildMenuItems
	 * and getPermission, and the default 4 gets none of it.
	 */
	protected int spaceType = 4;

	/**
	 * Last permission bits computed by getPermission; the value is kept between calls and returned
	 * unchanged when no rule sets a new one.
	 */
	private int permissions = 7;

	private ListMode selectionMode = ListMode.NORMAL;

	private ActionMenuListener menuListener = new MenuItemSelectedListener(this);

	/**
	 * Receives KssTransService.ACTION_TRANS broadcasts while registerTransReceiver is in effect.
	 */
	private final BroadcastReceiver transferReceiver = new TaskStatusReceiver(
			this);

	/**
	 * Receives the sync broadcasts described by FileProvider.getSyncBroadcastFilter.
	 */
	private final BroadcastReceiver syncReceiver = new RefreshReceiver(this);

	// the message handler on main thread
	private Handler mainHandler = new BrowserMessageHandler(this);
	/**
	 * Gets message 300, queued 200 ms after a text-input dialog is prepared.
	 */
	Handler inputHandler = new InputMessageHandler(this);
	/**
	 * Handler on the refresh side; this class only creates it.
	 */
	Handler viewHandler = new RefreshMessageHandler(this);

	/**
	 * Delete run state: deleteTotal is the number of paths taken from the selection, deleteCount
	 * and deleteCanceled are reset at start, and deleteStack holds the paths still to send.
	 */
	int deleteTotal = 0;
	int deleteCount = 0;
	boolean deleteCanceled = false;
	Stack deleteStack = new Stack();
	Handler deleteHandler = new DeleteHandler(this);
	private ICallback deleteCallback = new DeleteCallback(this);

	/**
	 * Move run state, kept the same way as the delete run; moveTargetPath is the folder that
	 * receives every moved entry.
	 */
	int moveTotal = 0;
	int moveCount = 0;
	boolean moveCanceled = false;
	private String moveTargetPath = "";
	Stack moveStack = new Stack();
	Handler moveHandler = new MoveHandler(this);
	private ICallback moveCallback = new MoveCallback(this);

	/**
	 * Confirmation for a single delete, shown as dialog 2 from handleItemMenu; the positive button
	 * goes to DeleteConfirmListener.
	 */
	private Dialog createDeleteDialog() {
		return new DialogBuilder(this).setTitle(R.string.delete)
				.setMessage(getString(R.string.delete_confirm_message))
				.setPositiveButton(R.string.ok, new DeleteConfirmListener(this))
				.setNegativeButton(R.string.cancel, null).create();
	}

	/**
	 * Shown as dialog 3 when the file to open is already in the local cache; the confirm button
	 * goes to ExistingFileDownloadListener.
	 */
	private Dialog createFileExistedDialog() {
		return new DialogBuilder(this)
				.setTitle(R.string.file_already_exist_dlg_title)
				.setMessage(getString(R.string.file_already_exist_dlg_message))
				.setPositiveButton(R.string.confirm,
						new ExistingFileDownloadListener(this))
				.setNegativeButton(R.string.cancel, null).create();
	}

	/**
	 * Dialog 4: tells the user the file must be downloaded first and offers download-and-open
	 * through DownloadAndOpenListener.
	 */
	private Dialog createDownloadFileDialog() {
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.singletextview, null);
		((TextView) view.findViewById(R.id.comment))
				.setText(getString(R.string.file_need_download_to_open));
		return new DialogBuilder(this)
				.setTitle(R.string.download_file_dlg_title)
				.setView(view)
				.setPositiveButton(R.string.download_and_open,
						new DownloadAndOpenListener(this))
				.setNegativeButton(R.string.cancel, null).create();
	}

	/**
	 * Dialog 5, built with the same DeleteConfirmListener as the delete dialogs but with the
	 * exit-share title and message.
	 */
	private Dialog createExitShareDialog() {
		return new DialogBuilder(this).setTitle(R.string.exit_share_title)
				.setMessage(R.string.message_exit_share)
				.setPositiveButton(R.string.ok, new DeleteConfirmListener(this))
				.setNegativeButton(R.string.cancel, null).create();
	}

	/**
	 * Dialog 6; the count in its message is filled when the dialog is first built and refreshed
	 * each time in onPrepareDialog.
	 */
	private Dialog createDeleteMultiDialog() {
		return new DialogBuilder(this)
				.setTitle(R.string.delete_multi_files)
				.setMessage(
						getString(R.string.delete_multi_files_confirm_message,
								Integer.valueOf(getSelectedPaths().size())))
				.setPositiveButton(R.string.ok,
						new DeleteConfirmListener(this))
				.setNegativeButton(R.string.cancel, null).create();
	}

	/**
	 * Dialog 1: the clear button starts hidden and is handed to a ClearButtonWatcher, and
	 * ForbiddenCharWatcher checks the typed name; CreateFolderListener gets the whole view so it
	 * can read the field.
	 */
	private Dialog createNewFolderDialog() {
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.create_new_folder_layout, null);
		EditText text = (EditText) view.findViewById(R.id.new_folder_name);
		View clearButton = view.findViewById(R.id.clear);
		clearButton.setVisibility(View.GONE);
		text.addTextChangedListener(new ClearButtonWatcher(this, clearButton));
		text.addTextChangedListener(new ForbiddenCharWatcher(this, text));
		clearButton.setOnClickListener(new ClearTextListener(this, text));
		return new DialogBuilder(this)
				.setTitle(R.string.create_new_folder)
				.setView(view)
				.setPositiveButton(R.string.confirm,
						new CreateFolderListener(this, view))
				.setNegativeButton(R.string.cancel, null).create();
	}

	/**
	 * Dialog 7 offers three ways to handle a file whose local copy changed: download, upload or
	 * view, each with its own listener.
	 */
	private Dialog createOpenChangedFileDialog() {
		return new DialogBuilder(this)
				.setTitle(R.string.open_changed_file_title)
				.setMessage(getString(R.string.open_changed_file_message))
				.setPositiveButton(R.string.download,
						new ChangedFileDownloadListener(this))
				.setNegativeButton(getString(R.string.upload),
						new ChangedFileUploadListener(this))
				.setNeutralButton(getString(R.string.view),
						new ChangedFileViewListener(this)).create();
	}

	/**
	 * The watcher is kept as the EditText's tag so onPrepareDialog can detach it while it fills in
	 * the current name, then attach it again.
	 */
	private Dialog createRenameDialog() {
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.rename_layout, null);
		EditText text = (EditText) view.findViewById(R.id.new_name);
		ForbiddenCharWatcher watcher = new ForbiddenCharWatcher(this, text);
		text.setTag(watcher);
		text.addTextChangedListener(watcher);
		return new DialogBuilder(this).setTitle(getString(R.string.rename))
				.setView(view)
				.setPositiveButton(R.string.ok, new RenameListener(this, text))
				.setNegativeButton(R.string.cancel, null).create();
	}

	/**
	 * Reuses the new-folder layout with its message text changed to ask for a mail address;
	 * onPrepareDialog case 9 clears its new_folder_name field each time.
	 */
	private Dialog createShareByMailDialog() {
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.create_new_folder_layout, null);
		((TextView) view.findViewById(R.id.message))
				.setText(R.string.input_friend_mail);
		return new DialogBuilder(this)
				.setTitle(R.string.shared_by_sybedor)
				.setView(view)
				.setPositiveButton(R.string.confirm,
						new ShareByMailConfirmListener(this, view))
				.setNegativeButton(R.string.cancel, null).create();
	}

	@Override
	protected WpsHelper getWpsHelper() {
		return wpsListener;
	}

	/**
	 * Each register method must be paired with its unregister call, since
	 * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
	 * registered.
	 */
	protected void registerTransReceiver() {
		IntentFilter transFilter = new IntentFilter();
		transFilter.addAction(KssTransService.ACTION_TRANS);
		this.registerReceiver(transferReceiver, transFilter);
	}

	protected void unregisterTransReceiver() {
		this.unregisterReceiver(transferReceiver);
	}

	protected void registerSyncReceiver() {
		IntentFilter filter = FileProvider.getSyncBroadcastFilter();
		this.registerReceiver(syncReceiver, filter);
	}

	protected void unregisterSyncReceiver() {
		this.unregisterReceiver(syncReceiver);
	}

	protected void registerReceivers() {
		registerTransReceiver();
		registerSyncReceiver();
	}

	protected void unregisterReceivers() {
		unregisterTransReceiver();
		unregisterSyncReceiver();
	}

	/**
	 * Sends the clicks on the buttons of the tool bars to the screen's onClick.
	 */
	protected void setupViews() {
		// Only screens that implement View.OnClickListener get the tool bar clicks; other screens
		// leave the buttons alone.
		if (!(this instanceof View.OnClickListener))
			return;
		for (int barId : new int[] { R.id.tool_bar, R.id.bottom_action_bar,
				R.id.bottom_action_bar_group }) {
			ViewGroup bar = (ViewGroup) findViewById(barId);
			// A bar missing from the current layout gives null and is skipped; each direct child
			// of a bar that is present gets the listener.
			for (int i = 0; bar != null && i < bar.getChildCount(); i++)
				bar.getChildAt(i).setOnClickListener((View.OnClickListener) this);
		}
	}

	/**
	 * Closes the download progress dialog of a screen that is going away.
	 */
	protected void releaseResources() {
		dismissProgress();
	}

	/**
	 * Builds the popup entries from currentEntry, currentFile and fileType, which showActionMenu
	 * sets just before calling this.
	 */
	protected List buildMenuItems() {
		List items = new ArrayList();
		// The last ActionItem argument is the action id that handleItemMenu switches on: 0 delete,
		// 1 download, 2 move, 3 open by sybedor, 4 rename, 5 share by mail, 6 share link, 7 send
		// to another app, 8 and 9 favourite.
		items.add(new ActionItem(this, R.drawable.icon_download,
				R.string.download, 1));
		items.add(new ActionItem(this, R.drawable.icon_share_link,
				R.string.share_link, 6));
		items.add(new ActionItem(this, R.drawable.icon_share_mail,
				R.string.shared_by_sybedor, 5));
		if (fileType == 1)
			items.add(new ActionItem(this, R.drawable.icon_send_file,
					R.string.send_to_app, 7));
		// Rename, cut and delete need the parent's depth from KssFile.getDepth to be above zero
		// and bit 2 of getPermission to be set; space type 1 always gives 7, so 7 & 2 = 2 passes,
		// and rename and cut are added only in that space.
		if (KssFile.getDepth(new File(currentEntry.path).getParent()) > 0
				&& (getPermission(currentEntry.path) & 2) > 0) {
			if (spaceType == 1) {
				items.add(new ActionItem(this, R.drawable.icon_rename,
						R.string.rename, 4));
				items.add(new ActionItem(this, R.drawable.icon_move,
						R.string.cut, 2));
			}
			items.add(new ActionItem(this, R.drawable.icon_delete,
					R.string.delete, 0));
		}

		// Favourite and cancel-favourite are mutually exclusive, chosen by the file's current
		// favourite flag; open-by-app is added only when FileIconProvider says the name is a
		// document.
		if (fileType == 1) {
			if (currentFile.isFavorite()) {
				items.add(new ActionItem(this, R.drawable.icon_cancel_favorite,
						R.string.cancel_favorite, 9));
			} else {
				items.add(new ActionItem(this, R.drawable.icon_set_favorite,
						R.string.favorite, 8));
			}
			if (FileIconProvider.isDocument(currentEntry.name))
				items.add(new ActionItem(this,
						R.drawable.icon_sybedor_open,
						R.string.open_by_sybedor, 3));
		}
		return items;
	}

	/**
	 * Picks the provider URI for the current folder, updates currentPath and sets the screen title
	 * as a side effect.
	 */
	protected Uri getFileListUri() {
		Uri uri = null;
		// With no path, space type 1 starts at "/" plus the personal group name, or at "/" with a
		// forced refresh and a "refresh_path" provider call when no group name is known; space
		// type 3 starts at "/"; any other space type leaves the URI null.
		if (TextUtils.isEmpty(currentPath)) {
			if (spaceType == 1) {
				String groupName = EkpGroup.getPersonalGroupName(this);
				if (!TextUtils.isEmpty(groupName)) {
					groupName = "/" + groupName;
					setCurrentPath(groupName);
					uri = FileQuery.buildUriWithSync(groupName, 1, 1, null,
							spaceType, -1, null, RefreshMode.AUTO, true);
				} else {
					setCurrentPath("/");
					uri = FileQuery.buildUriWithSync("/", 1, 1, null,
							spaceType, -1, null, RefreshMode.FORCE, true);
					EkpKssProvider.callProvider(getContentResolver(),
							EkpKssProvider.getCallUri(), "refresh_path",
							uri.toString(), null);
				}
			} else if (spaceType == 3) {
				setCurrentPath("/");
				uri = FileQuery.buildUriWithSync("/", 1, 1, null, spaceType,
						-1, null, RefreshMode.AUTO, true);
			}
			setTitle(spaceType == 3 ? R.string.ui_main_menu_show_group_files
					: R.string.ui_main_menu_show_net_files);
		} else {
			uri = FileQuery.buildUriWithSync(currentPath, 1, 1, null,
					spaceType, -1, null, RefreshMode.AUTO, true);
			// Titles follow the path: in space type 1, "/" and "/Team" show the generic title,
			// while "/Team/Docs" shows "Docs".
			File parent = new File(currentPath).getParentFile();
			// The root and a folder directly under "/" (the personal group) in space type 1 keep
			// the generic title.
			if (spaceType == 1 && (parent == null || "/".equals(parent.getAbsolutePath())))
				setTitle(R.string.ui_main_menu_show_net_files);
			else
				setTitle(new File(currentPath).getName());
			setCurrentPath(currentPath);
		}
		return uri;
	}

	protected void initViews() {

	}

	protected void onDataChanged() {
	}

	protected abstract void initData();

	protected abstract void initListeners();

	protected boolean isMultiSelectEnabled() {
		return true;
	}

	/**
	 * Paths are kept in an ArrayList, so adding the same path twice stores it twice and remove
	 * drops only the first copy.
	 */
	protected void addSelectedPath(String filePath) {
		selectedPaths.add(filePath);
	}

	protected void clearSelectedPaths() {
		selectedPaths.clear();
	}

	protected void removeSelectedPath(String filePath) {
		selectedPaths.remove(filePath);
	}

	/**
	 * true shows dialog 4 so the user can confirm a download; false asks the transfer service
	 * whether a download task for the current entry already exists.
	 */
	protected void showOrSyncDialog(boolean showDownload) {
		if (showDownload) {
			showDialog(4);
		} else {
			checkDownloadTasks();
		}
	}

	protected void checkDownloadTasks() {
		try {
			transService.checkDownloadTask(getCurrentUser(),
					currentEntry.fileId, new CheckDownloadCallback(this));
		} catch (RemoteException exception) {
			Logger.errorWithThrowable("FileBrowserBasicActivity",
					"check download task operation failed", exception);
		}
	}

	protected ArrayList getSelectedPaths() {
		return selectedPaths;
	}

	public String getCurrentPath() {
		return currentPath;
	}

	/**
	 * Returns "" rather than null when no entry is set, so the path comparisons in
	 * handleTransResult and the name lookup in onPrepareDialog still have a string.
	 */
	public String getCurrentEntryPath() {
		return currentEntry != null ? currentEntry.path : "";
	}

	public String getCurrentUser() {
		return currentUser;

	}

	public int getSpaceType() {
		return spaceType;
	}

	public ListMode getSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(ListMode mode) {
		selectionMode = mode;
	}

	/**
	 * Multi-select always starts from an empty selection.
	 */
	protected void enterMultiSelect() {
		clearSelectedPaths();
		setSelectionMode(ListMode.MULTISELECT);
	}

	/**
	 * Calls initViews first so a subclass can rebuild its views before the adapter redraws its
	 * rows.
	 */
	protected void refreshAdapter() {
		initViews();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	};

	/**
	 * Loads a cursor from the "load_data_uri", "load_data_selection" and "load_data_order" entries
	 * of args, so the caller must put the URI into args under that key.
	 */
	@Override
	public CursorLoaderResult onCreateLoader(int id, Bundle args) {
		return new ContactCursorLoader(this,
				(Uri) args.getParcelable("load_data_uri"), null,
				args.getString("load_data_selection"), null,
				args.getString("load_data_order"));
	}

	@Override
	public void onLoaderReset(CursorLoaderResult loader) {
		adapter.swapCursor(null);
	}

	/**
	 * Base version only closes the progress dialog once a load finishes; subclasses extend it to
	 * bind the cursor.
	 */
	public void refreshList(CursorLoaderResult loader, Cursor cursor) {
		dismissProgressDialog();
	}

	@Override
	public void onLoadFinished(CursorLoaderResult loader, Object data) {
		refreshList(loader, (Cursor) data);
	}

	/**
	 * Hides or shows the row and sets the text of the child with textViewId; the text is set even
	 * when the row is hidden.
	 */
	public void setRowText(View view, int textViewId, boolean visible,
			int textRes) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		((TextView) view.findViewById(textViewId)).setText(textRes);
	}

	/**
	 * Nothing happens when the anchor view is not on screen or file is null, and only an error is
	 * shown when the network is down.
	 */
	public void showActionMenu(View view, KssFile file) {
		if (view != null && view.isShown() && file != null) {
			if (!NetworkUtils.isConnected(this)) {
				showNetworkError();
			} else {
				// The entry fields must be set before buildMenuItems runs, because it reads all
				// three.
				currentEntry = new FileInfo(file);
				fileType = file.getInt("type");
				currentFile = file;
				// One popup is created once and reused; on later calls its old actions are cleared
				// and it is dismissed before refilling.
				if (actionMenu == null) {
					actionMenu = new ActionPopupMenu(this);
				} else {
					actionMenu.clearActions();
					actionMenu.dismiss();
				}
				// The selection becomes just this file, so the delete and move runs that start
				// from the menu act on it alone.
				clearSelectedPaths();
				addSelectedPath(file.getPath());
				setActionState(1);
				for (ActionItem item : (List<ActionItem>) buildMenuItems()) {
					actionMenu.addActionItem(item);
				}
				actionMenu.setActionMenuListener(menuListener);
				actionMenu.show(view);
			}
		}
	}

	/**
	 * Logs an "operation" event tagged with the action and whether the entry is a file or folder,
	 * then starts the action; action ids without a case here take the default branch and do
	 * nothing in this method.
	 */
	void handleItemMenu(int action, FileInfo info) {
		String path = info.path;
		boolean isFile = "file".equals(info.type);
		switch (action) {
		case 0:
			recordEvent(getCurrentAccount(), "operation", new String[] { "tag",
					"delete", "entity_type", isFile ? "file" : "folder" });
			showDialog(2);
			break;
		case 2:
			recordEvent(getCurrentAccount(), "operation", new String[] { "tag", "move",
					"entity_type", isFile ? "file" : "folder" });
			onEntryChanged(path);
			break;
		case 4:
			recordEvent(getCurrentAccount(), "operation", new String[] { "tag",
					"rename", "entity_type", isFile ? "file" : "folder" });
			showDialog(8);
			break;
		case 5:
			recordEvent(getCurrentAccount(), "operation", new String[] { "tag",
					"share_by_sybedor", "entity_type",
					isFile ? "file" : "folder" });
			setOperatingPath(path);
			showDialog(9);
			break;
		case 6:
			recordEvent(getCurrentAccount(), "operation", new String[] { "tag",
					"share_link", "entity_type", isFile ? "file" : "folder" });
			// The link is shared under the last path segment with no password; for "/A/b.txt" the
			// name is "b.txt".
			shareLink(path, CacheManager.getLastSegment(path), null);
			break;
		case 8:
			recordEvent(getCurrentAccount(), "operation", new String[] { "tag",
					"set_favorite", "entity_type", isFile ? "file" : "folder" });
			setFavorite(info);
			break;
		case 9:
			recordEvent(getCurrentAccount(), "operation", new String[] { "tag",
					"cancel_favorite", "entity_type",
					isFile ? "file" : "folder" });
			cancelFavorite(info);
			break;
		default:
			break;
		}
	}

	public void setOperatingPath(String path) {
	}

	/**
	 * Opens the folder picker for moving the entry at path; screens that can move override it.
	 */
	public void onEntryChanged(String path) {
	}

	/**
	 * A RemoteException is turned into a failed type 10 result for the file name, so
	 * handleShareResult still shows the failure toast.
	 */
	protected void shareTo(String filePath, String email) {
		try {
			fileService.shareTo(getCurrentUser(), filePath, email,
					new ShareToCallback(this, filePath));
		} catch (RemoteException e) {
			Logger.errorWithThrowable("FileBrowserBasicActivity",
					"share link operation failed", e);
			Bundle data = new Bundle();
			data.putString("extra_call_back_name",
					CacheManager.getLastSegment(filePath));
			postCallbackResult(10, CacheManager.getLastSegment(filePath), null);
		}
	}

	/**
	 * A RemoteException posts a failed type 11 result, which handleDownloadLinkResult reports as a
	 * failed link.
	 */
	protected void shareLink(String path, String name, String password) {
		try {
			fileService.shareLink(getCurrentUser(), path, name, password,
					new ShareLinkCallback(this, name));
		} catch (RemoteException e) {
			Logger.errorWithThrowable("FileBrowserBasicActivity",
					"share link operation failed", e);
			postCallbackResult(11, name, null);
		}
	}

	protected void addUploadTask(String targetPath, String currentName,
			String[] localPath) {
		try {
			transService.addUploadTask(getCurrentUser(), targetPath, localPath,
					null);
			Logger.error("FileBrowserBasicActivity", targetPath + " "
					+ localPath[0]);
			// The toast appears only when the task was added. Every exception is logged and
			// shown to the user.
			showToast(currentName);
		} catch (Exception e) {
			Logger.errorWithThrowable("FileBrowserBasicActivity",
					"add file upload operation failed", e);
			showToast(getString(R.string.unknown));
		}
	}

	/**
	 * The success string is passed as the toast text that addUploadTask shows once the task is
	 * added.
	 */
	protected void uploadFiles(String targetPath, String[] localPaths) {
		addUploadTask(targetPath,
				getString(R.string.message_add_task_success), localPaths);
	}

	/**
	 * Resets the run state and copies the selection into moveStack, then posts message 1 to
	 * moveHandler, whose handler takes the run from there.
	 */
	protected void startMove(String targetPath, String[] paths) {
		if (!NetworkUtils.isConnected(this)) {
			showNetworkError();
		} else {
			moveCanceled = false;
			moveCount = 0;
			moveTargetPath = targetPath;
			moveStack.clear();
			moveStack.addAll(getSelectedPaths());
			moveTotal = moveStack.size();
			moveHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Sends one move per call, popping the stack so the last selected path goes first; for
	 * "/A/b.txt" moved to "/B" the new path is "/B/b.txt".
	 */
	public void moveNext() {
		// An empty stack ends the run by posting message 6 to moveHandler.
		if (moveStack.isEmpty()) {
			moveHandler.sendEmptyMessage(6);
		} else {
			String path = (String) moveStack.pop();
			try {
				fileService.move(getCurrentAccount(), path, moveTargetPath + "/"
						+ CacheManager.getLastSegment(path), moveCallback);
			} catch (RemoteException e) {
				// A failed call posts message 3 with the exception and goes straight on to the
				// next path, so one failure does not stop the run.
				moveHandler.obtainMessage(3, e).sendToTarget();
				moveNext();
			}
		}
	}

	/**
	 * Starts a delete run the same way as startMove: reset the counters, copy the selection, then
	 * post message 1 to deleteHandler.
	 */
	final void startDelete() {
		if (!NetworkUtils.isConnected(this)) {
			showNetworkError();
		} else {
			deleteCanceled = false;
			deleteCount = 0;
			deleteStack.clear();
			deleteStack.addAll(getSelectedPaths());
			deleteTotal = deleteStack.size();
			deleteHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Pops one path per call and sends it to the file service; an empty stack posts message 6, and
	 * a RemoteException posts message 3 and moves on to the next path.
	 */
	public void deleteNext() {
		if (deleteStack.isEmpty()) {
			deleteHandler.sendEmptyMessage(6);
		} else {
			String path = (String) deleteStack.pop();
			try {
				fileService.delete(getCurrentAccount(), path, deleteCallback);
			} catch (RemoteException e) {
				deleteHandler.obtainMessage(3, e).sendToTarget();
				deleteNext();
			}
		}
	}

	/**
	 * Works on the copy of filePath in the user's cache folder and needs mounted external storage;
	 * state 1 asks through dialog 3 when a cached copy exists or else downloads and opens it, and
	 * state 7 sends a cached copy at once or else starts a direct download and switches to state 3
	 * so the finished file is sent.
	 */
	void openOrDownloadFile(int actionState, String filePath) {
		if (!AppUtils.isExternalStorageMounted()) {
			showStorageUnavailable();
			return;
		}
		File tempFile = CacheManager.getInstance().getFileInDir(filePath,
				getCurrentUser());
		switch (actionState) {
		case 1: {
			if (tempFile.exists()) {
				showDialog(3);
			} else {
				downloadCurrentEntry(new File(filePath).getParent(),
						tempFile.getName(), true);
			}
		}
			break;
		case 7: {
			if (tempFile.exists()) {
				sendFile(tempFile, this);
			} else {
				addDirectDownloadTask(new File(filePath).getParent(),
						filePath, tempFile.getName());
				setActionState(3);
			}
		}
			break;

		default:
			break;
		}
	}

	void openFileByPath(String filePath) {
		if (AppUtils.isExternalStorageMounted()) {
			viewDocument(filePath, CacheManager.getLastSegment(filePath));
		} else {
			showStorageUnavailable();
		}

	}

	protected void viewDocument(String path, String name) {
		Intent intent = new Intent(this, ViewDocumentActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("name", name);
		startActivity(intent);
	}

	/**
	 * Acts only when the cached copy is a regular file; state 2 opens it, state 3 sends it, and
	 * any exception from the open or send is logged, not rethrown.
	 */
	void openOrSendFile(int actionState, String filePath) {
		File dirFile = CacheManager.getInstance().getFileInDir(filePath,
				currentUser);
		if (dirFile.isFile()) {
			try {
				switch (actionState) {
				case 2:
					openFile(dirFile, this);
					break;
				case 3:
					sendFile(dirFile, this);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Logger.errorWithThrowable(logTag,
						"open or send file failed", e);
			}

		}
	}

	/**
	 * The new folder is filePath + "/" + fileName; if the service call throws, a failure toast
	 * naming the folder is shown at once.
	 */
	final void createFolder(String filePath, String fileName) {
		try {
			fileService.mkdirs(getCurrentUser(), filePath + "/" + fileName,
					new CreateFolderCallback(this, fileName));
		} catch (Exception e) {
			Logger.errorWithThrowable("FileBrowserBasicActivity",
					"create new folder failed", e);
			showToast(getString(R.string.new_folder_failed, fileName));
		}
	}

	/**
	 * Rename is a move of oldFileName to filePath + "/" + newFileName under the account from
	 * accountService; a RemoteException posts a failed type 9 result so handleRenameResult reports
	 * it.
	 */
	final void renameFile(String filePath, String oldFileName,
			String newFileName) {
		showTip(R.string.rename_file_description);
		try {
			fileService.move(accountService.getCurrentAccount(),
					oldFileName, filePath + "/" + newFileName,
					new RenameCallback(this, newFileName));
		} catch (RemoteException e) {
			Logger.errorWithThrowable("FileBrowserBasicActivity",
					"rename failed", e);
			postCallbackResult(9, newFileName, null);
		}

	}

	/**
	 * Both favourite calls work on the entry's fileId, and a RemoteException is only logged, so
	 * the user sees nothing when the call fails.
	 */
	protected void setFavorite(FileInfo info) {
		try {
			fileService.setFavorite(getCurrentAccount(), info.fileId,
					new SetFavoriteCallback(this));
		} catch (RemoteException e) {
			Logger.errorWithThrowable("FileBrowserBasicActivity",
					"set favorite error " + info.path, e);
		}
	}

	protected void cancelFavorite(FileInfo info) {
		try {
			fileService.cancelFavorite(getCurrentAccount(), info.fileId,
					new CancelFavoriteCallback(this));
		} catch (RemoteException e) {
			Logger.errorWithThrowable("FileBrowserBasicActivity",
					"cancel favorite error " + info.path, e);
		}
	}

	/**
	 * Queues a download of info into the cache folder for dirPath; if the call throws, a failed
	 * type 2 result is posted under name.
	 */
	public void addDownloadTask(String dirPath, String name, TransInfo info,
			boolean openAfterDownload) {
		try {
			transService.addDownloadTask(false, getCurrentUser(),
					new TransInfo[] { info }, CacheManager.getInstance()
							.getFileInDir(dirPath, currentUser)
							.getAbsolutePath(), new AddDownloadCallback(this,
							openAfterDownload, name));
		} catch (Exception e) {
			Logger.errorWithThrowable("FileBrowserBasicActivity",
					"add file download operation failed", e);
			new Bundle().putString("extra_call_back_name", name);
			postCallbackResult(2, name, null);
		}
	}

	/**
	 * Direct download of currentEntry into the cache folder for dirPath; an exception posts a
	 * failed type 1 result, which handleDownloadResult treats as a failure.
	 */
	protected void addDirectDownloadTask(String dirPath, String remotePath,
			String name) {
		try {
			String absolutePath = CacheManager.getInstance()
					.getFileInDir(dirPath, currentUser).getAbsolutePath();
			TransInfo info = new TransInfo(currentEntry.fileId,
					currentEntry.sha1, currentEntry.path,
					currentEntry.isFolder());
			transService.addDownloadTask(true, getCurrentUser(),
					new TransInfo[] { info }, absolutePath,
					new DirectDownloadCallback(this, name));
		} catch (Exception e) {
			Logger.errorWithThrowable("FileBrowserBasicActivity",
					"add direct file download operation failed", e);
			postCallbackResult(1, name, null);
		}
	}

	/**
	 * Builds the transfer record from currentEntry, logs a download event, and hands both to
	 * addDownloadTask.
	 */
	protected void downloadCurrentEntry(String dirPath, String name,
			boolean openAfterDownload) {
		TransInfo info = new TransInfo(currentEntry.fileId, currentEntry.sha1,
				currentEntry.path, currentEntry.isFolder());
		recordEvent(getCurrentAccount(), "operation", new String[] { "tag", "download",
				"entity_type", currentEntry.isFolder() ? "folder" : "file" });
		addDownloadTask(dirPath, name, info, openAfterDownload);
	}

	private String getMimeType(File file) {
		String extension = AppUtils.getFileExtension(file.getName());
		if (!TextUtils.isEmpty(extension)) {
			MimeTypeMap map = MimeTypeMap.getSingleton();
			String type = map.getMimeTypeFromExtension(extension);
			if (!TextUtils.isEmpty(type)) {
				return type;
			}
		}
		return "*/*";
	}

	/**
	 * Turns the exception message into user text through ErrorMessages.
	 */
	String getErrorMessage(Throwable e) {
		return ErrorMessages.getErrorMessage(getApplicationContext(),
				e.getMessage());
	}

	/**
	 * Offers the file to other apps through an ACTION_SEND chooser titled with the file name; if
	 * no activity can start, a failure toast names the file.
	 */
	protected void sendFile(File file, Context context) {
		String type = getMimeType(file);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		try {
			context.startActivity(Intent.createChooser(intent, file.getName()));
		} catch (Exception e) {
			Logger.errorWithThrowable(logTag, "send file failed", e);
			showToast(getString(R.string.share_file_failed, file.getName()));
		}
	}

	/**
	 * Turns a service result into a main-thread message: success means a result with no error, a
	 * null result always counts as failure, and the bundle always carries the callback name under
	 * "extra_call_back_name".
	 */
	void postCallbackResult(int messageType, String callbackName,
			Result result) {
		boolean isSuccess = false;
		dismissProgressDialog();
		Bundle data = new Bundle();
		data.putString("extra_call_back_name", callbackName);
		if (result != null) {
			if (result.getError() == null) {
				isSuccess = true;
			}
			// Extra data by type: 1 adds the download task "_id", 10 the share "result" code, and
			// 11 the link "url" when success holds and the url is not empty.
			switch (messageType) {
			case 1:
				if (isSuccess)
					data.putInt("extra_call_back_task_id", result.getData()
							.getInt("_id"));
				break;
			case 10:
				if (isSuccess && result.getData() != null) {
					data.putInt("result", result.getData().getInt("result"));
				}
				break;
			case 11: {
				String url = result.getData().getString("url");
				if (isSuccess && !TextUtils.isEmpty(url)) {
					data.putString("url", url);
				}
				break;
			}
			default:
				break;
			}
		}
		postResultMessage(messageType, isSuccess, data, result);
	}

	/**
	 * Types 1 to 12 get arg1 = 1 for success and 0 for failure, and other types keep arg1 at its
	 * default; the result's error object goes in obj for handleErrorObject.
	 */
	private void postResultMessage(int messageType, boolean isSuccess,
			Bundle bundle, Result result) {
		Message message = mainHandler.obtainMessage(messageType);
		switch (messageType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			message.arg1 = (isSuccess ? 1 : 0);
			break;
		default:
			break;
		}
		if (result != null)
			message.obj = result.getError();
		message.setData(bundle);
		message.sendToTarget();
	}

	/**
	 * Runs when a transfer finishes: the list is refreshed, and if the finished file is the
	 * current entry it is opened or sent according to actionState and the progress dialog is
	 * closed.
	 */
	private void handleMoveResult(String targetPath, String currentPath,
			Intent intent) {
		if (!TextUtils.isEmpty(targetPath)) {
			refreshAdapter();
			if (LangUtils.equals(currentPath, targetPath)) {
				openOrSendFile(actionState, currentPath);
				dismissProgress();
			}
		}
	}

	/**
	 * Updates the dialog only for the current entry in states 2 or 3; for example 512 of 2048
	 * bytes gives (512 / 2048) × 100 = 25, and a total size of 0 is skipped to avoid dividing by
	 * zero.
	 */
	private void updateDownloadProgress(String targetPath, String currentPath,
			Intent intent) {
		if (LangUtils.equals(currentPath, targetPath)
				&& (actionState == 2 || actionState == 3)) {
			long totalSize = intent.getLongExtra("size", 0);
			long currentSize = intent.getLongExtra("cursize", 0);
			if (totalSize != 0) {
				int progress = (int) (((float) currentSize / (float) totalSize) * 100);
				updateProgress(progress);
			}
		}
	}

	/**
	 * Rebuilds the cache path from the broadcast's "local_path" and "file_name" and compares it
	 * with the current entry path; type 1400 updates progress, 1406 takes the finished path, and
	 * any other type just closes the progress dialog for the current entry.
	 */
	void handleTransResult(int messageType, Intent intent) {
		String path = intent.getStringExtra("local_path");
		String fileName = intent.getStringExtra("file_name");
		File curFile = CacheManager.getInstance().getRelativeFile(
				path + "/" + fileName, currentUser);
		String targetPath = "";
		if (curFile != null)
			targetPath = curFile.getAbsolutePath();
		String currentPath = getCurrentEntryPath();
		switch (messageType) {
		case 1400:
			updateDownloadProgress(targetPath, currentPath, intent);
			break;
		case 1406:
			handleMoveResult(targetPath, currentPath, intent);
			break;
		default:
			if (LangUtils.equals(currentPath, targetPath)) {
				dismissProgress();
			}
			break;

		}

	}

	protected void updateProgress(int progress) {
		if (progressDialog != null) {
			progressDialog.setProgress(progress);
		}
	}

	/**
	 * Clearing the field after dismiss lets updateProgress and later dismiss calls see that no
	 * dialog is showing.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the selection list and mode with the ones saved by onSaveInstanceState under
		// the same keys.
		selectedPaths = savedInstanceState
				.getStringArrayList("key_restore_get_selected_file_paths");
		selectionMode = (ListMode) savedInstanceState
				.getSerializable("key_restore_get_modle");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putStringArrayList("key_restore_get_selected_file_paths",
				selectedPaths);
		outState.putSerializable("key_restore_get_modle", selectionMode);
		super.onSaveInstanceState(outState);
	};

	@Override
	protected void onStart() {
		super.onStart();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An intent without an action finishes before the adapter is made.
		if (adapter != null) {
			adapter.changeCursor(null);
		}
	};

	/**
	 * Dialog ids: 1 new folder, 2 delete, 3 file already cached, 4 download to open, 5 exit share,
	 * 6 delete several, 7 changed file, 8 rename, 9 share by mail; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			dialog = createNewFolderDialog();
			break;
		case 2:
			dialog = createDeleteDialog();
			break;
		case 3:
			dialog = createFileExistedDialog();
			break;
		case 4:
			dialog = createDownloadFileDialog();
			break;
		case 5:
			dialog = createExitShareDialog();
			break;
		case 6:
			dialog = createDeleteMultiDialog();
			break;
		case 7:
			dialog = createOpenChangedFileDialog();
			break;
		case 8:
			dialog = createRenameDialog();
			break;
		case 9:
			dialog = createShareByMailDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Managed dialogs are created once per id and then reused, so every per-show value is reset
	 * here.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1: {
			// The field is reset to the default folder name with all of it selected, so typing
			// replaces it.
			EditText text = (EditText) dialog
					.findViewById(R.id.new_folder_name);
			text.setText(R.string.create_new_folder);
			text.setSelection(0, text.getEditableText().length());
			// Any pending message 300 is removed first so only one is queued, then a new one is
			// sent 200 ms later.
			inputHandler.removeMessages(300);
			Message message = inputHandler.obtainMessage(300);
			inputHandler.sendMessageDelayed(message, 200L);
			break;
		}
		// The count is refreshed here because the message built in createDeleteMultiDialog would
		// still show the first selection size.
		case 6:
			((CustomDialog) dialog).setMessage(getString(
					R.string.delete_multi_files_confirm_message,
					Integer.valueOf(getSelectedPaths().size())));
			break;
		case 8: {
			String name = CacheManager.getLastSegment(getCurrentEntryPath());
			EditText text = (EditText) dialog.findViewById(R.id.new_name);
			// The given name is shown as it is; the watcher checks what the user types.
			ForbiddenCharWatcher watcher = (ForbiddenCharWatcher) text.getTag();
			text.removeTextChangedListener(watcher);
			text.setText(name);
			text.addTextChangedListener(watcher);
			text.requestFocusFromTouch();
			// Selection examples: "report.doc" gives dot index 6 and selects "report"; ".profile"
			// gives index 0 and puts the cursor at the start; "README" has no dot and selects all
			// of it.
			if (name != null) {
				// folders select the whole name, files the part before the extension
				if (fileType == 0) {
					text.setSelection(0, name.length());
				} else {
					int dotIndex = name.lastIndexOf(".");
					if (dotIndex > 0) {
						text.setSelection(0, dotIndex);
					} else if (dotIndex == 0) {
						text.setSelection(0);
					} else {
						text.setSelection(0, name.length());
					}
				}
				inputHandler.removeMessages(300);
				Message message = inputHandler.obtainMessage(300);
				inputHandler.sendMessageDelayed(message, 200L);
				break;
			}
			// When the name is null the method returns here, so super.onPrepareDialog is not
			// called for this show.
			return;
		}
		case 9: {
			((EditText) dialog.findViewById(R.id.new_folder_name)).setText("");
			inputHandler.removeMessages(300);
			Message message = inputHandler.obtainMessage(300);
			inputHandler.sendMessageDelayed(message, 200L);
			break;
		}
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
	}

	/**
	 * Returns false, so the long press is not consumed and other handling of it can still run.
	 */
	@Override
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		if (isMultiSelectEnabled()) {
			enterMultiSelect();
		}
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * The provider is told "status_idle" for state 0 (SCROLL_STATE_IDLE) and "status_busy"
	 * otherwise; touch scroll (1) and fling (2) mark the adapter as scrolling.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter != null) {
			String status = scrollState == 0 ? "status_idle" : "status_busy";
			EkpKssProvider.callProvider(getContentResolver(),
					EkpKssProvider.getCallUri(), status, null, null);
			switch (scrollState) {
			case 0:
				adapter.setScrolling(false);
				break;
			case 1:
			case 2:
				adapter.setScrolling(true);
				break;
			default:
				break;
			}
		}
	}

	public void setActionState(int actionState) {
		this.actionState = actionState;
	}

	protected void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}

	/**
	 * Returns permission bits: 7 for any path in space type 1, 1 for a null path otherwise; in
	 * space type 3 a top-level path takes its value from the group list and deeper paths read
	 * "power" from the provider row, and any other case returns the last stored value.
	 */
	public int getPermission(String path) {
		int result;
		if (spaceType == 1) {
			permissions = 7;
			result = permissions;
		} else if (path == null) {
			permissions = 1;
			result = permissions;
		} else {
			long userId;
			if (userInfo == null) {
				userId = -1L;
			} else {
				userId = userInfo.getUserId();
			}
			if (spaceType == 3) {
				if (KssFile.getDepth(path) == 1) {
					// a top level path is a group, its power comes from the group list
					for (GroupInfo group : (List<GroupInfo>) EkpGroup
							.getGroupList()) {
						if (("/" + group.name).equals(path)) {
							if (group.discard) {
								permissions = -1;
								continue;
							}
							if (Long.parseLong(group.creatorId) == userId
									&& userId > 0L) {
								permissions = 10;
								continue;
							}
							if (group.manage) {
								permissions = 11;
								continue;
							}
							permissions = group.power;
							break;
						}
					}
				} else {
					if (contentResolver == null) {
						contentResolver = getContentResolver();
					}
					Cursor cursor = contentResolver.query(FileQuery.buildUriNoFilter(
							path, 0, 0, FileType.ALL, 4, RefreshMode.NOT_DO),
							null, null, null, null);
					// An empty cursor leaves the stored permission as it was.
					if (cursor.moveToFirst()) {
						permissions = new KssFile(cursor).getInt("power");
					}
					cursor.close();
				}
			}
			result = permissions;
		}
		return result;
	}

	public void setPermission(int permission) {
		permissions = permission;
	}

	/**
	 * Token 1 loads the current account name and its user info, which getPermission uses for the
	 * creator check (userId -1 while userInfo is null).
	 */
	@Override
	protected void onServiceEvent(int token) {
		switch (token) {
		case 1:
			try {
				currentUser = accountService.getCurrentAccount();
				userInfo = accountService.getUserInfo(currentUser);
			} catch (RemoteException e) {
				Logger.errorWithThrowable("FileBrowserBasicActivity",
						"get current account failed",
						e);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	void showError(Throwable e) {
		String message = getErrorMessage(e);
		showToast(message);
	}

	void onEmptyResult(Message msg) {
		switch (msg.arg1) {
		default:
			break;
		}
	}

	void onEmptyResult2(Message msg) {
		switch (msg.arg1) {
		default:
			break;
		}
	}

	/**
	 * Result of a direct download request: failure tells the user to share after the download if
	 * the state was send (3) and resets the state to 1; success opens a progress dialog for the
	 * new task id.
	 */
	void handleDownloadResult(Message msg) {
		switch (msg.arg1) {
		case 0:
			if (actionState == 3) {
				showToast(getString(R.string.share_to_other_after_downloaded));
			}
			setActionState(1);
			break;
		case 1:
			showDownloadProgress(
					msg.getData().getString("extra_call_back_name"), msg
							.getData().getInt("extra_call_back_task_id"));
			break;
		default:
			break;
		}
	}

	/**
	 * Only one progress dialog exists at a time; its maximum of 100 matches the percentage from
	 * updateDownloadProgress, and cancelling it passes the task id to
	 * DirectDownloadCancelListener.
	 */
	private void showDownloadProgress(String callbackName, int taskId) {
		dismissProgress();
		progressDialog = new DownloadProgressDialog(
				this, callbackName, getString(R.string.downloading));
		progressDialog.setMax(100);
		progressDialog.setCancelable(true);
		progressDialog
				.setCancelListener(new DirectDownloadCancelListener(this, taskId, callbackName));
		progressDialog.show();
	}

	void handleAddTaskResult(Message msg) {
		switch (msg.arg1) {
		case 1:
			showToast(getString(R.string.message_add_task_success));
			break;
		default:
			break;
		}
	}

	void handleDeleteFailure(Message msg) {
		switch (msg.arg1) {
		case 0:
			showToast(getString(R.string.delete_failed, msg.getData()
					.getString("extra_call_back_name")));
			break;
		default:
			break;
		}
	}

	void handleWebOpenFailure(Message msg) {
		switch (msg.arg1) {
		case 0:
			showToast(getString(R.string.web_open_file_failed));
			break;
		default:
			break;
		}
	}

	final void handleRenameResult(Message msg) {
		switch (msg.arg1) {
		case 0:
			showToast(getString(R.string.rename_failed, msg.getData()
					.getString("extra_call_back_name")));
			handleErrorObject(msg);
			break;
		case 1:
			showToast(getString(R.string.rename_succeed));
			break;
		default:
			break;
		}
	}

	/**
	 * On success, a "result" of -1 shows the shared-by-parent message and any other value,
	 * including a missing one that reads as 0, shows plain success.
	 */
	final void handleShareResult(Message msg) {
		switch (msg.arg1) {
		case 0:
			showToast(getString(R.string.share_file_failed, msg.getData()
					.getString("extra_call_back_name")));
			break;
		case 1:
			int result = msg.getData().getInt("result");
			if (result == -1)
				showToast(getString(R.string.shared_by_parent));
			else {
				showToast(getString(R.string.share_succeed));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A successful link is shared as text: the completion title with the entry name, followed by
	 * the url, offered through a chooser.
	 */
	final void handleDownloadLinkResult(Message msg) {
		switch (msg.arg1) {
		case 0:
			showToast(getString(R.string.download_link_failed));
			break;
		case 1:
			String url = msg.getData().getString("url");
			if (!TextUtils.isEmpty(url)) {
				String title = getString(R.string.download_link_completed,
						msg.getData().getString("extra_call_back_name"));
				String content = title + url;
				Intent textIntent = new Intent(Intent.ACTION_SEND);
				textIntent.setType("text/*");
				textIntent.putExtra(Intent.EXTRA_TEXT, content);
				startActivity(Intent.createChooser(textIntent,
						getString(R.string.choose_send_type)));
			} else {
				showToast(getString(R.string.download_link_failed));
			}
			break;
		default:
			break;
		}
	}

	void handleCreateFailure(Message msg) {
		switch (msg.arg1) {
		case 0:
			showToast(getString(R.string.new_folder_failed, msg.getData()
					.getString("extra_call_back_name")));
			break;
		default:
			break;
		}
	}

	void handleMoveFailure(Message msg) {
		switch (msg.arg1) {
		case 0:
			showToast(getString(R.string.move_failed, msg.getData().getString(
					"extra_call_back_name")));
			break;
		default:
			break;
		}
	}

	/**
	 * Shows an error toast only when the message object is a Throwable, such as the error that
	 * postResultMessage puts in obj.
	 */
	final void handleErrorObject(Message msg) {
		if (msg.obj != null && msg.obj instanceof Throwable)
			showError((Throwable) msg.obj);
	}

}
