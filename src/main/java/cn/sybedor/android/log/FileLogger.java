package cn.sybedor.android.log;

import com.sybedor.log.LogManager;

import java.text.SimpleDateFormat;

/**
 * The log file's line format, kept in one place by LogManager.
 */
final class FileLogger {
	static final SimpleDateFormat dateFormat = LogManager.dateFormat;

	static char levelToChar(int level) {
		return LogManager.levelToChar(level);
	}
}
