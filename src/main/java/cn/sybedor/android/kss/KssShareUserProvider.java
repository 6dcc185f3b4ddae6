package cn.sybedor.android.kss;

/**
 * Serves the users who share folders with the account (KssShareUser).
 */
class KssShareUserProvider extends SimpleSubProvider {

    KssShareUserProvider(EkpKssProvider provider, String authority) {
        super(provider, authority, KssShareUser.class);
    }
}
