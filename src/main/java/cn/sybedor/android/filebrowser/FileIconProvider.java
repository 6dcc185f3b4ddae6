/*
 * Chooses the image for a file row: first an immediate icon from a static extension-to-drawable
 * table, then, for pictures, videos and APKs, an icon request through an IconLoader. It also
 * reports whether an extension is in a short document list. setFileIcon cancels any earlier
 * request for the same ImageView before it may start a new one, which matters when list rows reuse
 * their views.
 */
package cn.sybedor.android.filebrowser;

import android.content.Context;
import android.widget.ImageView;

import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.res.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileIconProvider implements IconCallback {
    /**
     * Keys are lowercase extensions without the dot; getIconRes lowercases its input before the
     * lookup, so any new key must be lowercase.
     */
    private static final Map DOC_ICON_MAP = new HashMap();

    private static List docExtensions = new ArrayList();
    private static String[] docExtensionArray = new String[] {
        "pdf","doc","wps","csv","prn","xls","et","ppt","dps","txt","rtf"
    };

    static {
        DOC_ICON_MAP.put("txt", R.drawable.icon_file_text);
        DOC_ICON_MAP.put("log", R.drawable.icon_file_text);

        DOC_ICON_MAP.put("doc", R.drawable.icon_file_doc);
        DOC_ICON_MAP.put("docx", R.drawable.icon_file_doc);
        DOC_ICON_MAP.put("rtf", R.drawable.icon_file_doc);
        DOC_ICON_MAP.put("dot", R.drawable.icon_file_doc);

        DOC_ICON_MAP.put("xls", R.drawable.icon_file_xls);
        DOC_ICON_MAP.put("xlsx", R.drawable.icon_file_xls);
        DOC_ICON_MAP.put("xlt", R.drawable.icon_file_xls);

        DOC_ICON_MAP.put("dps", R.drawable.icon_file_ppt);
        DOC_ICON_MAP.put("ppt", R.drawable.icon_file_ppt);
        DOC_ICON_MAP.put("pptx", R.drawable.icon_file_ppt);
        DOC_ICON_MAP.put("pot", R.drawable.icon_file_ppt);
        DOC_ICON_MAP.put("pps", R.drawable.icon_file_ppt);

        DOC_ICON_MAP.put("wps", R.drawable.icon_file_doc);
        DOC_ICON_MAP.put("wpt", R.drawable.icon_file_doc);
        DOC_ICON_MAP.put("et", R.drawable.icon_file_xls);
        DOC_ICON_MAP.put("ett", R.drawable.icon_file_xls);

        DOC_ICON_MAP.put("rar", R.drawable.icon_file_rar);
        DOC_ICON_MAP.put("zip", R.drawable.icon_file_rar);
        DOC_ICON_MAP.put("7z", R.drawable.icon_file_rar);

        DOC_ICON_MAP.put("bmp", R.drawable.icon_file_picture);
        DOC_ICON_MAP.put("jpg", R.drawable.icon_file_picture);
        DOC_ICON_MAP.put("jpeg", R.drawable.icon_file_picture);
        DOC_ICON_MAP.put("png", R.drawable.icon_file_picture);
        DOC_ICON_MAP.put("gif", R.drawable.icon_file_picture);

        DOC_ICON_MAP.put("wmv", R.drawable.icon_file_video);
        DOC_ICON_MAP.put("rm", R.drawable.icon_file_video);
        DOC_ICON_MAP.put("rmvb", R.drawable.icon_file_video);
        DOC_ICON_MAP.put("avi", R.drawable.icon_file_video);
        DOC_ICON_MAP.put("mpg", R.drawable.icon_file_video);
        DOC_ICON_MAP.put("mpeg", R.drawable.icon_file_video);
        DOC_ICON_MAP.put("mp4", R.drawable.icon_file_video);
        DOC_ICON_MAP.put("3gp", R.drawable.icon_file_video);
        DOC_ICON_MAP.put("3gpp", R.drawable.icon_file_video);
        DOC_ICON_MAP.put("m4v", R.drawable.icon_file_video);
        DOC_ICON_MAP.put("mkv", R.drawable.icon_file_video);

        DOC_ICON_MAP.put("wav", R.drawable.icon_file_music);
        DOC_ICON_MAP.put("mp3", R.drawable.icon_file_music);
        DOC_ICON_MAP.put("wma", R.drawable.icon_file_music);
        DOC_ICON_MAP.put("mid", R.drawable.icon_file_music);
        DOC_ICON_MAP.put("midi", R.drawable.icon_file_music);
        DOC_ICON_MAP.put("amr", R.drawable.icon_file_music);
        DOC_ICON_MAP.put("amb", R.drawable.icon_file_music);
        DOC_ICON_MAP.put("acc", R.drawable.icon_file_music);
        DOC_ICON_MAP.put("ogg", R.drawable.icon_file_music);

        DOC_ICON_MAP.put("xml", R.drawable.icon_file_other);
        DOC_ICON_MAP.put("c", R.drawable.icon_file_other);
        DOC_ICON_MAP.put("java", R.drawable.icon_file_other);
        DOC_ICON_MAP.put("py", R.drawable.icon_file_other);
        DOC_ICON_MAP.put("cpp", R.drawable.icon_file_other);
        DOC_ICON_MAP.put("h", R.drawable.icon_file_other);
        DOC_ICON_MAP.put("js", R.drawable.icon_file_other);
        DOC_ICON_MAP.put("html", R.drawable.icon_file_other);
        DOC_ICON_MAP.put("vbs", R.drawable.icon_file_other);
        DOC_ICON_MAP.put("dll", R.drawable.icon_file_other);
        
        DOC_ICON_MAP.put("pdf", R.drawable.icon_file_pdf);
        
        DOC_ICON_MAP.put("apk", R.drawable.icon_file_apk);

        // Copies the array into the list that isDocument checks; this list is separate from the
        // icon table, e.g. docx has an icon but is not a document here.
        for (String extension : docExtensionArray)
            docExtensions.add(extension);
    }

    private IconLoader iconLoader;

    public FileIconProvider(Context context) {
        iconLoader = new IconLoader(context, this);
    }

    public static boolean isDocument(String extension) {
        // The argument first goes through AppUtils.getFileExtension, the same call setFileIcon
        // makes on a full path, and is then lowercased with the English locale.
        String lowerCase = AppUtils.getFileExtension(extension).toLowerCase(java.util.Locale.ENGLISH);

        return docExtensions.contains(lowerCase);
    }

    public static int getIconRes(String extension) {
        // Unknown extensions fall back to the generic icon: "PNG" lowercases to png and gets the
        // picture icon, while "iso" gets icon_file_other. A null extension throws here.
        Integer iconRes = (Integer) DOC_ICON_MAP.get(extension.toLowerCase(java.util.Locale.ENGLISH));

        return iconRes != null ? iconRes : R.drawable.icon_file_other;
    }

    @Override
    public void reset(ImageView view) {
    }

    public void setFileIcon(File file, ImageView iconView) {
        String path = file.getAbsolutePath();
        String extension = AppUtils.getFileExtension(path);
        BrowserBase type = FileScanner.getFileType(path);
        boolean fileIconSet = true;
        // Sets the table icon first, so the row shows something at once and no longer shows what a
        // reused view held before.
        iconView.setImageResource(getIconRes(extension));
        // Cancels any earlier request for this view before the type decides whether a new one
        // starts.
        iconLoader.cancelRequest(iconView);
        switch (type) {
        case Picture:
        case Video:
            fileIconSet = iconLoader.loadIcon(iconView, path, 0L, type);
            // When a picture or video request can't be made, the type's generic icon is set and
            // counted as set, so the final fallback below never applies to these types.
            if (!fileIconSet) {
                iconView.setImageResource(type == BrowserBase.Picture ? R.drawable.icon_file_picture
                        : R.drawable.icon_file_video);
                fileIconSet = true;
            }
            break;
        case Apk:
            // For an APK, a false result here falls through to the generic other-file icon below.
            fileIconSet = iconLoader.loadIcon(iconView, path, 0L, type);

            break;
        default:
            break;
        }
        // Only a refused APK request reaches this; other types keep the icon that was set above.
        if (!fileIconSet) {
            iconView.setImageResource(R.drawable.icon_file_other);
        }
    }

}
