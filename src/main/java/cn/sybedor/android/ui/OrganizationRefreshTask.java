package cn.sybedor.android.ui;

class OrganizationRefreshTask implements Runnable {

	final EkpOrganizationActivity$1 owner;

	OrganizationRefreshTask(EkpOrganizationActivity$1 ekporganizationactivity$1) {
		super();
		owner = ekporganizationactivity$1;
	}

	/**
	 * Stops the spinner, redraws the list, then restarts loader 0 with the activity as callbacks.
	 */
	@Override
	public void run() {
        owner.this$0.refreshItem.setRefreshing(false);
		owner.this$0.adapter.notifyDataSetChanged();
        owner.this$0.getSupportLoaderManager().initLoader(0, null, owner.this$0);

	}

}
