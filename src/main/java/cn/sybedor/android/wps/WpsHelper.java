package cn.sybedor.android.wps;

/**
 * Told when the office app (WPS) saves a document this app opened in it. from is the file that
 * was opened, to the file it was saved as, mime the saved file's type.
 */
public interface WpsHelper {

    void onSaveStart(String from, String to);

    void onSaveFinished(String from, String to, String mime);
}
