/*
 * Holds a name, hash, parent path and content type that are set once in the constructor and
 * returned unchanged by the overridden BaseEntry getters. No setters exist, so an instance's
 * values never change after construction. Subclasses supply whatever else BaseEntry requires.
 */
package cn.sybedor.android.entry;

public abstract class NamedEntry extends BaseEntry {

    private String name;
    private String hash;
    private String parentPath;
    private String contentType;

    /**
     * Only name is checked for null; hash, parentPath and contentType may be null and are then
     * returned as null.
     */
    public NamedEntry(String name, String hash, String parentPath,
            String contentType) {
        if (name == null) {
            throw new IllegalArgumentException("Name must not be null");
        }
        this.name = name;
        this.hash = hash;
        this.parentPath = parentPath;
        this.contentType = contentType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getHash() {
        return hash;
    }

    @Override
    public String getParentPath() {
        return parentPath;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

}
