package cn.sybedor.android.kss;

/**
 * Serves the folders shared with the account (KssShareFolder).
 */
class KssShareFolderProvider extends SimpleSubProvider {

    KssShareFolderProvider(EkpKssProvider provider, String authority) {
        super(provider, authority, KssShareFolder.class);
    }
}
