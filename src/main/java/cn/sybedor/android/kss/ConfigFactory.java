/*
 * Builds one process-wide KssConfig on first use and returns that same object afterwards.
 * getConfig uses double-checked locking on a volatile field so concurrent first callers create it
 * only once. createConfig picks the implementation class from manifest meta-data and falls back to
 * DefaultConfig.
 */
package cn.sybedor.android.kss;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;

public final class ConfigFactory {
	
	/**
	 * Volatile so a thread that skips the lock still sees a fully built config.
	 */
	private volatile static KssConfig instance;
	
	public static KssConfig getConfig(Context context){
		if (instance == null){
			synchronized (ConfigFactory.class) {
				if (instance == null){
					// The config keeps the Context from the first caller; contexts passed by later
					// callers are ignored.
					instance = createConfig(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Loads the class named by the KSC_MID_CONFIG meta-data, or cn.sybedor.android.MidConfig if
	 * none is set. Any load or construction failure gives DefaultConfig, so the result is never
	 * null.
	 */
	private static KssConfig createConfig(Context context){
		String className = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Any failure here, including a missing meta-data bundle, leaves className null, so
			// the default name below is used.
			className = appInfo.metaData.getString("KSC_MID_CONFIG");
		} catch (Exception e) {
		}
		
		if (TextUtils.isEmpty(className)) {
			Logger.logInfo("ConfigFactory", "Not define KSC_MID_CONFIG meta-data in AndroidManifest.xml");
			className = "cn.sybedor.android.MidConfig";
		}
		
		KssConfig ret = null;
		try {
			Class<?> c = Class.forName(className);
			ret = (KssConfig) c.getConstructor(Context.class).newInstance(context);
		} catch (Throwable e) {
			Logger.logWarn("ConfigFactory", "Failed load cofig from " + className, e);
			ret = new DefaultConfig(context);
		}
		
		return ret;
	}
}
