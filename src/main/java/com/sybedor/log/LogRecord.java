package com.sybedor.log;

import cn.sybedor.android.log.LogEntry;

/**
 * The record LogManager queues and writes: the same thing as LogEntry, under this package's name.
 */
class LogRecord extends LogEntry {

	LogRecord(int level, String tag, String message, Throwable throwable) {
		super(level, tag, message, throwable);
	}
}
