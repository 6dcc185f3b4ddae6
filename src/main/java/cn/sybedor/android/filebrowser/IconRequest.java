package cn.sybedor.android.filebrowser;

/**
 * The icon a view waits for: the file, its category, and its media database id (0 while unknown).
 */
class IconRequest {
    String path;
    BrowserBase type;
    long dbId;

    IconRequest(String path, BrowserBase type, long dbId) {
        this.path = path;
        this.type = type;
        this.dbId = dbId;
    }
}
