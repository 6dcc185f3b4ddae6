/*
 * Downloads an update APK into the app cache, shows progress in a notification, checks that its
 * signing certificates match the installed app's, then opens the system installer. onHandleIntent
 * runs on the IntentService worker thread. It reuses a file already recorded as fully downloaded
 * for the same version, or else streams the url to disk. At end of stream it records the download
 * in the Upgrade preferences and sends message 2, and UpdateServiceHandler then calls installApk
 * on the handler's thread. A failure clears that record and sends message 3 for an error toast.
 */
package cn.sybedor.android.update;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.widget.RemoteViews;

import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.collect.AppInfoEvent;
import cn.sybedor.android.home.HomeActivity;
import cn.sybedor.e.R;

import com.sybedor.core.transfer.util.StreamUtil;
import com.sybedor.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateService extends IntentService {

	private String apkPath;
	/**
	 * Static, so it is shared by every service instance in the process; onHandleIntent calls
	 * stopSelf instead of downloading while it is true.
	 */
	private static boolean downloading = false;
	NotificationManager notificationManager;
	Notification notification;
	/**
	 * Built with the service, so its messages run on the looper of the thread that created it, not
	 * on the download worker thread.
	 */
	private Handler handler = new UpdateServiceHandler(this);
	private String currentVersion;
	private String newVersion;
	
	public UpdateService() {
		super("yyyyyyyyyyy");
	}
	
	/**
	 * Does nothing if the file is missing. An APK that fails the signature comparison is deleted
	 * before any stats event or install intent is sent.
	 */
	final void installApk(){
		File apkFile = new File(apkPath);
		if (apkFile.exists()) {
			if (!hasInstalledAppSignatures(apkFile)) {
				Logger.error("UpdateService", "apk signature mismatch");
				apkFile.delete();
				return;
			}
			SybedorApplication sybedorApplication = SybedorApplication.getInstance();
			sybedorApplication.addStatsListener(new AppInfoEvent(getApplicationContext(), getAccountName(), 
					"update", "oldver", currentVersion, "newver", newVersion));
			Intent installIntent = new Intent("android.intent.action.VIEW");
			installIntent.setFlags(268435456);
			installIntent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
					"application/vnd.android.package-archive");
			// The installer runs as another app: it may read the APK, which only this app can write.
			apkFile.getParentFile().setExecutable(true, false);
			apkFile.setReadable(true, false);
			startActivity(installIntent);
		}
	}
	
	/**
	 * Returns true only when both packages report signatures and the two sets hold equal Signature
	 * values in any order. For example, installed {A} against archive {A, B} gives false. A null
	 * or empty archive result, or any exception, counts as a mismatch.
	 */
	private boolean hasInstalledAppSignatures(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null
					|| archiveInfo.signatures.length == 0) {
				return false;
			}
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		} catch (Exception e) {
			Logger.warnWithThrowable("UpdateService", e);
			return false;
		}
	}
	
	/**
	 * Falls back to an empty string when the account service throws, so the stats event still
	 * receives a name.
	 */
	public String getAccountName(){
		String accountName = "";
		try {
			accountName = SybedorApplication.getInstance().getAccountService().getCurrentAccount();
		} catch (Exception e) {
			Logger.errorWithThrowable("BasicActivity", "getCurrentAccount exception", e);
		}
		return accountName;
	}
	
	/**
	 * Needs showDownloadNotification to have run first, since that sets notification and
	 * notificationManager. At 100 the full bar is posted and then the notification with the same
	 * id is removed.
	 */
	public void updateProgress(int progress){

		    notification.contentView.setProgressBar(R.id.ui_bar_progress, 100, progress, false); 

		    notification.contentView.setTextViewText(R.id.ui_bar_txt, getString(R.string.upgrade_progress_tip, progress));

		    notificationManager.notify(20002, notification);     
		    
		    if(progress == 100)
		    	notificationManager.cancel(20002);
	}
	
	/**
	 * Builds the progress notification at 0% and also assigns notificationManager, which
	 * updateProgress and the error path use; tapping the notification opens HomeActivity.
	 */
	public void showDownloadNotification(){
			   //提示栏图标

			    notification = new Notification(R.drawable.icon_logo_small, getString(R.string.sybedor_upgrade), System.currentTimeMillis());

			    notification.icon = R.drawable.icon_logo_small;

			    //显示在通知栏的足布局效果

			    notification.contentView = new RemoteViews(getPackageName(), R.layout.ui_notify_status_bar);

			    notification.contentView.setProgressBar(R.id.ui_bar_progress, 100, 0, false);
			    notification.contentView.setImageViewResource(R.id.ui_bar_icon, R.drawable.icon_logo_small);
			    notification.contentView.setTextViewText(R.id.ui_bar_txt, getString(R.string.upgrade_progress_tip, 0));

			    //pendingintent点击的动作

			    Intent notificationIntent = new Intent(this, HomeActivity.class);
			    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			    notification.contentIntent = contentIntent;

			    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			    notificationManager.notify(20002, notification);
		
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Fixed path, so each download overwrites the previous file. The app's private cache, not
		// shared storage, so no other app can replace the APK after its signature check.
		apkPath = getCacheDir().getAbsolutePath() + "/tempfile/livespace.apk";

		File apkFile = new File(apkPath);
		File parentFolder = apkFile.getParentFile();
		// Creates the tempfile folder under the cache directory the first time it is needed.
		if (!parentFolder.exists()) {
			parentFolder.mkdirs();
		}
		
		String url = intent.getStringExtra("url");
		String version = intent.getStringExtra("version");
		// Kept for the stats event that installApk sends.
		newVersion = version;
		
		try {
			// If the lookup fails, currentVersion keeps its earlier value, which may be null.
			PackageInfo packageInfo = getApplicationContext()
					.getPackageManager()
					.getPackageInfo(
							getApplicationContext().getPackageName(),
							16384);
			currentVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.warnWithThrowable("UpdateService", e);
		}
		
		Logger.error("onHandleIntent", "intent");
		// While the shared downloading flag is set, this request is not handled and stopSelf is
		// called instead.
		if (downloading) {
			stopSelf();
		} else {
			SharedPreferences preferences = getSharedPreferences(
					"Upgrade", MODE_PRIVATE);
			boolean isDownload = preferences.getBoolean(
					"Download", false);
			String downloadVersion = preferences.getString(
					"version", null);

			// Reuse needs the file on disk, the Download flag from a finished download and an
			// equal version string. For example, stored 25 with requested 25 installs at once,
			// while requested 26 downloads again.
			if (apkFile.exists() && isDownload && version != null
					&& version.equals(downloadVersion)) {
				installApk();
			} else {
				HttpURLConnection con = null;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
			    	
					URL url2 = new URL(url);
					con = (HttpURLConnection) url2.openConnection();
					con.connect();
					int fileSize = con.getContentLength();
					is = con.getInputStream();
					// Any older or partial file is removed before the new stream writes the path.
					if (apkFile.exists()) {
						apkFile.delete();
					}
					fileOutputStream = new FileOutputStream(
							apkFile);
					byte[] buffer = new byte[3024];
					int count = 0;
					int prePeggress = 0;
					
					showDownloadNotification();
					
					do {
						
						int readLen = is.read(buffer);
						count += readLen;
						// The percentage is bytes read so far over the content length; for
						// example, 30240 of 302400 bytes gives 10.
						int peggress = (int) (((float) count / fileSize) * 100);
						
						// The notification is updated only when the percentage reaches 100 or
						// rises by more than 3 points. For example, going from 0 to 4 updates it,
						// while 0 to 3 does not.
						if(peggress == 100 || peggress - prePeggress > 3){
							updateProgress(peggress);
							
							Logger.error("Progress", peggress+"");
							prePeggress = peggress;
						}
						
						// Message 1 is sent on every read, and UpdateServiceHandler ignores it.
						handler.sendEmptyMessage(1);

						// read returns -1 at end of stream. This branch closes the streams,
						// records the finished download and its version for later reuse, and sends
						// message 2 to start the install.
						if (readLen <= 0) {
							
							handler.sendEmptyMessage(2);
							
							fileOutputStream.flush();
							fileOutputStream.close();
							is.close();

							downloading = false;
							SharedPreferences.Editor editor = preferences.edit();
							editor.putBoolean(
									"Download", true);
							editor.putString(
									"version", version);
							editor.commit();
							intent.setAction("action_download_finished");
							break;
						}

						// Set once bytes are being written, and cleared at the end of the stream
						// or on failure.
						downloading = true;
						fileOutputStream.write(buffer, 0, readLen);
					} while (true);
				} catch (Exception e) {
					// A failure clears the saved download record so a later request downloads
					// again. It also removes the progress notification if one was shown and sends
					// message 3 for the error toast.
					e.printStackTrace();
					downloading = false;
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("Download",
							false);
					editor.putString("version",
							null);
					editor.commit();
					if (notificationManager != null) {
						notificationManager.cancel(20002);
					}
					handler.sendEmptyMessage(3);
				} finally {
					// Closes the streams again on every path, including failures before the
					// explicit closes, and then disconnects.
					StreamUtil.closeQuietly(fileOutputStream);
					StreamUtil.closeQuietly(is);
					if (con != null) {
						con.disconnect();
					}
				}
			}
		}
	}
}
