package cn.sybedor.android.utils;

/**
 * The selection helpers under the names FileStoreInfos uses.
 */
public class SqlUtils {

    public static String buildSelection(String column) {
        return SelectionUtils.equalsArg(column);
    }

    public static String buildSelections(String[] columns) {
        return DbUtils.buildWhere(columns);
    }
}
