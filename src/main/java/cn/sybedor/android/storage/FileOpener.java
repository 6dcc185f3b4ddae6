package cn.sybedor.android.storage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands a local file to the viewer the system picks for its type.
 */
public class FileOpener {

    /**
     * Throws ActivityNotFoundException when no installed app views this type.
     */
    public static void open(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), MimeTypeUtils.getMimeType(file));
        context.startActivity(intent);
    }
}
