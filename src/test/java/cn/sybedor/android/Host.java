package cn.sybedor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;


import cn.sybedor.android.kss.EkpKssService;
import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;
import cn.sybedor.android.kss.ServiceActions;
import cn.sybedor.android.log.ReportStore;
import cn.sybedor.android.log.ReportWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part that Robolectric leaves out: the stand-in server, and EkpKssService answering
 * the app's bindService and startService intents.
 */
public final class Host {

    public static EkpKssService service;
    static ServiceController<EkpKssService> controller;
    public static Process server;
    public static File data;

    /**
     * Starts stubs/server.py on a free port with fresh data and points the app at it.
     */
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("sybedor").toFile();
        server = new ProcessBuilder("python3", "stubs/server.py", "--port", "0", "--data",
                data.getPath()).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.startsWith("ready ")) {
            throw new IllegalStateException("server: " + line);
        }
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // the server's log is not needed
                }
            } catch (java.io.IOException e) {
                // the server stopped
            }
        });
        drain.setDaemon(true);
        drain.start();
        System.setProperty("sybedor.server", line.split(" ")[1]);
    }

    /**
     * Starts the stand-in and signs alice in through the app's account service.
     */
    public static void signIn() throws Exception {
        startServer();
        logIn();
    }

    /**
     * Signs alice in through the app's account service, on the stand-in already started.
     */
    public static void logIn() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        final Result[] done = new Result[1];
        SybedorApplication.getInstance().getAccountService().login("alice@example.com",
                "alice-pass", true, new ICallback.Stub() {
                    @Override
                    public void done(Result result) {
                        done[0] = result;
                    }
                });
        waitFor(() -> done[0] != null);
    }

    /**
     * Destroys the screens and the service the test created, and waits for its worker threads and the loaders'
     * background queries to end, so that none of them writes into the next test's app; then stops
     * the stand-in.
     */
    public static void stopServer() {
        for (Activity screen : new ArrayList<Activity>(Screens.open)) {
            new Instrumentation().callActivityOnDestroy(screen);
        }
        if (controller != null) {
            controller.destroy();
            controller = null;
            service = null;
        }
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
            if (!busyThreads()) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        endReports();
        if (server != null) {
            server.destroy();
        }
    }

    /**
     * The stats store and its writer thread are the process's, kept in static fields with the
     * first Application; the next test's app is a new process, so they start again with it.
     */
    static void endReports() {
        try {
            Field writer = ReportWriter.class.getDeclaredField("instance");
            writer.setAccessible(true);
            if (writer.get(null) != null) {
                ((Handler) writer.get(null)).getLooper().quit();
            }
            writer.set(null, null);
            Field store = ReportStore.class.getDeclaredField("instance");
            store.setAccessible(true);
            store.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether a service executor thread or a loader thread is running a task rather than waiting
     * in its pool for the next one.
     */
    static boolean busyThreads() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String name = thread.getKey().getName();
            if ((name.startsWith("pool-") || name.startsWith("AsyncTask"))
                    && !Arrays.toString(thread.getValue()).contains("ThreadPoolExecutor.getTask")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers a binder for each action the app binds. The service is created on the first call
     * through one, as on a device it is created after the Application's onCreate. Notes the screens
     * the test opens.
     */
    public static void serve(Application app) {
        service = null;
        Screens.open.clear();
        app.registerActivityLifecycleCallbacks(new Screens());
        String[] actions = { ServiceActions.BIND_ACCOUNT, ServiceActions.BIND_ACTION,
                ServiceActions.BIND_TRANS, ServiceActions.BIND_THUMB, ServiceActions.BIND_LOCAL_FILE };
        for (String action : actions) {
            Intent intent = new Intent(action).setClass(app, EkpKssService.class);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, EkpKssService.class), new ServiceBinder(app, intent));
        }
    }

    /**
     * The screens of the running test that are not destroyed yet.
     */
    static class Screens implements Application.ActivityLifecycleCallbacks {
        static final List<Activity> open = new ArrayList<Activity>();

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
            open.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            open.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }
    }

    static class ServiceBinder extends Binder {
        final Application app;
        final Intent intent;

        ServiceBinder(Application app, Intent intent) {
            this.app = app;
            this.intent = intent;
        }

        IBinder real() {
            if (service == null) {
                // set before create(): create() runs pending bind callbacks, which come back here
                controller = Robolectric.buildService(EkpKssService.class);
                service = controller.get();
                controller.create();
                deliverStarts(app);
            }
            return service.onBind(intent);
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return real().queryLocalInterface(descriptor);
        }

        @Override
        public String getInterfaceDescriptor() {
            return ((Binder) real()).getInterfaceDescriptor();
        }
    }

    /**
     * Hands the intents the app started the service with to the service, once it exists.
     */
    public static void deliverStarts(Application app) {
        Intent intent;
        while (service != null && (intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
    }

    /**
     * Runs the main looper, letting the service's threads work, until done is true (10 s at most).
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            deliverStarts(RuntimeEnvironment.getApplication());
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        throw new AssertionError("timed out");
    }

    /**
     * Starts the screen's launcher entry as a tap on its icon does: the MAIN/LAUNCHER intent as the
     * package manager resolves it from the manifest.
     */
    public static <T extends Activity> T launch(Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (entry.activityInfo.name.equals(screen.getName())) {
                main.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
                return Robolectric.buildActivity(screen, main).setup().get();
            }
        }
        throw new AssertionError("no launcher entry for " + screen.getName());
    }

    /**
     * The activity the screen asked to start next, or null.
     */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }
}
