/*
 * Binds note rows from a cursor into file-browser list items. newView inflates the shared list
 * layout and caches its child views in a FileItemViewHolder stored as the view tag. bindView reads
 * that holder back, rebuilds a NoteRecord from the _id and lpath columns and fills the row from
 * the file on disk. A regular file shows its name, size, modified time and type icon; any other
 * path shows a folder or generic icon and a missing-file message. In both cases the badge opens
 * the activity's options panel for that note.
 */
package cn.sybedor.android.note;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.cursor.CursorAdapter2;
import cn.sybedor.android.filebrowser.FileIconProvider;
import cn.sybedor.android.filebrowser.FileItemViewHolder;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.e.R;

import java.io.File;

class NoteListAdapter extends CursorAdapter2 {
	final NoteListActivity activity;

	private final LayoutInflater inflater;
	private final Context context;

	public NoteListAdapter(NoteListActivity activity, Context context, Cursor cursor) {
		super(context, cursor, false);
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public Cursor swapCursor(Cursor c) {
		return super.swapCursor(c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.file_browser_list_item, null);
		FileItemViewHolder holder = new FileItemViewHolder();
		holder.iconView = (ImageView) view.findViewById(R.id.file_icon);

		holder.typeIconView = (ImageView) view.findViewById(R.id.file_state);

		holder.badgeIconView = (ImageView) view
				.findViewById(R.id.file_multi_operation);

		holder.nameView = (TextView) view.findViewById(R.id.file_name);

		// Holder fields and view ids do not line up by name: dateView holds the file_size view and
		// infoView the modified_time view, and bindView relies on exactly that pairing.
		holder.sizeView = (TextView) view.findViewById(R.id.file_count);

		holder.dateView = (TextView) view.findViewById(R.id.file_size);

		holder.infoView = (TextView) view.findViewById(R.id.modified_time);

		holder.checkIconView = (ImageView) view.findViewById(R.id.file_shared);

		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		FileItemViewHolder holder = (FileItemViewHolder) view.getTag();

		NoteRecord note = new NoteRecord();
		// The cursor must include the _id and lpath columns; getColumnIndex gives -1 for a column
		// it lacks.
		note.id = cursor.getLong(cursor.getColumnIndex("_id"));
		note.path = cursor.getString(cursor.getColumnIndex("lpath"));

		File file = new File(note.path);
		if (file.isFile()) {
			// 加载资源
			int iconRes = FileIconProvider.getIconRes(AppUtils
					.getFileExtension(file.getName()));
			holder.nameView.setText(file.getName());
			holder.dateView.setText(AppUtils.formatSize(file.length()));
			holder.dateView.setVisibility(View.VISIBLE);
			holder.infoView.setText(AppUtils.formatDateTime(this.context,
					file.lastModified()));
			holder.infoView.setVisibility(View.VISIBLE);
			// The icon was picked from the file name's extension, so a note named note.txt gets
			// whatever FileIconProvider maps to txt.
			holder.iconView.setBackgroundResource(iconRes);

			holder.badgeIconView.setVisibility(View.VISIBLE);
			// A new listener per bind carries this row's note, so the panel acts on the tapped row
			// even after views are recycled.
			holder.badgeIconView
					.setOnClickListener(new MoreOptionsListener(this, note));

		} else {
			holder.nameView.setText(file.getName());
			// Reached when lpath is not a regular file: a directory there gets the folder icon, a
			// path that does not exist the generic one.
			holder.iconView
					.setBackgroundResource(file.isDirectory() ? R.drawable.icon_file_folder
							: R.drawable.icon_file_all);
			holder.infoView.setText("file not exists");
			// A recycled row must not keep another note's size or options listener.
			holder.dateView.setVisibility(View.GONE);
			holder.badgeIconView.setVisibility(View.VISIBLE);
			holder.badgeIconView
					.setOnClickListener(new MoreOptionsListener(this, note));
		}
	}
}
