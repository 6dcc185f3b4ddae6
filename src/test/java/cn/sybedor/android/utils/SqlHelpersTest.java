package cn.sybedor.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqlHelpersTest {

    @Test
    public void selectionsKeepTheirGroupingAndArgumentOrder() {
        String sel = SelectionUtils.and(
                SelectionUtils.or(SelectionUtils.equalsArg("a"), SelectionUtils.equalsArg("b")),
                SelectionUtils.concatWhere(null, "c>?"));
        assertEquals("((a=?) OR (b=?)) AND (c>?)", sel);
        assertEquals("path=? AND type=?", DbUtils.buildWhere(new String[] {"path", "type"}));
        assertArrayEquals(new String[] {"1", "2"},
                SelectionUtils.concat(new String[] {"1"}, new String[] {"2"}));
    }

    /** Version 1 creates the table; version 2 adds a column in place and keeps the rows. */
    static class Table extends AbstractTableBuilder {
        Table() {
            super("t");
        }

        @Override
        public void create(Context context, SQLiteDatabase db) {
            DbUtils.createTable(db, "t", "_id INTEGER PRIMARY KEY, name TEXT");
        }

        @Override
        public boolean upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DbUtils.addColumn(db, "t", "size", "INTEGER DEFAULT 5");
            return true;
        }
    }

    @Test
    public void upgradeAddsColumnAndKeepsRows() {
        Context ctx = RuntimeEnvironment.getApplication();
        File file = new File(ctx.getFilesDir(), "sub/x.db");
        file.getParentFile().mkdirs();
        SqliteHelper v1 = new SqliteHelper(ctx, file, 1, false, new Table());
        ContentValues row = new ContentValues();
        row.put("name", "n");
        assertTrue(new RowInserter(v1.getWritableDatabase(), "t").insert(row) > 0);
        v1.close();
        assertTrue(file.exists());

        SqliteHelper v2 = new SqliteHelper(ctx, file, 2, false, new Table());
        Cursor c = v2.query("t", null, SelectionUtils.equalsArg("name"), new String[] {"n"},
                null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(5, c.getInt(c.getColumnIndexOrThrow("size")));
        c.close();
        v2.close();
    }
}
