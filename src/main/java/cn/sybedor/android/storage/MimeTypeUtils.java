package cn.sybedor.android.storage;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cn.sybedor.android.utils.AppUtils;

import java.io.File;
import java.util.Locale;

/**
 * The MIME type of a local file, from its extension.
 */
public class MimeTypeUtils {

    /**
     * The wildcard type when the extension is missing or unknown, so any viewer may take the file.
     */
    public static String getMimeType(File file) {
        String extension = AppUtils.getFileExtension(file.getName()).toLowerCase(Locale.ENGLISH);
        if (!TextUtils.isEmpty(extension)) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (!TextUtils.isEmpty(type)) {
                return type;
            }
        }
        return "*/*";
    }
}
