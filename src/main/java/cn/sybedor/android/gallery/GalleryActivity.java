/*
 * Shows the folders under the root path in a grid and opens GalleryItemActivity for a tapped
 * folder. onCreate adds a refresh action, registers a sync broadcast receiver and starts loader 0.
 * onCreateLoader shows a loading text and returns a cursor loader over a folder query URI.
 * onLoadFinished swaps the cursor into GalleryAdapter and shows an empty message when no rows come
 * back. The refresh action asks the provider to fetch the same path in FORCE mode, and the grid's
 * scroll state is reported to the provider as idle or busy.
 */
package cn.sybedor.android.gallery;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.app.LoaderCallbacksListener;
import cn.sybedor.android.content.ContactCursorLoader;
import cn.sybedor.android.content.CursorLoaderResult;
import cn.sybedor.android.kss.EkpKssProvider;
import cn.sybedor.android.kss.FileProvider;
import cn.sybedor.android.kss.FileQuery;
import cn.sybedor.android.kss.FileType;
import cn.sybedor.android.kss.KssFile;
import cn.sybedor.android.kss.RefreshMode;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.e.R;
import cn.sybedor.widget.ActionBarItemBuilder;
import cn.sybedor.widget.ActionBarRefreshItem;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.TitleBarStyle;

public class GalleryActivity extends BaseActivity implements AbsListView.OnScrollListener
	, AdapterView.OnItemClickListener, LoaderCallbacksListener, AdapterRefreshCallback{
	
	/**
	 * Registered in onCreate with FileProvider's sync filter and unregistered in onDestroy, so it
	 * receives broadcasts only while the activity exists.
	 */
	private final BroadcastReceiver syncReceiver = new GalleryStateReceiver(this);
	private IntentFilter syncFilter;
	
	private GridView gridView;
	private TextView infoText;
	private GalleryAdapter adapter;
	ActionBarRefreshItem actionBar;
	/**
	 * Carries the QUERY_GALLERY marker into both the loader URI and the forced-refresh URI, so
	 * both name the same query.
	 */
	private ContentValues queryParams;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_gallery;
	}

	@Override
	public int getServiceFlags() {
		return 0;
	}

	@Override
	protected String getPageName() {
		return "Gallery";
	}
	
	@Override
	public TitleBarStyle getTitleBarStyle() {
		return TitleBarStyle.Back;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.gallery_title);
		actionBar = (ActionBarRefreshItem) getTitleBar().newItem(ActionBarRefreshItem.class);
		actionBar.setDrawable(new ActionBarItemBuilder(this, R.drawable.gd_action_bar_refresh));
		actionBar.setContentDescription(R.string.gd_refresh);
		addActionBarItem(actionBar, R.id.gallery_actionbar_refresh);
		
		gridView = (GridView) findViewById(R.id.gridview_gallery);
		infoText = (TextView) findViewById(R.id.activity_gallery_info);
		queryParams = new ContentValues();
		queryParams.put("QUERY_GALLERY", "QUERY_GALLERY");
		
		syncFilter = FileProvider.getSyncBroadcastFilter();
		registerReceiver(syncReceiver, syncFilter);
		
		// The adapter starts with no cursor until the loader delivers one.
		adapter = new GalleryAdapter(this, this, null);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		getLoaderHelper().initLoader(0, null, this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(syncReceiver);
		adapter.changeCursor(null);
	}
	
	@Override
	public void onLoaderReset(CursorLoaderResult result) {
		adapter.changeCursor(null);
	}

	@Override
	public void onLoadFinished(CursorLoaderResult result,
			Object data) {
		updateCursor(result, (Cursor) data);
	}
	
	public void updateCursor(CursorLoaderResult result, Cursor c) {
		adapter.changeCursor(c);
		// Replaces the loading text set in onCreateLoader with the empty message for zero rows, or
		// hides it.
		if (c.getCount() == 0) {
			infoText.setText(R.string.gallery_empty);
			infoText.setVisibility(View.VISIBLE);
		} else {
			infoText.setVisibility(View.GONE);
		}
	}

	@Override
	public CursorLoaderResult onCreateLoader(int id,
			Bundle args) {
		infoText.setText(R.string.gallery_loading);
		infoText.setVisibility(View.VISIBLE);
		// The same arguments as the refresh action except the refresh mode, AUTO here and FORCE
		// there.
		Uri uri = FileQuery.buildUriWithExtAndValues(
				"/", 
				0, 
				127, 
				FileType.FOLDER,
				1, 
				null, 
				RefreshMode.AUTO, 
				true, 
				-1, 
				queryParams);
		// Rows are ordered by type, then by name with localized collation.
		return new ContactCursorLoader(this, uri, null, null, null,
				"type, name COLLATE LOCALIZED ASC");
	}
	
	@Override
	public void onRefresh() {
		// Same visibility rule as updateCursor, but counted from the adapter.
		if (adapter.getCount() == 0) {
			infoText.setText(R.string.gallery_empty);
			infoText.setVisibility(View.VISIBLE);
		} else {
			infoText.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onDialogButtonClick(int which) {
		// Only the positive button closes the activity; every button is reported as handled.
		switch(which) {
		case Dialog.BUTTON_POSITIVE:
			finish();
			break;
		}
		return true;
	}

	@Override
	public boolean onActionMenuClick(ActionMenuEvent event, int index) {
		switch(event.getItemId()) {
		case R.id.gallery_actionbar_refresh:
			// The forced refresh runs only with a network; it goes through the provider's
			// "refresh_path" call with the URI as a string.
			if(NetworkUtils.isNetworkAvailable(this, true, false)) {
				Uri uri = FileQuery.buildUriWithExtAndValues(
						"/", 
						0, 
						127, 
						FileType.FOLDER,
						1, 
						null, 
						RefreshMode.FORCE, 
						true, 
						-1, 
						queryParams);
				EkpKssProvider.callProvider(getContentResolver(),
						EkpKssProvider.getCallUri(), "refresh_path",
						uri.toString(), null);
			} else {
				Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle maps to "status_idle"; touch scrolling and flinging both map to "status_busy".
		String method = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
				? "status_idle" : "status_busy";
		EkpKssProvider.callProvider(getContentResolver(),
				EkpKssProvider.getCallUri(), method, null, null);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Object object = parent.getItemAtPosition(position);
		// Items that are not cursors, null included, are ignored.
		if (object == null || !(object instanceof Cursor)) {
			return;
		}
		Cursor c = (Cursor) object;
		if (c.getCount() > 0) {
			KssFile kssFile = new KssFile(c);
			int type = kssFile.getInt("type");
			// Only type 0 opens the item screen; other types do nothing. An empty name falls back
			// to the root-path label.
			switch(type) {
			case 0:
				Intent intent = new Intent(this, GalleryItemActivity.class);
				intent.putExtra("path", kssFile.getPath());
				String name = kssFile.getString("name");
				intent.putExtra("name", TextUtils.isEmpty(name)? getString(R.string.name_rootpath): name);
				startActivity(intent);
				break;
			}
		}
	}
}
