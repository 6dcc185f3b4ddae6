package cn.sybedor.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import cn.sybedor.android.Host;
import cn.sybedor.android.HostApp;
import cn.sybedor.android.note.NoteTest;
import cn.sybedor.android.note.TextNoteActivity;
import cn.sybedor.e.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SoundRecorderTest {

	@Before
	public void setUp() throws Exception {
		NoteTest.signIn();
	}

	@After
	public void tearDown() {
		Host.stopServer();
	}

	@Test
	public void aVoiceNoteIsRecordedAndKept() {
		// reached from the text note's title menu
		TextNoteActivity text = Robolectric.buildActivity(TextNoteActivity.class).setup().get();
		ArrayList<View> title = new ArrayList<View>();
		text.getWindow().getDecorView().findViewsWithText(title,
				text.getString(R.string.title_textnote), View.FIND_VIEWS_WITH_TEXT);
		title.get(0).performClick();
		NoteTest.choose(R.string.title_recorder);
		assertTrue(text.isFinishing());
		ActivityController<SoundRecorder> screen = Robolectric.buildActivity(SoundRecorder.class,
				Host.nextStarted(text)).setup();
		SoundRecorder rec = screen.get();
		rec.findViewById(R.id.button_record).performClick();
		ShadowMediaRecorder mic = shadowOf(rec.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
		assertFalse(rec.findViewById(R.id.button_store).isEnabled());
		String path = mic.getOutputPath();
		assertTrue(path, path.endsWith(".amr") && path.contains("/Audio/"));

		rec.findViewById(R.id.button_record).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
		assertTrue(rec.findViewById(R.id.button_store).isEnabled());
		rec.findViewById(R.id.button_store).performClick();
		screen.pause().stop().destroy();
		assertEquals(Arrays.asList(path), NoteTest.notes());
	}
}
