package cn.sybedor.android.collect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.sybedor.android.http.ClientNetworkHelper;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.android.utils.Base64Utils;
import cn.sybedor.android.utils.NetworkUtils;

import com.sybedor.core.transfer.util.StreamUtil;
import com.sybedor.client.ApiConstants;
import com.sybedor.client.EkpSybedorApi;
import com.sybedor.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps analytics payloads in a list persisted to cache.data, so unsent records survive restarts
 * until an upload returns 200.
 */
public class AnalysisHelper {
	private LinkedList<String> pendingRecords;
	private File cacheFile;
	private Context context;

	public AnalysisHelper(Context context) {
		this.context = context;
		ensureCacheLoaded();
	}

	// cp : 软件列表 -- 通过匹配列表过滤
	// deviceid : 产品身份标识
	// version : app版本号
	// channel : 渠道号
	// model : 手机型号
	// sysver : android系统版本号
	// resolution : 手机分辨率
	// operators : SIM运营商
	// internet : WIFI/GPRS
	// username : 用户名，如果没有则不上传
	// others : 其他统计项，默认为空
	private String buildPayload(String username) {
		JSONObject all = new JSONObject();
		try {
			all.put("cp", getInstalledPackageList());
			all.put("deviceid", AppUtils.getDeviceUuid(context));
			all.put("version", getAppVersion());
			all.put("channel", AppUtils.getMetaDataString(context, "UMENG_CHANNEL"));
			all.put("model", Build.MODEL);
			all.put("sysver", Build.VERSION.RELEASE);
			all.put("resolution", getResolution());
			all.put("operators", getSimOperator());
			all.put("internet", getNetworkType());
			if (username != null) {
				all.put("username", username);
			}
			all.put("others", "");

			String p = all.toString();
			if (p == null || p.length() <= 0) {
				return "";
			}
			p = Base64Utils.encodeToString(p.getBytes(), 0);
			// Newlines that the Base64 encoder may insert are stripped so the form value stays on
			// one line.
			return ("data=" + p).replaceAll("\n", "");
		} catch (JSONException e) {
			Logger.warnWithThrowable("AnalysisHelper", e);
		}

		return "";
	}

	/**
	 * A freshly created cache file already sets pendingRecords to an empty list, so readCache is
	 * skipped for it.
	 */
	private void ensureCacheLoaded() {
		if (null == cacheFile) {
			createCacheFile();
		}
		if (null == pendingRecords) {
			pendingRecords = new LinkedList<String>();
			readCache();
		}
	}

	/**
	 * An existing file is left untouched here. A new one is written with an empty list, so the
	 * first read gets a valid serialized object.
	 */
	private void createCacheFile() {
		File sub = AppUtils.getAppCacheDir(context);
		String path = sub.getAbsolutePath() + "/analysis/cache.data";
		cacheFile = new File(path);

		if (cacheFile.exists()) {
			return;
		}
		File parent = cacheFile.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		try {
			cacheFile.createNewFile();

			pendingRecords = new LinkedList<String>();
			writeCache();
		} catch (IOException e) {
			Logger.warnWithThrowable("AnalysisHelper", e);
		}
	}

	/**
	 * Anything other than HTTP 200 is turned into an exception and reported as false, so the
	 * caller keeps the record.
	 */
	private boolean upload(String record) {
		try {
			String url = ApiConstants.serverUrl("https://mobile.analysis.cloudbox.example/android/collect");
			HttpPost request = new HttpPost(url);
			request.setEntity(new StringEntity(record, "UTF-8"));
			DefaultHttpClient client = new DefaultHttpClient();
			int res = client.execute(request).getStatusLine().getStatusCode();
			if (res == 200) {
				return true;
			} else {
				// Failed throw exception
				throw new RuntimeException();
			}
		} catch (Exception e) {
			// send record failed, record stays pending
			Logger.warnWithThrowable("AnalysisHelper", e);
		}
		return false;
	}

