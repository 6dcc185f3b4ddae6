package cn.sybedor.android.kss;

/**
 * Intent actions of EkpKssService: the bind actions that pick a sub-service, the start actions it
 * handles, and the broadcasts it sends.
 */
public final class ServiceActions {

    private ServiceActions() {
    }

    public static final String ACTION_MAIN = "cn.sybedor.android.kss.MAIN";

    public static final String BIND_ACCOUNT = "cn.sybedor.android.kss.BIND_ACCOUNT";
    public static final String BIND_ACTION = "cn.sybedor.android.kss.BIND_ACTION";
    public static final String BIND_PUSH = "cn.sybedor.android.kss.BIND_PUSH";
    public static final String BIND_TRANS = "cn.sybedor.android.kss.BIND_TRANS";
    public static final String BIND_THUMB = "cn.sybedor.android.kss.BIND_THUMB";
    public static final String BIND_REPORT = "cn.sybedor.android.kss.BIND_REPORT";
    public static final String BIND_LOCAL_FILE = "cn.sybedor.android.kss.BIND_LOCAL_FILE";

    public static final String ACTION_ACCOUNT = BIND_ACCOUNT;
    public static final String ACTION_THUMB = BIND_THUMB;

    public static final String ACCOUNT_LOGIN = "cn.sybedor.android.kss.ACCOUNT_LOGIN";
    public static final String UPLOAD_FILES = "cn.sybedor.android.kss.UPLOAD_FILES";
    public static final String ACTION_UPLOAD = UPLOAD_FILES;

    /** Broadcast: a metadata sync of a query Uri started or ended (FileProvider.getSyncBroadcastFilter). */
    public static final String ACTION_SYNC = "cn.sybedor.android.kss.SYNC";
    /** Broadcast: a thumbnail was fetched. */
    public static final String ACTION_THUMB_LOADED = "cn.sybedor.android.kss.THUMB_LOADED";
    /** Broadcast: a transfer changed state or made progress. */
    public static final String TRANS = "cn.sybedor.android.kss.TRANS";
    /** Broadcast: the transfer queue was paused or resumed for the network. */
    public static final String TRANS_NOTIFICATION = "cn.sybedor.android.kss.TRANS_NOTIFICATION";
}
