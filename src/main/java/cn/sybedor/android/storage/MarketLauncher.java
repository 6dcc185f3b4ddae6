/*
 * Opens the details page of a package in one specific app-store app and shows an error toast when
 * no activity can handle the request. A static map from channel names to store package names is
 * filled once at class load.
 */
package cn.sybedor.android.storage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.HashMap;

public class MarketLauncher {
	private static HashMap marketPackages = new HashMap();
	static {
		marketPackages.put("google", "com.android.vending");
		marketPackages.put("miui", "com.xiaomi.market");
		marketPackages.put("miuimarket", "com.xiaomi.market");
		marketPackages.put("miuimarket_pm", "com.xiaomi.market");
		marketPackages.put("wandoujia", "com.wandoujia.phoenix2");
		marketPackages.put("wandoujia_pm", "com.wandoujia.phoenix2");
		marketPackages.put("wandoujiaad", "com.wandoujia.phoenix2");
		marketPackages.put("91shichang", "com.dragon.android.pandaspace");
		marketPackages.put("91shichang_pm", "com.dragon.android.pandaspace");
		marketPackages.put("anzhuoshichang", "com.hiapk.marketpho");
		marketPackages.put("anzhuoshichang_pm", "com.hiapk.marketpho");
	}
	
	/**
	 * market is the store's package name, handed to setPackage; error is a string resource id
	 * shown as a short toast.
	 */
	public static void openMarket(Context context, String market, String pkg, int error) {
		try {
			Uri marketUri = Uri.parse("market://details?id=" + pkg);
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			// A new task is requested because the context passed in need not be an Activity.
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			marketIntent.setPackage(market);
			context.startActivity(marketIntent);
		} catch (ActivityNotFoundException e) { 
			Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
		}
	}
}
