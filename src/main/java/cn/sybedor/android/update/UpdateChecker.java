/*
 * Decides when to look for a newer app version, runs that check in the background and keeps its
 * timing settings in preferences. shouldCheckUpdate compares the time since
 * config_update_lastcheck with config_update_checkduration and asks NetworkUtils whether the
 * network may be used. checkForUpdate starts an UpdateCheckThread that calls performCheck.
 * performCheck sends device and app details from buildRequestInfo, records the check time and
 * reports either a newer version or a plain finish.
 */
package cn.sybedor.android.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.sybedor.android.http.ClientNetworkHelper;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.PreferenceUtils;

import com.sybedor.client.EkpSybedorApi;
import com.sybedor.client.model.AccountInfo2;
import com.sybedor.client.model.VersionInfo;

public class UpdateChecker {

	/**
	 * Packs the request into AccountInfo2 fields: id holds the SDK level, title the installed
	 * versionCode, author the source, summary the channel, url the device id, and path the screen
	 * size such as 1080_1920.
	 */
	private static AccountInfo2 buildRequestInfo(Context ctx, String author) {
		AccountInfo2 requestInfo = new AccountInfo2();
		// Fallbacks are SDK 9 and the largest int versionCode. If the SDK string fails to parse,
		// the versionCode lookup is skipped too, since both sit in one try block.
		int sdkVersion = 9;
		int currentVersionCode = Integer.MAX_VALUE;
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
			currentVersionCode = ctx
					.getPackageManager()
					.getPackageInfo(ctx.getPackageName(),
							PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		requestInfo.id = String.valueOf(sdkVersion);
		requestInfo.title = String.valueOf(currentVersionCode);
		requestInfo.author = (author != null ? author : "");
		try {
			requestInfo.summary = AppUtils.getMetaDataString(ctx,
	        		"UMENG_CHANNEL");
		} catch (Exception e1) {
			/*
			 * 读取渠道失败时使用默认渠道
			 */
			requestInfo.summary = "homepage";
			e1.printStackTrace();
		}
		try {
			TelephonyManager manager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any failure, including a SecurityException from a missing phone permission, leaves
			// url as the literal text null.
			requestInfo.url = manager
					.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
			requestInfo.url = "null";
		}

		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		requestInfo.path = dm.widthPixels + "_" + dm.heightPixels;
		return requestInfo;
	}
	
	/**
	 * Stores the interval in milliseconds together with the with3g flag that shouldCheckUpdate
	 * reads; commit writes synchronously.
	 */
	public static void saveCheckDuration(Context ctx,long duration,boolean with3g){
		PreferenceUtils.getInstance(ctx)
			.edit()
			.putLong("config_update_checkduration", duration)
			.putBoolean("config_update_checkwith3g", with3g)
			.commit();
	}
	
	/**
	 * Returns at once; the callback runs later on the new thread, not on the caller's.
	 */
	public static void checkForUpdate(Context ctx,String source,UpdateCheckCallback callback){
		new UpdateCheckThread(ctx,source,callback).start();
	}
	
	public static boolean shouldCheckUpdate(Context context ){
		PreferenceUtils preference = PreferenceUtils.getInstance(context);
		long lastCheck = preference.getLong(
				"config_update_lastcheck", 0L);
		
		long duration = preference.getLong(
				"config_update_checkduration",
				86400000L);
		
		// With no stored last check (0) and the default 86400000 ms duration, this is true on any
		// current clock. A check made 2 hours ago with a 1-day duration gives false.
		boolean detectTime = System.currentTimeMillis() - lastCheck > duration;
		
		// with3g defaults to true when it was never saved.
		boolean canUseNetwork = NetworkUtils.isNetworkAllowed(context,
				preference.getBoolean(
						"config_update_checkwith3g", true),
				true);
		
		return detectTime && canUseNetwork;
	}
	
	/**
	 * Any exception from the request, the version parse or the package lookup is printed and
	 * reported as onCheckFinished. In that case the last-check time is not stored when the failure
	 * comes before it.
	 */
	static void performCheck(Context context,String source,UpdateCheckCallback callback){
		VersionInfo version = null;
		try{
			EkpSybedorApi api = new EkpSybedorApi(context,
					null, new ClientNetworkHelper(context));
			VersionInfo result = api.checkVersionUpdate(buildRequestInfo(context, source));
			// 只有状态为 ok 且版本号高于当前安装版本时才算有更新
			if (result != null
					&& "ok".equalsIgnoreCase(result.status)
					&& Integer.parseInt(result.version) > context.getPackageManager().getPackageInfo(
							context.getPackageName(),
							PackageManager.GET_CONFIGURATIONS).versionCode) {
				version = result;
			}
			// Stored even when no newer version is found, which restarts the interval that
			// shouldCheckUpdate measures.
			PreferenceUtils.getInstance(context)
					.edit()
					.putLong("config_update_lastcheck",
							System.currentTimeMillis()).commit();
		} catch (Exception e) {
            e.printStackTrace();
        }
		// Each check calls exactly one of the two callback methods.
		if(version != null){
			callback.onUpdateAvailable(version);
		}else{
			callback.onCheckFinished();
		}
	}
	
}
