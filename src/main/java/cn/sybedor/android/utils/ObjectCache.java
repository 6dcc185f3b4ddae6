package cn.sybedor.android.utils;

import android.util.LruCache;

/**
 * A least-recently-used cache holding up to maxSize objects.
 */
public class ObjectCache extends LruCache<Object, Object> {

    public ObjectCache(int maxSize) {
        super(maxSize);
    }
}
