package cn.sybedor.android.ui;

class OrganizationReloadTask implements Runnable {

	final EkpOrganizationActivity$2 owner;

	OrganizationReloadTask(EkpOrganizationActivity$2 ekporganizationactivity$2) {
		super();
		owner = ekporganizationactivity$2;
	}

	/**
	 * Clears the spinner first, then reloads data through the activity's initData.
	 */
	@Override
	public void run() {
        owner.activity.refreshItem.setRefreshing(false);
		owner.activity.initData();
	}

}
