package cn.sybedor.android.gallery;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * notifyChange as a device does it: observers of the uri's descendants hear it too (Robolectric
 * tells only those of the uri and its ancestors). FileProvider notifies authority/kss, while a
 * folder's listing watches authority/kss/folderId.
 */
@Implements(ContentResolver.class)
public class DescendantNotifyingResolver extends ShadowContentResolver {

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        Iterable<?> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class,
                "contentObservers");
        for (Object entry : entries) {
            Uri watched = ReflectionHelpers.getField(entry, "uri");
            ContentObserver watcher = ReflectionHelpers.getField(entry, "observer");
            if (watcher != observer && uri.getAuthority().equals(watched.getAuthority())
                    && watched.getPath().startsWith(uri.getPath() + "/")) {
                watcher.dispatchChange(false, watched);
            }
        }
    }
}
