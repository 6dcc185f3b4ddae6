package cn.sybedor.android;

/**
 * The Application under test: the host answers its service intents before it starts.
 */
public class HostApp extends SybedorApplication {
    @Override
    public void onCreate() {
        Host.serve(this);
        super.onCreate();
    }
}
