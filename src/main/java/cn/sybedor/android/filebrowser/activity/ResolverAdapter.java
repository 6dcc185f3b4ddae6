/*
 * Builds the list of apps that can open a file and supplies grid rows for it. The constructor
 * takes the given ResolveInfo list or, when that is null, queries the activity's package manager.
 * It keeps the leading entries that share the first entry's priority and default flag, sorts them
 * by display name and turns runs of equal labels into ResolverEntry items through addGroup.
 * getView inflates or reuses a grid item that bindItem fills, and getLaunchIntent turns a chosen
 * position into an open intent through DocumentOpener. With no matching activities items stays
 * null and the adapter reports zero rows.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.filebrowser.DocumentOpener;
import cn.sybedor.e.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

final class ResolverAdapter extends BaseAdapter {
	
	final FileResolverActivity activity;
	
    private final LayoutInflater inflater;
    private List items;

    /**
     * A list passed in is pruned and sorted in place, so the caller's list changes too.
     */
    public ResolverAdapter(FileResolverActivity activity, Context context,
            Intent intent, List list) {
    	this.activity = activity;
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        List ris = list;
        if (ris == null) {
            ris = activity.packageManager.queryIntentActivities(intent, 65600);
        }
        if (ris != null) {
            int count = ris.size();
            if (count > 0) {
                ResolveInfo tri = (ResolveInfo) ris.get(0);
                for (int i = 1; i < ris.size(); i++) {
                    ResolveInfo ri = (ResolveInfo) ris.get(i);
                    // At the first entry whose priority or default flag differs from the first
                    // one, the inner loop removes index i while count drops to i, dropping it and
                    // all later entries, which ends the outer loop; e.g. with four entries where
                    // the third differs, count goes from 4 to 2.
                    if (((tri.priority != ri.priority) || (tri.isDefault != ri.isDefault)))
                        for (;i < count; count--)
                            ris.remove(i);
                }

                if (count > 1)
                    Collections.sort(ris, new ResolveInfo.DisplayNameComparator(
                            activity.packageManager));

                // mTmpDri and mTmpDisplayLabel track the first entry of the current run; a label
                // change closes the run from start to i-1, and the call after the loop closes the
                // last run, e.g. labels A, A, B give groups 0..1 and 2..2.
                CharSequence lastLabel = null;
                items = new ArrayList();
                ResolveInfo ri = (ResolveInfo) ris.get(0);
                ResolveInfo mTmpDri = ri;
                CharSequence mTmpDisplayLabel = mTmpDri.loadLabel(activity.packageManager);
                int start = 0;

                for (int i = 1; i < count; i++) {
                    // A missing label falls back to the package name before labels are compared.
                    if (mTmpDisplayLabel == null) {
                        mTmpDisplayLabel = mTmpDri.activityInfo.packageName;
                    }

                    ri = (ResolveInfo) ris.get(i);
                    lastLabel = ri.loadLabel(activity.packageManager);
                    if (lastLabel == null) {
                        lastLabel = ri.activityInfo.packageName;
                    }
                    if (!lastLabel.equals(mTmpDisplayLabel)) {
                        addGroup(ris, start, i - 1, mTmpDri, mTmpDisplayLabel);
                        mTmpDri = ri;
                        mTmpDisplayLabel = lastLabel;
                        start = i;
                    }
                }
                addGroup(ris, start, count - 1, mTmpDri, mTmpDisplayLabel);

            }
        }
    }

	/**
	 * The icon is loaded on first bind and kept in the entry, so reused rows skip the
	 * package-manager lookup.
	 */
	private final void bindItem(ResolverItemHolder view, ResolverEntry info) {
        if (info != null) {
            view.label.setText(info.label);
            if (info.icon == null)
                info.icon = info.resolveInfo.loadIcon(activity.packageManager);
            view.icon.setImageDrawable(info.icon);
        }
    }

    /**
     * Adds one ResolverEntry per ResolveInfo from start to end inclusive, each labeled with the
     * group label tLabel, e.g. start 2 and end 4 add three.
     */
    private void addGroup(List ris, int start, int end, ResolveInfo tri, CharSequence tLabel) {
        int count = end - start + 1;
        if (count == 1) {
            ResolverEntry ri = new ResolverEntry(activity, tri, tLabel, null);
        	items.add(ri);
        } else {
            boolean usePkgInfo = false;
            CharSequence add = null;
            add = tri.activityInfo.applicationInfo.loadLabel(activity.packageManager);
            if (add == null) {
                usePkgInfo = true;
            }

            if (!usePkgInfo) {
                HashSet<CharSequence> duplicates = new HashSet();
                duplicates.add(add);
                for (int i = start + 1; i <= end; i++) {
                    tri = (ResolveInfo) ris.get(i);
                    add = tri.activityInfo.applicationInfo.loadLabel(activity.packageManager);
                    if ((add == null) || duplicates.contains(add)) {
                        usePkgInfo = true;
                        break;
                    }
                    duplicates.add(add);
                }
                duplicates.clear();
            }

            for (int i = start; i <= end; i++) {
                tri = (ResolveInfo) ris.get(i);
                ResolverEntry ri;
                if (usePkgInfo) {
                	ri = new ResolverEntry(activity, tri, tLabel, null);
                } else {
                	ri = new ResolverEntry(activity, tri, tLabel, null);
                }
                
                items.add(ri);
            }
        }
    }

    public ResolveInfo getResolveInfo(int pos) {
        return items == null ? null : ((ResolverEntry) items.get(pos)).resolveInfo;
    }

    /**
     * Every entry built here has a null intent, so the activity's open intent is used with the
     * chosen ResolveInfo.
     */
    public Intent getLaunchIntent(int pos) {
        if (items == null) return null;
        ResolverEntry rri = (ResolverEntry) items.get(pos);

        Intent lastIntent = rri.intent != null ? rri.intent
                : activity.openIntent;
        Intent intent = DocumentOpener.buildOpenIntent(lastIntent, rri.resolveInfo);
        return intent;
    }

    public ResolveInfo getResolveInfoAt(int pos) {
        return items == null ? null
                : ((ResolverEntry) items.get(pos)).resolveInfo;
    }

    /**
     * Zero when the constructor found no activities, which keeps the item getters from being
     * called.
     */
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public Object getItem(int pos) {
        return getResolveInfoAt(pos);
    }

    public long getItemId(int pos) {
        return (long) pos;
    }


    /**
     * A new row gets its holder stored in the tag; a recycled row reuses it, and bindItem then
     * sets label and icon.
     */
    public View getView(int pos, View convertView, ViewGroup parent) {
    	ResolverItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_menu, parent, false);
            convertView.setBackgroundResource(R.drawable.selector_menu_item);
            holder = new ResolverItemHolder(activity);
            holder.icon = (ImageView) convertView.findViewById(R.id.menu_item_icon);
            holder.label =(TextView) convertView.findViewById(R.id.menu_item_name);
            convertView.setTag(holder);
        } else {
        	holder = (ResolverItemHolder) convertView.getTag();
        }

        ResolverEntry info = (ResolverEntry) items
                .get(pos);
        bindItem(holder, info);
        return convertView;
    }
}
