/*
 * Dialog screen offering an available update. It reads a VersionInfo from the launching intent's
 * extra_version extra, shows its description and offers two buttons. Both buttons first store the
 * check interval chosen by the checkbox. Upgrade then starts UpdateService with the version's url
 * and number, while the other button just closes the dialog.
 */
package cn.sybedor.android.update;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sybedor.android.BasicDialogActivity;
import cn.sybedor.e.R;

import com.sybedor.client.model.VersionInfo;

public class UpdateActivity extends BasicDialogActivity {

	/**
	 * Package-private so UpdateDownloadClickListener can read url and version. It stays null when
	 * the intent lacks the extra, and setupViews then leaves the description unset.
	 */
	VersionInfo versionInfo;
	private CheckBox check3gBox;
	private TextView descriptionView;

	private void setupViews() {
		versionInfo = (VersionInfo) getIntent().getSerializableExtra(
				"extra_version");
		View customView = getLayoutInflater().inflate(
				R.layout.update_content, null);
		this.setCustomView(customView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		check3gBox = (CheckBox) customView
				.findViewById(R.id.activity_upgrade_info_checkbox);
		descriptionView = (TextView) customView
				.findViewById(R.id.activity_upgrade_info_description);
		if (versionInfo != null) {
			if (versionInfo.description != null) {
				descriptionView.setText(versionInfo.description);
			}
		}
		this.setTitle(R.string.sybedor_upgrade);
		this.setLeftButton(getString(R.string.upgrade),
				new UpdateDownloadClickListener(this));
		this.setRightButton(getString(R.string.notify_next),
				new UpdateLaterClickListener(this));
	}
	
	/**
	 * Stores 604800000 ms (7 days) when the box is checked and 86400000 ms (1 day) otherwise. Both
	 * paths save with3g as true, which shouldCheckUpdate later passes to NetworkUtils.
	 */
	final void saveCheckSettings(){
		if(check3gBox.isChecked()){
			UpdateChecker.saveCheckDuration(this, 604800000L, true);
		}else{
			UpdateChecker.saveCheckDuration(this, 86400000L, true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
	}
}
