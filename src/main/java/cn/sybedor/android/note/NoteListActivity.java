/*
 * Lists the current account's notes with transtate 0, newest first, loading them from the note
 * content provider through the loader helper into NoteListAdapter. Tapping a .txt note reopens it
 * in TextNoteActivity with ACTION_EDIT on its item URI; any other path goes to FileOpener. A popup
 * menu offers delete and upload for selectedRecord. Upload goes through the NoteActions
 * destination picker, whose REQUEST_NOTE_SAVE result leads to uploadNote. The title bar clear item
 * shows a confirmation dialog before ClearNoteListListener runs.
 */
package cn.sybedor.android.note;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.app.LoaderCallbacksListener;
import cn.sybedor.android.content.ContactCursorLoader;
import cn.sybedor.android.content.CursorLoaderResult;
import cn.sybedor.android.storage.FileOpener;
import cn.sybedor.android.kss.NoteItem;
import cn.sybedor.res.R;
import cn.sybedor.widget.ActionBar;
import cn.sybedor.widget.ActionItem;
import cn.sybedor.widget.ActionMenu;
import cn.sybedor.widget.ActionMenuEntry;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.ActionMenuListener;
import cn.sybedor.widget.ActionPopupMenu;
import cn.sybedor.widget.DialogBuilder;
import cn.sybedor.widget.TitleBarStyle;
import cn.sybedor.widget.TitleBarTextItem;

public class NoteListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, LoaderCallbacksListener,
        ActionMenuListener {
    private ListView listView;
    private TextView emptyView;

    /**
     * The record that the popup's delete and upload act on; onActivityResult uploads it only when
     * it is non-null and has a path.
     */
    NoteRecord selectedRecord;
    private NoteActions actionHelper;

    private NoteListAdapter adapter;
    private ActionMenu optionsMenu;

    private TitleBarTextItem clearAction;

    /**
     * Filters with "account=? and transtate=?", bound to the current account and "0", and sorts by
     * _ID descending so the newest notes come first.
     */
    @Override
    public CursorLoaderResult onCreateLoader(int id, Bundle args) {
        Uri uri = NoteItem.getContentUri();
        ContactCursorLoader loader = new ContactCursorLoader(this, uri, null,
                String.format("%s=? and %s=?", "account",
                        "transtate"), new String[] { getCurrentAccount(), String.valueOf(0) },
                "_ID DESC");
        return loader;
    }

    @Override
    public void onLoaderReset(CursorLoaderResult loader) {
        adapter.swapCursor((Cursor) null);
    }

    public void onCursorLoaded(CursorLoaderResult loader, Cursor cursor) {
        adapter.changeCursor(cursor);
    }

    /**
     * The loader result arrives as Object and is cast to Cursor for the adapter.
     */
    @Override
    public void onLoadFinished(CursorLoaderResult loader, Object cursor) {
        onCursorLoaded(loader, (Cursor) cursor);
    }

    @Override
    public void onMenuItemSelected(ActionMenu parent, int index, ActionMenuEntry entry) {
        switch (entry.getId()) {
            case R.id.upload:
                actionHelper.selectUploadDestination();
                break;
            case R.id.delete:
                // Deletes the single provider row whose id is appended to the content URI.
                Uri uri = NoteItem.getContentUri();
                uri = ContentUris.withAppendedId(uri, selectedRecord.id);
                getContentResolver().delete(uri, null, null);
                break;
        }
    }

    /**
     * Only the clear item is handled, and it shows a dialog instead of clearing at once. Returns
     * false for every item.
     */
    @Override
    public boolean onActionMenuClick(ActionMenuEvent event, int itemId) {
        switch (event.getItemId()) {
            case R.id.clear_notelist:
                new DialogBuilder(this)
                        .setTitle(R.string.title_clear_notelist)
                        .setPositiveButton(R.string.ok,
                                new ClearNoteListListener(this))
                        .setNegativeButton(R.string.cancel,
                                new CancelDialogListener(this)).create()
                        .show();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onHomeSelected(int itemId) {
        switch (itemId) {
            case ActionBar.HOME_ITEM:
                finish();
                break;
        }

        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notelist;
    }

    @Override
    public TitleBarStyle getTitleBarStyle() {
        return TitleBarStyle.Back;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Uploads only when the destination pick succeeded, returned data, and selectedRecord has
        // a local path.
        if (resultCode == RESULT_OK && requestCode == NoteActions.REQUEST_NOTE_SAVE && data != null
                && selectedRecord != null
                && !TextUtils.isEmpty(selectedRecord.path)) {
            actionHelper.uploadNote(selectedRecord, data.getStringExtra(NoteActions.KEY_REMOTE_PATH_MOVE_TO));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        clearAction = (TitleBarTextItem) getTitleBar().addItem(TitleBarTextItem.class);
        clearAction.setText(R.string.clear_notelist);
        addActionBarItem(clearAction, R.id.clear_notelist);

        actionHelper = new NoteActions(this);

        emptyView = (TextView) findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.listview);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);

        adapter = new NoteListAdapter(this, this, null);
        listView.setAdapter(adapter);

        // Loader id 0 with no arguments; results come back through onLoadFinished.
        getLoaderHelper().initLoader(0, null, this);

        setTitle(getString(R.string.store_list));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter's cursor when the screen goes away.
        adapter.changeCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The clicked row's cursor supplies lpath; a .txt suffix selects the built-in text editor.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        String path = cursor.getString(cursor
                .getColumnIndex("lpath"));
        if (path.endsWith(".txt")) {
            long noteId = cursor.getLong(cursor
                    .getColumnIndex("_id"));
            Uri uri = NoteItem.getContentUri();
            uri = ContentUris.withAppendedId(uri, noteId);
            Intent intent = new Intent(Intent.ACTION_EDIT, uri, this, TextNoteActivity.class);

            // RESULT_OK is set before finishing, so a caller such as CameraNoteActivity, which
            // started this list for REQUEST_NOTE_LIST, closes as well.
            setResult(RESULT_OK);
            finish();
            startActivity(intent);
        } else {
            FileOpener.open(this, path);
        }

    }

    /**
     * Reuses one popup and clears it first, so repeated opens do not duplicate the delete and
     * upload entries; selections reach onMenuItemSelected.
     */
    public void showFileMultiOperationPan(View anchor) {
        if (optionsMenu == null) {
            optionsMenu = new ActionPopupMenu(this);
        } else {
            optionsMenu.clear();
        }
        optionsMenu.addItem(new ActionItem(this, R.drawable.icon_delete,
                R.string.delete, R.id.delete));
        optionsMenu.addItem(new ActionItem(this, R.drawable.icon_upload,
                R.string.upload, R.id.upload));
        optionsMenu.setOnItemSelectedListener(this);
        optionsMenu.show(anchor);
    }

    @Override
    protected String getPageName() {
        return "NoteList";
    }

}
