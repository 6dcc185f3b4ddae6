/*
 * Runs an Android service that hosts eight sub-services as EventReceivers and routes three kinds
 * of traffic to them: start intents (actions), internal events, and lifecycle broadcasts such as
 * login or network change. Start intents and asynchronous events are posted as messages to
 * mCommonHandler, while syncSendEvent dispatches on the caller's thread. Actions go to the single
 * receiver registered for them, events go either to one sub-service by component class name or to
 * every listener registered for the action. Every dispatch can be wrapped in a delayed watchdog
 * message that is removed when the handler returns. Stopping is negotiated through
 * needKeepService, which binders and sub-services can veto or delay.
 */
package cn.sybedor.android.kss;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sybedor.client.EkpSybedorApi;
import com.sybedor.log.LogManager;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.PropertyUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.http.util.LangUtils;

public class EkpKssService extends Service implements EventReceiver {
    
    private static final String LOG_TAG = "KssService";
    /**
     * Verbose logging of dispatches and watchdog calls is read once from a property and defaults
     * to off.
     */
    private static final boolean LOGD = PropertyUtils.getBoolean(
            "ksc.mid.log.serv", false);
    
    public static final String ACTION_MAIN = ServiceActions.ACTION_MAIN;
    public static final String ACTION_SYNC = ServiceActions.ACTION_SYNC;
    public static final String ACTION_THUMB_LOADED = ServiceActions.ACTION_THUMB_LOADED;
    
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_DATACLEARED = "data_cleared";
    public static final String EXTRA_NET_CHANGED = "net_changed";
    public static final String EXTRA_TRY_STOP = "try_stop";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_EXTRA = "extra";
    public static final String EXTRA_HEIGHT = "height";
    public static final String EXTRA_WIDTH = "width";
    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_DEST = "dest";
    
    private static final String EVENT_START = "KscService.START";
    
    /**
     * Message codes used with mCommonHandler: one carries a sender plus an Intent in its data
     * bundle, the other carries a start Intent as its object.
     */
    static final int MSG_SEND_EVENT = 21000;
    static final int MSG_RECEIVE_ACTION = 21001;
    
    private EventDispatchHandler mCommonHandler;
    
    /**
     * Set in onCreate and cleared in onDestroy; while false, dispatchEvent drops every event and
     * onDestroy does nothing.
     */
    private boolean mInitialized = false;
    private Handler mHandler = new Handler();
    
    private static HandlerThread sCommonThread;
    
    private HandlerThread mCommonThread = null;
    
    /**
     * Sub-service instances keyed by their class name; dispatchEvent, getSubService and the
     * lifecycle fan-outs all iterate or look up this map.
     */
    private HashMap mSubServices = new HashMap();
    /**
     * Action string to the one receiver that handles it; initSubServices fills it and rejects
     * duplicates.
     */
    private HashMap mActionMap = new HashMap();
    /**
     * Bind action to sub-service class name, used by onBind; KssFileInfoService has no entry, so
     * it is never returned from a bind.
     */
    private HashMap mSubServiceKeys = new HashMap();
    /**
     * Bind actions currently bound; while it is non-empty, needKeepService returns -1 and the
     * service is not stopped.
     */
    private HashSet mBindedServices = new HashSet();
    
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to the instance being
     * destroyed, so a newer instance is not cleared by an older one.
     */
    private static EkpKssService sLatestInstance;
    private EkpSybedorApi mApi;
    
    private static final String EXTRA_INTENT = "KscService.INTENT";
    
    public static final String EXTRA_NO_MNR = "KscService.NO_MNR";
    
    public static final String EXTRA_HAS_RESULT = "KscService.HAS_RESULT";
    
    /**
     * Field initializers, including mEventMap, run before this body, so the map is already
     * non-null here.
     */
    public EkpKssService() {
        Logger.logDebug(LOG_TAG, "new " + mEventMap.hashCode());
    }
    
