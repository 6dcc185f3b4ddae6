/*
 * Binds rows of a cursor of remote files and folders to list items for the file browser
 * activities. Column indices are looked up once per cursor in bindColumns and reused by bindView,
 * so swapCursor refreshes them before handing the cursor on. bindView fills the view holder made
 * by newView and picks folder or file icons. It sets the badge as a checkbox or an action-menu
 * button by the activity's selection mode, and marks favorites and files with a local copy,
 * telling a matching sha1 from a different one. Thumbnails come from the shared thumbnail cache:
 * while scrolling only cached ones are shown, otherwise a load is requested whose success
 * refreshes the list through AdapterRefreshListener.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.cursor.CursorAdapter2;
import cn.sybedor.android.filebrowser.FileIconProvider;
import cn.sybedor.android.filebrowser.FileItemViewHolder;
import cn.sybedor.android.kss.FileCategory;
import cn.sybedor.android.kss.FileStoreInfo;
import cn.sybedor.android.kss.KssFile;
import cn.sybedor.android.kss.KssFolder;
import cn.sybedor.android.storage.ChangeListener;
import cn.sybedor.android.storage.ImageLoader;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.e.R;

import java.io.File;

public class BrowserListAdapter extends CursorAdapter2{
    /**
     * Passed to every thumbnail load, so a successful load redraws the rows and the new thumbnail
     * shows; one instance serves the whole adapter.
     */
    private final ChangeListener changeListener = new AdapterRefreshListener(this);
	private final LayoutInflater inflater;
	private ImageLoader imageLoader ;
	/**
	 * Column indices of the current cursor, set by bindColumns and read by bindView for each row.
	 */
	private int nameColumn;
	private int typeColumn;
	private int sizeColumn;
	private int countColumn;
	private int modifyTimeColumn;
	private int pathColumn;
	private int keyColumn;
	private int sha1Column;
    private int fileIdColumn;
    private int powerColumn;
    private int managerColumn;
	/**
	 * While true, bindView only reads already cached thumbnails and skips the store-service
	 * lookup.
	 */
	private boolean scrolling;
	FileBrowserBaseActivity activity;
	/**
	 * getColumnIndexOrThrow makes construction fail with IllegalArgumentException if the cursor
	 * lacks any required column; the activity is kept both as context and as the typed activity
	 * field.
	 */
	public BrowserListAdapter(FileBrowserBaseActivity context, Cursor c) {
		super(context, c, false);
		
		this.bindColumns(c);
		
		inflater = LayoutInflater.from(context);
        imageLoader = SybedorApplication.getInstance().getThumbCache();
        
        activity = context;
	}
	
	/**
	 * A null cursor leaves the previous indices unchanged.
	 */
	private void bindColumns(Cursor cursor){
		if (cursor != null){
			nameColumn = cursor.getColumnIndexOrThrow("name");
			typeColumn = cursor.getColumnIndexOrThrow("type");
			sizeColumn = cursor.getColumnIndexOrThrow("size");
			countColumn = cursor.getColumnIndexOrThrow("_count");
			modifyTimeColumn = cursor.getColumnIndexOrThrow("modify_time");
			pathColumn = cursor.getColumnIndexOrThrow("path");
			// The key column is the one named by the first entry of FileCategory's type names;
			// bindView loads thumbnails only when its value is 1.
			keyColumn = cursor.getColumnIndexOrThrow(FileCategory.getInstance().getTypeNames()[0]);
			sha1Column = cursor.getColumnIndexOrThrow("sha1");
			fileIdColumn = cursor.getColumnIndexOrThrow("file_id");
			powerColumn = cursor.getColumnIndexOrThrow("power");
			managerColumn = cursor.getColumnIndexOrThrow("is_manager");
		}
	}
	
	@Override
	public Cursor swapCursor(Cursor newCursor) {
		// Indices are rebound before the cursor is swapped in, so rows bound with the new cursor
		// read their own columns.
		this.bindColumns(newCursor);
		return super.swapCursor(newCursor);
	}

    @Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.file_browser_list_item, null);
		// The holder is kept in the view tag so bindView finds its views without lookups; sizeView
		// shows the folder count, dateView the formatted size and infoView the modified time.
		FileItemViewHolder holder = new FileItemViewHolder();
		holder.iconView = (ImageView) view.findViewById(R.id.file_icon);
		holder.typeIconView = (ImageView) view.findViewById(R.id.file_state);
		holder.badgeIconView = (ImageView) view.findViewById(R.id.file_multi_operation);
		holder.nameView = (TextView) view.findViewById(R.id.file_name);
		holder.sizeView = (TextView) view.findViewById(R.id.file_count);
		holder.dateView = (TextView) view.findViewById(R.id.file_size);
		holder.infoView = (TextView) view.findViewById(R.id.modified_time);
		holder.checkIconView = (ImageView) view.findViewById(R.id.file_shared);
		view.setTag(holder);
		return view;
	}
	

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		String name = cursor.getString(nameColumn);
		int type = cursor.getInt(typeColumn);
		long size = cursor.getLong(sizeColumn);
		int count = cursor.getInt(countColumn);
		// The stored value is multiplied by 1000 before formatting, e.g. 1234 becomes 1234000.
		long modifyTime = cursor.getLong(modifyTimeColumn) * 1000;
		String path = cursor.getString(pathColumn);
		int key = cursor.getInt(keyColumn);
		String fileHash = cursor.getString(sha1Column);
		final int power = cursor.getInt(powerColumn);
		final boolean isManager = cursor.getInt(managerColumn) == 1;
		// Built from the row the cursor points at; it gives the favorite flag and is handed to
		// this row's action-menu listener.
		KssFile file = new KssFile(cursor);
		
		FileItemViewHolder holder = (FileItemViewHolder) view.getTag();
		holder.nameView.setText(name);
		// Folders (type 0) show their count in parentheses, e.g. 7 gives "(7)"; files show empty
		// text.
		holder.sizeView.setText(type == 0 ? "("+count+")" : "");
		// Views are recycled, so every state icon and text line is reset here; without it a row
		// reused from a file would keep that file's size, time and marks.
		holder.typeIconView.setVisibility(View.INVISIBLE);
		holder.dateView.setVisibility(View.GONE);
		holder.infoView.setVisibility(View.GONE);
		holder.checkIconView.setVisibility(View.INVISIBLE);
		holder.badgeIconView.setVisibility(View.VISIBLE);
		
		// The badge is hidden when the path's parent is the share root or "/", e.g. "/docs" has
		// parent "/", and always in the dialog activity.
		if(KssFolder.getShareRoot().equals(new File(path).getParent()) || "/".equals(new File(path).getParent()) || activity instanceof FileBrowserDialogActivity){
            holder.badgeIconView.setVisibility(View.INVISIBLE);
        } 
		
		// MULTISELECT shows a non-clickable checkbox checked when the path is among the selected
		// paths; NORMAL shows the menu button with a new listener for this row's file.
		switch(((FileBrowserBaseActivity)context).getSelectionMode()) {
		case MULTISELECT:
			holder.badgeIconView.setClickable(false);
			
			boolean isChecked = activity.getSelectedPaths().contains(path);
			holder.badgeIconView.setImageResource(isChecked? R.drawable.icon_checked: R.drawable.icon_unchecked);
			break;
		case NORMAL:
		    holder.badgeIconView.setImageResource(R.drawable.selector_show_file_multi_operation);
		    holder.badgeIconView.setOnClickListener(new MultiOperationClickListener(this, file));
		    break;
		}
		
		if (type == 0){
		    
		    // With space type 3 the share-folder icon is set first and is then replaced by a group
		    // icon chosen below.
		    if(activity.getSpaceType() == 3){
		        holder.iconView.setImageResource(R.drawable.icon_share_folder);
		    }else {
		        holder.iconView.setImageResource(R.drawable.icon_file_folder);
		    }
		    if(activity.getSpaceType() == 3){                      
                // At depth 1 the power comes from the activity's permission for the path, not from
                // the cursor; the manager flag overrides any power, and unlisted power values keep
                // the share-folder icon.
                int groupPower = power;
                if(KssFile.getDepth(path) == 1){
                    groupPower = activity.getPermission(path);                      
                }
                if(isManager){
                    holder.iconView.setImageResource(R.drawable.icon_group_manage);
                }else {
                    switch(groupPower){
                        case 10:
                            holder.iconView.setImageResource(R.drawable.icon_group_owner);
                            break;
                        case 11:
                            holder.iconView.setImageResource(R.drawable.icon_group_manage);
                            break;
                        case 3:
                            holder.iconView.setImageResource(R.drawable.icon_group_write);
                            break;
                        case 5:
                            holder.iconView.setImageResource(R.drawable.icon_group_upload);
                            break;
                        case 1:
                            holder.iconView.setImageResource(R.drawable.icon_group_read);
                            break;
                        default:
                            holder.iconView.setImageResource(R.drawable.icon_share_folder);
                            break;
                    }
                }
            }
		}else{
		    // Files get an icon by their extension and show size and modified time.
		    int icoRes = FileIconProvider.getIconRes(AppUtils.getFileExtension(name));
		    holder.iconView.setImageResource(icoRes);
		    holder.dateView.setVisibility(View.VISIBLE);
			holder.dateView.setText(AppUtils.formatSize(size));
			holder.infoView.setVisibility(View.VISIBLE);
			holder.infoView.setText(AppUtils.formatDateTime(activity, modifyTime));

			if (file.isFavorite()){
    			holder.typeIconView.setImageResource(R.drawable.icon_favorite);
    	        holder.typeIconView.setVisibility( View.VISIBLE);
    	    }
		
			if (type != 0){
				// Not scrolling: loadThumbnail gets the listener, so a null result leaves the type
				// icon and the row refreshes once a load succeeds.
				if (!scrolling){
					if (key == 1) {
					    Drawable d = (imageLoader == null) ? null : imageLoader.loadThumbnail(fileHash, path, changeListener,
                                240, 240, ImageView.ScaleType.FIT_CENTER);

						if (d != null){
							holder.iconView.setImageDrawable(d);
						}
					}
					
	        		// Asks the store service for a local copy of this path; a RemoteException is
	        		// logged and treated like no copy.
	        		FileStoreInfo info = null;
	        		if(activity.storeService != null) {
						try {
							info = activity.storeService.getInfo(activity.getCurrentAccount(), path);
						} catch (RemoteException e) {
							Log.e("FileBrowserCursorAdapter", "getLocalFile error", e);
						}
					}
					// File.length() is 0 for an empty or missing file, so those get no mark;
					// otherwise a matching sha1 shows the downloaded icon and a different one the
					// modified icon.
					if (info != null && info.getLocalPath() != null){
						if (new File(info.getLocalPath()).length() != 0) {
							if(TextUtils.equals(fileHash, info.getSha1())) {
								holder.typeIconView.setImageResource(R.drawable.icon_downloaded);
								holder.typeIconView.setVisibility( View.VISIBLE);
							} else {
								holder.typeIconView.setImageResource(R.drawable.icon_modified);
								holder.typeIconView.setVisibility( View.VISIBLE);
							}
        					
        					// Set again because the local-copy icon above replaced the favorite
        					// icon set earlier; favorite wins when both apply.
        					if (file.isFavorite()){
        	        			holder.typeIconView.setImageResource(R.drawable.icon_favorite);
        	        	        holder.typeIconView.setVisibility( View.VISIBLE);
        	        	    }
        				}
					}
				} else {
					// Scrolling: getThumbnail only reads the cache and starts no load, so an
					// uncached file keeps its type icon.
					if (key == 1) {
					    Drawable d = (imageLoader == null) ? null : imageLoader.getThumbnail(fileHash,
                                240, 240, ImageView.ScaleType.FIT_CENTER);

						if (d != null){
							holder.iconView.setImageDrawable(d);
						}
					}
				}
				
			}
		}	
	}
	/**
	 * Turning scrolling off rebinds all rows, so rows bound during the scroll get thumbnail loads
	 * and local-copy marks.
	 */
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
		
		if (!this.scrolling){
			this.notifyDataSetChanged();
		}
	}


}
