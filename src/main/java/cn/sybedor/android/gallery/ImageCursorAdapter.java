/*
 * Feeds a full-screen image gallery from a cursor whose rows have path and sha1 columns, binding
 * each row to a ScaleImageView held in an ImageHolder. The bitmap comes from the shared static
 * cachedItem when its key matches the row's sha1. Otherwise it comes from the application's
 * thumbnail cache loader, which reports later loads to loadListener. Once a bitmap is ready, the
 * current, next and previous rows are preloaded. A content change runs the base-class handling and
 * then notifies the activity through AdapterRefreshCallback.
 */
package cn.sybedor.android.gallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.cursor.CursorAdapter2;
import cn.sybedor.android.kss.ILocalFileService;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.storage.ChangeListener;
import cn.sybedor.android.storage.ImageLoader;
import cn.sybedor.e.R;

public class ImageCursorAdapter extends CursorAdapter2 {
    /**
     * Shared by every instance; bindView shows its bitmap directly when its key equals the row's
     * sha1.
     */
    static LocalImage cachedItem;
    static LocalImage prefetchItem;
    
    private ImageLoader imageLoader;
    /**
     * Receives the what-3 messages that carry the holder last bound without a cached bitmap.
     */
    Handler handler = new ThrottledRefreshHandler(this);
    private final LayoutInflater inflater;
    ImageViewActivity activity;
    
    private int pathColumn;
    int sha1Column;
    
    public ImageCursorAdapter(ImageViewActivity activity, Cursor cursor) {
        // false gives base-class observers but no automatic requery. Field initializers such as
        // loadListener run before this body, and callback is set only here.
        super(activity, cursor,false);
        bindColumns(cursor);
        inflater = LayoutInflater.from(activity);
        
        callback = activity;
        this.activity = activity;
    }
    
    private AdapterRefreshCallback callback;
    private final ChangeListener loadListener = new RefreshListener(this);
    
    /**
     * Looks up the local copy of holder.name for the current account and decodes it in a background
     * task; does nothing without a service or local copy, and logs RemoteException.
     */
    void updateThumbnail(ImageHolder holder) {
        ILocalFileService service = activity.storeService;
        if (service != null) {
            try {
                String name = activity.getCurrentAccount();
                String path = service.getInfo(name,holder.name).getLocalPath();
                if (!TextUtils.isEmpty(path)) {
                    BitmapLoadTask task = new BitmapLoadTask(this,holder,path);
                    task.execute();
                }
            } catch (RemoteException e) {
                Logger.logWarn("ImageViewAdapter", e);
            }
        }
    }
    /**
     * A null cursor leaves the previous column indices in place.
     */
    private void bindColumns(Cursor cursor) {
        if (cursor != null) {
            pathColumn = cursor.getColumnIndexOrThrow("path");
            sha1Column = cursor.getColumnIndexOrThrow("sha1");
        }
    }
    
    /**
     * Fetched lazily from the application's thumbnail cache; a null result is tried again on the
     * next call.
     */
    private ImageLoader getImageLoader() {
        if (imageLoader == null) {
            SybedorApplication app = SybedorApplication.getInstance();
            imageLoader = app.getThumbCache();
        }
        return imageLoader;
    }
    
    @Override
    public Cursor swapCursor(Cursor c) {
        // Columns are bound before the base swap because that swap notifies the views, which then
        // rebind rows using the new indices.
        bindColumns(c);
        return super.swapCursor(c);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so Gallery layout params are set by hand to fill the gallery.
        View v = inflater.inflate(R.layout.imageview_item, null);
        ImageHolder holder = new ImageHolder(this);
        holder.progressBar = (ProgressBar) v.findViewById
                (R.id.adapter_slidegallery_progressbar);
        holder.imageView = (ScaleImageView) v.findViewById(R.id.adapter_slidegallery_scaleimageview);
        Gallery.LayoutParams params = new Gallery.LayoutParams(
                Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
        v.setLayoutParams(params);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void onContentChanged() {
        // The activity's onRefresh runs only after the base class has had its chance to requery.
        super.onContentChanged();
        if (callback != null) {
            callback.onRefresh();
        }
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // reuse view
        ImageHolder holder = (ImageHolder) view.getTag();
        
        final String path = cursor.getString(pathColumn);
        holder.name = path;
        final String sha1 = cursor.getString(sha1Column);
        holder.key = sha1;
        // A cache hit skips the loader and the delayed message entirely.
        if (cachedItem != null && TextUtils.equals(sha1, cachedItem.getKey())
                && cachedItem.getBitmap() != null) {
            holder.progressBar.setVisibility(View.GONE);
            holder.imageView.setBitmap(cachedItem.getBitmap());
        } else {
            final ImageLoader loader = getImageLoader();
            Bitmap bitmap = null;
            if (loader != null) {
                final int width = 800;
                final int height = 600;
                final ImageView.ScaleType scale = ImageView.ScaleType.FIT_CENTER;
                // Asks for an 800 by 600 fit-center bitmap; null means it is not loaded yet, and
                // loadListener is told when it arrives.
                bitmap = loader.getBitmap(sha1, path, loadListener, width, height, scale, true, true);
            }
            if (bitmap == null) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.imageView.setBitmap(bitmap);

                final int width = 800;
                final int height = 600;
                final ImageView.ScaleType scale = ImageView.ScaleType.FIT_CENTER;
                String currentPath = cursor.getString(pathColumn);
                // Preloads the current, next and previous rows, and undoes each move to a
                // neighbour so the shared cursor stays on the bound row. At row 5 of 10 this
                // preloads rows 5, 6 and 4; at row 0 it preloads only rows 0 and 1.
                loader.preload(cursor.getString(sha1Column),currentPath,  loadListener, width, height, scale);
                if (!cursor.isLast()) {
                    cursor.moveToNext();
                    String nextPath = cursor.getString(pathColumn);
                    loader.preload(cursor.getString(sha1Column),nextPath,  loadListener, width, height, scale);
                    cursor.moveToPrevious();
                }
                
                if (!cursor.isFirst()) {
                    cursor.moveToPrevious();
                    String prePath = cursor.getString(pathColumn);
                    loader.preload(cursor.getString(sha1Column),prePath,  loadListener, width, height, scale);
                    cursor.moveToNext();
                }
            }
            // only the most recently bound holder is handled, 500 ms later
            handler.removeMessages(3);
            Message msg = handler.obtainMessage(3, holder);
            handler.sendMessageDelayed(msg, 500);
        }
    }
}
