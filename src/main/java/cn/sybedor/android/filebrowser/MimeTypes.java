package cn.sybedor.android.filebrowser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File types by extension. Type ids are grouped by kind: audio from 1, video from 100, images
 * from 200, documents and the rest from 300.
 */
public class MimeTypes {

    private static final int FIRST_AUDIO_TYPE = 1;
    private static final int FIRST_VIDEO_TYPE = 100;
    private static final int FIRST_IMAGE_TYPE = 200;
    private static final int FIRST_OTHER_TYPE = 300;

    /**
     * FileTypeInfo by lower-case extension.
     */
    private static final Map TYPES = new HashMap();

    static {
        add(FIRST_AUDIO_TYPE, new String[] { "mp3", "m4a", "wav", "amr", "awb", "wma", "ogg",
                "oga", "aac", "acc", "amb", "mka", "mid", "midi", "xmf", "rtttl", "imy", "flac" });
        add(FIRST_VIDEO_TYPE, new String[] { "mpeg", "mpg", "mp4", "m4v", "3gp", "3gpp", "3g2",
                "3gpp2", "mkv", "webm", "ts", "avi", "wmv", "asf", "rm", "rmvb", "flv", "mov" });
        add(FIRST_IMAGE_TYPE, new String[] { "jpg", "jpeg", "gif", "png", "bmp", "wbmp",
                "webp" });
        add(FIRST_OTHER_TYPE, new String[] { "txt", "log", "rtf", "prn", "xml", "htm", "html",
                "pdf", "csv", "doc", "dot", "docx", "dotx", "docm", "dotm", "wps", "wpt", "xls",
                "xlt", "xlsx", "xltx", "et", "ett", "ppt", "pot", "pps", "pptx", "potx", "ppsx",
                "dps", "dpt", "zip", "rar", "apk", "mtz" });
    }

    private static void add(int firstId, String[] extensions) {
        for (int i = 0; i < extensions.length; i++) {
            TYPES.put(extensions[i], new FileTypeInfo(firstId + i, extensions[i]));
        }
    }

    /**
     * Null for a path without an extension or with an unknown one. "a/B.JPG" gives the jpg type.
     */
    public static FileTypeInfo getFileTypeInfo(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return (FileTypeInfo) TYPES.get(path.substring(dot + 1).toLowerCase(Locale.ENGLISH));
    }

    public static boolean isAudioFileType(int typeId) {
        return typeId >= FIRST_AUDIO_TYPE && typeId < FIRST_VIDEO_TYPE;
    }

    public static boolean isVideoFileType(int typeId) {
        return typeId >= FIRST_VIDEO_TYPE && typeId < FIRST_IMAGE_TYPE;
    }

    public static boolean isImageFileType(int typeId) {
        return typeId >= FIRST_IMAGE_TYPE && typeId < FIRST_OTHER_TYPE;
    }
}
