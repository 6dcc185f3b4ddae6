/*
 * Receives incoming data and lets the user choose a destination space. Clicking either choice
 * forwards a copy of the launching intent to FileBrowserDialogActivity with a select_part value,
 * then finishes this activity. When it is created without a logged-in current account, it first
 * starts LoginActivity for result, using request code 1 and the send_file_login action.
 */
package cn.sybedor.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sybedor.android.filebrowser.activity.FileBrowserDialogActivity;
import cn.sybedor.android.home.LoginActivity;
import cn.sybedor.e.R;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.TitleBarStyle;

public class DataReceiverActivity extends BaseActivity implements
        View.OnClickListener {

    @Override
    public int getLayoutId() {
		return R.layout.activity_datareceiver;
	}

	@Override
	public int getServiceFlags() {
		return 0;
	}

	@Override
    public TitleBarStyle getTitleBarStyle() {
        return TitleBarStyle.Logo;
    }

    @Override
    public boolean onHomeSelected(final int id) {
        return false;
    }

	
	@Override
    public boolean onActionMenuClick(ActionMenuEvent item, int id) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 0xFFFFFFFF) {
            switch (requestCode) {
                case 1:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
		// Copying getIntent keeps the incoming action, data and extras, so the file browser
		// receives what was sent here.
		Intent intent = new Intent(getIntent());
        intent.setClass(DataReceiverActivity.this,
				FileBrowserDialogActivity.class);
		switch (view.getId()) {
        case R.id.private_space_layout:
            intent.putExtra("select_part", 1);
			break;

        case R.id.shared_space_layout:
            intent.putExtra("select_part", 3);
			break;

		// Any other view starts the browser without a select_part extra.
		default:
			break;
		}
		startActivity(intent);
		// Finishing right after the start keeps this chooser out of the back stack.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (!isAccountLogined(getCurrentAccount())) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setAction("send_file_login");
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected String getPageName() {
        return "DataReceiver";
    }
}
