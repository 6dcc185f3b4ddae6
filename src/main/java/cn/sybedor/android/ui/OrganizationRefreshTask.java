/*
 * Runnable that ends a refresh: it stops the refresh indicator, redraws the list, then starts
 * loader 0 with the activity as callbacks.
 */
package cn.sybedor.android.ui;

class OrganizationRefreshTask implements Runnable {

	final OrganizationRefreshCallback owner;

	OrganizationRefreshTask(OrganizationRefreshCallback callback) {
		super();
		owner = callback;
	}

	@Override
	public void run() {
        owner.activity.refreshItem.setRefreshing(false);
		owner.activity.adapter.notifyDataSetChanged();
        owner.activity.getLoaderHelper().initLoader(0, null, owner.activity);

	}

}
