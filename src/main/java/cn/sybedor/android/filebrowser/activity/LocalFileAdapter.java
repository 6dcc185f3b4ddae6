/*
 * Binds local File objects to list rows, reading selection state and the action type from its
 * activity. getView reuses rows through a FileItemViewHolder stored as the view tag. For each row
 * it picks a folder icon or a per-file icon and sets a badge for the action type. It then fills in
 * the name, modified time, size and child count. Each bind attaches a new FileCheckClickListener,
 * so a tap on the badge acts on the file now shown in that row.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.filebrowser.FileIconProvider;
import cn.sybedor.android.filebrowser.FileItemViewHolder;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.e.R;

import java.io.File;
import java.util.List;

class LocalFileAdapter extends ArrayAdapter<File> {
    
    final LocalFileBrowserActivity activity;
    private List<File> files;
    /**
     * Built from the context argument; sets the icon of each row that is not a folder.
     */
    private FileIconProvider thumbnailLoader;
    
    public LocalFileAdapter(LocalFileBrowserActivity context,Context ctx,int layout,List<File> objects) {
        super(ctx,layout,objects);
        this.activity = context;
        this.files = objects;
        thumbnailLoader = new FileIconProvider(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileItemViewHolder holder;
        View view = convertView;

        //create view
        if (view == null) {
            view = activity.inflater.inflate(R.layout.file_browser_list_item, null);
            holder = new FileItemViewHolder();
            holder.iconView = (ImageView) view
                    .findViewById(R.id.file_icon);
            holder.badgeIconView = (ImageView) view
                    .findViewById(R.id.file_multi_operation);
            holder.nameView = (TextView) view.findViewById(R.id.file_name);
            holder.sizeView = (TextView) view.findViewById(R.id.file_count);
            holder.dateView = (TextView) view.findViewById(R.id.file_size);
            holder.infoView = (TextView) view
                    .findViewById(R.id.modified_time);
            view.setTag(holder);
        } else {
            holder = (FileItemViewHolder) view.getTag();
        }
        File file = files.get(position);
        boolean isSelected = activity.isSelected(file);
        //set icon
        if (file.isDirectory()) {
            holder.iconView.setImageResource(R.drawable.icon_file_folder);
        } else {
            thumbnailLoader.setFileIcon(file,holder.iconView);
        }
        //set badge
        switch (activity.actionType) {
            // Badge visibility is set only in the upload and download branches, so in backup a
            // recycled row keeps whatever visibility its last bind gave it.
            case ACTION_BACKUP:
                holder.badgeIconView.setImageResource(isSelected ?
                        R.drawable.icon_radio_btn_checked : R.drawable.icon_radio_btn_unchecked);
                break;
            case ACTION_UPLOAD:
                holder.badgeIconView.setImageResource(isSelected ? R.drawable.icon_checked
                        : R.drawable.icon_unchecked);
                // Folders in upload mode get no check box, so only files can be ticked.
                if (file.isDirectory()) {
                    holder.badgeIconView.setVisibility(View.GONE);
                } else {
                    holder.badgeIconView.setVisibility(View.VISIBLE);
                }
                break;
            case ACTION_DOWNLOAD:
                holder.badgeIconView.setVisibility(View.GONE);
                break;
        }
        //set name,modified time and size
        holder.nameView.setText(file.getName());
        holder.infoView.setText(AppUtils.formatDateTime(activity,file.lastModified()));
        // dateView receives the size text, left empty for folders, while infoView receives the
        // modified time.
        holder.dateView.setText(file.isDirectory()?"":AppUtils.formatSize(file.length()));
        
        // For a folder, sizeView shows how many entries the upload filter accepts, e.g. "(3)".
        // listFiles is called twice, and a null result, as for an unreadable folder, shows
        // nothing. Files show an empty string.
        holder.sizeView.setText(file.isDirectory() 
                && file.listFiles(activity.uploadFilter) != null
                ?"(" + file.listFiles(activity.uploadFilter).length + ")"
                :"");
        
        holder.badgeIconView.setOnClickListener(new FileCheckClickListener(this,file));
        
        return view;
    }

}