    /**
     * Requires onCreate to have run. With a component, only a sub-service in this package whose
     * exact class name matches receives the event, and at most one does. Without a component,
     * every listener registered for the action receives it. Exceptions from receivers are logged
     * and do not stop delivery to the rest.
     */
    final void dispatchEvent(EventReceiver sender, Intent i) {
        if (!mInitialized) {
            Logger.logWarn(LOG_TAG,
                    "Service has been stoped. Discard event: " + i);
            return;
        }
        
        int id = -1;
        ComponentName cn = i.getComponent();
        boolean needMonitor = !i.getBooleanExtra(EXTRA_NO_MNR, false);
        // A result callback is only possible when there is a sender to call back.
        boolean hasResult = sender != null
                && i.getBooleanExtra(EXTRA_HAS_RESULT, false);
        
        if (LOGD) {
            String msg = "Receive event: " + i;
            if (sender != null)
                msg += ", from " + sender.getClass().getSimpleName();
            Logger.logVerbose(LOG_TAG, msg);
        }
        if (cn != null) {
            if (TextUtils.equals(cn.getPackageName(), getPackageName())) {
                String className = cn.getClassName();
                for (Object o : mSubServices.values()) {
                    EventReceiver sub = (EventReceiver) o;
                    if (TextUtils.equals(sub.getClass().getName(), className)) {
                        if (needMonitor)
                            id = startMNRMoniter(TYPE_EVENT, null, i,
                                    className);
                        try {
                            sub.onReceiveEvent(sender, i);
                        } catch (Throwable t) {
                            Logger.logError(LOG_TAG,
                                    "Exception in onReceiveEvent() on service:"
                                            + className, t);
                        }
                        if (needMonitor)
                            stopMNRMoniter(id);
                        break;
                    }
                }
                // The sender is told the event was sent even when no sub-service matched the class
                // name, as long as the package matched.
                if (hasResult) {
                    sender.onEventSent(i);
                }
            }
        } else {
            String act = i.getAction();
            if (TextUtils.isEmpty(act)) {
                Logger.logWarn(LOG_TAG,
                        "Event not special define action or component. event: "
                                + i + ", Sender: "
                                + sender.getClass().getName());
            } else {
                Set set = (Set) mEventMap.get(act);
                if (set != null) {
                    // Iterate over a copy so listeners may unregister while handling
                    Object[] all = new LinkedHashSet(set).toArray();
                    for (Object o : all) {
                        EventReceiver sub = (EventReceiver) o;
                        // Each listener gets its own watchdog, so a slow listener is reported
                        // individually rather than the whole batch.
                        id = needMonitor ? startMNRMoniter(TYPE_EVENT, null, i,
                                sub.getClass()) : INVALID_MNR_ID;
                        try {
                            sub.onReceiveEvent(sender, i);
                        } catch (Throwable t) {
                            Logger.logError(LOG_TAG,
                                    "Exception in onReceiveEvent() on service:"
                                            + sub.getClass(), t);
                        }
                        if (needMonitor)
                            stopMNRMoniter(id);
                    }
                    // Unlike the component path, no callback is made when no listener set exists
                    // for the action.
                    if (hasResult) {
                        sender.onEventSent(i);
                    }
                }
            }
        }
    }
    
    /**
     * Actions without a registered receiver, including those with an empty action, fall back to
     * this service's own onReceiveAction, which ignores everything but ACTION_MAIN. Action
     * dispatch is always monitored, with no opt-out extra.
     */
    final void dispatchAction(Intent i) {
        String action = i.getAction();
        EventReceiver tg = null;
        if (!TextUtils.isEmpty(action)) {
            tg = (EventReceiver) mActionMap.get(action);
        }
        tg = tg != null ? tg : this;
        int id = startMNRMoniter(TYPE_ACTION, null, i, tg.getClass());
        try {
            tg.onReceiveAction(i);
        } catch (Throwable t) {
            Logger.logError(LOG_TAG,
                    "Exception in onReceiveAction() on service:"
                            + tg.getClass(), t);
        }
        stopMNRMoniter(id);
    }
    
