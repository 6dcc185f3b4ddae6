/*
 * Worker thread that runs UpdateChecker.performCheck, so the network request and the callback both
 * happen off the caller's thread.
 */
package cn.sybedor.android.update;

import android.content.Context;

final class UpdateCheckThread extends Thread {

	final Context context;
	final String source;
	final UpdateCheckCallback callback;
	
	UpdateCheckThread(Context c,String s,UpdateCheckCallback e){
		context = c;
		source = s;
		callback = e;
	}
	
	@Override
	public void run() {
		UpdateChecker.performCheck(context, source, callback);
	}

}
