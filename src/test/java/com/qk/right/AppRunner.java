package com.qk.right;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.producers.HttpUrlConnectionNetworkFetcher;
import com.qk.right.main.LauncherActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Assert;

import backend.BackendServer;
import unnamed.HttpManager;
import unnamed.TaskExecutor;

/**
 * Runs the app in Robolectric the way Android starts it, for the start command (StartTour) and the
 * start test (LauncherActivityTest): the backend stand-in on 127.0.0.1, the app's host settings
 * pointed at it, the launcher from a MAIN/LAUNCHER intent, the passing of time (main looper plus the
 * app's background threads), the activities the app starts (followed and driven through their
 * lifecycle like a back stack, with their results, parcelled intents and services), the phone's
 * media store and media info (MediaHost), and what each screen and dialog shows (texts and a PNG).
 */
public class AppRunner {

    /** A seeded account of the backend stand-in (Api.seed): phone and password. */
    public static final String SEED_PHONE = "13800000001";
    public static final String SEED_PASSWORD = "123456";

    static class Entry {
        final ActivityController<? extends Activity> controller;
        boolean paused, stopped, destroyed;
        /** The activity that started this one for a result, and its request code. */
        Entry caller;
        int requestCode = -1;
        /** A result handed back to this activity, delivered when it comes back to the top. */
        Runnable result;

