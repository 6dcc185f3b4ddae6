/*
 * Immutable log record that stamps its own creation time and renders as one tab-separated line,
 * with any stack trace appended after a CRLF.
 */
package cn.sybedor.android.log;

import android.util.Log;

import java.util.Date;

public class LogEntry {
	public final int level;

	public final String tag;

	public final String message;

	public final Throwable throwable;

	public final long createdAt;
	
	public LogEntry(int level, String tag, String message, Throwable throwable) {
		// The timestamp is taken at construction, not when the entry is later written out.
		this.createdAt = System.currentTimeMillis();
		this.level = level;
		this.tag = tag;
		this.message = message;
		this.throwable = throwable;
	}

	@Override
	public String toString() {
		// Fields appear as time, level character, tag, then the message only when non-null, each
		// followed by a tab; a null tag prints as the text null.
		StringBuffer result = new StringBuffer();
		result.append(FileLogger.dateFormat
				.format(new Date(createdAt))).append("\t");
		result.append(FileLogger.levelToChar(level)).append("\t");
		result.append(tag).append("\t");
		if(message != null){
			result.append(message).append("\t");
		}
		if (throwable != null){
			result.append("\r\n").append(
					Log.getStackTraceString(throwable));
		}
		return result.toString();
	}
}
