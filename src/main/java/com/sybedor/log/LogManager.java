/*
 * Keeps one log file in the app cache dir and does all file, network and upload work on a single
 * low-priority background thread. Callers post records, reports and upload requests through the
 * handler, and LogHandler runs writeRecord, sendReport and uploadLogFile in posting order. init
 * has to set the context and prefix first. Until then, records and reports are dropped and an
 * upload reports success with an empty name. A file over 1 MiB is cut to its last 512 KiB on the
 * next write.
 */
package com.sybedor.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.android.utils.HttpUtils;
import cn.sybedor.android.utils.NetworkUtils;
import com.sybedor.client.ApiConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogManager  {

	/**
	 * Logger's default instance.
	 */
	private static LogManager instance;
	/**
	 * the format of date-time.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss");

	private Context context;
	/**
	 * prefix of log files.
	 */
	private String logPrefix;
	
	/**
	 * the working thread of Logger.
	 */
	private Handler handler;

	/**
	 * log file.
	 */
	private File logFile;
	private Writer writer;


	private LogManager() {
		super();

		// A daemon thread does not keep the process alive, and the lowest priority keeps log I/O
		// behind other work.
		HandlerThread logThread = new HandlerThread("log_thread", android.os.Process.THREAD_PRIORITY_LOWEST);
		logThread.setDaemon(true);
		logThread.start();
		// The handler is bound to this thread's looper, so every posted task runs here, one at a
		// time.
		handler = new LogHandler(this, logThread.getLooper());
	}

	/**
	 * Any level other than the four named maps to 'V', for example Log.ASSERT.
	 */
	public static char levelToChar(int level) {
		char c;
		switch (level) {
		case Log.DEBUG:
			c = 'D';
			break;
		case Log.INFO:
			c = 'I';
			break;
		case Log.WARN:
			c = 'W';
			break;
		case Log.ERROR:
			c = 'E';
			break;
		case Log.VERBOSE:
		default:
			c = 'V';
			break;
		}
		return c;
	}

	/**
	 * Created lazily and without a context, so until init runs every worker method returns early.
	 */
	public static LogManager getInstance() {
		if (instance == null) {
			instance = new LogManager();
		}
		return instance;
	}
	
	/**
	 * Removes every occurrence, not only the first, so "a\\b\\" becomes "ab".
	 */
	private String removeChars(String target, char c) {
		StringBuffer buffer = new StringBuffer(target);
		int index;
		while ((index = buffer.toString().indexOf(c)) != -1) {
			buffer.deleteCharAt(index);
		}
		return buffer.toString();
	}
	
	/**
	 * Can be called again to change the context or prefix. A failure to open the writer is
	 * ignored, and the next writeRecord retries through openWriter.
	 */
	public static void init(Context context, String logPrefix) {
		if (instance == null) {
			instance = new LogManager();
        }
		instance.context = context;
		instance.logPrefix = logPrefix;
		try {
			instance.openWriter();
		} catch (Exception e) {
		}
	}
	
	private void closeWriter() throws IOException {
		if (writer != null) {
			writer.close();
		}
		// Cleared so that the next openWriter opens a fresh writer.
		writer = null;
	}
	
	/**
	 * Runs on the log thread, and the callback is invoked there too. A missing or empty file
	 * reports success with an empty name and sends no request.
	 */
	void uploadLogFile(LogUploadCallback callback) throws IOException {
		if (context == null || logFile == null || !logFile.exists() || logFile.length() == 0) {
			// no need to upload
			callback.onUploadResult(true, "");
			return;
		}

		// The writer is closed before the trim and rename, so every buffered line is on disk and
		// the file is not held open.
		closeWriter();
		// trim half log file.
		trimLogFile();
		// With prefix "acct", the name is "acct_" followed by the timestamp and ".log", in the
		// same directory as the log file.
		String filename = logPrefix + "_" +  dateFormat.format(new Date()) + ".log";
		File uploadFile = new File(logFile.getParent(), filename);
		logFile.renameTo(uploadFile);
		try {
			String url = ApiConstants.serverUrl("http://loginfo.example:8080/klive/checkup.do?type=android");
			HttpUtils.uploadFile(url, "Filedata", uploadFile);
			callback.onUploadResult(true, uploadFile.getName());
			uploadFile.delete();
		} catch (Exception e) {
			// failed.
			callback.onUploadResult(false, "");
			// On failure the file is renamed back, so later records append to it and a later
			// upload retries it.
			uploadFile.renameTo(logFile);
		}
	}
	
	void writeRecord(LogRecord record) throws IOException {
		if (context == null || !AppUtils.isExternalStorageMounted()) {
			return;
		}

		// VERBOSE, DEBUG and INFO records never reach the file.
		if (record.level < Log.WARN) {
			return;
		}
		
		// This creates the file again if it has been deleted, and trims it if it has grown past 1
		// MiB.
		openWriter();
    		
		String content = formatRecord(record);
		if (writer != null) {
			writer.write(content);
			writer.append("\r\n");
			// The writer is flushed after each record, so nothing sits in the buffer if the
			// process dies.
			writer.flush();
		}
	}
	
	/**
	 * send report to aggregation server, it may be ignored.
	 * @param report Log report.
	 * @throws IOException 
	 */
	void sendReport(LogReport report) throws IOException {
		
		// With no network, no packet is sent and value stays "", so the warning record below has
		// an empty message.
		if (context == null) {
			return;
		}
		
		String value = "";
		if (NetworkUtils.isNetworkConnected(context)) {
			String deviceId = "lsa-kp" + AppUtils.getDeviceUuid(context);
			report.putField(LogField.deviceId, deviceId);
			report.putField(LogField.account, logPrefix);
			report.putField(LogField.network, networkType());
			value = report.toJson();
			value = removeChars(value, '\\');
			// Sent as a single UDP packet with no reply expected. The socket is closed in finally
			// even if the send throws, and the exception then reaches LogHandler.
			DatagramSocket socket = new DatagramSocket();
			try {
			InetSocketAddress target = ApiConstants.serverUdp("info.analysis.example", 8080);
			byte[] data;
			data = value.getBytes("UTF-8");
			DatagramPacket packet = new DatagramPacket(data, data.length, target);
			socket.send(packet);
			} finally {
				socket.close();
			}
		}
		
		// Reports of type transSpeed are not copied into the log file.
		if (report.type != LogType.transSpeed) {
			// print a message to log.
			writeRecord(new LogRecord(Log.WARN, "LogCtrl", value, null));
		}
	}
	
	/**
	 * Fields are tab-separated with a trailing tab, so WARN, "Net", "timeout" gives
	 * "<time>\tW\tNet\ttimeout\t". A null message leaves out both the field and its tab, and a
	 * stack trace follows after CRLF.
	 */
	private String formatRecord(LogRecord record) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(dateFormat.format(new Date())).append("\t");
		buffer.append(levelToChar(record.level)).append("\t");
		buffer.append(record.tag).append("\t");
		if (record.message != null) {
			buffer.append(record.message).append("\t");
		}
		if (record.throwable != null) {
			buffer.append("\r\n").append(Log.getStackTraceString(record.throwable));
		}
		return buffer.toString();
	}
	
	/**
	 * The order matters: a missing file is created, an oversize file is trimmed, and only then is
	 * the writer opened in append mode.
	 */
	private void openWriter() throws IOException {
		if (logFile == null || !logFile.exists()) {
    	    	// create the log file
    	    	closeWriter();
    	    	createLogFile();
        } else if (logFile.length() > 1024 * 1024) {
        	closeWriter();
        	trimLogFile();
        }
		if (writer == null) {
    	        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, true)));
    	}
	}
	
	/**
	 * The whole file is copied to a temp file in the same directory, and the log file is then
	 * rewritten from that copy. For a 1572864-byte file, skipCount is 1572864 - 524288 = 1048576.
	 * skip counts characters, so with multi-byte text at most 512 KiB is kept. When skipCount is
	 * zero or less, the whole file is copied back.
	 */
	private void trimLogFile() throws IOException {
		// copy the tail half of log file, 512K
		String trimPath = AppUtils.copyFileToDir(logFile.getAbsolutePath(), logFile.getParent());
		File trimFile = new File(trimPath);
		
		long skipCount = logFile.length() - 512 * 1024;
		// copy
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(trimFile)));
	    	Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, false)));
	    	if (skipCount > 0) {
	    		reader.skip(skipCount);
	    		// come to next line 
	    		reader.readLine();
	    	}
	    	String line;
	    	while ((line = reader.readLine()) != null) {
	    		writer.write(line);
	    		writer.write("\r\n");
	    	}
	    	writer.close();
	    	reader.close();
	    	
	    	// delete temp trim file
	    	trimFile.delete();
	}
	
	private void createLogFile() throws IOException {
		File dir = new File(AppUtils.getAppCacheDir(context), "log");
		dir.mkdirs();
    	    // The file name is always ".log" inside the cache "log" directory.
    	    logFile = new File(dir, ".log");
    	    if (!logFile.exists()) {
    	    	    logFile.createNewFile();
    	    }
	}
	/**
	 * Returns "no_network", "wifi" or "mobile".
	 */
	private String networkType() {
		String type;
		if (!NetworkUtils.isNetworkConnected(context)) {
			type = "no_network";
			return type;
		}
		if (NetworkUtils.isWifi(context, false, true)) {
			type = "wifi";
		} else {
			type = "mobile";
		}
		return type;
	}

	/**
	 * request for uploading logfile, and it's target is used as callback.
	 * @param callback callback for this request
	 */
	void postUploadRequest(LogUploadCallback callback) {
		// These post methods return at once, and the work runs later on the log thread in the
		// order it was posted.
		Message msg = handler.obtainMessage(LogHandler.UPLOAD_FILE, callback);
		msg.sendToTarget();
	}

	void postRecord(LogRecord record) {
		Message msg = handler.obtainMessage(LogHandler.ADD_RECORD, record);
		msg.sendToTarget();
	}
	
	public void postReport(LogReport report) {
		Message msg = handler.obtainMessage(LogHandler.REPORT, report);
		msg.sendToTarget();
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Closes the file writer when the collector finalizes the instance.
		closeWriter();
		super.finalize();
	}
}
