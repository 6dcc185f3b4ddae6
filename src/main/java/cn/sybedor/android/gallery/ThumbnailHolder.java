/*
 * Holds one GalleryItemAdapter row's file path, sha1 and views; GalleryImageListener finds holders
 * by path to put in fresh thumbnails.
 */
package cn.sybedor.android.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ThumbnailHolder {
    public String path;
    public String sha1;
    public ImageView thumbnail;
    public TextView title;
    public View itemView;
    
    final GalleryItemAdapter owner;
    ThumbnailHolder(GalleryItemAdapter owner) {
        this.owner = owner;
    }
}
