package com.sybedor.log;

/**
 * The same static facade as Logger, under the name the gallery imports.
 */
public class LogUtil extends Logger {
}
