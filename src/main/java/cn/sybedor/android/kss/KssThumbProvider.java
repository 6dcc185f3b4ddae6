package cn.sybedor.android.kss;

/**
 * The thumbnail part of EkpKssProvider. Thumbnails are handed out by KssThumbService, so it
 * registers no Uri and owns no code.
 */
class KssThumbProvider extends KssBaseProvider {

    KssThumbProvider(EkpKssProvider provider, String authority) {
        super(provider, authority);
    }
}
