package cn.sybedor.android.soundrecorder;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.kss.NoteItem;
import cn.sybedor.android.note.NoteActions;
import cn.sybedor.android.note.NoteRecord;
import cn.sybedor.android.storage.MediaDirs;
import cn.sybedor.android.storage.MediaType;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.e.R;
import cn.sybedor.widget.TitleBarStyle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Voice note: records the microphone into the audio media folder, one .amr file per recording,
 * and keeps it as a note row (lpath, account) like the camera note. Save, discard, upload and the
 * note list work as on the other note screens.
 */
public class SoundRecorder extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SoundRecorder";

	private NoteActions actions;
	private NoteRecord noteRecord = new NoteRecord();

	MediaRecorder recorder;
	private String recordingPath;

	private Button recordButton;
	private TextView fileView;

	private boolean keepOnDestroy = true;

	private void saveRecordToDb() {
		if (noteRecord.id <= 0 && !TextUtils.isEmpty(noteRecord.path)) {
			ContentValues value = new ContentValues();
			value.put("lpath", noteRecord.path);
			value.put("account", getCurrentAccount());
			Uri uri = getContentResolver().insert(NoteItem.getContentUri(), value);
			noteRecord.id = ContentUris.parseId(uri);
		}
	}

	private void refreshActions() {
		int action = 7;
		if (recorder != null || TextUtils.isEmpty(noteRecord.path)) {
			action = 0;
		}
		actions.setButtonsState(action);
	}

	/**
	 * A new recording replaces the one not yet saved: its file is deleted.
	 */
	private void startRecording() {
		deleteRecording();
		File dir = MediaDirs.getMediaDir(this, MediaType.Audio);
		String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".amr";
		recordingPath = new File(dir, name).getAbsolutePath();

		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordingPath);
			recorder.prepare();
			recorder.start();
			recordButton.setText(R.string.record_stop);
			fileView.setText(name);
		} catch (Exception e) {
			Log.e(TAG, "start recording", e);
			recorder.release();
			recorder = null;
			new File(recordingPath).delete();
			Toast.makeText(this, R.string.record_fail, Toast.LENGTH_SHORT).show();
		}
		refreshActions();
	}

	/**
	 * The finished file becomes the note; a recorder that failed to stop leaves no note.
	 */
	private void stopRecording() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
			noteRecord.path = recordingPath;
		} catch (RuntimeException e) {
			Log.e(TAG, "stop recording", e);
			new File(recordingPath).delete();
		}
		recorder.release();
		recorder = null;
		recordButton.setText(R.string.record_start);
		refreshActions();
	}

	private void deleteRecording() {
		if (noteRecord.id <= 0 && !TextUtils.isEmpty(noteRecord.path)) {
			new File(noteRecord.path).delete();
			noteRecord.path = null;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_soundrecorder;
	}

	@Override
	public TitleBarStyle getTitleBarStyle() {
		return TitleBarStyle.UserDefin;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actions = new NoteActions(this);
		TextView titleView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.gd_action_bar_spinnerstyle, null);
		titleView.setText(R.string.title_recorder);
		getTitleBar().setCustomView(titleView);
		actions.bindAddMenu(titleView);

		recordButton = (Button) findViewById(R.id.button_record);
		fileView = (TextView) findViewById(R.id.textview_record_file);

		refreshActions();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_record:
			if (recorder != null) {
				stopRecording();
			} else if (AppUtils.isExternalStorageMounted()) {
				startRecording();
			} else {
				showStorageUnavailable();
			}
			break;
		case R.id.button_store:
			startActivity(new Intent(this, SoundRecorder.class));
			finish();
			break;
		case R.id.button_storelist:
			actions.openNoteList();
			break;
		case R.id.button_upload:
			if (!TextUtils.isEmpty(noteRecord.path)) {
				actions.selectUploadDestination();
			}
			break;
		case R.id.button_abandon:
			keepOnDestroy = false;
			deleteRecording();
			startActivity(new Intent(this, SoundRecorder.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 101:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		case 100:
			if (resultCode == RESULT_OK) {
				saveRecordToDb();
			}
			if (resultCode == RESULT_OK && data != null && noteRecord.id > 0) {
				actions.uploadNote(noteRecord, data.getStringExtra("path_move_to"));
				startActivity(new Intent(this, SoundRecorder.class));
				finish();
			}
			break;
		default:
			break;
		}
		refreshActions();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopRecording();
		if (keepOnDestroy) {
			if (AppUtils.isExternalStorageMounted()) {
				saveRecordToDb();
			} else {
				showStorageUnavailable();
			}
		}
	}

	@Override
	protected String getPageName() {
		return "SoundRecorder";
	}
}