        Entry(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    public final BackendServer server;
    public final PrintStream out;
    public final File shotDir;
    /** The back stack, bottom first. */
    public final List<Entry> stack = new ArrayList<>();
    /** Hosts the app asked for that are not the stand-in (refused by the proxy guard). */
    public final Set<String> refusedHosts = Collections.synchronizedSet(new LinkedHashSet<String>());
    /** Screens reached, in order (simple class names). */
    public final List<String> reached = new ArrayList<>();
    /** The outside activities the app asked for (the other apps' screens), in order. */
    public final List<Intent> outside = new ArrayList<>();
    private final Set<Dialog> seenDialogs = Collections.newSetFromMap(new IdentityHashMap<Dialog, Boolean>());
    private ProxySelector oldProxySelector;
    private int shotNo;
    private int toastsSeen;
    public boolean verbose = true;

    public AppRunner(PrintStream out, File shotDir) {
        this.out = out;
        this.shotDir = shotDir;
        guardNetwork();
        // A new process: no upload client of an earlier run's stand-in, no WeChat API of an earlier run's app,
        // no chat message ids seen (each stand-in numbers its messages from the start), no work reported as shown.
        unnamed.TcpManager.recentMsgIds.clear();
        unnamed.ExposureReporter.reportedIds.clear();
        unnamed.OssUploader.ossClient = null;
        unnamed.OssUploader.signatureInfo = null;
        unnamed.WeChatConfig.api = null;
        unnamed.WeChatConfig.registered = false;
        MediaHost.install();
        setUpGraphics();
        installProviderApps();
        javaFresco();
        server = BackendServer.start();
        pointAppAtBackend(server);
    }

    /**
     * The host's native graphics set themselves up on the first decode of a file; done once here, on the
     * main thread, as the device has done it before the app starts. Two of the app's threads doing it at
     * the same moment (GalleryPagerAdapter's pages) hang the host.
     */
    static void setUpGraphics() {
        try {
            File file = File.createTempFile("graphics", ".png");
            try (FileOutputStream os = new FileOutputStream(file)) {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            BitmapFactory.decodeFile(file.getPath());
            file.delete();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fresco's pipeline as the app configured it, started again with its buffers and transcoder in
     * Java: the host has none of Fresco's native libraries (a native buffer fails each fetch,
     * silently, on Fresco's threads).
     */
    static void javaFresco() {
        ImagePipelineConfig config = ReflectionHelpers.getField(ImagePipelineFactory.getInstance(), "mConfig");
        ReflectionHelpers.setField(config, "mMemoryChunkType", MemoryChunkType.BUFFER_MEMORY);
        ReflectionHelpers.setField(config.getPoolFactory(), "mPooledByteBufferFactory", null);
        Fresco.shutDown();
        Fresco.initialize(RuntimeEnvironment.getApplication(), config, null, false);
    }

    /**
     * Sets the app's own host settings to the stand-in, as a tester sets a host: the cached base
     * URL (UserPrefs, used while isRelease), the LAN api/app/web hosts, the creator plan pages and the
     * speech-recognition host, the route-table host of UrlRouter and the WeChat and Weibo open API hosts.
     */
    public static void pointAppAtBackend(BackendServer s) {
        HttpManager.cacheUrl(s.baseUrl());
        HttpManager.lanApiUrl = s.baseUrl();
        HttpManager.lanAppUrl = s.baseUrl();
        HttpManager.lanWebUrl = s.baseUrl() + "jy/";
        HttpManager.creatorPlanUrl = HttpManager.offlineCreatorPlanUrl = s.baseUrl() + "jy/app/creator_plan/index";
        com.qk.right.yitu.ApiClient.hostOverride = "http://127.0.0.1:" + s.port();
        unnamed.UrlRouter.routerUrl = s.baseUrl();
        com.qk.right.wxapi.WXEntryActivity.apiUrl = s.baseUrl() + "weixin/";
        com.qk.right.third.sina.SinaLoginActivity.apiUrl = s.baseUrl() + "weibo/";
        unnamed.ApiRequests.sinaShortUrlApi = s.baseUrl() + "weibo/";
    }

    /** The phone's QQ, WeChat and Weibo apps, which the app looks for (their SDK stand-ins act as them). */
    static void installProviderApps() {
        for (String name : new String[]{"com.tencent.mobileqq", "com.tencent.mm", "com.sina.weibo"}) {
            android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
            app.packageName = name;
            app.applicationInfo = new android.content.pm.ApplicationInfo();
            app.applicationInfo.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        }
    }

    /**
     * No fixed host named in the code is contacted: every URL connection to a host other than
     * 127.0.0.1 goes to a closed local port and fails at once; the host is recorded.
     */
    private void guardNetwork() {
        oldProxySelector = ProxySelector.getDefault();
        final Proxy dead = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                if (host == null || host.equals("127.0.0.1") || host.equals("localhost")) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                refusedHosts.add(host);
                return Collections.singletonList(dead);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    private PrintStream oldErr;

    /**
     * Android's log (LogUtil2 and the libraries) and the stack traces the app prints to System.err
     * go to this file.
     */
    public void logTo(File file) {
        // The app's own log (LogUtil2) is on only while DebugFlags.enabled, as on the developer page.
        unnamed.DebugFlags.enabled = true;
        try {
            file.getParentFile().mkdirs();
            ShadowLog.stream = new PrintStream(new FileOutputStream(file), true, "UTF-8");
            oldErr = System.err;
            System.setErr(ShadowLog.stream);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's process ends: its chat socket closes, its screens and services end, the stand-in stops. */
    public void stop() {
        unnamed.TcpManager.close(3);
        closeAll();
        for (String service : new ArrayList<>(services.keySet())) stopService(service);
        server.stop();
        ProxySelector.setDefault(oldProxySelector);
        if (oldErr != null) {
            System.setErr(oldErr);
            oldErr = null;
        }
        if (ShadowLog.stream != null && ShadowLog.stream != System.out) {
            ShadowLog.stream.close();
            ShadowLog.stream = null;
        }
    }

    // ---- starting and following activities ----

    /** The home screen's tap on the app icon: MAIN/LAUNCHER to the manifest's launcher activity. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), LauncherActivity.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /** Taps the app icon: starts the launcher activity and lets no time pass yet. */
    public Activity launch() {
        return open(launcherIntent());
    }

    /**
     * Creates, starts and resumes the activity of an intent on top of the stack; the intent arrives
     * through a Parcel, as Android hands it over (its extras are copies).
     */
    public Activity open(Intent intent) {
        Class<? extends Activity> cls = activityClass(intent);
        intent = parcelled(intent, cls.getClassLoader());
        Entry below = top();
        if (below != null && !below.paused) {
            below.controller.pause();
            below.paused = true;
        }
        Entry e = new Entry(Robolectric.buildActivity(cls, intent));
        stack.add(e);
        e.controller.setup();
        reached.add(cls.getSimpleName());
        say("→ started " + cls.getSimpleName() + describeIntent(intent));
        if (below != null && !below.stopped && !below.destroyed) {
            below.controller.stop();
            below.stopped = true;
        }
        return e.activity();
    }

    /** The intent written to a Parcel and read back, as Android passes it between components. */
    static Intent parcelled(Intent intent, ClassLoader loader) {
        if (intent == null) return null;
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(p);
            copy.setExtrasClassLoader(loader);
            return copy;
        } finally {
            p.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static String describeIntent(Intent intent) {
        StringBuilder sb = new StringBuilder();
        if (intent.getAction() != null) sb.append(" action=").append(intent.getAction());
        if (intent.getExtras() != null && !intent.getExtras().isEmpty()) sb.append(" extras=").append(new java.util.TreeSet<>(intent.getExtras().keySet()));
        return sb.toString();
    }

    public Entry top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).destroyed) return stack.get(i);
        }
        return null;
    }

    public Activity topActivity() {
        Entry e = top();
        return e == null ? null : e.activity();
    }

    /**
     * With follow on, settle opens the activities the app starts (handing results back to the
     * callers of startActivityForResult) and runs the services it starts; with it off (the default)
     * they stay in Robolectric's queues for the caller (shadowOf(activity).getNextStartedActivity()).
     * launchToMain turns it on.
     */
    public boolean follow;

    /**
     * Opens the activities the app started since the last call when follow is on (own components
     * only; the others are printed), creates, starts and stops the app's services, and takes
     * finished activities of the stack through onDestroy, resuming the one that comes back to the
     * top. Returns true when something changed.
     */
    public boolean followStarted() {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        while (follow && (started = nextStarted()) != null) {
            Intent next = started.intent;
            ComponentName c = next.getComponent();
            if (c != null && c.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                Entry existing = (next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 ? find(c.getClassName()) : null;
                if (existing != null) {
                    say("→ brought to front " + existing.activity().getClass().getSimpleName());
                    stack.remove(existing);
                    stack.add(existing);
                    existing.controller.newIntent(next);
                    resumeTop();
                } else {
                    Entry caller = top();
                    open(next);
                    top().caller = caller;
                    top().requestCode = started.requestCode;
                }
            } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                allowPermissions(next, started.requestCode);
            } else {
                outside.add(next);
                say("→ the app asked for an outside activity:" + describeIntent(next) + (next.getData() != null ? " " + next.getData() : ""));
            }
            changed = true;
        }
        if (follow) followServices();
        for (Entry e : new ArrayList<>(stack)) {
            if (!e.destroyed && e.activity().isFinishing()) {
                destroy(e);
                changed = true;
            }
        }
        if (changed) resumeTop();
        return changed;
    }

    /** The next activity the app started, with its request code (-1 when no result is wanted). */
    private ShadowActivity.IntentForResult nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || stack.isEmpty()) return next == null ? null : new ShadowActivity.IntentForResult(next, -1);
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(stack.get(0).activity()).getNextStartedActivityForResult();
        } while (started != null && started.intent != next);
        return started != null ? started : new ShadowActivity.IntentForResult(next, -1);
    }

    /**
     * The system's permission prompt, answered as a user who allows what the app asks for: the
     * permissions are granted and the result goes to the activity that asked.
     */
    private void allowPermissions(Intent request, int requestCode) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
        say("→ permissions allowed: " + java.util.Arrays.toString(names));
        shadowOf(top().activity()).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, data);
    }

