package cn.sybedor.android.filebrowser;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads thumbnails and APK icons off the main thread (FileIconLoader) and sets them on the views
 * waiting for them. Loaded icons are kept by path for every loader.
 */
public class IconLoader implements Handler.Callback {

    /**
     * IconHolder by file path.
     */
    static final Map cache = new ConcurrentHashMap();

    final Context context;

    /**
     * On the main thread; FileIconLoader sends message 2 after each pass.
     */
    final Handler handler;

    /**
     * The IconRequest each ImageView waits for.
     */
    final Map requests = new ConcurrentHashMap();

    private final IconCallback callback;
    private FileIconLoader loaderThread;

    public IconLoader(Context context, IconCallback callback) {
        this.context = context;
        this.callback = callback;
        handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * True when the file's icon was already loaded and is now on the view. Otherwise false: a
     * pending icon is set once it is loaded, and a file without one keeps the view as it is.
     */
    public boolean loadIcon(ImageView view, String path, long dbId, BrowserBase type) {
        IconHolder holder = (IconHolder) cache.get(path);
        if (holder == null) {
            cache.put(path, new IconHolder());
        } else if (holder.state == 2) {
            requests.remove(view);
            return holder.applyTo(view);
        }
        requests.put(view, new IconRequest(path, type, dbId));
        if (loaderThread == null) {
            loaderThread = new FileIconLoader(this);
            loaderThread.start();
        }
        loaderThread.requestLoad();
        return false;
    }

    /**
     * The view no longer waits for an icon, e.g. because it was recycled for another file.
     */
    public void cancelRequest(ImageView view) {
        requests.remove(view);
    }

    /**
     * The MediaStore id of the picture or video at path, 0 when it is not in the media store.
     */
    long queryMediaId(String path, boolean video) {
        Cursor cursor = context.getContentResolver().query(
                video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id" }, "_data=?", new String[] { path }, null);
        long id = 0L;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 2) {
            return false;
        }
        Iterator it = requests.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            IconHolder holder = (IconHolder) cache.get(((IconRequest) entry.getValue()).path);
            if (holder != null && holder.state == 2) {
                it.remove();
                ImageView view = (ImageView) entry.getKey();
                if (holder.applyTo(view)) {
                    callback.reset(view);
                }
            }
        }
        return true;
    }
}
