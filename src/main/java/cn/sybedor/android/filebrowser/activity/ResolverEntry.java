/*
 * One row of the app chooser: the resolved activity, its shown label, an optional intent used
 * instead of the activity's open intent, and an icon loaded on first bind.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

final class ResolverEntry {
    
    final FileResolverActivity activity;
    
    ResolveInfo resolveInfo;
    CharSequence label;
    Intent intent;
    Drawable icon;

    ResolverEntry(FileResolverActivity activity, ResolveInfo ri, CharSequence pLabel, Intent defaultIntent) {
        this.activity = activity;
        resolveInfo = ri;
        label = pLabel;
        intent = defaultIntent;
    }
}