    /**
     * Schedules a stop check 2000 ms from now rather than stopping at once.
     */
    void requestTryStop() {
        tryStop(2000);
    }
    
    /**
     * Interprets needKeepService: -1 means keep running with no retry, 0 means stop now, and a
     * positive value means check again after it plus 2000 ms. For example, a sub-service returning
     * 3000 leads to a new check 5000 ms later.
     */
    final void doTryStop() {
        long ms = needKeepService();
        if (ms < 0)
            return;
        if (ms == 0)
            stopSelf();
        else
            tryStop(ms + 2000);
    }
    
    /**
     * Posts on mHandler, which was created on the thread that constructed the service.
     */
    private void tryStop(long delay) {
        mHandler.postDelayed(new ServiceStopper(this), delay);
    }
    private static final int TYPE_EVENT = 1;
    private static final int TYPE_ACTION = 2;
    private static final int TYPE_CUSTOM = 3;
    /**
     * Watchdog delay: a monitored call that runs longer than 5000 ms lets its message reach
     * sMNRHandler.
     */
    private static final long MNR_DUR = 5000;
    private static final int INVALID_MNR_ID = -1;
    
    // Posts a delayed watchdog message; it fires unless stopMNRMoniter removes it in time
    static int startMNRMoniter(int type, MonitoredHandler h, Intent i, Object c) {
        if (LOGD)
            Logger.logVerbose(LOG_TAG, "startMNRMoniter action:"+i +", type="+type);
        MnrLogHandler ms = sMNRHandler;
        if (ms != null) {
            if (type != TYPE_EVENT && type != TYPE_ACTION)
                type = TYPE_CUSTOM;
            int id;
            synchronized (EkpKssService.class) {
                sMNRid++;
                if (sMNRid == INVALID_MNR_ID)
                    sMNRid = 0;
                id = sMNRid;
            }

            ms.sendMessageDelayed(
                    ms.obtainMessage(id, new MnrMessage(type, h, i, c)),
                    MNR_DUR);
            return id;
        }
        return INVALID_MNR_ID;
    }
    
    /**
     * The message's what is the id, so removing messages with that id cancels exactly this
     * watchdog before its 5000 ms delay expires.
     */
    static void stopMNRMoniter(int id) {
        if (id == INVALID_MNR_ID)
            return;
        if (LOGD)
            Logger.logVerbose(LOG_TAG, "stopMNRMoniter");
        MnrLogHandler ms = sMNRHandler;
        if (ms != null) {
            ms.removeMessages(id);
        }
    }
    
    /**
     * Created anew by each onCreate and never cleared, so watchdogs keep working across service
     * instances.
     */
    private static MnrLogHandler sMNRHandler;
    private static int sMNRid = INVALID_MNR_ID;
    
    /**
     * Shared event thread for the whole process, guarded by the class lock and recreated if it has
     * died.
     */
    static synchronized Looper getLooper() {
        HandlerThread cnt = sCommonThread;
        if (cnt == null || !cnt.isAlive()) {
            cnt = new HandlerThread("EkpKssService Event thread");
            cnt.setPriority(Thread.NORM_PRIORITY);
            cnt.start();
            sCommonThread = cnt;
        }
        return cnt.getLooper();
    }

