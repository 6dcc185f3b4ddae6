package com.sybedor.log;

/**
 * Keys of a LogReport's JSON fields; the constant name is the key.
 */
public enum LogField {
	deviceId,
	account,
	network,
	infoType
}
