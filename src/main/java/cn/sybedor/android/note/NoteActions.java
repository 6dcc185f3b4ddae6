package cn.sybedor.android.note;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.filebrowser.activity.FileBrowserDialogActivity;
import cn.sybedor.android.kss.EkpGroup;
import cn.sybedor.android.kss.EkpKssService;
import cn.sybedor.android.kss.NoteItem;
import cn.sybedor.android.kss.ServiceActions;
import cn.sybedor.e.R;
import cn.sybedor.widget.ActionMenuListener;

/**
 * Owns the note screen's buttons and starts the destination picker, the note list and the upload
 * service for one activity.
 */
public class NoteActions {

	ActionMenuListener menuListener = new NoteMenuListener(this);
	Activity activity;

	/**
	 * Separate bits so setButtonsState can take any OR of them.
	 */
	static final int MODE_UPLOAD = 0x02;
	static final int MODE_SAVE = 0x01;
	static final int MODE_ABANDON = 0x04;

	/**
	 * The note screens' onActivityResult switch on these request codes.
	 */
	static final int REQUEST_NOTE_SAVE = 100;
	static final int REQUEST_NOTE_LIST = 101;
	static final String KEY_REMOTE_PATH_MOVE_TO = "path_move_to";

	private Button uploadButton;
	private Button storeButton;
	private Button abandonButton;

	/**
	 * Looks up the buttons at once, so the activity's layout must already be set.
	 */
	public NoteActions(Activity activity) {
		this.activity = activity;

		uploadButton = (Button) activity.findViewById(R.id.button_upload);
		storeButton = (Button) activity.findViewById(R.id.button_store);
		abandonButton = (Button) activity.findViewById(R.id.button_abandon);
	}

	public void selectUploadDestination() {
		// 上传到指定file路径
		// pick up a destination
		Intent intent = new Intent(activity, FileBrowserDialogActivity.class);
		intent.setAction("upload");
		intent.putExtra("is_select_upload_destination", true);
		intent.putExtra("select_part", 1);

		// current path
		String groupName = EkpGroup.getPersonalGroupName(activity);
		// The picker opens at its root ("") when there is no personal group name, else at "/"
		// plus that name.
		String basePath = TextUtils.isEmpty(groupName) ? "" : "/" + groupName;
		intent.putExtra("current_path", basePath);
		activity.startActivityForResult(intent, REQUEST_NOTE_SAVE);
	}

	public void setButtonsState(int mode) {
		// Each button follows its own bit; mode 0x02 enables upload only.
		abandonButton.setEnabled((mode & MODE_ABANDON) > 0);
		storeButton.setEnabled((mode & MODE_SAVE) > 0);
		uploadButton.setEnabled((mode & MODE_UPLOAD) > 0);
	}

	public void bindAddMenu(View view) {
		view.setOnClickListener(new AddNoteClickListener(this));
	}

	/**
	 * Sets the row's transtate to 2, then hands the local file to the service as a one-element
	 * list. The service drops an upload when there is no current account, and the row would
	 * stay hidden from the list, so then nothing is done.
	 */
	public void uploadNote(NoteRecord note, String path) {
		if (TextUtils.isEmpty(((BaseActivity) activity).getCurrentAccount())) {
			return;
		}
		// save note up
		ContentValues values = new ContentValues();
		values.put("transtate", 2);
		activity.getContentResolver()
				.update(ContentUris.withAppendedId(NoteItem.getContentUri(), note.id),
						values, null, null);

		// upload
		Intent s = new Intent(activity, EkpKssService.class);
		s.setAction(ServiceActions.ACTION_UPLOAD);
		s.putExtra("remote_path", path);
		s.putExtra("files", new String[] { note.path });
		activity.startService(s);
	}

	public void openNoteList() {
		activity.startActivityForResult(new Intent(activity,
				NoteListActivity.class), REQUEST_NOTE_LIST);
	}
}
