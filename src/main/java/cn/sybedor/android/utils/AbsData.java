package cn.sybedor.android.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * One row of a provider table held in memory. The four column sets tell how each column is typed
 * (text, int, long, boolean stored as 0/1). Sets are remembered as changes until commitChange
 * writes them: an insert while the row has no _id, else an update of just the changed columns.
 */
public abstract class AbsData {
    private final boolean strict;
    private final Set strColumns;
    private final Set intColumns;
    private final Set longColumns;
    private final Set boolColumns;

    private final ContentValues values = new ContentValues();
    private final Set changed = new HashSet();

    /**
     * strict: reading or setting a column that is in none of the sets throws
     * IllegalArgumentException.
     */
    protected AbsData(boolean strict, Set strColumns, Set intColumns, Set longColumns,
            Set boolColumns) {
        this.strict = strict;
        this.strColumns = strColumns;
        this.intColumns = intColumns;
        this.longColumns = longColumns;
        this.boolColumns = boolColumns;
    }

    protected AbsData(Cursor c, boolean strict, Set strColumns, Set intColumns, Set longColumns,
            Set boolColumns) {
        this(strict, strColumns, intColumns, longColumns, boolColumns);
        reload(c, false);
    }

    protected abstract Uri getBaseUri();

    /**
     * Replaces the values with the cursor's current row; columns in no set are skipped.
     * keepChanges puts the uncommitted changes back on top, still marked as changed.
     */
    public void reload(Cursor c, boolean keepChanges) {
        ContentValues pending = getAllValues(true, true);
        values.clear();
        changed.clear();
        for (String column : c.getColumnNames()) {
            int i = c.getColumnIndex(column);
            if (c.isNull(i)) {
                if (isKnown(column)) {
                    values.putNull(column);
                }
            } else if (strColumns.contains(column)) {
                values.put(column, c.getString(i));
            } else if (intColumns.contains(column)) {
                values.put(column, c.getInt(i));
            } else if (longColumns.contains(column)) {
                values.put(column, c.getLong(i));
            } else if (boolColumns.contains(column)) {
                values.put(column, c.getInt(i) != 0);
            }
        }
        if (keepChanges) {
            values.putAll(pending);
            changed.addAll(pending.keySet());
        }
    }

    /**
     * The row's _id, or -1 before it has one.
     */
    public long getId() {
        Long id = values.getAsLong("_id");
        return id == null ? -1 : id;
    }

    public int getInt(String key) {
        check(key);
        Integer v = values.getAsInteger(key);
        return v == null ? 0 : v;
    }

    public long getLong(String key) {
        check(key);
        Long v = values.getAsLong(key);
        return v == null ? 0 : v;
    }

    public String getString(String key) {
        check(key);
        return values.getAsString(key);
    }

    public boolean getBoolean(String key) {
        check(key);
        Boolean v = values.getAsBoolean(key);
        return v != null && v;
    }

    protected void setInt(String key, int value) {
        markChanged(key);
        values.put(key, value);
    }

    protected void setLong(String key, long value) {
        markChanged(key);
        values.put(key, value);
    }

    protected void setString(String key, String value) {
        markChanged(key);
        values.put(key, value);
    }

    public void setBoolean(String key, Boolean value) {
        markChanged(key);
        values.put(key, value);
    }

    /**
     * True while some set has not been written by commitChange.
     */
    public boolean needCommitChange() {
        return !changed.isEmpty();
    }

    /**
     * withId keeps _id in the result; changedOnly limits it to the uncommitted changes.
     */
    public ContentValues getAllValues(boolean withId, boolean changedOnly) {
        ContentValues result = new ContentValues(values);
        for (String key : values.keySet()) {
            if ((!withId && "_id".equals(key)) || (changedOnly && !changed.contains(key))) {
                result.remove(key);
            }
        }
        return result;
    }

    /**
     * Writes the changes through the resolver; nothing is sent when there are none.
     */
    public void commitChange(ContentResolver cr) {
        if (changed.isEmpty()) {
            return;
        }
        long id = getId();
        if (id > 0) {
            cr.update(ContentUris.withAppendedId(getBaseUri(), id),
                    getAllValues(false, true), null, null);
        } else {
            Uri uri = cr.insert(getBaseUri(), getAllValues(false, false));
            if (uri != null) {
                values.put("_id", ContentUris.parseId(uri));
            }
        }
        changed.clear();
    }

    private boolean isKnown(String key) {
        return strColumns.contains(key) || intColumns.contains(key)
                || longColumns.contains(key) || boolColumns.contains(key);
    }

    private void markChanged(String key) {
        check(key);
        changed.add(key);
    }

    private void check(String key) {
        if (strict && !isKnown(key)) {
            throw new IllegalArgumentException("Unknown column: " + key);
        }
    }
}
