package cn.sybedor.android.collect;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.kss.IAccountService;
import cn.sybedor.android.kss.UserInfo;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.StringUtils;
import cn.sybedor.app.R;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.TitleBarStyle;

import com.sybedor.log.Logger;

import org.json.JSONObject;

/**
 * Feedback screen. It collects contact, message, type and an optional log upload, then posts them
 * on a background thread.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private TextView emailView;
	private TextView contentView;

	private Spinner typeSpinner;

	private CheckBox logCheckBox;

	private Button submitButton;

	private void initViews() {
		setTitle(R.string.feedback_title);

		emailView = (TextView) findViewById(R.id.feedback_email);
		contentView = (TextView) findViewById(R.id.feedback_content);

		typeSpinner = (Spinner) findViewById(R.id.feedback_type);

		logCheckBox = (CheckBox) findViewById(R.id.feedback_log);

		submitButton = (Button) findViewById(R.id.feedback_submit);

		initTypeSpinner();
		fillSavedEmail();
		bindListeners();
	}

	/**
	 * The order of this array fixes the spinner positions that submitFeedback maps to
	 * FeedbackType, so both must change together.
	 */
	private void initTypeSpinner() {
		String bug = getString(R.string.type_bug);
		String advice = getString(R.string.type_advice);
		String understand = getString(R.string.type_not_understand);
		String other = getString(R.string.type_other);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item,
				new String[] { bug, advice, understand, other });
		typeSpinner.setAdapter(adapter);
		adapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
	}

	private void fillSavedEmail() {
		String email = getCurrentAccount();
		// The field is filled only when an account email exists; otherwise it stays empty for the
		// user to type.
		if (StringUtils.isNotEmpty(email)) {
			emailView.setText(email);
		}
	}

	private void bindListeners() {
		submitButton.setOnClickListener(this);
	}

	/**
	 * The progress shown here is dismissed by sendFeedback or by the submit thread, whichever path
	 * ends the request.
	 */
	private void submitFeedback() {
		showProgressDialog(R.string.submitting);

		FeedbackData data = new FeedbackData();

		// The user id stays 0 when there is no current account, no user info, or the account
		// service throws.
		long userid = 0;
		try {
			IAccountService accountService = SybedorApplication.getInstance()
					.getAccountService();
			String currentUser = accountService.getCurrentAccount();
			if (currentUser != null) {
				UserInfo userInfo = accountService.getUserInfo(currentUser);
				if (userInfo != null) {
					userid = userInfo.getUserId();
				}
			}
		} catch (Exception e) {
			Logger.warnWithThrowable(logTag, e);
			// fall back to 0 if the account service is unavailable
			userid = 0;
		}

		// If building this JSON fails, data.other is left unset and the feedback is still sent.
		try {
			JSONObject other = new JSONObject();
			other.put("model", Build.MODEL);
			other.put("sdk", Build.VERSION.SDK_INT);
			other.put("version", getAppVersion());
			data.other = other.toString();
		} catch (Exception e) {
			Logger.warnWithThrowable(logTag, e);
		}

		data.contact = emailView.getText().toString();
		data.message = contentView.getText().toString();
		data.userId = userid;

		// Positions 0 to 3 follow the array order in initTypeSpinner. Any other position,
		// including none selected, falls back to other.
		int selection = typeSpinner.getSelectedItemPosition();
		switch (selection) {
		case 0:
			data.type = FeedbackType.bug;
			break;
		case 1:
			data.type = FeedbackType.advice;
			break;
		case 2:
			data.type = FeedbackType.understand;
			break;
		case 3:
			data.type = FeedbackType.other;
			break;
		default:
			data.type = FeedbackType.other;
			break;
		}
		// With the log box checked, sending waits for the log upload result. Otherwise it is sent
		// at once.
		if (logCheckBox.isChecked()) {
			Logger.addUploadCallback(new FeedbackCallback(this, data));
		} else {
			sendFeedback(data);
		}
	}

	/**
	 * This returns "1.0" when the package has no versionName or the lookup fails.
	 */
	private String getAppVersion() {
		String version = "1.0";
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (packageInfo.versionName != null)
				version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// do nothing
		}
		return version;
	}

	/**
	 * A null feedback or no network ends the request here by dismissing the progress. Only the
	 * last branch starts a network call.
	 */
	void sendFeedback(FeedbackData feedback) {
		if (feedback == null) {
			dismissProgressDialog();
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.network_unavailable));
			dismissProgressDialog();
		} else {
			new FeedbackSubmitThread(this, feedback).start();
		}
	}

	@Override
	protected String getPageName() {
		return "Feedback";
	}

	@Override
	public boolean onHomeSelected(int id) {
		onBackPressed();
		return true;
	}

	@Override
	public int getLayoutId() {
		return R.layout.feedback;
	}

	@Override
	public TitleBarStyle getTitleBarStyle() {
		return TitleBarStyle.Back;
	}

	@Override
	public int getServiceFlags() {
		return 0;
	}

	@Override
	public boolean onActionMenuClick(ActionMenuEvent event, int position) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_submit:
			submitFeedback();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

}
