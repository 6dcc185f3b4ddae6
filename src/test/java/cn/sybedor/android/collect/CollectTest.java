package cn.sybedor.android.collect;

import static cn.sybedor.android.lock.LockTest.str;
import static cn.sybedor.android.lock.LockTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sybedor.android.Host;
import cn.sybedor.android.HostApp;
import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.lock.LockTest;
import cn.sybedor.e.R;

import com.sybedor.log.Logger;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Feedback, analytics records and stats reports reaching the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class CollectTest {

	@After
	public void tearDown() {
		Host.stopServer();
	}

	/**
	 * The text of the first record the stand-in kept of that kind whose name ends so, or null.
	 */
	static String record(String kind, String suffix, String containing) throws Exception {
		File[] files = new File(Host.data, "records/" + kind).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String text = new String(Files.readAllBytes(files[i].toPath()), "UTF-8");
			if (files[i].getName().endsWith(suffix) && text.contains(containing)) {
				return text;
			}
		}
		return null;
	}

	@Test
	public void feedbackWithTheLogReachesTheServer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.signIn();
		Logger.error("CollectTest", "something went wrong");
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup()
				.get();
		((TextView) feedback.findViewById(R.id.feedback_content)).setText("It crashed");
		((CheckBox) feedback.findViewById(R.id.feedback_log)).setChecked(true);
		feedback.findViewById(R.id.feedback_submit).performClick();
		Host.waitFor(() -> str(R.string.submit_success).equals(toast()));
		assertTrue(feedback.isFinishing());
		JSONObject sent = new JSONObject(record("feedback", ".json", "It crashed"));
		assertEquals("alice@example.com", sent.getString("contact"));
		assertEquals("bug", sent.getString("type"));
		assertTrue(record("logs", ".log", "something went wrong") != null);
		assertTrue(sent.getString("logname").startsWith("alice@example.com_"));
	}

	@Test
	public void analyticsRecordWaitsOnDiskUntilTheServerTakesIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.setProperty("sybedor.server", "http://127.0.0.1:1");
		new AnalysisHelper(app).addRecord("offline@example.com");
		Host.startServer();
		assertNull(record("analytics", "collect.json", "offline@example.com"));
		new AnalysisHelper(app).sendPending();
		assertTrue(record("analytics", "collect.json", "offline@example.com") != null);
	}

	@Test
	public void statsReportReachesTheServer() throws Exception {
		Host.startServer();
		SybedorApplication.getInstance().addStatsListener(
				new AppInfoEvent(RuntimeEnvironment.getApplication(), "alice@example.com", "login"));
		Host.waitFor(() -> record("stats", "stats.txt", "alice@example.com") != null);
	}
}
