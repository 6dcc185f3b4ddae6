/*
 * Shows the current account's rows from the KssFile content URI, newest _ID first, in the
 * inherited file browser list, and starts a download for each row whose cached copy is missing.
 * onCreate requests loader 1000, and its finished cursor reaches refreshList, which swaps it into
 * the adapter and then shows or hides the empty view by adapter count. Each onResume runs
 * onDataChanged, which queries the same rows directly and hands each one to a
 * FavoriteDownloadTask.
 */
package cn.sybedor.android.favorite;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.sybedor.android.content.ContactCursorLoader;
import cn.sybedor.android.content.CursorLoaderResult;
import cn.sybedor.android.filebrowser.activity.FileBrowserActivity;
import cn.sybedor.android.kss.KssFile;
import cn.sybedor.res.R;
import cn.sybedor.widget.ActionItem;
import cn.sybedor.widget.TitleBarStyle;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends FileBrowserActivity {

    @Override
    protected void createDeleteDialog() {
        // Requests loader 1000 and passes this activity as the callback; refreshList recognises
        // that id, so the two values must change together.
        getLoaderHelper().initLoader(1000, null, this);
    }

    @Override
    protected void createFileExistsDialog() {
        // Shows the empty view only when the adapter has no rows; refreshList calls this after
        // every load, so the view follows the current count.
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE
                : View.GONE);
    }

    @Override
    protected void createDownloadDialog() {
        super.createDownloadDialog();
        removeActionBarItem(searchItem);
    }

    @Override
    protected List buildMenuItems() {
        List items = new ArrayList();
        items.add(new ActionItem(this, R.drawable.icon_cancel_favorite,
                R.string.cancel_favorite, 9));
        return items;
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        // Uses the same selection and order as onCreateLoader but queries on the calling thread;
        // the finally block closes the cursor even if building a task throws.
        Cursor c = this.getContentResolver().query(KssFile.getContentUri(),
                null, String.format("%s=? ", "account"), 
                new String[] { getCurrentAccount() }, "_ID DESC");
        try {
            if (c != null && c.getCount() > 0)
                addCursorItems(c);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
    }

    private void addCursorItems(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0)
            return;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            KssFile file = new KssFile(cursor);

            // Starts one background task per row; each task checks the cache itself, so rows
            // already cached start no download.
            new FavoriteDownloadTask(this, file).execute();
            cursor.moveToNext();
        }
        cursor.moveToFirst();
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected boolean isMultiSelectEnabled() {
        return false;
    }

    @Override
    protected Uri getFileListUri() {
        return KssFile.getContentUri();
    }

    @Override
    public CursorLoaderResult onCreateLoader(int id, Bundle args) {
        Uri uri = getFileListUri();
        CursorLoaderResult loader = new ContactCursorLoader(this, uri, null,
                String.format("%s=? ", "account"),
                new String[] { getCurrentAccount() }, "_ID DESC");
        return loader;
    }

    @Override
    public void setRowText(View row, int pos, boolean selected, int action) {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void refreshList(CursorLoaderResult loader, Cursor cursor) {
        // A loader 1000 result replaces the adapter cursor only when it has rows, so an empty or
        // null result keeps the previous list. Results from other loader ids get the inherited
        // handling.
        if (loader.getId() == 1000) {
            if (cursor != null && cursor.getCount() > 0)
                adapter.swapCursor(cursor);
        } else {
            super.refreshList(loader, cursor);
        }
        createFileExistsDialog();
    }

    @Override
    public void onLoadFinished(CursorLoaderResult loader, Object data) {
        refreshList(loader, (Cursor) data);
    }

    @Override
    public boolean onDialogButtonClick(int button) {
        // Only the positive button closes the screen, but every button click is reported as
        // handled.
        switch (button) {
        case DialogInterface.BUTTON_POSITIVE:
            finish();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public TitleBarStyle getTitleBarStyle() {
        return TitleBarStyle.Back;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_favorite);
        createDeleteDialog();
        createDeleteMultiDialog();
        ImageView iconView = (ImageView) emptyView.findViewById(R.id.empty_icon);
        iconView.setImageResource(R.drawable.favorite_empty);
        emptyView.findViewById(R.id.empty_message).setVisibility(View.GONE);
        
        // Falls back to 5 when the starting intent has no select_part extra.
        spaceType = getIntent().getIntExtra("select_part", 5);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onDataChanged();
    }
}
