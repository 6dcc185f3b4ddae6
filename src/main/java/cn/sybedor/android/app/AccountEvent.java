package cn.sybedor.android.app;

import android.app.Application;

/**
 * The Application's base class; SybedorApplication carries the account and service state.
 */
public class AccountEvent extends Application {
}
