package com.sybedor.log;

import android.util.Log;

/**
 * Static facade: each call prints to logcat right away and queues a copy for LogManager's
 * background thread.
 */
public class Logger {

	public static void log(int priority, String tag, String message) {
		logWithThrowable(priority, tag, message, null);
	}
	
	/**
	 * A null message is printed as "" to logcat, but the queued record keeps null, so the file
	 * line leaves the message field out.
	 */
	public static void logWithThrowable(int priority, String tag, String message, Throwable throwable) {
	    String text = message;
	    if (text == null) {
	        text = "";
	    }
		if (throwable != null) {
			text = text + "\n" + Log.getStackTraceString(throwable);
		}
		Log.println(priority, tag, text);
		// Only records at WARN or above reach the log file; lower levels go to logcat only.
		LogManager.getInstance().postRecord(new LogRecord(priority, tag, message, throwable));
	}
	
	/**
	 * add an item to upload list.
	 * @param callback 
	 */
	public static void addUploadCallback(LogUploadCallback callback) {
		// Runs on the log thread; the callback fires there once the upload finishes or is skipped.
		LogManager.getInstance().postUploadRequest(callback);
	}	

	/**
	 * sent log report
	 * @param report
	 */
	public static void addReport(LogReport report) {
		LogManager.getInstance().postReport(report);
	}

	public static void verbose(String tag, String message) {
		logWithThrowable(Log.VERBOSE, tag, message, null);
	}
	
	/**
	 * like Log.v with exception.
	 * @param tag
	 * @param message
	 * @param throwable
	 */
	public static void verboseWithThrowable(String tag, String message, Throwable throwable) {
		logWithThrowable(Log.VERBOSE, tag, message, throwable);
	}
	
	/**
	 * like Log.w
	 * @param tag
	 * @param throwable the exception to log
	 */
	public static void warnWithThrowable(String tag, Throwable throwable) {
		// No message is given, so logcat shows only the stack trace.
		logWithThrowable(Log.WARN, tag, null, throwable);
	}
	

	/**
	 * same with Log.isLoggable
	 * @param tag
	 * @param level
	 * @return
	 */
	public static boolean isLoggable(String tag, int level) {
		return Log.isLoggable(tag, level);
	}

	/**
	 * same with android.util.Log.d(String, String)
	 * @param tag
	 * @param message
	 */
	public static void debug(String tag, String message) {
		logWithThrowable(Log.DEBUG, tag, message, null);
	}

	/**
	 * like Log.i with exception.
	 * @param tag
	 * @param message
	 * @param throwable
	 */
	public static void infoWithThrowable(String tag, String message, Throwable throwable) {
		logWithThrowable(Log.INFO, tag, message, throwable);
	}

	/**
	 * same with Log.i(String, String)
	 * @param tag
	 * @param message
	 */
	public static void info(String tag, String message) {
		logWithThrowable(Log.INFO, tag, message, null);
	}

	/**
	 * like Log.w with exception.
	 * @param tag
	 * @param message
	 * @param throwable
	 */
	public static void warnWithThrowableLevel(String tag, String message, Throwable throwable) {
		logWithThrowable(Log.WARN, tag, message, throwable);
	}

	/**
	 * same as Log.w(String, String)
	 * @param tag
	 * @param message
	 */
	public static void warn(String tag, String message) {
		logWithThrowable(Log.WARN, tag, message, null);
	}

	/**
	 * like Log.e with exception.
	 * @param tag
	 * @param message
	 * @param throwable
	 */
	public static void errorWithThrowable(String tag, String message, Throwable throwable) {
		logWithThrowable(Log.ERROR, tag, message, throwable);
	}

	/**
	 * same with Log.e(String, String)
	 * @param tag
	 * @param message
	 */
	public static void error(String tag, String message) {
		logWithThrowable(Log.ERROR, tag, message, null);
	}

	/**
	 * like Log.e with exception, the same as errorWithThrowable.
	 */
	public static void error(String tag, String message, Throwable throwable) {
		errorWithThrowable(tag, message, throwable);
	}

	// The logX names some callers use for the same calls.
	public static void logVerbose(String tag, String message) {
		verbose(tag, message);
	}

	public static void logDebug(String tag, String message) {
		debug(tag, message);
	}

	public static void logInfo(String tag, String message) {
		info(tag, message);
	}

	public static void logInfo(String tag, String message, Throwable throwable) {
		infoWithThrowable(tag, message, throwable);
	}

	public static void logWarn(String tag, String message) {
		warn(tag, message);
	}

	public static void logWarn(String tag, String message, Throwable throwable) {
		warnWithThrowableLevel(tag, message, throwable);
	}

	public static void logWarn(String tag, Throwable throwable) {
		warnWithThrowable(tag, throwable);
	}

	public static void logError(String tag, String message) {
		error(tag, message);
	}

	public static void logError(String tag, String message, Throwable throwable) {
		errorWithThrowable(tag, message, throwable);
	}
}
