/*
 * Runs on the logger thread's looper and sends each message code to the matching LogManager
 * method, casting msg.obj to that method's argument type.
 */
package com.sybedor.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LogHandler extends Handler {
	final static int ADD_RECORD = 1000;
	final static int REPORT = 1001;
	final static int UPLOAD_FILE = 1002;
	final LogManager owner;

	public LogHandler(LogManager owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		// Every exception, from a bad cast to an I/O failure, is swallowed so the looper goes on
		// with later messages. Unknown codes are ignored.
		try {
			switch (msg.what) {
			case ADD_RECORD:
				owner.writeRecord((LogRecord)msg.obj);
				break;
			case REPORT:
				owner.sendReport((LogReport)msg.obj);
				break;
			case UPLOAD_FILE:
				owner.uploadLogFile((LogUploadCallback)msg.obj);
				break;
			}
		} catch (Exception e) {
			// ignore
		}
	}
}
