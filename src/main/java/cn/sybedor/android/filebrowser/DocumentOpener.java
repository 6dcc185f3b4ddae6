/*
 * Static helpers for opening documents: one copies an intent and points it at the activity that a
 * ResolveInfo names, and the other tests, ignoring case, whether an extension is in a fixed
 * document list.
 */
package cn.sybedor.android.filebrowser;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DocumentOpener {
    private static List DOC_LIST = new ArrayList();

    private static HashMap MIME_TYPES = new HashMap();

    private static String[] DOC_EXTENSIONS = new String[] { "txt", "log",
            "ppt", "pot", "pps", "dps", "dpt", "pptx", "potx", "ppsx", "doc",
            "dot", "wps", "wpt", "docx", "dotx", "xls", "xlt", "et", "ett",
            "xlsx", "xltx", "csv", "pdf", "xml", "docm", "dotm"};

    static {
        // Replaces the empty list with a fixed-size list view of the extension array, so contains
        // checks against exactly those entries.
        DOC_LIST = Arrays.asList(DOC_EXTENSIONS);
        MIME_TYPES.put("wps", "application/kswps");
        MIME_TYPES.put("et", "application/kset");
        MIME_TYPES.put("dps", "application/ksdps");
        MIME_TYPES.put("wpt", "application/wpt");
        MIME_TYPES.put("dpt", "application/dpt");
        MIME_TYPES.put("ett", "application/ett");
    }

    public static Intent buildOpenIntent(Intent intent, ResolveInfo ri) {
        Intent newIntent = null;
        // Returns null when either argument is null.
        if (ri != null && intent != null) {
            newIntent = new Intent(intent);
            // The flags are added to the copy only, so the caller's intent is left as it was.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
                    | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            ActivityInfo ai = ri.activityInfo;
            newIntent.setComponent(new ComponentName(
                    ai.applicationInfo.packageName, ai.name));
        }
        return newIntent;
    }

    public static boolean isDocument(String extension) {

        // Lowercases with the English locale so that no locale-specific case mapping changes the
        // letters; null or empty input is passed unchanged and, because neither is listed, yields
        // false.
        String lowerCase = !TextUtils.isEmpty(extension) ? extension
                .toLowerCase(Locale.ENGLISH) : extension;
        return DOC_LIST.contains(lowerCase);
    }

}
