package cn.sybedor.android.log;

/**
 * The same static facade as com.sybedor.log.Logger, under the name this package and its callers
 * use.
 */
public class Logger extends com.sybedor.log.Logger {
}
