package cn.sybedor.android.collect;

import static cn.sybedor.android.lock.LockTest.str;
import static cn.sybedor.android.lock.LockTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sybedor.android.Host;
import cn.sybedor.android.HostApp;
import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.filebrowser.activity.FileBrowserActivity;
import cn.sybedor.android.home.AppFlowTest;
import cn.sybedor.android.home.HomeActivity;
import cn.sybedor.android.lock.LockTest;
import cn.sybedor.android.setting.SettingActivity;
import cn.sybedor.e.R;

import com.sybedor.log.Logger;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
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

	/**
	 * Fires the app's alarm whose intent has that action, as the system does when it is due.
	 */
	static void fire(String action) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				alarms.fireAlarm(alarm);
				return;
			}
		}
		throw new AssertionError("no alarm " + action);
	}

	static String day(long offset) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + offset));
	}

	@Test
	public void pageViewsReachTheReportHost() throws Exception {
		Host.startServer();
		HomeActivity home = AppFlowTest.signIn();
		home.findViewById(R.id.private_space_layout).performClick();
		AppFlowTest.follow(home, FileBrowserActivity.class);
		home.findViewById(R.id.round_progress).performClick();
		AppFlowTest.follow(home, SettingActivity.class);
		File store = home.getDir("log_store", 0);
		File log = new File(store, day(0) + "_alice@example.com.log");
		Host.waitFor(() -> log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8")
				.contains("{\"type\":\"page\",\"event\":\"Setting\""));
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text, text.contains("{\"type\":\"page\",\"event\":\"Home\"")
				&& text.contains("{\"type\":\"page\",\"event\":\"FileBrowser\""));
		// The store sends only the files of days past: a day later, this one is yesterday's.
		File past = new File(store, day(-86400000L) + "_alice@example.com.log");
		assertTrue(log.renameTo(past));
		fire("ReportService.MAKE_FILE");
		Host.waitFor(() -> !past.exists());
		fire("ReportService.SEND_FILE");
		Host.waitFor(() -> record("reports", "body.log", "{\"type\":\"page\",\"event\":\"Setting\"") != null);
	}

	@Test
	public void statsReportReachesTheServer() throws Exception {
		Host.startServer();
		SybedorApplication.getInstance().addStatsListener(
				new AppInfoEvent(RuntimeEnvironment.getApplication(), "alice@example.com", "login"));
		Host.waitFor(() -> record("stats", "stats.txt", "alice@example.com") != null);
	}
}