    /**
     * The guard keeps a repeated onCreate on the same instance from registering sub-services and
     * actions a second time.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        
        if (!mInitialized) {
            mInitialized = true;
            // The watchdog handler is set before sub-services are created, so their onCreate calls
            // can already be monitored.
            setLatestInstance(this);
            sMNRHandler = new MnrLogHandler();
            initEventSystem();
            initSubServices();
        }
    }
    
    private void initEventSystem() {
        if (mCommonHandler == null) {
            mCommonHandler = new EventDispatchHandler(this);
        }

        // Listeners left from any earlier use are dropped so only registrations made from now on
        // receive events.
        mEventMap.clear();
    }
    
    /**
     * Sub-services are created and keyed first, then actions are claimed. This service claims
     * ACTION_MAIN before any sub-service, so a sub-service that also claims it makes this method
     * throw IllegalArgumentException during onCreate. Each sub-service's onCreate runs right after
     * its actions are registered, in HashMap order, which is not the order of the puts.
     */
    private void initSubServices() {
        String name;
        
        name = KssAccountService.class.getName();
        mSubServices.put(name, new KssAccountService(this));
        name = KssActionService.class.getName();
        mSubServices.put(name, new KssActionService(this));
        name = KssFileInfoService.class.getName();
        mSubServices.put(name, new KssFileInfoService(this));
        name = KssPushService.class.getName();
        mSubServices.put(name, new KssPushService(this));
        name = KssTransService.class.getName();
        mSubServices.put(name, new KssTransService(this));
        name = KssThumbService.class.getName();
        mSubServices.put(name, new KssThumbService(this));
        name = KssReportService.class.getName();
        mSubServices.put(name, new KssReportService(this));
        name = KssLocalFileService.class.getName();
        mSubServices.put(name, new KssLocalFileService(this));
        
        mSubServiceKeys.put(ServiceActions.BIND_ACCOUNT,
                KssAccountService.class.getName());
        mSubServiceKeys.put(ServiceActions.BIND_ACTION,
                KssActionService.class.getName());
        mSubServiceKeys.put(ServiceActions.BIND_PUSH,
                KssPushService.class.getName());
        mSubServiceKeys.put(ServiceActions.BIND_TRANS,
                KssTransService.class.getName());
        mSubServiceKeys.put(ServiceActions.BIND_THUMB,
                KssThumbService.class.getName());
        mSubServiceKeys.put(ServiceActions.BIND_REPORT,
                KssReportService.class.getName());
        mSubServiceKeys.put(ServiceActions.BIND_LOCAL_FILE,
                KssLocalFileService.class.getName());
        
        HashSet actions = new HashSet();
        getNeedHandleAction(actions);
        Iterator iterator = actions.iterator();
        while (iterator.hasNext()) {
            String act = (String) iterator.next();
            mActionMap.put(act, this);
        }
        
        for (Object o : mSubServices.values()) {
            EventReceiver sub = (EventReceiver) o;
            
            // The set is reused for each sub-service, so it must be cleared to avoid re-checking
            // the previous one's actions as duplicates.
            actions.clear();
            sub.getNeedHandleAction(actions);
            iterator = actions.iterator();
            while (iterator.hasNext()) {
                String act = (String) iterator.next();
                if (mActionMap.containsKey(act)) {
                    throw new IllegalArgumentException("Action " + act
                            + " has been registed by other Service");
                }
                mActionMap.put(act, sub);
            }
            
            sub.onCreate();
        }
    }
    
    /**
     * Sub-services are destroyed before the shared background thread's looper is quit, so they can
     * still post to it during onDestroy.
     */
    @Override
    public void onDestroy() {
        if (mInitialized) {
            mInitialized = false;
            for (Object o : mSubServices.values()) {
                EventReceiver sub = (EventReceiver) o;
                sub.onDestroy();
            }
            
            if (mCommonThread != null) {
                Looper looper = mCommonThread.getLooper();
                if (looper != null)
                    looper.quit();
                mCommonThread = null;
            }
            
            releaseLatestInstance(this);
            super.onDestroy();
        }
    }
    
    private static synchronized void releaseLatestInstance(EkpKssService s) {
        if (sLatestInstance == s) {
            sLatestInstance = null;
        }
    }
    
    private static synchronized void setLatestInstance(EkpKssService s) {
        sLatestInstance = s;
    }
    
