package cn.sybedor.android.kss;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The share users, looked up by the name of their space.
 */
class ShareUserMap {

    private final ArrayList<KssShareUser> users = new ArrayList<KssShareUser>();

    void add(KssShareUser user) {
        users.add(user);
    }

    /**
     * Position (from 1, as FileInfoSyncTask reads it) of the user whose space has this name, or -1.
     */
    int indexOf(String space) {
        for (int i = 0; i < users.size(); i++) {
            if (TextUtils.equals(space, users.get(i).getString("name"))) {
                return i + 1;
            }
        }
        return -1;
    }

    KssShareUser getUser(int index) {
        return users.get(index - 1);
    }
}
