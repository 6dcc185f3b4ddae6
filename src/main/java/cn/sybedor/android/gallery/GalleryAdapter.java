/*
 * Cursor adapter for the gallery's folder list: each row shows a folder name, its image count and
 * a thumbnail of the folder's first preview image. Column indexes are looked up from the cursor at
 * construction and again in swapCursor. Thumbnails come from the application's thumbnail cache.
 * When one is not ready, the row shows a default image, and ThumbnailListener later fills every
 * holder whose path matches. Content changes go through RefreshHandler, so notifyRefresh and the
 * listener run at most about once per second.
 */
package cn.sybedor.android.gallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.cursor.CursorAdapter2;
import cn.sybedor.android.kss.FileCategory;
import cn.sybedor.android.kss.KssFile;
import cn.sybedor.android.storage.ChangeListener;
import cn.sybedor.android.storage.ImageLoader;
import cn.sybedor.e.R;

import java.util.ArrayList;

public class GalleryAdapter extends CursorAdapter2 {

	/**
	 * Holds every holder created by newView so ThumbnailListener can find the views that show a
	 * given path; this class adds entries but does not remove them.
	 */
	ArrayList holders = new ArrayList();

	private ImageLoader loader;
	private LayoutInflater inflater;
	private int pathColumn, previewColumn, sha1Column, dataColumn;

	private Handler refreshHandler;

	private AdapterRefreshCallback listener;

	public GalleryAdapter(AdapterRefreshCallback listener, Context context,
			Cursor cursor) {
		super(context, cursor, false);
		refreshHandler = new RefreshHandler(this);

		inflater = LayoutInflater.from(context);
		this.listener = listener;

		bindColumns(cursor);
	}

	/**
	 * The cache is looked up on first use and kept; if the lookup returns null, it is tried again
	 * on the next call.
	 */
	final ImageLoader getLoader() {
		if (loader == null)
			loader = SybedorApplication.getInstance().getThumbCache();
		return loader;
	}

	/**
	 * Calls the base class's content-change handling directly, past the throttled override below,
	 * then tells the listener.
	 */
	final void notifyRefresh() {
		super.onContentChanged();
		if (listener != null)
			listener.onRefresh();
	}

	/**
	 * A null cursor keeps the previous indexes. A cursor missing any of the four columns makes
	 * getColumnIndexOrThrow throw; the count and preview column names come from entry 1 of
	 * FileCategory's name arrays.
	 */
	private void bindColumns(Cursor cursor) {
		if (cursor != null) {
			pathColumn = cursor.getColumnIndexOrThrow("path");
			sha1Column = cursor
					.getColumnIndexOrThrow("sha1");
			dataColumn = cursor.getColumnIndexOrThrow(FileCategory
					.getInstance().getTypeNames()[1]);
			previewColumn = cursor.getColumnIndexOrThrow(FileCategory
					.getInstance().getPrePrefixes()[1]);
		}
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		// Indexes are rebound before the base class gets the cursor, so rows bound afterwards read
		// the new cursor's layout.
		bindColumns(cursor);
		return super.swapCursor(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The view is inflated without a parent, and its holder is stored as the view tag for
		// bindView to fetch.
		View view = inflater.inflate(R.layout.gallery_item, null);
		ItemHolder holder = new ItemHolder(this);
		holder.nameView = (TextView) view.findViewById(R.id.textView_name);
		holder.countView = (TextView) view.findViewById(R.id.textView_number);
		holder.thumbnailView = (ImageView) view
				.findViewById(R.id.imageView_thumbnail);
		view.setTag(holder);

		holders.add(holder);

		return view;
	}

	@Override
	protected void onContentChanged() {
		// A change does not reload at once; it posts a refresh that RefreshHandler throttles.
		refreshHandler.sendEmptyMessage(RefreshHandler.MESSAGE_REFRESH);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ItemHolder holder = (ItemHolder) view.getTag();

		String path = cursor.getString(pathColumn);
		String preview = cursor.getString(previewColumn);

		int count = cursor.getInt(dataColumn);

		Pair<String, String>[] previews = null;
		// Previews are parsed only when the preview column is non-empty; below, each pair's first
		// is used as the path and second as the sha1.
		if (!TextUtils.isEmpty(preview)) {
			previews = KssFile.parserPreviews(path, preview);
		}
		String name = path;
		// An empty path is shown with the localized root-folder name.
		if (TextUtils.isEmpty(path)) {
			name = context.getString(R.string.name_rootpath);
		}
		holder.nameView.setText(name);
		// A negative count shows the loading label; otherwise a count of 12 shows as "(12)".
		if (count < 0) {
			holder.countView.setText(R.string.gallery_onloading);
		} else {
			holder.countView.setText(String.format("(%d)", count));
		}
		if (previews != null && previews.length > 0) {

			Drawable drawable = null;
			ImageLoader imageLoader = getLoader();
			if (imageLoader != null) {
				// When this returns null, the row keeps the default image until loaderListener's
				// onChanged reports the load.
				drawable = imageLoader.loadThumbnail(previews[0].second,
						previews[0].first, loaderListener, 240, 240,
						ImageView.ScaleType.FIT_CENTER);
			}

			// The holder records the preview path and sha1 so ThumbnailListener can match the row
			// and fetch its thumbnail again.
			holder.path = previews[0].first;
			holder.sha1 = previews[0].second;
			if (drawable == null) {
				holder.thumbnailView
						.setImageResource(R.drawable.gallery_default_image);
			} else {
				holder.thumbnailView.setImageDrawable(drawable);
			}

		} else {
			holder.thumbnailView
					.setImageResource(R.drawable.gallery_default_image);
		}

	}

	/**
	 * One listener instance is shared by the thumbnail requests of all rows.
	 */
	private final ChangeListener loaderListener = new ThumbnailListener(this);
}
