/*
 * Callback that both gallery adapters call from notifyRefresh after reloading content.
 */
package cn.sybedor.android.gallery;

public interface AdapterRefreshCallback {
	void onRefresh();
}