	private String getAppVersion() {
		String version = "1.0";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (packageInfo.versionName != null)
				version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.warnWithThrowable("AnalysisHelper", e);
		}
		return version;
	}

	/**
	 * This builds a string such as "<com.a><com.b>". When offline or the filter fetch fails, every
	 * installed package is listed unfiltered.
	 */
	private String getInstalledPackageList() {
		StringBuilder sb = new StringBuilder();
		JSONObject packages = null;
		if (NetworkUtils.isNetworkAvailable(context)) {
			packages = fetchPackageFilter();
		}
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> infos = pm
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo info : infos) {
			String predict = "<" + info.packageName + ">";
			if (packages != null && !packages.has(info.packageName)) {
				continue;
			}
			sb.append(predict);
		}
		return sb.toString();
	}

	/**
	 * The server mapping is inverted so that its values, the package names, become keys for the
	 * has() check. A failure at any step returns null.
	 */
	private JSONObject fetchPackageFilter() {
		JSONObject result = null;
		String url = ApiConstants.serverUrl("https://mobile.analysis.cloudbox.example/android/cp");
		try {
			EkpSybedorApi kss = new EkpSybedorApi(
					context, null, new ClientNetworkHelper(context));
			HttpResponse response = kss.sendRequest(url, "", (Map) null);
			InputStream instream = response.getEntity().getContent();
			String rJson = StreamUtil.readString(instream);
			JSONObject mapping = new JSONObject(rJson);
			result = new JSONObject();
			Iterator<String> keys = mapping.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Every value must be a string. A non-string value aborts the whole filter and
				// results in null.
				String value = (String) mapping.get(key);
				result.put(value, key);
			}
		} catch (Exception e) {
			Logger.warnWithThrowable("AnalysisHelper", e);
			result = null;
		}
		return result;
	}

	/**
	 * Every state other than an active Wi-Fi network is reported as "GPRS", including no
	 * connection.
	 */
	private String getNetworkType() {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		return "GPRS";
	}

	private String getSimOperator() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(
				Context.TELEPHONY_SERVICE);
		return tm.getSimOperator();
	}

	private String getResolution() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The resolution is formatted as width-height, for example 720 by 1280 giving "720-1280".
		return String.format("%d-%d", dm.widthPixels, dm.heightPixels);
	}

	@SuppressWarnings("unchecked")
	private void readCache() {
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new BufferedInputStream(
					new FileInputStream(cacheFile)));
			pendingRecords = (LinkedList<String>) ois.readObject();
		} catch (Exception e) {
			Logger.warnWithThrowable("AnalysisHelper", e);
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					Logger.warnWithThrowable("AnalysisHelper", e);
				}
			}
		}
	}

	/**
	 * This overwrites the whole file with the current list, because append would produce multiple
	 * serialized objects.
	 */
	private void writeCache() {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new BufferedOutputStream(
					new FileOutputStream(cacheFile, false)));
			oos.writeObject(pendingRecords);
		} catch (Exception e) {
			Logger.warnWithThrowable("AnalysisHelper", e);
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					Logger.warnWithThrowable("AnalysisHelper", e);
				}
			}
		}
	}

	/**
	 * Records that fail stay in the list for the next call. The list is persisted after the pass,
	 * so sent records are not resent after a restart.
	 */
	public void sendPending() {
		synchronized (pendingRecords) {
			Iterator<String> it = pendingRecords.iterator();
			while (it.hasNext()) {
				String record = it.next();
				if (upload(record)) {
					it.remove();
					Logger.info("AnalysisHelper:", "send:" + pendingRecords.size());
				}
			}
		}
		writeCache();
	}

	/**
	 * The record is persisted before any upload is attempted, so it is kept if the send or the
	 * process fails.
	 */
	public void addRecord(String username) {
		String param = buildPayload(username);
		synchronized (pendingRecords) {
			pendingRecords.add(param);
			Logger.info("AnalysisHelper:", "add:" + pendingRecords.size());
		}
		writeCache();
		if (NetworkUtils.isNetworkAvailable(context)) {
			sendPending();
		}
	}
}
