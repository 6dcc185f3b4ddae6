package cn.sybedor.android.kss;

/**
 * Holds the extension filter the image screens browse with.
 */
public final class ExtensionFilter {

    private static final ExtensionFilter sInstance = new ExtensionFilter();

    private String filter;

    private ExtensionFilter() {
    }

    public static ExtensionFilter getInstance() {
        return sInstance;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
