package cn.sybedor.android.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.Host;
import cn.sybedor.android.HostApp;
import cn.sybedor.android.filebrowser.activity.TransferJobsTest;
import cn.sybedor.android.filebrowser.activity.FileBrowserDialogActivity;
import cn.sybedor.android.kss.EkpGroup;
import cn.sybedor.android.kss.NoteItem;
import cn.sybedor.e.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Text notes written, listed, edited, deleted and uploaded, as alice on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class NoteTest {
	public static final String ALICE = "alice@example.com";

	/**
	 * Starts the stand-in, signs alice in and mounts the storage the note screens need, on Wi-Fi
	 * (uploads wait on the mobile network).
	 */
	public static void signIn() throws Exception {
		TransferJobsTest.onWifi();
		Host.logIn();
	}

	/**
	 * alice's listed notes (transtate 0): their files, newest last.
	 */
	public static ArrayList<String> notes() {
		ArrayList<String> paths = new ArrayList<String>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				NoteItem.getContentUri(), null, "account=? and transtate=0", new String[] { ALICE },
				"_id");
		while (c.moveToNext()) {
			paths.add(c.getString(c.getColumnIndex("lpath")));
		}
		c.close();
		return paths;
	}

	@Before
	public void setUp() throws Exception {
		signIn();
	}

	@After
	public void tearDown() {
		Host.stopServer();
	}

	/**
	 * Picks the entry with that title in the menu shown last.
	 */
	public static void choose(int title) {
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView();
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView entry = (TextView) menu.getChildAt(i);
			if (entry.getText().toString().equals(entry.getContext().getString(title))) {
				entry.performClick();
			}
		}
	}

	static void write(String text) throws Exception {
		// a new note's file is named by the second
		Thread.sleep(1000);
		TextNoteActivity note = Robolectric.buildActivity(TextNoteActivity.class).setup().get();
		((EditText) note.findViewById(R.id.edittext_note)).setText(text);
		note.findViewById(R.id.button_store).performClick();
	}

	static ListView list(final int count) throws Exception {
		final ListView view = (ListView) Robolectric.buildActivity(NoteListActivity.class)
				.setup().get().findViewById(R.id.listview);
		Host.waitFor(() -> view.getAdapter().getCount() == count && view.getChildCount() == count);
		return view;
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	@Test
	public void twoNotesAreListedAndOneIsEdited() throws Exception {
		write("first");
		write("second");
		ListView view = list(2);
		// newest first
		assertEquals(new File(notes().get(1)).getName(),
				((TextView) view.getChildAt(0).findViewById(R.id.file_name))
						.getText().toString());
		view.performItemClick(view.getChildAt(1), 1, view.getItemIdAtPosition(1));
		Intent edit = Host.nextStarted((Activity) view.getContext());
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(TextNoteActivity.class.getName(), edit.getComponent().getClassName());

		TextNoteActivity note = Robolectric.buildActivity(TextNoteActivity.class, edit).setup()
				.get();
		EditText editor = (EditText) note.findViewById(R.id.edittext_note);
		assertEquals("first", editor.getText().toString());
		editor.setText("first, edited");
		note.findViewById(R.id.button_store).performClick();
		assertEquals(2, notes().size());
		assertEquals("first, edited", read(notes().get(0)));
	}

	@Test
	public void anEmptyNoteIsRefused() throws Exception {
		write("");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_empty_text),
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, notes().size());
	}

	@Test
	public void aNoteIsDeletedAndTheListCleared() throws Exception {
		write("one");
		write("two");
		String one = notes().get(0);
		ListView view = list(2);
		NoteListActivity list = (NoteListActivity) view.getContext();
		// the newest row's options, a button that shows
		ImageView options = (ImageView) view.getChildAt(0).findViewById(R.id.file_multi_operation);
		assertNotNull(options.getDrawable());
		options.performClick();
		choose(R.string.delete);
		assertEquals(Arrays.asList(one), notes());

		ArrayList<View> clear = new ArrayList<View>();
		list.getWindow().getDecorView().findViewsWithText(clear,
				list.getString(R.string.clear_notelist), View.FIND_VIEWS_WITH_TEXT);
		clear.get(0).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notes().size());
	}

	/**
	 * Waits, handing the service what the app started it with meanwhile.
	 */
	static void serve(Callable<Boolean> done) throws Exception {
		Host.waitFor(() -> {
			Host.deliverStarts(RuntimeEnvironment.getApplication());
			return done.call();
		});
	}

	static Intent asked;

	static FileBrowserDialogActivity pick(TextNoteActivity note) {
		note.findViewById(R.id.button_upload).performClick();
		asked = shadowOf(note).getNextStartedActivityForResult().intent;
		assertEquals(FileBrowserDialogActivity.class.getName(), asked.getComponent().getClassName());
		return Robolectric.buildActivity(FileBrowserDialogActivity.class, asked).setup().get();
	}

	@Test
	public void aNoteIsUploadedToTheFolderPickedInTheBrowser() throws Exception {
		TextNoteActivity note = Robolectric.buildActivity(TextNoteActivity.class).setup().get();
		((EditText) note.findViewById(R.id.edittext_note)).setText("for the cloud");
		// Before the personal group is known the picker opens at the root, whose refresh learns
		// it; the second time it opens in the group.
		FileBrowserDialogActivity picker = pick(note);
		assertEquals("/", picker.getCurrentPath());
		serve(() -> !EkpGroup.getPersonalGroupName(note).isEmpty());
		picker.findViewById(R.id.button_cancel).performClick();
		picker = pick(note);
		picker.findViewById(R.id.button_confirm).performClick();
		assertEquals("/Personal", shadowOf(picker).getResultIntent().getStringExtra("path_move_to"));
		shadowOf(note).receiveResult(asked, Activity.RESULT_OK,
				shadowOf(picker).getResultIntent());

		assertEquals(0, notes().size());
		Cursor c = note.getContentResolver().query(NoteItem.getContentUri(), null, null, null, null);
		c.moveToFirst();
		final String file = new File(c.getString(c.getColumnIndex("lpath"))).getName();
		c.close();
		final String url = System.getProperty("sybedor.server") + "/_admin/file?account=" + ALICE
				+ "&path=/Personal/" + file;
		final String[] got = new String[1];
		serve(() -> {
			try (InputStream in = new URL(url).openStream()) {
				got[0] = new String(in.readAllBytes(), "UTF-8");
			} catch (java.io.IOException e) {
				return false;
			}
			return true;
		});
		assertEquals("for the cloud", got[0]);
	}
}
