package cn.sybedor.android.collect;

/**
 * One feedback as FeedbackSubmitThread posts it.
 */
class FeedbackData {
	String message;
	String contact;
	/**
	 * The name of the uploaded log file, when one was sent.
	 */
	String logName;
	String terminal;
	String other;
	long userId;
	FeedbackType type;
}
