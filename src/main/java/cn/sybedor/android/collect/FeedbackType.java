package cn.sybedor.android.collect;

/**
 * The feedback kinds; the name is what the server receives.
 */
enum FeedbackType {
	bug, advice, understand, other
}
