/*
 * Base activity that opens local files, picking a viewer for documents and delegating all other
 * files. onCreate fills mDefaultResolveInfo with a hand-built entry for the in-app
 * FileResolverActivity. openFile computes the file's MIME type and extension. For documents it
 * queries installed ACTION_VIEW handlers and prefers the package saved for that extension, falling
 * back to the in-app entry. It then starts the chosen activity explicitly; any other file goes to
 * FileOpener. onStart registers the subclass's WpsHelper with the application.
 */
package cn.sybedor.android;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sybedor.android.filebrowser.DocumentOpener;
import cn.sybedor.android.filebrowser.activity.FileResolverActivity;
import cn.sybedor.android.storage.FileOpener;
import cn.sybedor.android.storage.MimeTypeUtils;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.android.wps.WpsHelper;
import cn.sybedor.e.R;

import com.sybedor.log.Logger;

import java.io.File;
import java.util.List;

/**
 * basic activity to provide operation for a file
 * 
 */
public abstract class FileOperationBasicActivity extends BaseActivity  {

    /**
     * A shared sentinel that openFile compares by identity to detect the fallback. Its
     * activityInfo stays null until registerFileResolver runs in onCreate.
     */
    protected final ResolveInfo mDefaultResolveInfo = new ResolveInfo();

    private ResolveInfo resolveFileOpener(Intent intent, String expName) {
        List<ResolveInfo> list = queryActivities(intent);
        return chooseResolveInfo(intent, expName, list);
    }

    private ResolveInfo chooseResolveInfo(Intent intent, String type, List<ResolveInfo> list) {
        ResolveInfo resolveInfo = null;
        // No handler at all, whether the list is null or empty, goes straight to the in-app
        // fallback without reading preferences.
        if (list == null || list.size() <= 0) {
            resolveInfo = mDefaultResolveInfo;
        } else {
            resolveInfo = findPreferredResolveInfo(intent, type, list);
            if (null == resolveInfo) {
                resolveInfo = mDefaultResolveInfo;
            }
        }
        return resolveInfo;
    }

    private List<ResolveInfo> queryActivities(Intent intent) {
        PackageManager pm = getPackageManager();
        return pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    private ResolveInfo findPreferredResolveInfo(Intent intent, String type,
            List<ResolveInfo> list) {
        // The "file_open" preferences map an extension to a package name. For example, an entry
        // for "docx" selects the first queried handler whose package equals that name, ignoring
        // case. A missing entry or a package that is no longer installed returns null, and the
        // caller then falls back.
        SharedPreferences settings = PreferenceUtils.getPreferences(this, "file_open");
        String packageName = settings.getString(type, null);
        if (!TextUtils.isEmpty(packageName) && list != null && list.size() > 0) {
            for (ResolveInfo info : list) {
                if (packageName.equalsIgnoreCase(info.activityInfo.packageName)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Subclasses override this to supply a helper; the default null is what onStart passes to
     * addWpsListener.
     */
    protected WpsHelper getWpsHelper() {
        return null;
    }

    /**
     * Builds the ActivityInfo by hand instead of asking PackageManager. openFile reads only its
     * packageName from applicationInfo and its name to build the explicit component. The remaining
     * fields just complete the record.
     */
    protected void registerFileResolver(Context context) {
        ApplicationInfo applicationinfo = context.getApplicationInfo();
        ActivityInfo finalInfo = new ActivityInfo();
        finalInfo.applicationInfo = applicationinfo;
        finalInfo.name = FileResolverActivity.class.getName();
        finalInfo.packageName = applicationinfo.packageName;
        finalInfo.processName = applicationinfo.processName;
        finalInfo.launchMode = 0;
        finalInfo.flags = ActivityInfo.FLAG_EXCLUDE_FROM_RECENTS;
        finalInfo.theme = R.style.Theme_GreenDialog;
        finalInfo.exported = true;
        finalInfo.enabled = true;
        mDefaultResolveInfo.activityInfo = finalInfo;
        mDefaultResolveInfo.priority = 0;
        mDefaultResolveInfo.preferredOrder = 0;
        mDefaultResolveInfo.match = 0;
    }

    protected void openFile(File file, Context context) {
        try {
            String mime = MimeTypeUtils.getMimeType(file);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.fromFile(file), mime);
            // j is a copy, so the extras, flags and component added below never touch i, which is
            // used only for the handler query.
            Intent j = new Intent(i);
            String expName = AppUtils.getFileExtension(file.getName());
            boolean isDocument = DocumentOpener.isDocument(expName);
            if (isDocument) {
                ResolveInfo info = resolveFileOpener(i, expName);
                // Identity comparison: only the in-app fallback receives the current account as an
                // extra.
                if (info == mDefaultResolveInfo) {
                    j.putExtra("account", getCurrentAccount());
                }
                // These flags forward any result to this activity's caller and treat the launching
                // activity as the top of the stack for the new one.
                j.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
                        | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                ActivityInfo activityInfo = info.activityInfo;
                Bundle bundle = new Bundle();
                bundle.putString("OpenMode", "Normal");
                bundle.putString("ThirdPackage", this.getPackageName());
                bundle.putBoolean("SendCloseBroad", true);
                bundle.putBoolean("SendSaveBroad", true);
                j.putExtras(bundle);
                j.setAction(Intent.ACTION_VIEW);
                // Setting the component makes the intent explicit, so no chooser appears and the
                // resolved activity is started directly.
                j.setComponent(new ComponentName(activityInfo.applicationInfo.packageName,
                        activityInfo.name));
                startActivity(j);
            } else {
                // Non-document files skip handler resolution and the extras entirely.
                FileOpener.open(context, file.getAbsolutePath());
            }
        } catch (ActivityNotFoundException e) {
            // Only a missing activity is caught; the user sees a message naming the file, and
            // other exceptions propagate.
            Logger.errorWithThrowable("FileOperationBasicActivity", "open file failed", e);
            showMessage(getString(R.string.no_application_can_open_this_file, file.getName()));
        }

    }

    // ////////////////////////////////
    // override

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerFileResolver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A null helper from getWpsHelper is still passed to addWpsListener on each onStart.
        SybedorApplication app = (SybedorApplication) getApplication();
        if (app != null) {
            app.addWpsListener(getWpsHelper());
        }
    }

}
