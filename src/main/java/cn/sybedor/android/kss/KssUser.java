package cn.sybedor.android.kss;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.AbstractTableBuilder;
import cn.sybedor.android.utils.DbUtils;
import cn.sybedor.android.utils.SchemaBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A known account: its login token, user and member ids and last login time. Served by
 * SimpleSubProvider under authority/kss_user.
 */
public class KssUser extends AbsData {

    static final String CONTENT_NAME = "kss_user";

    static final SchemaBuilder BUILDER = new AbstractTableBuilder(CONTENT_NAME) {
        @Override
        public void create(Context context, SQLiteDatabase db) {
            DbUtils.createTable(db, CONTENT_NAME, "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "account TEXT NOT NULL UNIQUE, token TEXT, user_id LONG DEFAULT -1, "
                    + "member_id LONG DEFAULT -1, login_date LONG DEFAULT 0");
        }
    };

    private static final Set COLUMNS_STR = new HashSet();
    private static final Set COLUMNS_INT = new HashSet();
    private static final Set COLUMNS_LONG = new HashSet();
    private static final Set COLUMNS_BOOL = new HashSet();

    static {
        COLUMNS_INT.add("_id");
        COLUMNS_STR.add("account");
        COLUMNS_STR.add("token");
        COLUMNS_LONG.add("user_id");
        COLUMNS_LONG.add("member_id");
        COLUMNS_LONG.add("login_date");
    }

    private static Uri sContentUri;

    public static Uri getContentUri() {
        if (sContentUri == null) {
            sContentUri = Uri.withAppendedPath(EkpKssProvider.getAuthorityUri(), CONTENT_NAME);
        }
        return sContentUri;
    }

    private KssUser(String account) {
        super(true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
        setString("account", account);
    }

    public KssUser(Cursor c) {
        super(c, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
    }

    @Override
    protected Uri getBaseUri() {
        return getContentUri();
    }

    public static List<KssUser> getUsers(ContentResolver cr) {
        List<KssUser> users = new ArrayList<KssUser>();
        Cursor c = cr.query(getContentUri(), null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                users.add(new KssUser(c));
            }
        } finally {
            c.close();
        }
        return users;
    }

    /**
     * The stored row of the account, or a new, not yet stored one.
     */
    public static KssUser getUser(ContentResolver cr, String account) {
        Cursor c = cr.query(getContentUri(), null, "account=?", new String[] { account }, null);
        try {
            if (c.moveToFirst()) {
                return new KssUser(c);
            }
        } finally {
            c.close();
        }
        return new KssUser(account);
    }

    public String getAccount() {
        return getString("account");
    }

    public String getToken() {
        return getString("token");
    }

    public void setToken(String token) {
        setString("token", token);
    }

    public void updateLoginDate() {
        setLong("login_date", System.currentTimeMillis());
    }

    public long getUserId() {
        return getLong("user_id");
    }

    public void setUserId(long userId) {
        setLong("user_id", userId);
    }

    public void setMemberId(long memberId) {
        setLong("member_id", memberId);
    }

    /**
     * Space usage is not stored here, so it is -1.
     */
    public UserInfo getInfo() {
        return new UserInfo(getUserId(), getAccount(), getLong("member_id"), -1, -1,
                getLong("login_date"), -1);
    }

    /**
     * Forgets the login; the account stays known.
     */
    public void clean() {
        setString("token", null);
    }

    public void delete(ContentResolver cr) {
        if (getId() > 0) {
            cr.delete(getContentUri(), "_id=?", new String[] { String.valueOf(getId()) });
        }
    }
}
