/*
 * Caches a chooser row's icon and label views in its tag so rebinding skips lookups.
 */
package cn.sybedor.android.filebrowser.activity;

import android.widget.ImageView;
import android.widget.TextView;

class ResolverItemHolder {
    final FileResolverActivity activity;

    ImageView icon;
    TextView label;

    ResolverItemHolder(FileResolverActivity activity) {
        this.activity = activity;
    }
}
