/*
 * A full-screen viewer that queries the images in one folder through a cursor loader, shows them
 * in a FlipGallery, and lets the user delete the current image, share a link to it, share a copy,
 * or download it. The starting path comes from the intent extras, and the intent action chooses
 * which query URI the loader builds; once loading finishes, the gallery moves to the starting
 * image. Selecting an item rebuilds currentFile from its cursor row, and every action works on
 * that file. Remote service calls report back through callbacks that post codes to messageHandler,
 * which closes the progress dialog and shows the outcome. Touches and selections slide the top and
 * bottom bars in and schedule them to slide out two seconds later.
 */
package cn.sybedor.android.gallery;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.app.LoaderCallbacksListener;
import cn.sybedor.android.content.ContactCursorLoader;
import cn.sybedor.android.content.CursorLoaderResult;
import cn.sybedor.android.kss.ExtensionFilter;
import cn.sybedor.android.kss.FileQuery;
import cn.sybedor.android.kss.FileType;
import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.KssFile;
import cn.sybedor.android.kss.RefreshMode;
import cn.sybedor.android.kss.Result;
import cn.sybedor.android.kss.TransInfo;
import cn.sybedor.android.storage.CacheManager;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.e.R;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.DialogBuilder;
import cn.sybedor.widget.TitleBarStyle;
import com.sybedor.core.transfer.util.StreamUtil;
import com.sybedor.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageViewActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, LoaderCallbacksListener,
		AdapterRefreshCallback {
	/**
	 * Backs the gallery. Its cursor is replaced on each load and cleared on loader reset and in
	 * onDestroy.
	 */
	private ImageCursorAdapter adapter;
	/**
	 * onCreate overwrites this with the intent action. onCreateLoader recognises four values and
	 * throws for any other.
	 */
	private String action = "ACTION_GALLERY_BROWSER";

	private FlipGallery gallery;
	/**
	 * Rebuilt from the selected cursor row in onItemSelected. Delete, share link, share image and
	 * download all act on it.
	 */
	KssFile currentFile;
	private TextView nameView;
	private TextView indexView;
	private TextView infoView;
	private ViewGroup bottomBar;
	private ViewGroup topBar;
	/**
	 * Position of the starting image in the loaded cursor. It stays -1 until found, and once
	 * found, later loads skip the search.
	 */
	private int selectedIndex = -1;

	/**
	 * Codes that the service callbacks post to messageHandler; SHARELINK_DO is the share-link
	 * failure code.
	 */
	private static final int MESSAGE_DELETE_SUCCESS = 1;
	private static final int MESSAGE_DELETE_FAIL = 2;
	private static final int MESSAGE_SHARELINK_OK = 3;
	private static final int MESSAGE_SHARELINK_DO = 4;

	boolean hasInitialized = true;
	/**
	 * Target folder for the next download. onClick sets it, onActivityResult may replace it,
	 * onPrepareDialog displays it, and addDownloadTask receives it.
	 */
	String downloadPath;
	/**
	 * Built from the intent's path extra. Its parent is the folder queried, and its path is
	 * matched against the cursor's path column.
	 */
	private File imageFile;

	/**
	 * Ids for showDialog, built in onCreateDialog; the download dialog's path text is refreshed in
	 * onPrepareDialog.
	 */
	private static final int DIALOG_DELETE = 1;
	private static final int DIALOG_DOWNLOAD = 4;

	/**
	 * Slides the bar up from one of its own heights below its place, over 300 ms. An already
	 * visible bar is left alone, so repeated calls don't restart the animation.
	 */
	private void showBottomBar() {
		if (bottomBar.getVisibility() != View.VISIBLE) {
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
					0.0f);
			animation.setDuration(300);
			bottomBar.setAnimation(animation);
			bottomBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Mirror of showBottomBar: slides the bar down by its own height, then removes it from layout
	 * with GONE.
	 */
	final void hideBottomBar() {
		if (bottomBar.getVisibility() == View.VISIBLE) {
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					1f);
			animation.setDuration(300);
			bottomBar.setAnimation(animation);
			bottomBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as showBottomBar, but the bar enters from one of its own heights above (-1).
	 */
	private void showTopBar() {
		if (topBar.getVisibility() != View.VISIBLE) {
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
					0.0f);
			animation.setDuration(300);
			topBar.setAnimation(animation);
			topBar.setVisibility(View.VISIBLE);
		}
	}

	final void hideTopBar() {
		if (topBar.getVisibility() == View.VISIBLE) {
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					-1f);
			animation.setDuration(300);
			topBar.setAnimation(animation);
			topBar.setVisibility(View.GONE);
		}
	}

	// 启动定时器
	private Handler hideHandler = new Handler();
	/**
	 * Run by hideHandler 2000 ms after the most recent showBars call that found images.
	 */
	private final Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			hideTopBar();
			hideBottomBar();
		}
	};

	/**
	 * Bars appear only when the adapter has items. Removing the pending hide before posting a new
	 * one restarts the timer: touches at 0 ms and 1500 ms make the bars hide at 3500 ms, not 2000
	 * ms.
	 */
	private void showBars() {
		if (adapter.getCount() > 0) {
			showBottomBar();
			showTopBar();
			hideHandler.removeCallbacks(hideRunnable);
			hideHandler.postDelayed(hideRunnable, 2000);
		}
	}

	/**
	 * Shows a progress dialog, then asks fileService to delete currentFile's path under the
	 * current account. The result arrives as a message code, and messageHandler closes the dialog;
	 * a RemoteException posts the failure code directly.
	 */
	final void deleteImage() {
		try {
			showProgressDialog(R.string.message_title_delete_image);
			String mRoot = getCurrentAccount();
			String filePath = currentFile.getPath();
			fileService.delete(mRoot, filePath, new ICallback.Stub() {
				@Override
				public void done(Result result) {
					// A null error is the only case treated as success.
					if (result.getError() == null) {
						messageHandler.sendEmptyMessage(MESSAGE_DELETE_SUCCESS);
					} else {
						messageHandler.sendEmptyMessage(MESSAGE_DELETE_FAIL);
					}
				}
			});
		} catch (RemoteException e) {
			messageHandler.sendEmptyMessage(MESSAGE_DELETE_FAIL);
		}
	}

	private void shareLink() {
		try {
			showProgressDialog(R.string.message_title_sharelink);
			String mRoot = getCurrentAccount();
			String filePath = currentFile.getPath();
			fileService.shareLink(mRoot, filePath, null, null,
					new ICallback.Stub() {

						@Override
						public void done(Result result) {
							// A share counts as successful only with a non-empty url and no error.
							// Otherwise the failure code makes messageHandler show the failure
							// toast.
							Bundle data = result.getData();
							String url = data.getString("url");
							if (!TextUtils.isEmpty(url) && result.getError() == null) {
								// Posted before opening the chooser so that messageHandler closes
								// the progress dialog; the OK case does nothing else.
								messageHandler.sendEmptyMessage(MESSAGE_SHARELINK_OK);
								String information = getString(
										R.string.download_link_completed,
										currentFile.getString("name"));
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/*");
								// The shared text is the formatted message containing the file
								// name, immediately followed by the url.
								intent.putExtra(Intent.EXTRA_TEXT, information + url);
								startActivity(Intent.createChooser(intent,
										getString(R.string.choose_send_type)));
							} else {
								messageHandler.sendEmptyMessage(MESSAGE_SHARELINK_DO);
							}
						}

					});
		} catch (RemoteException e) {
			messageHandler.sendEmptyMessage(MESSAGE_SHARELINK_DO);
		}

	}

	/**
	 * Shares the cached thumbnail, looked up by path, by copying it to a file named after the
	 * image in the external storage root. If a file of that name already exists it is reused
	 * without copying. Nothing happens when no thumbnail is cached.
	 */
	private void shareImage() {
		String thumbPath = ((SybedorApplication) getApplication())
				.getThumbUrl(currentFile.getPath());
		if (!TextUtils.isEmpty(thumbPath)) {
			File file = new File(thumbPath);
			if (file.exists()) {
				File baseDir = Environment.getExternalStorageDirectory();
				File imageFilePath = new File(baseDir, currentFile.getString("name"));
				// The target name comes from the file record, so a name with ".." or separators
				// could resolve outside the storage root; in that case nothing is written or
				// shared.
				if (!isInsideDir(baseDir, imageFilePath)) {
					return;
				}
				if (!imageFilePath.exists()) {
					FileOutputStream outputStream = null;
					FileInputStream inputStream = null;
					try {
						imageFilePath.createNewFile();

						outputStream = new FileOutputStream(imageFilePath);

						inputStream = new FileInputStream(file);

						// Copies in 7168-byte chunks. The loop ends when read returns less than 1,
						// which is -1 at end of stream.
						byte[] buffer = new byte[7168];
						int len = 0;
						while ((len = inputStream.read(buffer)) > 0) {
							outputStream.write(buffer, 0, len);
						}
						outputStream.flush();
						outputStream.close();
						inputStream.close();
					} catch (Exception ex) {
						Logger.warnWithThrowable(logTag, ex);
						StreamUtil.closeQuietly(outputStream);
						imageFilePath.delete();
						return;
					} finally {
						// Closes whichever streams are still open after an exception part-way
						// through.
						StreamUtil.closeQuietly(outputStream);
						StreamUtil.closeQuietly(inputStream);
					}
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				// The copy is shared through a file URI pointing at the external storage root.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFilePath));
				try {
					startActivity(Intent.createChooser(intent,
							getString(R.string.gallery_share_image)));
				} catch (Exception ex) {
					Logger.warnWithThrowable(logTag, ex);
				}
			}
		}

	}

	/**
	 * True only when the file's canonical path lies under baseDir. The trailing separator stops a
	 * sibling such as "/sdcardX/a" from matching "/sdcard". A canonicalisation error
	 * counts as outside.
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Runs on the main thread, and first closes the progress dialog the request opened. A
	 * successful delete closes the viewer, since its current image is gone. A successful share
	 * link needs nothing more here because the callback already opened the chooser.
	 */
	final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case MESSAGE_DELETE_SUCCESS: {
				showToast(getString(R.string.message_delete_success));
				finish();
				break;
			}
			case MESSAGE_DELETE_FAIL: {
				showToast(getString(R.string.message_delete_fail));
				break;
			}
			// Posted on a service error, an empty url, or a RemoteException.
			case MESSAGE_SHARELINK_DO: {
				showToast(getString(R.string.message_sharelink_fail));
				break;
			}
			case MESSAGE_SHARELINK_OK: {
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * A null or empty cursor clears the name and index labels and shows the empty text. Otherwise
	 * infoView, which onCreateLoader set to the loading text, is hidden.
	 */
	private void showEmptyState(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0) {
			nameView.setText("");
			indexView.setText("");
			infoView.setText(R.string.gallery_empty);
			infoView.setVisibility(View.VISIBLE);
		} else {
			infoView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one TransInfo from the record's file_id, sha1 and path, with the flag true when the
	 * type field is 0, and queues it into filePath under the current account. The success toast
	 * appears as soon as the call returns without a RemoteException, whatever the callback later
	 * reports; the callback ignores the result.
	 */
	void addDownloadTask(KssFile kssFile,String filePath) {
		TransInfo ti = new TransInfo(kssFile.getString("file_id"),kssFile.getString("sha1"),
				kssFile.getPath(), kssFile.getInt("type") == 0);
		try {
			transService
					.addDownloadTask(
							false,
							getCurrentAccount(),
							new TransInfo[] { ti },
							filePath,
							new ICallback.Stub() {

								@Override
								public void done(Result result)
										throws RemoteException {
								}
							});
			showToast(getString(R.string.message_add_task_success));
		} catch (RemoteException e) {
			Logger.errorWithThrowable("ImageViewActivity",
					"add download task fail", e);
			showToast(getString(R.string.message_add_downloadtask_fail));
		}
	}

	@Override
	public void onRefresh() {
		// Re-checks the empty state against the adapter's current cursor when the adapter reports
		// a refresh.
		showEmptyState(adapter.getCursor());
	}

	@Override
	protected String getPageName() {
		return "ImageView";
	}

	/**
	 * Shows the loading text, then builds the query URI for the starting image's parent folder.
	 * The four recognised actions differ in the builder used and its arguments; any other action
	 * throws. Rows are sorted by type, then by name with localized collation.
	 */
	@Override
	public CursorLoaderResult onCreateLoader(int id, Bundle idBundle) {
		infoView.setText(R.string.gallery_loading);
		infoView.setVisibility(View.VISIBLE);
		Uri uri = null;
		if (action.equals("ACTION_FOLDER_BROWSER")) {
			uri = FileQuery.buildUriWithExt(imageFile.getParent(),
					1, 1, FileType.FILE,
					0, null, RefreshMode.AUTO, false);
		} else if (action.equals("ACTION_GALLERY_BROWSER")) {
			uri = FileQuery.buildUriWithExt(imageFile.getParent(),
					1, 1, FileType.FILE,
					1, null, RefreshMode.AUTO, false);
		} else if (action.equals("ACTION_SHARE_FOLDER_BROWSER")) {
			uri = FileQuery.buildSharedUri(imageFile.getParent(),
					1, 1, FileType.FILE,
					0, null, RefreshMode.AUTO, false);
		} else if (action.equals("ACTION_SHARE_GROUP")) {
			uri = FileQuery.buildUriWithSync(imageFile.getParent(),
					1, 1, FileType.FILE,
					3, 0, null,
					RefreshMode.AUTO, true);
		} else {
			throw new RuntimeException("unkonwn action type");
		}
		return new ContactCursorLoader(this, uri, null, null, null,
				"type, name COLLATE LOCALIZED ASC");
	}

	@Override
	public void onLoaderReset(CursorLoaderResult loader) {
		// Detaches the cursor from the adapter when the loader's data is reset.
		adapter.changeCursor(null);
	}

	/**
	 * Hands the cursor to the adapter. If the starting image hasn't been located yet, it finds its
	 * row, then updates the empty state and the selection.
	 */
	public void onLoadFinished(CursorLoaderResult loader, Cursor cursor) {
		adapter.changeCursor(cursor);
		// Throws if the query lacks a path column.
		int index = cursor.getColumnIndexOrThrow("path");
		int temp = -1;
		// The loop runs only while selectedIndex is negative, so reloads keep the first position
		// found. temp counts rows from 0: if the starting image is the third row, selectedIndex
		// becomes 2.
		for (cursor.moveToFirst(); !cursor.isAfterLast()
				&& selectedIndex < 0; cursor.moveToNext()) { // 查找当前文件在cursor中的位置
			++temp;
			if (cursor.getString(index).equals(imageFile.getPath())) {
				selectedIndex = temp;
				break;
			}
		}
		showEmptyState(cursor);
		// The selection is set only for an index above 0 that is still inside the cursor. A match
		// at row 0, or an index past a shrunken cursor, leaves the gallery's selection unchanged.
		if (cursor.getCount() > 0 && selectedIndex > 0
				&& selectedIndex < cursor.getCount()) {// 定位到当前文件
			gallery.setSelection(selectedIndex);
		}
	}

	@Override
	public void onLoadFinished(CursorLoaderResult loader, Object data) {
		// The generic callback casts the data to Cursor, so a non-cursor result throws
		// ClassCastException.
		onLoadFinished(loader, (Cursor) data);
	}

	@Override
	public boolean onActionMenuClick(ActionMenuEvent event, int itemId) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every finger lift anywhere in the activity re-shows the bars and restarts their hide
		// timer. The event is still passed on unchanged.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			showBars();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onHomeSelected(int itemId) {
		return false;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_imageview;
	}

	@Override
	public int getServiceFlags() {
		return 27;
	}

	@Override
	public TitleBarStyle getTitleBarStyle() {
		return TitleBarStyle.Empty;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the result for request code 100 when it is RESULT_OK.
		if (resultCode == RESULT_OK && requestCode == 100) {
			Bundle extras = data.getExtras();
			// When both extras are present, the chosen path becomes downloadPath and is saved as
			// default_download_path if set_default is true. Without them, the path set in onClick
			// is kept.
			if (extras != null && extras.containsKey("selected_path")
					&& extras.containsKey("set_default")) {
				String path = extras.getString("selected_path");
				if (extras.getBoolean("set_default")) {
					getSettings().edit()
					.putString("default_download_path", path)
					.commit();
				}
				downloadPath = path;
			}
			// Removing the dialog discards it, so showDialog builds it anew next time; the
			// download is then queued at once.
			removeDialog(DIALOG_DOWNLOAD);
			addDownloadTask(currentFile,downloadPath);
		}
	}

	@Override
	public void onClick(View v) {
		// 无网络时，提示用户跳转至无线设置
		if (!NetworkUtils.isNetworkAvailable(ImageViewActivity.this, true, false)) {
			showNetworkUnavailable();
		} else if (adapter.getCount() > 0) {
			switch (v.getId()) {
			case R.id.imageview_delete: {
				// Confirming in this dialog calls deleteImage.
				showDialog(DIALOG_DELETE);
				break;
			}
			case R.id.imageview_share_link: {
				shareLink();
				break;
			}
			case R.id.imageview_share_image: {
				// The copy is written to the external storage root, so the storage must be
				// mounted.
				if (AppUtils.isExternalStorageMounted()) {
					shareImage();
				} else {
					showStorageUnavailable();
				}
				break;
			}
			case R.id.imageview_download: {
				if (AppUtils.isExternalStorageMounted()) {
					// The target directory is the one CacheManager returns for the image's parent
					// folder and this user, until the download dialog picks another.
					downloadPath = CacheManager.getInstance().getFileInDir(imageFile.getParent(),getCurrentAccount()).getAbsolutePath();
					// onPrepareDialog copies downloadPath into the dialog each time it is shown.
					showDialog(DIALOG_DOWNLOAD);
				}else{
					showStorageUnavailable();
				}
				break;
			}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebinds the gallery items after a configuration change that the activity handles itself.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getTitleBar().setVisibility(View.GONE);
		final Bundle extras = getIntent().getExtras();
		// Without a path extra, the activity finishes before any view is looked up and before the
		// loader starts.
		if (extras != null && extras.containsKey("path")) {
			imageFile = new File(extras.getString("path"));

			action = getIntent().getAction();
			ExtensionFilter.getInstance().setFilter("extension");
		} else {
			finish();
			return;
		}

		// The adapter starts without a cursor; the loader started at the end of onCreate supplies
		// one.
		adapter = new ImageCursorAdapter(ImageViewActivity.this, null);
		gallery = (FlipGallery) findViewById(R.id.activity_imageview_gallery);
		gallery.setOnItemSelectedListener(ImageViewActivity.this);
		gallery.setAdapter(adapter);

		bottomBar = (ViewGroup) findViewById(R.id.activity_imageview_bottom_actionbar);
		topBar = (ViewGroup) findViewById(R.id.activity_imageview_top_actionbar);
		indexView = (TextView) findViewById(R.id.activity_imageview_index);
		nameView = (TextView) findViewById(R.id.activity_imageview_name);
		infoView = (TextView) findViewById(R.id.activity_gallery_info);

		// Uses loader id 0 with this activity as callbacks, so onCreateLoader and onLoadFinished
		// take over from here.
		getLoaderHelper().initLoader(0, null, ImageViewActivity.this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DELETE: {
			dialog = new DialogBuilder(ImageViewActivity.this)
			.setTitle(R.string.message_title_delete_image)
			.setMessage(R.string.dialog_message_delete_file)
			.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					deleteImage();
				}
			})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

						}
					}).create();
			break;
		}
		case DIALOG_DOWNLOAD: {
			LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(
					R.layout.download_image_layout, null);
			dialog = new DialogBuilder(ImageViewActivity.this)
			.setTitle(R.string.dialog_title_download)
			.setView(layout)
			.setPositiveButton(R.string.download,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							addDownloadTask(currentFile,downloadPath);
						}
					})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

						}
					}).create();
			// The path-select button in the download layout is handled by DownloadClickListener.
			layout.findViewById(R.id.button_download_path_select)
			.setOnClickListener(new DownloadClickListener(this));
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter is null when onCreate finished early because of a missing path extra.
		if (adapter != null) {
			adapter.changeCursor(null);
		}
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {

		// Items arrive as Cursor objects positioned at the selected row. The index label is
		// 1-based: position 4 of 10 rows shows 5/10.
		Object o = parent.getItemAtPosition(position);
		if (o instanceof Cursor) {
			Cursor cursor = (Cursor) o;
			currentFile = new KssFile(cursor);
			nameView.setText(currentFile.getString("name"));
			indexView.setText(getString(R.string.imageview_pageindex, (position + 1)
					+ "/" + cursor.getCount()));
			showBars();
		}
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_DOWNLOAD: {
			TextView textView = (TextView) dialog
			.findViewById(R.id.textview_download_path);
			textView.setText(downloadPath);
			break;
		}
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}
}
