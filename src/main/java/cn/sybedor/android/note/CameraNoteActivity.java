/*
 * Captures a photo note. The camera button starts CameraActivity (request 102); the returned
 * picture path is stored in noteRecord and previewed, scaled to the view and rotated by its EXIF
 * orientation. The record is inserted into the note content provider once: either when a
 * destination pick returns OK (after which NoteActions uploads it), or in onDestroy unless the
 * photo was discarded. Store and discard both restart a fresh CameraNoteActivity; discard also
 * deletes the file and clears keepOnDestroy. refreshActions enables the NoteActions buttons only
 * once a path exists.
 */
package cn.sybedor.android.note;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.camera.CameraActivity;
import cn.sybedor.android.camera.ExifUtil;
import cn.sybedor.android.kss.NoteItem;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.res.R;
import cn.sybedor.widget.ActionBar;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.TitleBarStyle;

import java.io.File;

public class CameraNoteActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView;

	private ImageView previewView;
	private View contentView;

	private NoteActions actions;
	/**
	 * An id of 0 or less means the note is not inserted yet; path stays empty until the camera
	 * returns a picture.
	 */
	private NoteRecord noteRecord = new NoteRecord();

	private Bitmap previewBitmap;

	/**
	 * Cleared only by discard, so onDestroy skips inserting a deleted photo.
	 */
	private boolean keepOnDestroy = true;

	/**
	 * Inserts only when there is no id yet and a path exists. The id parsed from the returned URI
	 * makes later calls, such as the one in onDestroy after a save, do nothing.
	 */
	private void saveRecordToDb() {
		if (noteRecord.id <= 0
				&& !TextUtils.isEmpty(noteRecord.path)) {
			ContentValues value = new ContentValues();
			value.put("lpath", noteRecord.path);
			value.put("account", getCurrentAccount());
			Uri uri = getContentResolver().insert(NoteItem.getContentUri(),
					value);
			noteRecord.id = ContentUris.parseId(uri);
		}
	}

	private void refreshActions() {
		// The button state passed is 0 until a photo path is set.
		int action = 7;
		if (noteRecord == null || TextUtils.isEmpty(noteRecord.path)) {
			action = 0;
		}
		actions.setButtonsState(action);
	}

	private void recycleBitmap(Bitmap bitmap) {
		if (null != bitmap && !bitmap.isRecycled()) {
			Log.d("CameraNoteActivity", "recycle " + bitmap);
			bitmap.recycle();
		}
	}

	/**
	 * The first decode reads only the bounds. A width or height of 0 or less falls back to the
	 * image size, giving a scale of 1. The sample size is the largest power of two not above the
	 * smaller image/view ratio: 4000x3000 into 1000x700 gives ratios 4 and 4, so scale 4. An image
	 * smaller than the view gives ratio 0, clamped to 1.
	 */
	private void previewPhoto(String picPath, int width, int height) {
		File fileObj = new File(picPath);
		if (fileObj.isFile()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picPath, options);

			int imageHeight = options.outHeight;
			int imageWidth = options.outWidth;

			if (height <= 0) {
				height = imageHeight;
			}
			if (width <= 0) {
				width = imageWidth;
			}

			int scale = Math.max(1, largestPowerOfTwo(Math.min(imageWidth / width, imageHeight / height)));

			boolean finish = false;
			// On OutOfMemoryError the sample size doubles and decoding retries; the loop ends only
			// after a successful decode.
			while (!finish) {
				try {
					BitmapFactory.Options optionsScale = new BitmapFactory.Options();
					optionsScale.inSampleSize = scale;

					Bitmap tmpBitMap = BitmapFactory.decodeFile(picPath,
							optionsScale);
					int degree = ExifUtil.getExifOrientation(picPath);
					Matrix matrix = new Matrix();
					// Rotates about the bitmap centre by the EXIF degree, and createBitmap filters
					// while rotating.
					matrix.setRotate(degree, tmpBitMap.getWidth() / 2,
							tmpBitMap.getHeight() / 2);

					previewBitmap = Bitmap.createBitmap(tmpBitMap, 0, 0,
							tmpBitMap.getWidth(), tmpBitMap.getHeight(),
							matrix, true);
					previewView.setImageBitmap(previewBitmap);
					finish = true;
				} catch (OutOfMemoryError oom) {
					Log.e(CameraNoteActivity.class.getSimpleName(),
							"previewPhoto oom", oom);
					System.gc();
					scale <<= 1;
				}
			}
		}
	}
	
    /**
     * Doubles bit past value, then steps back once. For 5, bit goes 1, 2, 4, 8 and 4 is returned.
     * Values below 1 return 0, which previewPhoto clamps to 1.
     */
    private static int largestPowerOfTwo(int value) {
        int bit = 1;
        while (bit <= value) {
            bit <<= 1;
        }
        return bit >> 1;
    }

	@Override
	public int getServiceFlags() {
		return 0;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_cameranote;
	}

	@Override
	public TitleBarStyle getTitleBarStyle() {
		return TitleBarStyle.UserDefin;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actions = new NoteActions(this);
		titleView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.gd_action_bar_spinnerstyle, null);
		titleView.setText(R.string.title_camera);

		previewView = (ImageView) findViewById(R.id.image_preview);
		contentView = findViewById(R.id.relativelayout_content);

		previewView.setVisibility(View.INVISIBLE);
		contentView.setVisibility(View.VISIBLE);

		getTitleBar().setCustomView(titleView);
		actions.bindAddMenu(titleView);

		refreshActions();
	}

	@Override
	public boolean onHomeSelected(int itemId) {
		switch (itemId) {
		case ActionBar.HOME_ITEM:
			finish();
		}
		return true;
	}

	@Override
	public boolean onActionMenuClick(ActionMenuEvent event, int itemId) {
		return false;
	}

	@Override
	protected String getPageName() {
		return "CameraNote";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_camera: {
			if (AppUtils.isExternalStorageMounted()) {
				startActivityForResult(
						new Intent(CameraNoteActivity.this, CameraActivity.class), 102);
			} else {
				showStorageUnavailable();
			}
			break;
		}
		// keepOnDestroy stays true here, so this instance's onDestroy still inserts the current
		// photo before the fresh screen takes over.
		case R.id.button_store: {
			startActivity(new Intent(CameraNoteActivity.this,
					CameraNoteActivity.class));
			finish();
		}
			break;
		case R.id.button_storelist: {
			actions.openNoteList();
			break;
		}
		case R.id.button_upload: {
			if (!TextUtils.isEmpty(noteRecord.path)) {
				actions.selectUploadDestination();
			}
			break;
		}
		case R.id.button_abandon: {
			// Cleared before finish so onDestroy does not insert the record for the file deleted
			// below.
			keepOnDestroy = false;
			if (noteRecord != null && !TextUtils.isEmpty(noteRecord.path)) {
				File file = new File(noteRecord.path);
				if (file.isFile()) {
					file.delete();
				}
			}
			startActivity(new Intent(CameraNoteActivity.this,
					CameraNoteActivity.class));
			finish();
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// The note list reports RESULT_OK when it opens a text note, so this screen closes too.
		case NoteActions.REQUEST_NOTE_LIST:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		case 102:
			if (resultCode == RESULT_OK) {
				if (data != null && data.getExtras().containsKey("picture_path")) {
					// INVISIBLE still keeps the view in layout, so its width and height can size
					// the preview.
					previewView.setVisibility(View.VISIBLE);
					contentView.setVisibility(View.INVISIBLE);
					String path = data
							.getStringExtra("picture_path");
					noteRecord.path = path;
					previewPhoto(path,
							previewView.getWidth(),
							previewView.getHeight());
				} else {
					previewView.setVisibility(View.INVISIBLE);
					contentView.setVisibility(View.VISIBLE);
				}
			}
			break;
		case NoteActions.REQUEST_NOTE_SAVE:
			if (resultCode == RESULT_OK) {
				// Inserts first so noteRecord.id exists; the upload below requires id > 0.
				saveRecordToDb();
			}
			if (resultCode == RESULT_OK && data != null && noteRecord.id > 0) {
				actions.uploadNote(noteRecord, data.getStringExtra(NoteActions.KEY_REMOTE_PATH_MOVE_TO));
				Intent intent = new Intent(CameraNoteActivity.this,
						CameraNoteActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
		// Runs after every result, so the buttons reflect whether a path is now set.
		refreshActions();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The record is inserted only while external storage is mounted; otherwise the user is
		// told that storage is unavailable.
		if (keepOnDestroy) {
			if (AppUtils.isExternalStorageMounted()) {
				saveRecordToDb();
			} else {
				showStorageUnavailable();
			}
		}
		// The bitmap is detached from the view before it is recycled, so the view is not left
		// holding a recycled bitmap.
		previewView.setImageBitmap(null);
		recycleBitmap(previewBitmap);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("CameraNoteActivity", "onRestart" + getIntent().toString());
	}
}
