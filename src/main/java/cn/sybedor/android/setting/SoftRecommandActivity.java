/*
 * Screen that shows a recommendation web page in a WebView under a back-style title bar. onCreate
 * adjusts the soft-input mode, sets the title and loads a server URL built by ApiConstants, with
 * caching disabled.
 */
package cn.sybedor.android.setting;

import android.os.Bundle;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.e.R;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.TitleBarStyle;

import com.sybedor.client.ApiConstants;

public class SoftRecommandActivity extends BaseActivity {
	WebView webView;

	@Override
	public boolean onActionMenuClick(ActionMenuEvent event, int position) {
		return false;
	}

	@Override
	public boolean onHomeSelected(int id) {
		onBackPressed();
		// Returns false after onBackPressed, so the home event is reported as unhandled even
		// though the screen is already closing.
		return false;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_soft_recommand;
	}

	@Override
	public int getServiceFlags() {
		return 0;
	}

	@Override
	public TitleBarStyle getTitleBarStyle() {
		return TitleBarStyle.Back;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard starts hidden and the window resizes when it opens, so the page stays
		// visible above it.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		webView = (WebView) findViewById(R.id.activity_soft_recommand_webview);
		setTitle(getString(R.string.setting_soft_recommand));
		WebSettings settings = webView.getSettings();
		// LOAD_NO_CACHE makes each visit fetch the page from the network instead of the WebView
		// cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadUrl(ApiConstants.serverUrl("http://recommend.cloudapp.example/android/"));
	}

	@Override
	protected String getPageName() {
		return "SoftRecommand";
	}

}
