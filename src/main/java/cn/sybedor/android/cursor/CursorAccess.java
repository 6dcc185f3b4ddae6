/*
 * Declares the cursor operations a filter needs: get or replace the cursor, turn a row into text,
 * and query for a constraint.
 */
package cn.sybedor.android.cursor;

import android.database.Cursor;

interface CursorAccess {
    public Cursor getCursor();

    public void changeCursor(Cursor cursor);

    public CharSequence convertToString(Cursor cursor);

    public Cursor runQuery(CharSequence constraint);
}
