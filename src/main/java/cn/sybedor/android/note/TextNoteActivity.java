/*
 * Screen for writing a plain-text note. onCreate builds the NoteActions button controller and
 * title bar, and for an edit intent loads the row's lpath file into the editor. Edits set modified
 * through NoteTextWatcher, and updateActionButtons turns that flag into the enabled store, abandon
 * and upload buttons. saveNote writes the editor text to the note's file, naming a new file and
 * inserting a provider row the first time. Upload picks a destination first, then on its result
 * saves, uploads and reopens an empty editor; onDestroy saves unsaved non-empty text.
 */
package cn.sybedor.android.note;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.kss.NoteItem;
import cn.sybedor.android.storage.MediaDirs;
import cn.sybedor.android.storage.MediaType;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.e.R;
import cn.sybedor.widget.ActionBar;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.TitleBarStyle;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TextNoteActivity extends BaseActivity {

	private NoteActions noteActions;
	/**
	 * Null until a note file is known, either loaded in onCreate or created by getNoteFile; its id
	 * stays 0 until a provider row exists.
	 */
	private NoteRecord noteRecord;
	/**
	 * Cleared only by abandon, which makes onDestroy skip its save.
	 */
	boolean shouldSaveOnExit = true;
	// 是否经过编辑
	boolean modified = false;

	private TextView actionBarView;
	private EditText noteEditor;

	/**
	 * Returns the current note's file, or names a new file in the text media directory as a
	 * 14-digit timestamp plus .txt and records it in a new NoteRecord with id 0, so later calls
	 * reuse that file and saveNote knows to insert a row.
	 */
	private File getNoteFile() {
		File f;

		if (noteRecord != null) {
			f = new File(noteRecord.path);

		} else {
			File dir = MediaDirs.getMediaDir(this, MediaType.Text);

			Date currentTime = new Date();
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
			String currentTimeStr = dateformat.format(currentTime);

			String filePrefix = "";
			String fileName = String.format("%s%s%s", filePrefix,
					currentTimeStr, ".txt");
			f = new File(dir.getAbsolutePath(), fileName);

			noteRecord = new NoteRecord();
			noteRecord.path = f.getAbsolutePath();
		}

		return f;
	}

	/**
	 * Returns false for an empty new note or an IOException; on success the file holds exactly the
	 * editor text and noteRecord.id points at a provider row.
	 */
	private boolean saveNote() {
		boolean success = true;

		String content = noteEditor.getText().toString();

		// 注意，如果文件未曾保存过，note内容不能为空
		if (TextUtils.isEmpty(content) && noteRecord == null) {
			Toast.makeText(this, R.string.error_empty_text, Toast.LENGTH_SHORT)
					.show();
			success = false;

		} else {
			File f = getNoteFile();

			Writer writer = null;

			try {
				// A missing parent directory makes createNewFile throw IOException, which the
				// catch below reports as a failed save.
				if (!f.exists()) {
					f.createNewFile();
				}
				// Append is false, so each save replaces the whole file.
				writer = new OutputStreamWriter(
						new BufferedOutputStream(new FileOutputStream(f, false))); // append,
																					// overwrite
				writer.write(content);
				// Closed here so the buffered text reaches the file before the row is written; the
				// close in finally covers the exception path.
				writer.close();

				// With modified cleared and noteRecord set, the button mask becomes 0x02, so only
				// upload stays enabled.
				modified = false;
				updateActionButtons();

				Uri uri;
				// 记录更新数据库
				if (noteRecord.id <= 0) {
					// 新加的纪录
					ContentValues values = new ContentValues();
					values.put("lpath", f.getAbsolutePath());
					values.put("account", getCurrentAccount());

					uri = getContentResolver().insert(NoteItem.getContentUri(),
							values);
					// The new row id is the last path segment of the returned uri, and a positive
					// id sends later saves to the branch below.
					noteRecord.id = ContentUris.parseId(uri);
				} else {
					// 已有的纪录
					uri = ContentUris.withAppendedId(NoteItem.getContentUri(),
							noteRecord.id);
					// When the row is present nothing is written, since its lpath already names
					// this file; when it is gone (count 0) a fresh row is inserted for the same
					// file.
					Cursor cursor = getContentResolver().query(uri, null, null,
							null, null);
					if (cursor != null && cursor.getCount() == 0) {
						// 用户没有经过“去保存”过程，直接uri保存新的note
						ContentValues values = new ContentValues();
						values.put("lpath", f.getAbsolutePath());
						values.put("account", getCurrentAccount());

						uri = getContentResolver().insert(NoteItem.getContentUri(),
								values);
						noteRecord.id = ContentUris.parseId(uri);
					}
					if (cursor != null) {
						cursor.close();
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
				success = false;
				Toast.makeText(this, R.string.error_ioexception,
						Toast.LENGTH_SHORT).show();

			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return success;
	}

	/**
	 * Builds the NoteActions mask: a modified note gives 0x04|0x01|0x02 = 7, an unmodified saved
	 * note gives 0x02 (upload only), and a fresh empty screen gives 0 with every button disabled.
	 */
	final void updateActionButtons() {
		int mode = 0;
		if (modified) {
			mode |= NoteActions.MODE_ABANDON | NoteActions.MODE_SAVE;
		}
		if (modified || noteRecord != null) {
			mode |= NoteActions.MODE_UPLOAD;
		}

		noteActions.setButtonsState(mode);
	}

	/**
	 * Reads in 1024-char chunks with the platform default charset, the same default saveNote
	 * writes with; returns null after an IOException.
	 */
	private String readFileText(File f) {
		Reader reader = null;
		try {
			StringBuilder sb = new StringBuilder();
			reader = new InputStreamReader(
					new BufferedInputStream(new FileInputStream(f)));
			char[] c = new char[1024];
			int read;
			while (-1 != (read = reader.read(c))) {
				sb.append(new String(c, 0, read));
			}
			String text = sb.toString();
			return text;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	@Override
	public boolean onActionMenuClick(ActionMenuEvent event, int menuId) {
		return false;
	}

	@Override
	public boolean onHomeSelected(int id) {
		// Only the home item closes the screen; any other value is still reported as handled.
		if (id == ActionBar.HOME_ITEM) {
			finish();
		}
		return true;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_textnote;
	}

	@Override
	public int getServiceFlags() {
		return 0;
	}

	@Override
	public TitleBarStyle getTitleBarStyle() {
		return TitleBarStyle.UserDefin;
	}

	/**
	 * For REQUEST_NOTE_SAVE an OK result saves first and stops on failure; it then uploads only if
	 * the result carries data and a record exists. A cancelled picker does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case NoteActions.REQUEST_NOTE_SAVE:
			if (resultCode == Activity.RESULT_OK) {
				// 先保存文本
				if (!saveNote()) {
					break;
				}
			}
			if (resultCode == Activity.RESULT_OK && data != null
					&& noteRecord != null) {
				// 再上传
				String path = data
						.getStringExtra(NoteActions.KEY_REMOTE_PATH_MOVE_TO);
				noteActions.uploadNote(noteRecord, path);
				// 在新建页面打开编辑器
				Intent i = new Intent(this, TextNoteActivity.class);
				// The new intent has no edit action, so it opens an empty editor; saveNote already
				// cleared modified, so the onDestroy after finish does not save again.
				startActivity(i);
				finish();
			}
			break;
		case NoteActions.REQUEST_NOTE_LIST:
			// An OK result from the note list closes this editor too.
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Dispatches the bottom buttons by view id; store and upload both need mounted external
	 * storage and otherwise only show a message.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_storelist:
			noteActions.openNoteList();
			break;
		case R.id.button_store:
			if (AppUtils.isExternalStorageMounted()) {
				saveNote();
			} else {
				showStorageUnavailable();
			}
			break;
		case R.id.button_abandon:
			// Abandon drops unsaved text: onDestroy will not save, and an empty editor replaces
			// this one, while a note saved earlier keeps its last saved content.
			shouldSaveOnExit = false;
			Intent i = new Intent(this, TextNoteActivity.class);
			startActivity(i);
			finish();
			break;
		case R.id.button_upload:
			if (AppUtils.isExternalStorageMounted()) {
				noteActions.selectUploadDestination();
			} else {
				showStorageUnavailable();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// NoteActions finds its three buttons through this activity's views, so the layout must
		// already be in place here.
		noteActions = new NoteActions(this);
		actionBarView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.gd_action_bar_spinnerstyle, null);
		noteEditor = (EditText) findViewById(R.id.edittext_note);

		// 设置action bar
		actionBarView.setText(R.string.title_textnote);
		getTitleBar().setCustomView(actionBarView);
		// Tapping the custom title opens the add-note quick menu.
		noteActions.bindAddMenu(actionBarView);

		// 跳入编辑model，恢复即有文件的note
		Intent intent = getIntent();
		// edit
		if (Intent.ACTION_EDIT.equals(intent.getAction())) {
			Uri uri = intent.getData();
			Cursor cursor = getContentResolver().query(uri, null, null, null,
					null);
			// Only a query matching exactly one row opens the note; zero or several rows leave
			// noteRecord null and the editor empty, as for a new note.
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				noteRecord = new NoteRecord();
				noteRecord.path = cursor.getString(cursor
						.getColumnIndex("lpath"));
				noteRecord.id = cursor.getLong(cursor
						.getColumnIndex("_id"));

				File f = new File(noteRecord.path);
				// A row whose file is gone closes the screen with a message instead of editing a
				// missing path.
				if (!f.isFile()) {
					Toast.makeText(this, R.string.error_file_note_exists,
							Toast.LENGTH_LONG).show();
					finish();

				} else {
					File file = new File(noteRecord.path);
					if (file.isFile()) {
						String text = readFileText(file);
						noteEditor.setText(text);
					}
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		// Attached after the file text is loaded, so loading does not count as an edit.
		noteEditor.addTextChangedListener(new NoteTextWatcher(this));
		// A loaded note starts with upload only enabled; a new note starts with all buttons
		// disabled.
		updateActionButtons();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// An empty editor is never saved here, even for an existing note whose text was cleared;
		// then the file keeps its earlier content.
		if (modified && shouldSaveOnExit
				&& !TextUtils.isEmpty(noteEditor.getText().toString())) {
			if (AppUtils.isExternalStorageMounted()) {
				saveNote();
			} else {
				showStorageUnavailable();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("TextNoteActivity", "onRestart" + getIntent().toString());
	}

	/**
	 * Runs after onCreate has attached the watcher, so restored text goes through setText and sets
	 * modified.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("data")) {
			String data = savedInstanceState.getString("data");
			noteEditor.setText(data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under data, the key onRestoreInstanceState reads back.
		outState.putString("data", noteEditor.getText().toString());
	}

	@Override
	protected String getPageName() {
		return "TextNote";
	}
}
