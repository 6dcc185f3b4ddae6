package cn.sybedor.android.filebrowser;

import android.widget.ImageView;

/**
 * Told when the icon a view waited for has been loaded and set on it.
 */
public interface IconCallback {
    void reset(ImageView view);
}
