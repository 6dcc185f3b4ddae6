package cn.sybedor.android.filebrowser;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The loaded icon of one file. state is 0 while pending, 1 while loading and 2 once done; a done
 * holder without an icon means the file has none.
 */
class IconHolder {
    int state;
    private Bitmap bitmap;
    private Drawable drawable;

    void setIcon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    void setIcon(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * False when there is no icon, so the view keeps the one it shows.
     */
    boolean applyTo(ImageView view) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return true;
        }
        if (drawable != null) {
            view.setImageDrawable(drawable);
            return true;
        }
        return false;
    }
}
