package cn.sybedor.android.filebrowser;

/**
 * The categories local files are browsed and scanned by; All is the top of external storage.
 */
public enum BrowserBase {
    All, Music, Video, Picture, Doc, Zip, Apk, Theme, Other
}
