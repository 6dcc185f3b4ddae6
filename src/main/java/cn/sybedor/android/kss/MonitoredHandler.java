/*
 * Brackets every dispatch between EkpKssService.startMNRMoniter and stopMNRMoniter. The finally
 * block stops monitoring even when handling throws, and a Throwable is logged with tag rather than
 * rethrown.
 */
package cn.sybedor.android.kss;

import android.os.Handler;
import android.os.Message;

import cn.sybedor.android.log.Logger;

public class MonitoredHandler extends Handler {
	public String tag;
	@Override
	final public void dispatchMessage (Message msg) {
		int handle = EkpKssService.startMNRMoniter(3, this, null, msg);
		try {
			super.dispatchMessage(msg);
		} catch (Throwable t) {
			Logger.logError("KssService", "Exception in handler:" + tag, t);
		} finally {
			EkpKssService.stopMNRMoniter(handle);
		}
	}

}
