/*
 * Holds public references, null at first, to the views that make up one file row, so they can be
 * kept together and reached without further lookups.
 */
package cn.sybedor.android.filebrowser;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

public class FileItemViewHolder {
    public ImageView iconView = null;

    public ImageView typeIconView = null;

    public ImageView checkIconView = null;

    public ImageView badgeIconView = null;

    public TextView nameView = null;

    public TextView sizeView = null;

    public TextView dateView = null;

    public TextView infoView = null;

    public View itemView = null;
    
    public GridView gridView = null;
}
