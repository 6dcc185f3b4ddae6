package cn.sybedor.android.ui;

class OrganizationRefreshTask implements Runnable {

	final OrganizationRefreshCallback owner;

	OrganizationRefreshTask(OrganizationRefreshCallback callback) {
		super();
		owner = callback;
	}

	/**
	 * Stops the spinner, redraws the list, then restarts loader 0 with the activity as callbacks.
	 */
	@Override
	public void run() {
        owner.this$0.refreshItem.setRefreshing(false);
		owner.this$0.adapter.notifyDataSetChanged();
        owner.this$0.getLoaderHelper().initLoader(0, null, owner.this$0);

	}

}
