package cn.sybedor.android.ui;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

/**
 * The refresh item's load of the domain structure: once it is stored, the list is reloaded on the
 * UI thread.
 */
class OrganizationRefreshCallback extends ICallback.Stub {

	final EkpOrganizationActivity activity;

	OrganizationRefreshCallback(EkpOrganizationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void done(Result result) {
		activity.handleDomainResult(result);
		activity.runOnUiThread(new OrganizationRefreshTask(this));
	}
}
