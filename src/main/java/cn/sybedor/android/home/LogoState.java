/*
 * States for the splash screen's two flags, which move from WAITING to READY to DONE.
 */
package cn.sybedor.android.home;

enum LogoState {
	WAITING(), READY(), DONE()
}
