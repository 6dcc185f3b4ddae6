/*
 * Binds employee search results from a cursor into list items built on the file-browser row
 * layout, showing a group or person icon and a contact badge. newView inflates a row and caches
 * its children in a FileItemViewHolder tag. bindView sets the name and, for person rows, attaches
 * a SearchEmployeeClickListener holding the row's mobile and email, which opens the search
 * activity's contact menu.
 */
package cn.sybedor.android.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.cursor.CursorAdapter2;
import cn.sybedor.android.filebrowser.FileItemViewHolder;
import cn.sybedor.e.R;

import com.sybedor.client.model.AccountInfo;

public class SearchEmployeeCursorAdapter extends CursorAdapter2 {

	/**
	 * Package-private so SearchEmployeeClickListener can call showContactMenu through the adapter.
	 */
	final SearchEmployeeActivity searchActivity;
	private final LayoutInflater inflater;
	
	public SearchEmployeeCursorAdapter(SearchEmployeeActivity activity,
			Context context, Cursor c) {
		super(context, c, false);
		searchActivity = activity;
		inflater = LayoutInflater.from(context);
	}

	public Cursor setCursor(Cursor newCursor) {
		return super.swapCursor(newCursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The ids keep their file-browser names, so file_count feeds sizeView and file_size feeds
		// dateView; bindView uses only the icon, name and badge views.
		View view = inflater.inflate(R.layout.file_browser_list_item, null);
		FileItemViewHolder holder = new FileItemViewHolder();
		holder.iconView = (ImageView) view.findViewById(R.id.file_icon);
		holder.typeIconView = (ImageView) view.findViewById(R.id.file_state);
		holder.badgeIconView = (ImageView) view.findViewById(R.id.file_multi_operation);
		holder.nameView = (TextView) view.findViewById(R.id.file_name);
		holder.sizeView = (TextView) view.findViewById(R.id.file_count);
		holder.dateView = (TextView) view.findViewById(R.id.file_size);
		holder.infoView = (TextView) view.findViewById(R.id.modified_time);
		holder.checkIconView = (ImageView) view.findViewById(R.id.file_shared);
		// The tag lets bindView reuse the cached children of recycled rows.
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		FileItemViewHolder holder = (FileItemViewHolder) view.getTag();
		// The cursor must provide name, dtype, mobile and email columns; their indexes are looked
		// up on each bind.
		holder.nameView.setText(cursor.getString(cursor.getColumnIndex("name")));
		int type = cursor.getInt(cursor.getColumnIndex("dtype"));
		String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
		String email = cursor.getString(cursor.getColumnIndex("email"));
		// A dtype of 0 is drawn as a group; any other value is drawn as a person.
		if (type == 0) {
			holder.iconView.setImageResource(R.drawable.icon_group);
			// INVISIBLE hides the badge while keeping its space in the row.
			holder.badgeIconView.setVisibility(View.INVISIBLE);
		} else {
			holder.iconView.setImageResource(R.drawable.icon_persion);
			if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(email)) {
			}
			
			// Every person row shows the badge whether or not mobile or email is set. The listener
			// is replaced on each bind so recycled rows carry the current person's details.
			AccountInfo employee = new AccountInfo();
			employee.mobile = mobile;
			employee.email = email;
			holder.badgeIconView.setVisibility(View.VISIBLE);
			holder.badgeIconView.setOnClickListener(new SearchEmployeeClickListener(
					this, employee));
		}
	}

}
