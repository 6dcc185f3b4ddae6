package cn.sybedor.android.ui;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

/**
 * The first load of the domain structure on the root screen: once it is stored, the root is
 * looked up again (done comes on a binder thread, so that runs on the UI thread).
 */
class OrganizationLoadCallback extends ICallback.Stub {

	final EkpOrganizationActivity activity;

	OrganizationLoadCallback(EkpOrganizationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void done(Result result) {
		activity.handleDomainResult(result);
		activity.runOnUiThread(new OrganizationReloadTask(this));
	}
}