    /**
     * Returns the sub-service itself as the binder when it implements IBinder. Binds are tracked
     * by action, not counted, so two binds with one action and one unbind leave the action
     * unrecorded. Unknown actions give null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        String key = (String) mSubServiceKeys.get(action);
        EventReceiver service = (EventReceiver) mSubServices.get(key);
        if (service instanceof IBinder) {
            mBindedServices.add(action);
            return (IBinder) service;
        }
        return null;
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            mBindedServices.remove(action);
        }
        
        return super.onUnbind(intent);
    }
    
    /**
     * A null intent triggers only a delayed stop check. Otherwise the action goes to the handler
     * thread, and if no handler exists or the send fails, it is dispatched on this thread instead.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        if (intent == null) {
            requestTryStop();
        } else {
            boolean succ = false;
            if (mCommonHandler != null) {
                Message msg = mCommonHandler.obtainMessage(
                        MSG_RECEIVE_ACTION, intent);
                succ = mCommonHandler.sendMessage(msg);
            }

            if (!succ) {
                Logger.logWarn(LOG_TAG, "Failed send Action by handler.");
                dispatchAction(intent);
            }
        }
        super.onStart(intent, startId);
    }
    
    @Override
    public void onReceiveEvent(EventReceiver sender, Intent intent) {
        if (sender == this && TextUtils.equals(
                intent.getAction(), EVENT_START)) {
            for (Object o : mSubServices.values()) {
                EventReceiver sub = (EventReceiver) o;
            }
        }
    }
    
    @Override
    public void onEventSent(Intent intent) {
    }
    
    /**
     * Several flags in one ACTION_MAIN intent are handled in order: data cleared, then network
     * changed, then stop request.
     */
    @Override
    public void onReceiveAction(Intent intent) {
        if (LangUtils.equals(intent.getAction(), ACTION_MAIN)) {
            if (intent.getBooleanExtra(EXTRA_DATACLEARED, false)) {
                onDataCleared(null);
            }
            
            if (intent.getBooleanExtra(EXTRA_NET_CHANGED, false)) {
                onNetChanged();
            }
            
            if (intent.getBooleanExtra(EXTRA_TRY_STOP, false)) {
                requestTryStop();
            }
        }
    }
    
    /**
     * Returns -1 while any bind is active or any sub-service returns -1; otherwise the largest
     * value returned, where -2 stands for no answer and becomes 0. For example, sub-services
     * returning 0, 1000 and 3000 give 3000.
     */
    @Override
    public long needKeepService() {
        if (!mBindedServices.isEmpty())
            return -1;
        
        long result = -2;
        for (Object o : mSubServices.values()) {
            EventReceiver sub = (EventReceiver) o;
            long keep = sub.needKeepService();
            if (keep == -1) {
                result = -1;
                break;
            }
            result = Math.max(result, keep);
        }
        return result == -2 ? 0 : result;
    }
    
    /* Event System */
    private final HashMap mEventMap = new HashMap();
    
    /**
     * Only ACTION_MAIN is claimed here, which is why sub-services cannot claim it in
     * initSubServices.
     */
    @Override
    public void getNeedHandleAction(Set action) {
        action.add(ACTION_MAIN);
    }
    
    /**
     * Listeners per event are kept in insertion order without duplicates, and dispatchEvent
     * delivers them in that order.
     */
    public void registerEventListener(String event, EventReceiver r) {
        Set set = (Set) mEventMap.get(event);
        if (set == null) {
            set = new LinkedHashSet();
            mEventMap.put(event, set);
        }
        set.add(r);
    }
    
    public void unregisterEventListener(String event, EventReceiver r) {
        Set set = (Set) mEventMap.get(event);
        if (set != null)
            set.remove(r);
    }
    
    /**
     * Null sender or event is silently ignored, and an event with neither component nor action is
     * rejected with a logged stack trace. The intent travels in the message's data bundle under
     * EXTRA_INTENT, with the sender as the message object.
     */
    public void sendEvent(EventReceiver sender, Intent event) {
        if (sender == null || event == null)
            return;
        
        if (mCommonHandler == null) {
            Logger.logWarn(LOG_TAG, "KscService has been stoped.");
            return;
        }

        ComponentName cn = event.getComponent();
        String act = event.getAction();
        if (cn == null && TextUtils.isEmpty(act)) {
            Logger.logError(LOG_TAG,
                    "An event without action & component has been sent by "
                            + sender.getClass().getName(), new Exception());
            return;
        }

        Message msg = mCommonHandler.obtainMessage(MSG_SEND_EVENT, sender);
        Bundle data = new Bundle();
        data.putParcelable(EXTRA_INTENT, event);
        msg.setData(data);
        msg.sendToTarget();
    }
    
