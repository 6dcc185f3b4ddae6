/*
 * Runnable that stops the organization screen's refresh indicator and then reloads its data
 * through initData.
 */
package cn.sybedor.android.ui;

class OrganizationReloadTask implements Runnable {

	final OrganizationLoadCallback owner;

	OrganizationReloadTask(OrganizationLoadCallback callback) {
		super();
		owner = callback;
	}

	@Override
	public void run() {
        owner.activity.refreshItem.setRefreshing(false);
		owner.activity.initData();
	}

}
