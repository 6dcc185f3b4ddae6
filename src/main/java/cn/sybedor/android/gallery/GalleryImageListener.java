/*
 * Refreshes gallery thumbnails when a storage load finishes. Failed loads are ignored, and so are
 * files whose parent directory differs from the adapter's folderPath; for example, /pics/a.jpg
 * matches only folderPath /pics. Each holder whose path equals the full name gets a 240 by 240
 * fit-center thumbnail fetched by key, or the default gallery image when there is no loader or it
 * returns nothing.
 */
package cn.sybedor.android.gallery;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.sybedor.android.storage.ChangeListener;
import cn.sybedor.android.storage.ImageLoader;
import cn.sybedor.e.R;

import java.io.File;

class GalleryImageListener implements ChangeListener {
    
    final GalleryItemAdapter adapter;
    GalleryImageListener(GalleryItemAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onChanged(String key, String name, boolean success) {
        File file = new File(name);
        String path = file.getParent();
        if (!success || !TextUtils.equals(adapter.folderPath,path)) {
            return;
        }
        
        // The scan continues after a match, since several holders can share one path.
        for (ThumbnailHolder holder : adapter.items) {
            if (TextUtils.equals(holder.path, name)) {
                Drawable d = null;
                ImageLoader loader = adapter.getLoader();
                if (loader != null) {
                    d = loader.getThumbnail(key,
                            240, 
                            240,
                            ImageView.ScaleType.FIT_CENTER);
                }
                if (d == null) {
                    holder.thumbnail.setImageResource(R.drawable.gallery_default_image);
                } else {
                    holder.thumbnail.setImageDrawable(d);
                }
            }
        }
    }
}
