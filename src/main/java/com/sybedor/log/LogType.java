package com.sybedor.log;

/**
 * Kinds of LogReport, sent as the infoType field.
 */
public enum LogType {
	transSpeed
}
