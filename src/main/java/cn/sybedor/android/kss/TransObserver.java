package cn.sybedor.android.kss;

import android.database.ContentObserver;

/**
 * Any change under the transfer table makes the service look at its rows again.
 */
class TransObserver extends ContentObserver {

    final KssTransService service;

    TransObserver(KssTransService service) {
        super(null);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        service.updateFromProvider();
    }
}
