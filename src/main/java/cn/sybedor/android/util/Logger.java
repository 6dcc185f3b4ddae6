package cn.sybedor.android.util;

/**
 * The same static facade as com.sybedor.log.Logger, under the name the gallery imports.
 */
public class Logger extends com.sybedor.log.Logger {
}
