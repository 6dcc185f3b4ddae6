package cn.sybedor.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class AbsDataTest {
    static final Uri BASE = Uri.parse("content://test/items");
    static final Set STR = new HashSet(Arrays.asList("name"));
    static final Set INT = new HashSet(Arrays.asList("_id", "count"));
    static final Set BOOL = new HashSet(Arrays.asList("done"));

    static class Item extends AbsData {
        Item() {
            super(true, STR, INT, new HashSet(), BOOL);
        }

        Item(MatrixCursor c) {
            super(c, true, STR, INT, new HashSet(), BOOL);
        }

        @Override
        protected Uri getBaseUri() {
            return BASE;
        }
    }

    @Test
    public void commitInsertsThenUpdatesOnlyChanges() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ShadowContentResolver shadow = shadowOf(cr);
        Item item = new Item();
        item.setString("name", "a");
        item.setInt("count", 2);
        item.commitChange(cr);
        ContentValues inserted = shadow.getInsertStatements().get(0).getContentValues();
        assertEquals(2, inserted.size());
        assertTrue(item.getId() > 0);
        assertFalse(item.needCommitChange());

        item.setBoolean("done", true);
        item.commitChange(cr);
        item.commitChange(cr);
        assertEquals(1, shadow.getUpdateStatements().size());
        ShadowContentResolver.UpdateStatement update = shadow.getUpdateStatements().get(0);
        assertEquals(ContentUris.withAppendedId(BASE, item.getId()), update.getUri());
        assertEquals(1, update.getContentValues().size());
        assertEquals(Boolean.TRUE, update.getContentValues().getAsBoolean("done"));
    }

    @Test
    public void cursorRowIsReadByColumnType() {
        MatrixCursor c = new MatrixCursor(new String[] {"_id", "name", "done", "other"});
        c.addRow(new Object[] {4, "x", 1, "y"});
        c.moveToFirst();
        Item item = new Item(c);
        assertEquals(4, item.getId());
        assertTrue(item.getBoolean("done"));
        assertFalse(item.needCommitChange());
        try {
            item.getString("other");
            throw new AssertionError("strict data read a column outside its sets");
        } catch (IllegalArgumentException expected) {
        }
    }
}
