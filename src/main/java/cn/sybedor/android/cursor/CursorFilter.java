package cn.sybedor.android.cursor;

import android.database.Cursor;
import android.widget.Filter;

/**
 * Filters through the adapter's runQuery and swaps in the resulting cursor.
 */
class CursorFilter extends Filter {

    final CursorAccess client;

    CursorFilter(CursorAccess client) {
        this.client = client;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return client.convertToString((Cursor) resultValue);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = client.runQuery(constraint);
        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor old = client.getCursor();
        if (results.values != null && results.values != old) {
            client.changeCursor((Cursor) results.values);
        }
    }
}
