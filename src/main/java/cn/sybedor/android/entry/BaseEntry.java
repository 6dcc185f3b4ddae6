package cn.sybedor.android.entry;

/**
 * An EntrySource that also tells its content hash, parent path and content type.
 */
public abstract class BaseEntry implements EntrySource {

    public abstract String getHash();

    public abstract String getParentPath();

    public abstract String getContentType();
}
