package pipi.weightlimit.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pipi.weightlimit.model.http.IHttpTaskObserver;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.PiPiManager;
import stubserver.StubServer;

/**
 * Runs the app inside Robolectric like a device would: the launcher activity, an activity stack
 * (start, finish, results, CLEAR_TASK/CLEAR_TOP), the bound MQTT service, and the server
 * replacement. Views are named by their id names.
 */
public class AppHost {

    /** Started once per sandbox; its URLs go to the system properties the app reads. */
    public static StubServer server;

    private static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        Activity caller;
        int requestCode;
        boolean resumed;
        boolean stopped;

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private Application app;
    private int toastsSeen;
    private long lastTick = System.currentTimeMillis();

    /** API requests the app has sent and not yet handled, with their start (the app's own IHttpTaskObserver hook). */
    private static final Map<PiPiHttpTask, Long> HTTP_IN_FLIGHT = new ConcurrentHashMap<>();

    public static StubServer server() {
        if (server == null) {
            server = StubServer.start();
            System.setProperty("pipi.server", server.httpUrl());
            System.setProperty("pipi.mqtt", server.mqttUrl());
        }
        return server;
    }

    /** POSTs a JSON body to the server replacement as another device would; returns the answer's text. */
    public static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().httpUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Starts the server (once), binds MqttService and launches the manifest's launcher activity. */
    public AppHost start() {
        server();
        PiPiManager.init(new IHttpTaskObserver() {
            @Override
            public void taskCreated(PiPiHttpTask task) {
                HTTP_IN_FLIGHT.put(task, System.currentTimeMillis());
            }

            @Override
            public void taskFinished(PiPiHttpTask task) {
                HTTP_IN_FLIGHT.remove(task);
            }
        });
        app = RuntimeEnvironment.getApplication();
        newReceiverPerBroadcast();
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        Intent bind = new Intent().setClassName(app, MqttService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), service.onBind(bind));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, "pipi.weightlimit.activity.MainActivity");
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch(launch, null, -1);
        settle();
        return this;
    }

    /**
     * A device makes a new instance of a manifest receiver for each broadcast; Robolectric registers one instance,
     * made when the app starts. Puts the device's way in place (the app's logout receivers read BaseActivity's
     * callback when they are made).
     */
    private void newReceiverPerBroadcast() {
        List<String> declared = new ArrayList<>();
        try {
            ActivityInfo[] receivers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
            for (int i = 0; receivers != null && i < receivers.length; i++) declared.add(receivers[i].name);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            final Class<? extends BroadcastReceiver> cls = w.broadcastReceiver.getClass();
            if (!declared.contains(cls.getName())) continue;
            app.unregisterReceiver(w.broadcastReceiver);
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        cls.getDeclaredConstructor().newInstance().onReceive(context, intent);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }, w.intentFilter);
        }
    }

    /** Logs in on the login screen with a phone number and password. */
    public AppHost login(String mobile, String password) {
        return type("activity_login_number_edit", mobile).type("activity_login_pwd_edit", password)
                .click("activity_login_layout").waitIdle();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    public AppHost click(String idName) {
        shown(idName).performClick();
        settle();
        return this;
    }

    public AppHost type(String idName, String text) {
        TextView v = (TextView) shown(idName);
        v.requestFocus();
        v.setText(text);
        if (v instanceof EditText) ((EditText) v).setSelection(v.length());
        settle();
        return this;
    }

    /** Clicks the view with this id in row n of the shown list that has one there. */
    public AppHost click(String idName, int n) {
        inRow(idName, n).performClick();
        settle();
        return this;
    }

    /** Long-presses the shown view with this id, or the one in row n of a list when n >= 0. */
    public AppHost longClick(String idName, int n) {
        (n < 0 ? shown(idName) : inRow(idName, n)).performLongClick();
        settle();
        return this;
    }

    /** Taps the shown view with this text (or the nearest parent that takes taps) in the open dialog or on the screen. */
    public AppHost tap(String text) {
        Dialog d = openDialog();
        if (!press((d != null ? d.getWindow() : current().getWindow()).getDecorView(), text)) {
            throw new IllegalArgumentException("no \"" + text + "\" on screen");
        }
        settle();
        return this;
    }

    /** The keyboard's action key on this field: its imeOptions action, else done. */
    public AppHost enter(String idName) {
        TextView v = (TextView) shown(idName);
        int action = v.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        v.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        settle();
        return this;
    }

    /** Holds a finger on the view for this many seconds while the app runs, then lifts it. */
    public AppHost hold(String idName, double seconds) throws InterruptedException {
        View v = shown(idName);
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        settle();
        for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end; Thread.sleep(20)) {
            tick();
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
        return this;
    }

    /** Follows the link with this text (or this URL) on the shown web page: the page's client gets it, else the page loads it. */
    public AppHost link(String textOrUrl) throws Exception {
        WebView page = webView(current().getWindow().getDecorView());
        if (page == null) throw new IllegalStateException("no web page on screen");
        String url = textOrUrl.contains("://") ? textOrUrl : links(page).get(textOrUrl);
        if (url == null) throw new IllegalArgumentException("no link \"" + textOrUrl + "\" on the page");
        WebViewClient client = shadowOf(page).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(page, url)) page.loadUrl(url);
        settle();
        return this;
    }

    /** Clicks row n of a list (AdapterView: performItemClick; RecyclerView: the row's click). */
    public AppHost item(String idName, int n) {
        View v = shown(idName);
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            View clickable = list.getOnItemClickListener() == null || row(list, n).hasOnClickListeners() ? clickable(row(list, n)) : null;
            // rows that take taps themselves (a listener on the row or on the view filling it) get the tap there
            if (clickable != null) clickable.performClick();
            else list.performItemClick(row(list, n), n, list.getAdapter().getItemId(n));
        } else if (v instanceof RecyclerView) {
            ((RecyclerView) v).getChildAt(n).performClick();
        } else {
            throw new IllegalArgumentException("no list " + idName);
        }
        settle();
        return this;
    }

    /** Presses the button, item or clickable text with this text in the newest open dialog. */
    public AppHost dialog(String text) {
        Dialog d = openDialog();
        if (d == null) throw new IllegalStateException("no dialog");
        if (d instanceof AlertDialog) {
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                View b = ((AlertDialog) d).getButton(which);
                if (b instanceof TextView && b.getVisibility() == View.VISIBLE && text.equals(((TextView) b).getText().toString().trim())) {
                    b.performClick();
                    settle();
                    return this;
                }
            }
        }
        if (!press(d.getWindow().getDecorView(), text)) throw new IllegalArgumentException("no \"" + text + "\" in dialog");
        settle();
        return this;
    }

    public AppHost back() {
        Dialog d = openDialog();
        if (d != null) {
            d.onBackPressed();
        } else if (current() != null) {
            current().onBackPressed();
        }
        settle();
        return this;
    }

    /** The home key: the app goes to the background, its top screen pauses and stops. */
    public AppHost home() {
        Entry e = stack.get(stack.size() - 1);
        if (e.resumed) e.controller.pause();
        if (!e.stopped) e.controller.stop();
        e.resumed = false;
        e.stopped = true;
        settle();
        return this;
    }

    /** Back to the app from the recent screens: its top screen restarts and resumes. */
    public AppHost reopen() {
        resume(stack.get(stack.size() - 1));
        settle();
        return this;
    }

    /** Runs the main looper (and timers, at real speed) until nothing came from other threads for 300 ms, at most 10 s. */
    public AppHost waitIdle() {
        long start = System.currentTimeMillis();
        long quiet = start;
        while (true) {
            long now = System.currentTimeMillis();
            if (tick()) quiet = now;
            Dialog d = openDialog();
            if (d != null && d.getClass().getSimpleName().contains("Loading")) quiet = now;
            for (long sent : HTTP_IN_FLIGHT.values()) {
                if (now - sent < 5000) quiet = now;   // a cancelled request never finishes
            }
            if (now - quiet >= 300 || now - start >= 10000) return this;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return this;
            }
        }
    }

    /** Runs the app until the condition holds; fails with the screen after this many seconds. */
    public AppHost until(int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; screen:\n" + screen());
            tick();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return this;
            }
        }
        return this;
    }

    /** One step: runs what other threads posted, lets the clock follow real time, fires due alarms. True if work was posted. */
    public boolean tick() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        boolean posted = !main.isIdle();
        long now = System.currentTimeMillis();
        main.idleFor(Duration.ofMillis(Math.max(0, now - lastTick)));
        lastTick = now;
        if (app != null) {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                boolean rtc = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
                if (a.triggerAtTime <= (rtc ? now : SystemClock.elapsedRealtime())) {
                    alarms.fireAlarm(a);
                    posted = true;
                }
            }
        }
        settle();
        return posted;
    }

    public View find(String idName) {
        int id = id(idName);
        Dialog d = openDialog();
        View v = d == null ? null : findShown(d.getWindow().getDecorView(), id);
        if (v == null && current() != null) {
            View decor = current().getWindow().getDecorView();
            v = findShown(decor, id);
            if (v == null) v = decor.findViewById(id);
        }
        return v;
    }

    /** The view with this id, which must be on screen (it and its parents visible). */
    private View shown(String idName) {
        View v = find(idName);
        if (v == null) throw new IllegalArgumentException("no view " + idName);
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getVisibility() != View.VISIBLE) throw new IllegalStateException(idName + " is not shown");
        }
        return v;
    }

    public String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        String s = ShadowToast.getTextOfLatestToast();
        if ((s == null || s.isEmpty()) && t.getView() != null) {
            TextView tv = firstText(t.getView());
            s = tv == null ? "" : tv.getText().toString();
        }
        return s;
    }

    /** The current screen as text: activity, views with ids (list rows indented), new toast, open dialog. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        if (a == null) return "(no activity: the app is closed)\n";
        sb.append("== ").append(a.getClass().getSimpleName()).append('\n');
        dump(a.getWindow().getDecorView(), "", false, sb);
        if (ShadowToast.shownToastCount() != toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            sb.append("toast: ").append(toast()).append('\n');
        }
        Dialog d = openDialog();
        if (d != null) {
            sb.append("-- dialog ").append(d.getClass().getSimpleName()).append('\n');
            dump(d.getWindow().getDecorView(), "  ", true, sb);
        }
        return sb.toString();
    }

    // ---- activity stack ----

    /** Idles the main looper, then starts what the app started and closes what it finished, until nothing changes. */
    private void settle() {
        ShadowApplication sa = shadowOf(RuntimeEnvironment.getApplication());
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            ShadowActivity.IntentForResult r;
            while ((r = sa.getNextStartedActivityForResult()) != null) {
                launch(r.intent, current(), r.requestCode);
                changed = true;
            }
            sa.clearNextStartedActivities();
            changed |= reapFinished();
            if (!changed) return;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void launch(Intent intent, Activity caller, int requestCode) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null) cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            System.out.println("[host] not an app screen, ignored: " + intent);
            return;
        }
        Class cls;
        try {
            cls = Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity class " + cn.getClassName());
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) close(stack.remove(stack.size() - 1));
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int i = stack.size() - 1;
            while (i >= 0 && stack.get(i).activity().getClass() != cls) i--;
            if (i >= 0) {
                while (stack.size() > i + 1) close(stack.remove(stack.size() - 1));
                Entry e = stack.get(i);
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    e.controller.newIntent(intent);
                    resume(e);
                    return;
                }
                close(stack.remove(i));
            }
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        task(cn);
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        Entry e = new Entry();
        e.intent = intent;
        e.caller = caller;
        e.requestCode = requestCode;
        Intent start = new Intent(intent).setComponent(cn);
        e.controller = Robolectric.buildActivity(cls, start);
        stack.add(e);
        e.controller.setup();
        e.resumed = true;
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
        System.out.println("[host] started " + cls.getSimpleName());
    }

    private boolean reapFinished() {
        List<Entry> done = new ArrayList<>();
        for (Entry e : stack) {
            if (e.activity().isFinishing() || e.activity().isDestroyed()) done.add(e);
        }
        if (done.isEmpty()) return false;
        for (Entry e : done) {
            if (e.resumed) {
                e.controller.pause();
                e.resumed = false;
            }
        }
        stack.removeAll(done);
        if (!stack.isEmpty()) task(stack.get(stack.size() - 1).activity().getComponentName());
        for (Entry e : done) {
            if (e.requestCode >= 0 && e.caller != null && contains(e.caller)) {
                ShadowActivity s = shadowOf(e.activity());
                shadowOf(e.caller).receiveResult(e.intent, s.getResultCode(), s.getResultIntent());
            }
        }
        if (!stack.isEmpty()) resume(stack.get(stack.size() - 1));
        for (Entry e : done) {
            close(e);
            System.out.println("[host] finished " + e.activity().getClass().getSimpleName());
        }
        return true;
    }

    /** What getRunningTasks tells the app: one task, its top and base activity. */
    private void task(ComponentName top) {
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.topActivity = top;
        t.baseActivity = stack.isEmpty() ? top : stack.get(0).activity().getComponentName();
        t.numActivities = stack.size() + 1;
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        tasks.add(t);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private void resume(Entry e) {
        if (e.stopped) {
            e.controller.restart();
            e.stopped = false;
        }
        if (!e.resumed) {
            e.controller.resume();
            e.resumed = true;
        }
    }

    private void close(Entry e) {
        if (e.activity().isDestroyed()) return;
        if (e.resumed) e.controller.pause();
        if (!e.stopped) e.controller.stop();
        e.controller.destroy();
        e.resumed = false;
        e.stopped = true;
    }

    private boolean contains(Activity a) {
        for (Entry e : stack) if (e.activity() == a) return true;
        return false;
    }

    // ---- dialogs and views ----

    /** The newest showing dialog of the current activity (or of no activity / a system window). */
    public Dialog openDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (!d.isShowing()) continue;
            Activity owner = null;
            for (Context c = d.getContext(); c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
                if (c instanceof Activity) {
                    owner = (Activity) c;
                    break;
                }
            }
            if (owner == null || owner == current()
                    || d.getWindow().getAttributes().type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                return d;
            }
        }
        return null;
    }

    private int id(String idName) {
        int id = idName.contains(":") ? app.getResources().getIdentifier(idName, null, null)
                : app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(idName, "id", "android");
        if (id == 0) throw new IllegalArgumentException("no id " + idName);
        return id;
    }

    private String name(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(id);
        }
    }

    private static View findShown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findShown(g.getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The shown view with this id in row n of a shown list (AdapterView or RecyclerView) of the dialog or screen. */
    private View inRow(String idName, int n) {
        Dialog d = openDialog();
        View v = inRow((d != null ? d.getWindow() : current().getWindow()).getDecorView(), id(idName), n);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " in row " + n);
        return v;
    }

    private static View inRow(View v, int id, int n) {
        if (v.getVisibility() != View.VISIBLE) return null;
        View r = v instanceof AdapterView && n < ((AdapterView<?>) v).getCount() ? row((AdapterView<?>) v, n)
                : v instanceof RecyclerView ? ((RecyclerView) v).getChildAt(n) : null;
        if (r != null && findShown(r, id) != null) return findShown(r, id);
        for (int i = 0; v instanceof ViewGroup && !(v instanceof AdapterView) && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = inRow(((ViewGroup) v).getChildAt(i), id, n);
            if (f != null) return f;
        }
        return null;
    }

    private static WebView webView(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /** The links of the page a web view shows: text to address. */
    private static Map<String, String> links(WebView page) {
        String html = Browser.page(page);
        Map<String, String> links = new LinkedHashMap<>();
        Matcher m = Pattern.compile("<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL).matcher(html);
        while (m.find()) links.put(m.group(2).replaceAll("<[^>]*>", "").trim(), m.group(1).replace("&amp;", "&"));
        return links;
    }

    /** Row n of an AdapterView: the shown child if laid out, else a view made by the adapter as a ListView makes it. */
    public static View row(AdapterView<?> list, int n) {
        View v = list.getChildAt(n - list.getFirstVisiblePosition());
        if (v != null) return v;
        list.getAdapter().getItemViewType(n);   // a ListView asks a row's type before its view, and adapters may set state there
        return list.getAdapter().getView(n, null, list);
    }

    /** The row itself if it has a click listener, else its first shown descendant that has one, else null. */
    private static View clickable(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = clickable(g.getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    private boolean press(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            Adapter ad = list.getAdapter();
            for (int i = 0; ad != null && i < ad.getCount(); i++) {
                TextView t = firstText(row(list, i));
                if (t != null && text.equals(t.getText().toString().trim())) {
                    list.performItemClick(row(list, i), i, ad.getItemId(i));
                    return true;
                }
            }
            return false;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
                if (c.isClickable() || c.hasOnClickListeners()) return c.performClick();
            }
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (press(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    private static TextView firstText(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = firstText(g.getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Shown views with ids as "id-name: text"; in dialogs also texts without id. List rows indented. */
    private void dump(View v, String indent, boolean texts, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String line = describe(v, texts);
        if (line != null) sb.append(indent).append(line).append('\n');
        if (v instanceof WebView) {
            sb.append(indent).append("  page: ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
            for (String link : links((WebView) v).keySet()) sb.append(indent).append("  link: ").append(link).append('\n');
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
            for (int i = 0; i < count && i < 50; i++) {
                sb.append(indent).append("  [").append(i).append("]\n");
                dump(row(list, i), indent + "    ", texts, sb);
            }
            if (count > 50) sb.append(indent).append("  ... ").append(count - 50).append(" more\n");
        } else if (v instanceof RecyclerView) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(indent).append("  [").append(i).append("]\n");
                dump(g.getChildAt(i), indent + "    ", texts, sb);
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                // a ViewPager shows only the page at its scroll position
                if (v instanceof ViewPager && v.getWidth() > 0 && c.getLeft() != v.getScrollX()) continue;
                dump(c, indent, texts, sb);
            }
        }
    }

    private String describe(View v, boolean texts) {
        String name = v.getId() > 0 ? name(v.getId()) : null;
        // framework layout ids (content, parentPanel ...) say nothing
        if (name != null && !(v instanceof TextView || v instanceof AdapterView) && !name.startsWith("#")
                && "android".equals(app.getResources().getResourcePackageName(v.getId()))) name = null;
        if (name == null && !(texts && v instanceof TextView && ((TextView) v).getText().length() > 0)) return null;
        StringBuilder s = new StringBuilder(name == null ? "-" : name);
        if (v instanceof CompoundButton) {
            s.append(": [").append(((CompoundButton) v).isChecked() ? "x" : " ").append("] ").append(((TextView) v).getText());
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            s.append(": ").append(t.getText());
            if (t.getText().length() == 0 && t.getHint() != null) s.append("(").append(t.getHint()).append(")");
        }
        return s.toString().replace("\n", "\\n");
    }
}
