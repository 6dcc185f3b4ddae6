/*
 * Cursor adapter for the image grid inside one gallery folder. Each cell shows a thumbnail; in
 * selection mode, selected paths are dimmed and get a check mark. It reads the path, name and sha1
 * columns and asks the application's thumbnail cache for each image, with GalleryImageListener
 * told about images that finish later. setPaused switches between background loading and
 * cache-only lookups, and ItemRefreshHandler throttles both content reloads and redraws to about
 * one per second. bindView casts its context to GalleryItemActivity, so the adapter must be used
 * with that activity.
 */
package cn.sybedor.android.gallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.cursor.CursorAdapter2;
import cn.sybedor.android.storage.ChangeListener;
import cn.sybedor.android.storage.ImageLoader;
import cn.sybedor.e.R;

import java.util.ArrayList;

public class GalleryItemAdapter extends CursorAdapter2 {

	/**
	 * Holders of every inflated cell; newView appends to it, and this class does not remove
	 * entries.
	 */
	ArrayList<ThumbnailHolder> items = new ArrayList<ThumbnailHolder>();

	private ImageLoader loader;
	private AdapterRefreshCallback callback;
	private LayoutInflater inflater;
	private int pathColumn, nameColumn, sha1Column;

	final String folderPath;

	private static final ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

	/**
	 * True lets bindView start background thumbnail loads; false limits it to the cache lookup
	 * without a listener.
	 */
	private boolean asyncLoading;
	private android.os.Handler handler;

	public GalleryItemAdapter(GalleryItemActivity activity, Cursor cursor,
			String folderPath) {
		super(activity, cursor, false);
		handler = new ItemRefreshHandler(this);

		this.folderPath = folderPath;
		inflater = LayoutInflater.from(activity);
		// The activity also serves as the refresh callback.
		callback = activity;
		asyncLoading = true;

		bindColumns(cursor);
	}

	final ImageLoader getLoader() {
		if (loader == null)
			loader = SybedorApplication.getInstance().getThumbCache();
		return loader;
	}

	final void notifyRefresh() {
		// Calls the base content-change handling directly, past the throttled override, then
		// notifies the activity.
		super.onContentChanged();
		if (callback != null)
			callback.onRefresh();
	}

	/**
	 * A null cursor keeps the old indexes; a cursor lacking path, name or sha1 makes
	 * getColumnIndexOrThrow throw.
	 */
	private void bindColumns(Cursor cursor) {
		if (cursor != null) {
			pathColumn = cursor
					.getColumnIndexOrThrow("path");
			nameColumn = cursor
					.getColumnIndexOrThrow("name");
			sha1Column = cursor
					.getColumnIndexOrThrow("sha1");
		}
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		bindColumns(cursor);
		return super.swapCursor(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.gallery_item_child, null);
		ThumbnailHolder holder = new ThumbnailHolder(this);
		holder.title = (TextView) view.findViewById(R.id.textView_name);
		// The name label is hidden in every cell, although bindView still sets its text.
		holder.title.setVisibility(View.GONE);
		holder.thumbnail = (ImageView) view
				.findViewById(R.id.imageView_thumbnail);
		// itemView holds the selection check mark, which bindView shows only for selected paths.
		holder.itemView = view.findViewById(R.id.checkBox_selected);
		view.setTag(holder);

		items.add(holder);

		return view;
	}

	@Override
	protected void onContentChanged() {
		// Changes go through the handler, which refreshes at most once per second.
		handler.sendEmptyMessage(ItemRefreshHandler.MESSAGE_REFRESH);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ThumbnailHolder holder = (ThumbnailHolder) view.getTag();
		String path = cursor.getString(pathColumn);
		String name = cursor.getString(nameColumn);
		String sha1 = cursor.getString(sha1Column);

		holder.title.setText(name);
		holder.path = path;
		holder.sha1 = sha1;

		// Selected cells get alpha 150 out of 255 and a visible check mark. Other cells are drawn
		// opaque, with the check mark INVISIBLE so it keeps its space.
		if (((GalleryItemActivity) context).isSelectionMode()) {
			if (((GalleryItemActivity) context).isSelectedPath(path)) {
				holder.thumbnail.setAlpha(150);
				holder.itemView.setVisibility(View.VISIBLE);
			} else {
				holder.thumbnail.setAlpha(255);
				holder.itemView.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.itemView.setVisibility(View.INVISIBLE);
			holder.thumbnail.setAlpha(255);
		}

		Drawable drawable = null;
		ImageLoader imageLoader = getLoader();
		// While paused, getThumbnail is called without a listener, so a miss shows the default
		// image and nothing calls back for that cell.
		if (asyncLoading) {
			if (imageLoader != null)
				drawable = imageLoader.loadThumbnail(sha1, path,
						loaderListener, 240, 240, scaleType);
		} else {
			if (imageLoader != null) {
				drawable = imageLoader.getThumbnail(sha1, 240, 240, scaleType);
			}
		}

		if (drawable == null) {
			holder.thumbnail
					.setImageResource(R.drawable.gallery_default_image);
		} else {
			holder.thumbnail.setImageDrawable(drawable);
		}

	}

	private final ChangeListener loaderListener = new GalleryImageListener(this);

	/**
	 * Resuming drops pending redraws and queues one immediate notify, which the handler still
	 * throttles. Pausing replaces any earlier delayed redraw with one due after 5000 ms, so cells
	 * bound while paused are rebound from the cache five seconds later even if loading stays
	 * paused.
	 */
	public void setPaused(boolean paused) {
		asyncLoading = !paused;

		if (asyncLoading) {
			handler.removeMessages(ItemRefreshHandler.MESSAGE_NOTIFY_DELAY);
			handler.removeMessages(ItemRefreshHandler.MESSAGE_NOTIFY);
			handler.sendEmptyMessage(ItemRefreshHandler.MESSAGE_NOTIFY);
		} else {
			handler.removeMessages(ItemRefreshHandler.MESSAGE_NOTIFY_DELAY);
			handler.sendEmptyMessageDelayed(
					ItemRefreshHandler.MESSAGE_NOTIFY_DELAY, 5000);
		}
	}
}
