/*
 * Binds organization directory rows from a cursor into list items that reuse the file-browser row
 * layout, showing a group or person icon and, for people, a badge that opens a contact menu.
 * newView inflates a row once and caches its children in a FileItemViewHolder tag. bindView reads
 * that tag and the row's name, dtype, mobile and email columns on every bind. A badge click passes
 * an AccountInfo holding the row's mobile and email to the owning activity through
 * OrganizationItemClickListener.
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

public class OrganizationCursorAdapter extends CursorAdapter2 {

	/**
	 * Package-private so OrganizationItemClickListener can reach showContactMenu through the
	 * adapter.
	 */
	final EkpOrganizationActivity organizationActivity;
	private final LayoutInflater inflater;
	
	public OrganizationCursorAdapter(EkpOrganizationActivity activity,
			Context context, Cursor c) {
		super(context, c, false);
		organizationActivity = activity;
		inflater = LayoutInflater.from(context);
	}

	public Cursor setCursor(Cursor newCursor) {
		return super.swapCursor(newCursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The layout's ids keep their file-browser names, so file_count feeds sizeView and
		// file_size feeds dateView; bindView only touches iconView, nameView and badgeIconView.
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
		// The tag lets bindView reach the children of a recycled row without calling findViewById
		// again.
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		FileItemViewHolder holder = (FileItemViewHolder) view.getTag();
		// Column indexes are looked up on each bind, so the cursor must carry name, dtype, mobile
		// and email columns.
		holder.nameView.setText(cursor.getString(cursor.getColumnIndex("name")));
		int type = cursor.getInt(cursor.getColumnIndex("dtype"));
		String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
		String email = cursor.getString(cursor.getColumnIndex("email"));
		// A dtype of 0 marks a group row; any other value is drawn as a person.
		if (type == 0) {
			holder.iconView.setImageResource(R.drawable.icon_group);
			// INVISIBLE hides the badge but still reserves its space in the row.
			holder.badgeIconView.setVisibility(View.INVISIBLE);
		} else {
			holder.iconView.setImageResource(R.drawable.icon_persion);
			// A person with neither mobile nor email gets no badge unless the static
			// showAllContacts flag is set. For example, an empty mobile and a null email with the
			// flag false give GONE, which also frees the badge's space.
			if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(email)
					&& !EkpOrganizationActivity.showAllContacts) {
				holder.badgeIconView.setVisibility(View.GONE);
			} else {
				// Each bind replaces the badge's listener, so a recycled row carries the current
				// person's contacts rather than those of an earlier row.
				AccountInfo employee = new AccountInfo();
				employee.mobile = mobile;
				employee.email = email;
				holder.badgeIconView.setVisibility(View.VISIBLE);
				holder.badgeIconView.setOnClickListener(new OrganizationItemClickListener(this, employee));
			}
		}
	}

}
