package cn.sybedor.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * The Application under test: the host answers its service intents before it starts, and the
 * account service is connected before the first screen asks for it, as on a device.
 */
public class HostApp extends SybedorApplication {
    @Override
    public void onCreate() {
        Host.serve(this);
        super.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
