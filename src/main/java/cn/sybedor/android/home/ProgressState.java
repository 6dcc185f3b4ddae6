/*
 * Phases of the space bar animation, held in HomeActivity.state and switched by ProgressHandler.
 */
package cn.sybedor.android.home;

enum ProgressState {
	LOADING, IDEL, UPDATING
}
