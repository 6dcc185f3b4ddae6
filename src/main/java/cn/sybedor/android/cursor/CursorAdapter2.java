/*
 * Base list adapter that shows the rows of one shared database cursor, moving that cursor to each
 * row and leaving view creation and binding to subclasses. The constructor hands off to init,
 * which sets the requery mode and registers observers on the cursor. swapCursor and changeCursor
 * move those observers to a replacement cursor. The cursorValid flag gates counts, items and
 * views, and is updated by swaps, requeries and the data-set observer. Filtering goes through a
 * lazily created CursorFilter built on this adapter's CursorAccess methods.
 */
package cn.sybedor.android.cursor;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

public abstract class CursorAdapter2 extends BaseAdapter implements
        Filterable, CursorAccess {

    /**
     * True only when init got flag 1; it enables the requery in onContentChanged.
     */
    protected boolean autoRequery;
    /**
     * When false, getCount reports 0, getItem returns null and getView throws.
     */
    protected boolean cursorValid;
    protected Cursor cursor;
    protected Context context;
    /**
     * Index of the "_id" column in the current cursor, or -1 when there is no cursor.
     */
    protected int idColumn;

    protected CursorContentObserver contentObserver;
    protected DataSetObserver dataSetObserver;

    protected CursorFilter filter;
    protected FilterQueryProvider filterQueryProvider;

    /**
     * Both choices register observers: true passes flag 1, which init widens to 1|2 = 3 and which
     * also turns on requery; false passes 2, which registers observers only.
     */
    public CursorAdapter2(Context context, Cursor cursor,
            boolean autoRequest) {
        // 1: auto requery, 2: register content observer
        init(context, cursor, autoRequest ? 1
                : 2);

    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getCount() {
        if (cursorValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (cursorValid && cursor != null) {
            cursor.moveToPosition(position);
            return cursor;
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        if (cursorValid && cursor != null) {
            if (cursor.moveToPosition(position)) {
                return cursor.getLong(idColumn);
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!cursorValid) {
            throw new IllegalStateException(
                    "this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position "
                    + position);
        }

        View v;
        if (convertView == null) {
            v = newView(context, cursor, parent);
        } else {
            v = convertView;
        }
        bindView(v, context, cursor);
        return v;
    }

    public abstract View newView(Context context, Cursor cursor,
            ViewGroup parent);

    public abstract void bindView(View view, Context context, Cursor cursor);

    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return newView(context, cursor, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        if (cursorValid) {
            cursor.moveToPosition(position);
            if (convertView == null) {
                view = newDropDownView(context, cursor, parent);
            } else {
                view = convertView;
            }
            bindView(view, context, cursor);
        } else {
            view = null;
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Replaces the cursor without closing the old one, which is returned to the caller. Passing
     * the current cursor returns null and changes nothing. Observers move from the old cursor to
     * the new one, so only the current cursor reports changes.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        if (oldCursor != null) {
            if (contentObserver != null) {
                oldCursor.unregisterContentObserver(contentObserver);
            }
            if (dataSetObserver != null) {
                oldCursor.unregisterDataSetObserver(dataSetObserver);
            }
        }
        cursor = newCursor;
        if (newCursor != null) {
            if (contentObserver != null) {
                newCursor.registerContentObserver(contentObserver);
            }
            if (dataSetObserver != null) {
                newCursor.registerDataSetObserver(dataSetObserver);
            }
            // getColumnIndexOrThrow throws IllegalArgumentException if the new cursor has no "_id"
            // column, after the cursor and observers have already been switched.
            idColumn = newCursor.getColumnIndexOrThrow("_id");
            cursorValid = true;
            notifyDataSetChanged();
        } else {
            idColumn = -1;
            cursorValid = false;
            notifyDataSetInvalidated();
        }
        return oldCursor;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor == null ? "" : cursor.toString();
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        if (filterQueryProvider != null) {
            return filterQueryProvider.runQuery(constraint);
        } else {
            return cursor;
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CursorFilter(this);
        }
        return filter;
    }

    protected void onContentChanged() {
        // The requery runs only with autoRequery and an open cursor; its result becomes
        // cursorValid, so a failed requery hides all rows.
        if (autoRequery && cursor != null && !cursor.isClosed()) {
            cursorValid = cursor.requery();
        }
    }

    /**
     * Bit 1 of flags requests requery and implies bit 2; bit 2 creates both observers. Example: 1
     * becomes 3, while 2 stays 2 without requery. Observers are created first and then registered,
     * and only on a non-null cursor.
     */
    void init(Context context, Cursor c, int flags) {
        if ((flags & 1) == 1) {
            flags |= 2;
            autoRequery = true;
        } else {
            autoRequery = false;
        }
        boolean cursorPresent = c != null;
        cursor = c;
        cursorValid = cursorPresent;
        this.context = context;
        idColumn = cursorPresent ? c.getColumnIndexOrThrow("_id") : -1;
        if ((flags & 2) == 2) {
            contentObserver = new CursorContentObserver(this);
            dataSetObserver = new CursorDataSetObserver(this);
        } else {
            contentObserver = null;
            dataSetObserver = null;
        }
        if (cursorPresent) {
            if (contentObserver != null) {
                c.registerContentObserver(contentObserver);
            }
            if (dataSetObserver != null) {
                c.registerDataSetObserver(dataSetObserver);
            }
        }
    }
}
