package cn.sybedor.android.ui;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

/**
 * The refresh item's load of the domain structure: once it is stored, the list is reloaded on the
 * UI thread.
 */
class OrganizationRefreshCallback extends ICallback.Stub {

	final EkpOrganizationActivity this$0;

	OrganizationRefreshCallback(EkpOrganizationActivity activity) {
		this$0 = activity;
	}

	@Override
	public void done(Result result) {
		this$0.handleDomainResult(result);
		this$0.runOnUiThread(new OrganizationRefreshTask(this));
	}
}