    /**
     * Delivers on the calling thread and throws IllegalStateException on the main thread. A null
     * event is ignored, and unlike sendEvent a null sender is passed through to the receivers.
     */
    public void syncSendEvent(EventReceiver sender, Intent event) {
        if (event != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException(
                        "Not enable send an event in sync mode.");
            }
            
            dispatchEvent(sender, event);
        }
    }
    
    /**
     * Lazily starts a per-instance background thread and restarts it if it has died; onDestroy
     * quits its looper and clears the field.
     */
    synchronized HandlerThread getCommonThread() {
        if (mCommonThread == null || !mCommonThread.isAlive()) {
            mCommonThread = new HandlerThread("Common BG Thread");
            mCommonThread.start();
        }
        return mCommonThread;
    }
    
    /**
     * Looks up by class name and yields null when the class has no sub-service or the lookup
     * throws.
     */
    EventReceiver getSubService(Class c) {
        EventReceiver result = null;
        try {
            result = (EventReceiver) mSubServices.get(c.getName());
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * Caches the current account's client. A null result is not cached, so the next call tries
     * again; login, logout, account deletion and account change reset the cache.
     */
    EkpSybedorApi getApi() {
        if (mApi == null) {
            KssAccountService accService = (KssAccountService) getSubService(KssAccountService.class);
            if (accService != null) {
                mApi = accService.getAccountClient(accService.getCurrentAccount());
            }
        }
        return mApi;
    }
    
    /**
     * The cached client is cleared before sub-services are notified, so any of them calling getApi
     * gets the new user's client, and logging is initialized only after all have handled the
     * login.
     */
    @Override
    public void onLogined(String user) {
        mApi = null;
        for (Object o : mSubServices.values()) {
            EventReceiver sub = (EventReceiver) o;
            sub.onLogined(user);
        }
        
        LogManager.init(this, user);
    }
    
    @Override
    public void onLogout(String user) {
        mApi = null;
        for (Object o : mSubServices.values()) {
            EventReceiver sub = (EventReceiver) o;
            sub.onLogout(user);
        }
    }
    
    @Override
    public void onNetChanged() {
        for (Object o : mSubServices.values()) {
            EventReceiver sub = (EventReceiver) o;
            sub.onNetChanged();
        }
    }
    
    @Override
    public void onClearUserData(String user, boolean clearAll) {
        for (Object o : mSubServices.values()) {
            EventReceiver sub = (EventReceiver) o;
            sub.onClearUserData(user, clearAll);
        }
    }
    
    @Override
    public void onDataCleared(String user) {
        for (Object o : mSubServices.values()) {
            EventReceiver sub = (EventReceiver) o;
            sub.onDataCleared(user);
        }
    }
    
    @Override
    public void onDeleteAccount(String user) {
        mApi = null;
        for (Object o : mSubServices.values()) {
            EventReceiver sub = (EventReceiver) o;
            sub.onDeleteAccount(user);
        }
    }
    
    /**
     * Total data size is the sum reported by every sub-service for that user.
     */
    @Override
    public long computeUserDataSize(String user) {
        long result = 0;
        for (Object o : mSubServices.values()) {
            EventReceiver sub = (EventReceiver) o;
            result += sub.computeUserDataSize(user);
        }
        return result;
    }
    
    @Override
    public void onCurrentAccountChanged(String old, String nnew) {
        mApi = null;
        for (Object o : mSubServices.values()) {
            EventReceiver sub = (EventReceiver) o;
            sub.onCurrentAccountChanged(old, nnew);
        }
    }
}
