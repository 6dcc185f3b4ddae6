/*
 * Shows a bottom-sheet chooser for opening a file. It offers a preferred-app row for the office
 * app reported by WpsManager, above a three-column grid of the other activities that can handle a
 * copy of the launching intent. onCreate builds that copy before anything else, because queryApps
 * and every later launch use it. queryApps also moves the office app's ResolveInfo out of the list
 * into defaultResolveInfo. Clicks set selectedIndex (-1 for the preferred row, a grid position
 * otherwise); the positive button then stores the chosen package for the file's extension in the
 * "file_open" preferences and opens it, while the negative button only opens it. When the office
 * app is missing, the row and buttons start an install instead.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.filebrowser.DocumentOpener;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.storage.MarketLauncher;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.android.utils.DeviceInfoKey;
import cn.sybedor.android.utils.DeviceInfoUtils;
import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.android.wps.WpsManager;
import cn.sybedor.res.R;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.TitleBarStyle;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileResolverActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    
    PackageManager packageManager;
    /**
     * Read once in onCreate; it decides whether the grid is filtered, whether the preferred row
     * starts selected and what both buttons do.
     */
    private boolean wpsInstalled;
    private String account;
    /**
     * Stays null unless queryApps found an activity whose package contains the office package
     * name; saveDefaultApp and openApp use it for index -1.
     */
    private ResolveInfo defaultResolveInfo;
    
    private GridView appGrid;
    private Button positiveButton;
    private Button negativeButton;
    private TextView titleView;
    private ViewGroup customView;
    private ViewGroup preferredAppContent;
    private ImageButton downloadButton;
    
    private ResolverAdapter appAdapter;
    /**
     * -1 stands for the preferred row and is also the starting value, so pressing a button before
     * any tap acts on the office app.
     */
    private int selectedIndex = -1;
    Intent openIntent;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageManager = getPackageManager();
        wpsInstalled = WpsManager.getInstance(this).isInstalled();
        // Used only for event recording; prepareOpenIntent strips it from the intent handed to
        // other apps.
        account = getIntent().getStringExtra("account");
        
        // Must run before initViews, which queries the package manager with openIntent.
        prepareOpenIntent();
        setupWindow();
        initViews();
    }
    
    private void prepareOpenIntent() {
        // Copies the launching intent so the original stays unchanged. Clearing the component
        // makes the query and launch resolve by action and data instead of targeting a fixed
        // class, and clearing the exclude-from-recents flag keeps it from carrying over to the
        // opened app.
        Intent openIntent = new Intent(getIntent());
        openIntent.removeExtra("account");
        openIntent.setComponent(null);
        openIntent.setFlags(openIntent.getFlags()
                & ~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        this.openIntent = openIntent;
    }
    
    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full-width window anchored at the bottom, with the input-method animation, so the
        // chooser slides up like a sheet.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(android.R.style.Animation_InputMethod);
        setTouchOutsideEnabled(true);
    }
    
    private void initViews() {
        // The shared dialog_menu layout has a single cancel button and a two-button panel; only
        // the panel is used here.
        View view = findViewById(R.id.menu_btn_cancel);
        view.setVisibility(View.GONE);
        view = findViewById(R.id.menu_btn_panel);
        view.setVisibility(View.VISIBLE);
        
        positiveButton = (Button) findViewById(R.id.menu_btn_positive);
        positiveButton.setOnClickListener(this);
        negativeButton = (Button) findViewById(R.id.menu_btn_negative);
        negativeButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.menu_title);
        titleView.setText(R.string.perfer_open_title);
        
        customView = (ViewGroup) findViewById(R.id.menu_custom);
        LayoutInflater inflate = LayoutInflater.from(this);
        inflate.inflate(R.layout.view_perfered_app, customView);
        customView.setVisibility(View.VISIBLE);
        
        preferredAppContent = (ViewGroup) findViewById(R.id.perfered_app_content);
        preferredAppContent.setOnClickListener(this);
        // The row starts selected only when the office app is installed, matching selectedIndex
        // -1; otherwise the download button stays visible and the row is unselected.
        preferredAppContent.setSelected(true);
        downloadButton = (ImageButton) findViewById(R.id.perfered_app_download);
        downloadButton.setOnClickListener(this);
        if (wpsInstalled) {
            downloadButton.setVisibility(View.GONE);
        } else {
            preferredAppContent.setSelected(false);
        }
        
        appGrid = (GridView) findViewById(R.id.menu_grid_content);
        appGrid.setNumColumns(3);
        List<ResolveInfo> resolveList = queryApps(openIntent);
        // With no other handler the grid and its divider are hidden and appAdapter stays null, so
        // only the index -1 paths remain. If the office app is also missing, the buttons are
        // relabelled install and cancel to match onPositiveClick and onNegativeClick.
        if (resolveList != null && resolveList.size() > 0) {
            appAdapter = new ResolverAdapter(this, this, openIntent,
                    resolveList);
            appGrid.setAdapter(appAdapter);
            appGrid.setOnItemClickListener(this);
        } else {
            if (!wpsInstalled) {
                positiveButton.setText(R.string.install);
                negativeButton.setText(R.string.cancel);
            }
            findViewById(R.id.perfered_app_line).setVisibility(View.GONE);
            appGrid.setVisibility(View.GONE);
        }
    }
    
    private void openWpsInstall() {
        recordEvent(account, "ev_wps_download", new String[]{"click"});
        // The chooser closes first in both branches; the store or browser is started from the
        // finishing activity.
        finish();
        String channel = DeviceInfoUtils.get(this,
                DeviceInfoKey.CHANNEL);
        // Only the "google" channel goes to the app store listing; every other channel gets the
        // direct download page.
        if (TextUtils.equals(channel, "google")) {
            MarketLauncher.openMarket(this, "com.android.vending",
                    "cn.wps.moffice", R.string.no_google_app_store);
        } else {
            openWpsDownloadPage();
        }
    }
    
    private void openWpsDownloadPage() {
        // The catch covers the case where no app handles the VIEW intent, which startActivity
        // reports with an exception.
        try {
            Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
            downloadIntent.setData(Uri.parse("http://download.example/android/office_setup.apk"));
            startActivity(downloadIntent);
        } catch (Exception e) {
            showToast(getString(R.string.msg_failed_open_browser));
        }
    }
    
    private void onPositiveClick() {
        // The condition means there is something to open. Example: office app missing but two grid
        // apps present, so positive saves and opens the selection; with neither, the button is
        // labelled install and starts the install path.
        if (wpsInstalled || appGrid.isShown()) {
            saveDefaultApp();
            openApp(selectedIndex);
        } else {
            openWpsInstall();
        }
    }
    
    private void onNegativeClick() {
        // Opens without saving a default; when there is nothing to open the button reads cancel
        // and just closes.
        if (wpsInstalled || appGrid.isShown()) {
            openApp(selectedIndex);
        } else {
            finish();
        }
    }
    
    @Override
    public boolean onHomeSelected(int id) {
        return false;
    }
    
    @Override
    public boolean onActionMenuClick(ActionMenuEvent item, int actionId) {
        return false;
    }
    
    @Override
    public int getServiceFlags() {
        return 0;
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.dialog_menu;
    }
    
    @Override
    public TitleBarStyle getTitleBarStyle() {
        return TitleBarStyle.Empty;
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.menu_btn_positive:
            onPositiveClick();
            break;
        case R.id.menu_btn_negative:
            onNegativeClick();
            break;
        case R.id.perfered_app_content:
            // The preferred row works like a grid cell: the first tap selects it and enables the
            // buttons, and a tap while already selected opens it directly. Without the office app
            // any tap starts the install instead.
            selectedIndex = -1;
            if (!wpsInstalled) {
                openWpsInstall();
            } else if (wpsInstalled && !v.isSelected()) {
                v.setSelected(true);
                appGrid.setSelection(-1);
                positiveButton.setEnabled(true);
                negativeButton.setEnabled(true);
            } else if (wpsInstalled && v.isSelected()) {
                openApp(-1);
            }
            break;
        case R.id.perfered_app_download:
            openWpsInstall();
            break;
        }
    }
    
    private void saveDefaultApp() {
        String appPackage = null;
        ResolveInfo info = null;
        // Index -1 maps to defaultResolveInfo. If no info is found, appPackage stays null, and
        // putString with null removes the extension's key instead of storing a value.
        if (selectedIndex < 0) {
            info = defaultResolveInfo;
        } else {
            info = appAdapter.getResolveInfo(selectedIndex);
        }
        
        if (info != null && info.activityInfo != null) {
            appPackage = info.activityInfo.packageName;
        }
        try {
            // The key is whatever AppUtils.getFileExtension returns for the file name. File(URI)
            // needs an absolute file: URI, so content: or other URIs throw, the catch logs it and
            // nothing is saved. commit writes synchronously.
            String extension = AppUtils.getFileExtension(new File(new URI(
                    openIntent.getDataString())).getName());
            PreferenceUtils.get(this, "file_open")
                    .edit().putString(extension, appPackage).commit();
        } catch (Exception e) {
            Logger.logWarn("FileResolverActivity", "Set default app error", e);
        }
    }
    
    private List<ResolveInfo> queryApps(Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities in the default category, which are the ones
        // startActivity can reach with an implicit intent.
        List<ResolveInfo> keys = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // the office app is kept out of the grid and used as the preferred app
        if (wpsInstalled && keys != null && keys.size() > 0) {
            List<ResolveInfo> ret = new ArrayList<ResolveInfo>();
            Iterator<ResolveInfo> iter = keys.iterator();
            while (iter.hasNext()) {
                ResolveInfo each = iter.next();
                String packageName = each.activityInfo.packageName;
                // Matching uses contains, so any package with that name inside it is taken; if
                // several match, the last one wins as defaultResolveInfo and none reach the grid.
                if (packageName.contains("cn.wps.moffice")) {
                    defaultResolveInfo = each;
                } else {
                    ret.add(each);
                }
            }
            keys = ret;
        }
        return keys;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Clears the preferred row and enables both buttons. A first tap on a cell only records it
        // and a second tap on the same cell opens it: tapping 2 sets selectedIndex to 2, tapping 2
        // again calls openApp(2), tapping 0 instead moves the selection to 0.
        preferredAppContent.setSelected(false);
        positiveButton.setEnabled(true);
        negativeButton.setEnabled(true);
        view.setSelected(true);
        if (selectedIndex != position) {
            selectedIndex = position;
        } else {
            openApp(position);
        }
    }
    
    @Override
    protected String getPageName() {
        return "pg_file_resolver";
    }
    
    private boolean touchOutsideEnabled;
    
    private boolean isTouchOutside(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(this).getScaledWindowTouchSlop();
        View decor = getWindow().getDecorView();
        // The event coordinates are relative to the window, so a point counts as outside only past
        // the edges plus the system slop. Example: slop 16 and width 1080, so x = 1100 is outside
        // and x = 1090 is not.
        return x < -slop || y < -slop
                || x > (decor.getWidth() + slop)
                || y > (decor.getHeight() + slop);
    }
    
    private void setTouchOutsideEnabled(boolean enabled) {
        touchOutsideEnabled = enabled;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial down event dismisses, so a gesture that starts inside and drags out
        // does not close the chooser.
        if (touchOutsideEnabled && event.getAction() == MotionEvent.ACTION_DOWN
                && isTouchOutside(event)) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }
    
    private void openApp(int position) {
        try {
            // Finishes first so the chooser is gone whether the launch works or not; the local
            // openIntent shadows the field, hence this.openIntent.
            finish();
            Intent openIntent;
            // Index -1 asks DocumentOpener to target the office app from the base intent; any
            // other index uses the adapter's prepared launch intent. A null result shows a toast,
            // and any exception, such as no matching activity, is logged.
            if (position < 0) {
                openIntent = DocumentOpener.buildOpenIntent(this.openIntent,
                        defaultResolveInfo);
            } else {
                openIntent = appAdapter.getLaunchIntent(position);
            }
            
            if (openIntent != null) {
                startActivity(openIntent);
            } else {
                showToast(getString(R.string.choose_open_app));
            }
        } catch (Exception e) {
            Logger.logError("FileResolverActivity", "Open app error", e);
        }
    }
    
}