    // ---- services ----

    /** The app's services that run, by class name. */
    public final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;

    /**
     * Runs the services the app started and stopped since the last call, as Android does: created
     * once, then onStartCommand with the app's own Intent for each start; destroyed on stopService
     * or stopSelf. Services of other packages are printed.
     */
    @SuppressWarnings("unchecked")
    public void followServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ComponentName c = intent.getComponent();
            if (c == null || !c.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                say("→ service asked for: " + describeIntent(intent));
                continue;
            }
            ServiceController<? extends Service> s = services.get(c.getClassName());
            try {
                if (s == null) {
                    s = Robolectric.buildService((Class<? extends Service>) Class.forName(c.getClassName()), intent).create();
                    services.put(c.getClassName(), s);
                    say("→ service created: " + c.getShortClassName());
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            s.withIntent(parcelled(intent, s.get().getClassLoader())).startCommand(0, ++startId);
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            if (intent.getComponent() != null) stopService(intent.getComponent().getClassName());
        }
        for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) stopService(e.getKey());
        }
    }

    /**
     * Taps the posted notification with this title, as a user does in the shade: its content intent
     * fires and an auto-cancel one is removed. False when none is posted.
     */
    public boolean tapNotification(String title) throws PendingIntent.CanceledException {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            if (!title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) continue;
            say("→ notification tapped: " + title);
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(posted.getTag(), posted.getId());
            n.contentIntent.send();
            settle(1000);
            return true;
        }
        return false;
    }

    private void stopService(String className) {
        ServiceController<? extends Service> s = services.remove(className);
        if (s == null) return;
        s.destroy();
        say("← service destroyed: " + className.substring(className.lastIndexOf('.') + 1));
    }

    private Entry find(String className) {
        for (Entry e : stack) {
            if (!e.destroyed && e.activity().getClass().getName().equals(className)) return e;
        }
        return null;
    }

    private void resumeTop() {
        Entry t = top();
        if (t == null) return;
        if (t.stopped) {
            t.controller.restart();
            t.stopped = false;
        }
        if (t.result != null) {
            Runnable result = t.result;
            t.result = null;
            result.run();
        }
        if (t.paused) {
            t.controller.resume();
            t.paused = false;
        }
    }

    private void destroy(Entry e) {
        if (!e.paused) e.controller.pause();
        if (!e.stopped) e.controller.stop();
        e.controller.destroy();
        e.paused = e.stopped = e.destroyed = true;
        say("← finished " + e.activity().getClass().getSimpleName());
        final Entry caller = e.caller;
        if (caller != null && e.requestCode >= 0 && !caller.destroyed) {
            // setResult's code and data (RESULT_CANCELED without one) go back to the caller.
            final int requestCode = e.requestCode;
            final int resultCode = shadowOf(e.activity()).getResultCode();
            final Intent data = parcelled(shadowOf(e.activity()).getResultIntent(), caller.activity().getClassLoader());
            caller.result = () -> {
                say("← result " + resultCode + " to " + caller.activity().getClass().getSimpleName());
                shadowOf(caller.activity()).internalCallDispatchActivityResult(null, requestCode, resultCode, data);
            };
        }
    }

    /** The user leaves the app: every activity is finished and destroyed, top first. */
    public void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.destroyed) {
                e.activity().finish();
                destroy(e);
            }
        }
        idleMain();
    }

    // ---- time ----

    static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True when the app's background pool (TaskExecutor) and Fresco's own threads, which fetch and
     * decode the pictures, have nothing running or queued.
     */
    static boolean backgroundIdle() {
        List<Executor> pools = frescoExecutors();
        pools.add(TaskExecutor.executor);
        for (Executor e : pools) {
            if (e instanceof ThreadPoolExecutor && (((ThreadPoolExecutor) e).getActiveCount() > 0
                    || !((ThreadPoolExecutor) e).getQueue().isEmpty())) return false;
        }
        return true;
    }

    /**
     * The executors of Fresco's pipeline (ImageUtils.initFresco gives it none of the app's): its
     * network fetcher's, and those reading, writing, decoding and handing over.
     */
    static List<Executor> frescoExecutors() {
        List<Executor> list = new ArrayList<>();
        if (!ImagePipelineFactory.hasBeenInitialized()) return list;
        ImagePipelineConfig config = ReflectionHelpers.getField(ImagePipelineFactory.getInstance(), "mConfig");
        ExecutorSupplier s = config.getExecutorSupplier();
        list.addAll(java.util.Arrays.asList(s.forLocalStorageRead(), s.forLocalStorageWrite(), s.forDecode(),
                s.forBackgroundTasks(), s.forLightweightBackgroundTasks()));
        if (config.getNetworkFetcher() instanceof HttpUrlConnectionNetworkFetcher) {
            list.add(ReflectionHelpers.<Executor>getField(config.getNetworkFetcher(), "mExecutorService"));
        }
        return list;
    }

    /** Waits (real time) for the background threads (backgroundIdle), running what they post to the main thread. */
    static void waitBackground(long maxRealMs) {
        long end = System.currentTimeMillis() + maxRealMs;
        do {
            sleep(15);
            idleMain();
        } while (!backgroundIdle() && System.currentTimeMillis() < end);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Lets fakeMs of the app's time pass in steps of 100 ms (delayed posts, animations, frames),
     * waiting after each step for the background threads, taking finished activities off the stack
     * (and opening started ones while follow is on) and showing new dialogs; then runs until the
     * app is quiet.
     */
    public void settle(long fakeMs) {
        long end = SystemClock.uptimeMillis() + fakeMs;
        while (true) {
            waitBackground(10000);
            followStarted();
            handleDialogs();
            long now = SystemClock.uptimeMillis();
            if (now >= end) break;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, end - now)));
            drawFrame();
        }
        for (int i = 0; i < 20; i++) {
            waitBackground(10000);
            sleep(30);
            idleMain();
            boolean changed = followStarted();
            changed |= handleDialogs();
            if (!changed && backgroundIdle() && shadowOf(Looper.getMainLooper()).isIdle()) break;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private Bitmap frame;

    /**
     * Draws the top screen once, as the display does each frame: scrolls and flings (a ViewPager
     * moving to a page) advance in computeScroll during drawing.
     */
    public void drawFrame() {
        Activity a = topActivity();
        if (a == null) return;
        View decor = a.getWindow().getDecorView();
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) return;
        if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
            frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        decor.draw(new Canvas(frame));
    }

    /** Lets time pass until an activity of this class is on top (at most maxFakeMs). */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T runUntil(Class<T> cls, long maxFakeMs) {
        long end = SystemClock.uptimeMillis() + maxFakeMs;
        while (SystemClock.uptimeMillis() < end) {
            Activity top = topActivity();
            if (cls.isInstance(top)) return (T) top;
            settle(500);
        }
        Activity top = topActivity();
        return cls.isInstance(top) ? (T) top : null;
    }

    // ---- dialogs ----

    /** What the tour does with a dialog; null leaves it open. */
    public interface DialogHandler {
        String handle(Dialog dialog);
    }

    public DialogHandler dialogHandler;

    /** Prints each dialog shown since the last call, saves its picture and hands it to the handler. */
    public boolean handleDialogs() {
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        if (toasts > toastsSeen) {
            toastsSeen = toasts;
            say("  (toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
        }
        boolean any = false;
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (seenDialogs.contains(d) || !d.isShowing()) continue;
            seenDialogs.add(d);
            any = true;
            idleMain();
            showDialog(d);
            if (dialogHandler != null) {
                String done = dialogHandler.handle(d);
                if (done != null) say("  (tapped " + done + ")");
                waitBackground(5000);
            }
        }
        return any;
    }

    public void showDialog(Dialog d) {
        View decor = d.getWindow().getDecorView();
        header("dialog " + d.getClass().getSimpleName() + " over " + nameOf(topActivity()));
        printTexts(decor);
        savePng(decor, "dialog-" + d.getClass().getSimpleName());
    }

    // ---- screens ----

    static String nameOf(Activity a) {
        return a == null ? "(none)" : a.getClass().getSimpleName();
    }

    /** Prints the top screen's name and visible texts and saves its picture. */
    public void show(String label) {
        Activity a = topActivity();
        View decor = a.getWindow().getDecorView();
        header(nameOf(a) + (label == null ? "" : " — " + label));
        printTexts(decor);
        savePng(decor, nameOf(a) + (label == null ? "" : "-" + label));
    }

    void header(String title) {
        out.println();
        out.println("=== " + title + " ===");
    }

    void say(String line) {
        if (verbose) out.println(line);
    }

    void printTexts(View root) {
        List<String> texts = visibleTexts(root);
        if (texts.isEmpty()) out.println("  (no text on screen)");
        for (String t : texts) out.println("  " + t);
    }

    /** The texts of the TextViews a user sees (shown and on screen), in drawing order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v.getWidth() > 0 && !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t == null || t.toString().trim().isEmpty()) t = ((TextView) v).getHint();
            if (t != null && !t.toString().trim().isEmpty()) {
                texts.add(t.toString().trim().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts);
        }
    }

    /** Draws the view (laid out to the screen if it is not yet) into a PNG under shotDir. */
    public File savePng(View view, String name) {
        if (shotDir == null) return null;
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            int w = view.getResources().getDisplayMetrics().widthPixels;
            int h = view.getResources().getDisplayMetrics().heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        shotDir.mkdirs();
        File file = new File(shotDir, String.format("%02d-%s.png", ++shotNo, name.replaceAll("[^A-Za-z0-9_.-]", "_")));
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        out.println("  [picture " + file.getPath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
        return file;
    }

    // ---- a user's hands ----

    /** Taps a view: it must be shown and enabled, then it gets a click. */
    public void tap(View v) {
        shadowOf(v).checkedPerformClick();
        passFocus();
        idleMain();
    }

    /** A finger's tap at (x, y) of the view: down and up through its window, as the screen gives them. */
    public void touch(View v, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        idleMain();
    }

    /**
     * The top screen's getCurrentFocus answers its window's focused view, as on Android (Robolectric
     * answers only what was set).
     */
    private void passFocus() {
        Activity a = topActivity();
        if (a != null) shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
    }

    /**
     * The view with this id name (R.id.name of the app) under root, or null; of several (pages of a
     * pager, items of a list) the first one shown.
     */
    public static View byId(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        if (id == 0) return null;
        View shown = shownById(root, id);
        return shown != null ? shown : root.findViewById(id);
    }

    private static View shownById(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = shownById(g.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown view whose text is exactly text (first in drawing order), or null. */
    public static TextView byText(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = byText(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Taps the shown text (or its nearest clickable parent, or the list row holding it), as a finger
     * on that word would.
     */
    public boolean tapText(View root, String text) {
        View v = byText(root, text);
        while (v != null && !v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                idleMain();
                return true;
            }
            v = (View) v.getParent();
        }
        if (v == null) return false;
        tap(v);
        return true;
    }

    /**
     * Types into a text field the way the keyboard would (focus, then the text); the screen's
     * getCurrentFocus gives the field, as Android's does.
     */
    public void type(View field, String text) {
        field.requestFocus();
        passFocus();
        ((TextView) field).setText(text);
        idleMain();
    }

    /**
     * What a user does with the start-up dialogs: agrees to the privacy terms, closes the update,
     * pop-up and guide dialogs, ignores the notification prompt, taps a guide overlay away and
     * acknowledges a message. Loading dialogs are left alone.
     */
    public String userChoice(Dialog d) {
        View root = d.getWindow().getDecorView();
        for (String id : new String[]{"sureBtn", "dialog_iv_cancel", "closeBtn", "tv_ignore", "guide"}) {
            View v = byId(root, id);
            if (v != null && v.isShown()) {
                tap(v);
                return id;
            }
        }
        for (String t : new String[]{"以后再说", "我知道了", "确定", "确认"}) {
            if (tapText(root, t)) return t;
        }
        return null;
    }

    // ---- the ways through the start ----

    /**
     * Taps the app icon and lets the app run until MainActivity is on top, following the
     * activities it starts (follow turns on) and showing each screen on the way: the splash, the banner countdown if the app shows one, the version guide (swiped to
     * its last page and left by its button) and the login screen (logged in with a seeded account)
     * if the app goes there.
     */
    public com.qk.right.main.MainActivity launchToMain() {
        follow = true;
        Activity launcher = launch();
        show("splash");
        Set<Activity> shown = Collections.newSetFromMap(new IdentityHashMap<Activity, Boolean>());
        shown.add(launcher);
        boolean bannerShown = false;
        long end = SystemClock.uptimeMillis() + 60000;
        while (SystemClock.uptimeMillis() < end) {
            settle(500);
            Activity top = topActivity();
            if (top instanceof com.qk.right.main.MainActivity) return (com.qk.right.main.MainActivity) top;
            if (top == null) throw new IllegalStateException("the app closed every screen before MainActivity");
            if (top instanceof LauncherActivity) {
                View skip = byId(top.getWindow().getDecorView(), "app_banner_skip");
                if (!bannerShown && skip != null && skip.isShown()) {
                    bannerShown = true;
                    show("banner");
                }
                continue;
            }
            if (shown.add(top)) show(null);
            if (top instanceof com.qk.right.main.VersionIntroActivity) {
                passGuide(top);
            } else if (top instanceof com.qk.right.module.login.VistitorLoginActivity
                    || top instanceof com.qk.right.module.login.LoginActivity) {
                logIn(top);
            }
        }
        throw new IllegalStateException("MainActivity not reached; on top: " + nameOf(topActivity()));
    }

    /**
     * From the start to the work pager, as a user gets there: MainActivity's recommend list, a tap on
     * the card with the given text, and the pager the app opens, laid out and drawn.
     */
    public com.qk.right.module.community.ShortAudioPageActivity openWorkFromFeed(String cardText) {
        com.qk.right.main.MainActivity main = launchToMain();
        settle(3000);
        View list = byId(main.getWindow().getDecorView(), "contentsView");
        if (list == null || !tapText(list, cardText)) {
            throw new IllegalStateException("no card \"" + cardText + "\" in the recommend list: "
                    + (list == null ? "no list" : visibleTexts(list)));
        }
        com.qk.right.module.community.ShortAudioPageActivity page =
                runUntil(com.qk.right.module.community.ShortAudioPageActivity.class, 5000);
        if (page == null) throw new IllegalStateException("the pager is not opened, reached: " + reached);
        settle(2000);
        drawFrame();
        return page;
    }

    /**
     * Taps MainActivity's "我的" tab; when the app asks for a login there, logs in with the seeded
     * account and comes back to MainActivity.
     */
    public com.qk.right.main.MainActivity openMeTab() {
        tap(com.qk.right.main.MainActivity.tabHost.getTabWidget().getChildTabViewAt(1));
        settle(1000);
        Activity top = topActivity();
        if (top instanceof com.qk.right.module.login.VistitorLoginActivity
                || top instanceof com.qk.right.module.login.LoginActivity) {
            show(null);
            logIn(top);
            runUntil(com.qk.right.main.MainActivity.class, 10000);
            settle(2000);
        }
        return (com.qk.right.main.MainActivity) topActivity();
    }

    /**
     * The start, logged in with the seeded account: when no login screen came on the way (guide
     * seen in an earlier run), through the app's own login gate.
     */
    public com.qk.right.main.MainActivity launchToMainLoggedIn() {
        com.qk.right.main.MainActivity main = launchToMain();
        settle(1000);
        if (!unnamed.AppActions.isLoggedIn()) {
            unnamed.SessionManager.getInstance().checkLogin(main, new unnamed.LoginCallback() {
                @Override
                public void onLoggedIn() {
                }
            });
            logIn(runUntil(com.qk.right.module.login.VistitorLoginActivity.class, 5000));
            runUntil(com.qk.right.main.MainActivity.class, 10000);
        }
        return main;
    }

    /**
     * MainActivity's publish button and its 录音 entry, logging in when publishing asks for it (and
     * opening the menu again if the login closed it); the recorder the app opens, or null.
     */
    public com.qk.right.module.audiotool.ShortAudioToolRecordActivity openRecorder(com.qk.right.main.MainActivity main) {
        return openRecorder(main, "root_layout");
    }

    /** The same through the publish menu's entry with this id (root_layout 录音, imv_publish_menu_right 配音). */
    public com.qk.right.module.audiotool.ShortAudioToolRecordActivity openRecorder(com.qk.right.main.MainActivity main, String entry) {
        settle(1000);
        View root = main.getWindow().getDecorView();
        View publish = byId(root, "imv_publish_button");
        tap(publish);
        settle(1500);
        if (topActivity() instanceof com.qk.right.module.login.VistitorLoginActivity) {
            logIn(topActivity());
            runUntil(com.qk.right.main.MainActivity.class, 10000);
            settle(1500);
        }
        View record = byId(root, entry);
        if (!record.isShown()) {
            tap(publish);
            settle(500);
        }
        tap(record);
        return runUntil(com.qk.right.module.audiotool.ShortAudioToolRecordActivity.class, 5000);
    }

    /** Swipes the version guide to its last page, shows it and taps its join button. */
    public void passGuide(Activity guide) {
        androidx.viewpager.widget.ViewPager pager =
                (androidx.viewpager.widget.ViewPager) byId(guide.getWindow().getDecorView(), "guide_page");
        for (int i = 1; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, true);
            settle(400);
        }
        show("last page");
        tap(byId(guide.getWindow().getDecorView(), "guide_join_app"));
    }

    /**
     * Logs in on the login screen the app opened, as a user with a seeded account: on the visitor
     * login screen with phone and password, on the code login screen with the code the stand-in
     * sent.
     */
    public void logIn(Activity screen) {
        View root = screen.getWindow().getDecorView();
        if (screen instanceof com.qk.right.module.login.VistitorLoginActivity) {
            ViewGroup tabs = (ViewGroup) byId(root, "tab_group");
            tap(tabs.getChildAt(1));
            type(byId(root, "account_edit"), SEED_PHONE);
            type(byId(root, "pwd_edit"), SEED_PASSWORD);
            show("filled in");
            tap(byId(root, "login_btn"));
        } else {
            type(byId(root, "avl_account_input"), SEED_PHONE);
            tap(byId(root, "mirvf_get_code_button"));
            settle(300);
            type(byId(root, "mirvf_code_input"), server.lastCode(SEED_PHONE));
            show("filled in");
            tap(byId(root, "avl_loginajax"));
        }
        say("  (tapped login as " + SEED_PHONE + ")");
    }

    /** The data of a stand-in reply to another client's request. */
    public JSONObject post(String path, String body, String sid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "right/" + path).openConnection();
        c.setDoOutput(true);
        if (sid != null) c.setRequestProperty("Cookie", "JSESSIONID=" + sid);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            JSONObject reply = new JSONObject(in.useDelimiter("\\A").next());
            Assert.assertEquals(reply.toString(), 1, reply.getInt("rc"));
            return reply.getJSONObject("data");
        }
    }
}
