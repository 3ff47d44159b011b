// A small stand-in for the phone and its user (the host's part): starts MainActivity under
// Robolectric with the charger stand-in nearby, runs one typed step at a time (see Start for the
// words) and tells what the screen shows. Job tests can drive the app with it too:
// new Phone(), run("tap Button_Create"), describe().
package quarinor.com.box.quarinor.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import quarinor.com.box.quarinor.MainActivity;
import quarinor.com.box.quarinor.R;

public class Phone {

    /**
     * The app's static fields as a new process has them, taken by the first phone in this
     * sandbox (Robolectric keeps loaded classes, and so their statics, from test to test).
     */
    private static Map<Field, Object> freshProcess;

    public Charger charger;

    public Phone() throws Exception {
        startFreshProcess();
        charger = new Charger();
    }
    private Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private boolean exited = false;
    private ShadowActivity.PermissionsRequest answered;
    private ShadowActivity.IntentForResult enablePrompt;
    private Map<Integer, JobInfo> jobInfos = new HashMap<>();
    private Map<Integer, Long> jobSince = new HashMap<>();
    private int toasts = 0;

    /**
     * Gives the app the static state of a new process: the first phone records every static
     * field of the app's classes, later phones put those values back (collections refilled), and
     * the support library's broadcast manager starts anew.
     */
    private static void startFreshProcess() throws Exception {
        // The support library's local broadcasts belong to the process too.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        boolean record = freshProcess == null;
        if (record) {
            freshProcess = new HashMap<>();
            String main = MainActivity.class.getName().replace('.', '/') + ".class";
            Path classes = Paths.get(Phone.class.getClassLoader().getResource(main).toURI());
            for (int up = main.split("/").length; up > 0; up--) {
                classes = classes.getParent();
            }
            List<Path> files = new ArrayList<>();
            for (String root : new String[]{"quarinor", "com/velnetro"}) {
                try (Stream<Path> walk = Files.walk(classes.resolve(root))) {
                    walk.filter(f -> f.toString().endsWith(".class")).forEach(files::add);
                }
            }
            for (Path f : files) {
                String name = classes.relativize(f).toString().replace('/', '.').replaceAll("\\.class$", "");
                if (name.matches(".*\\.R(\\$.*)?") || name.contains(".host.")) {
                    continue;
                }
                for (Field field : Class.forName(name, true, Phone.class.getClassLoader()).getDeclaredFields()) {
                    int m = field.getModifiers();
                    if (!Modifier.isStatic(m) || field.isSynthetic() || field.getType().isEnum()
                            || (Modifier.isFinal(m) && !Collection.class.isAssignableFrom(field.getType()))) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(null);
                    freshProcess.put(field, value instanceof Collection ? new ArrayList<>((Collection<?>) value) : value);
                }
            }
        }
        // Only the fields the first phone recorded are put back, with the values they had then.
        // Final static maps and other final non-collection objects keep whatever later tests put
        // in them. Non-final fields get back the same object, along with any changes made to it
        // since. Static initializers are not run again, as they would be in a new process.
        for (Map.Entry<Field, Object> e : freshProcess.entrySet()) {
            Field field = e.getKey();
            Object now = field.get(null);
            if (e.getValue() instanceof List && now instanceof Collection) {
                ((Collection<Object>) now).clear();
                ((Collection<Object>) now).addAll((List<?>) e.getValue());
            } else if (!Modifier.isFinal(field.getModifiers())) {
                field.set(null, e.getValue());
            }
        }
    }

    public MainActivity activity() {
        return activity;
    }

    /**
     * Runs one step. "phone ..." and "charger ..." steps that come before any other step apply
     * before the app starts; any other step starts it first.
     */
    public void run(String line) throws Exception {
        scanSees();
        String[] w = line.trim().split("\\s+", 2);
        String rest = w.length > 1 ? w[1].trim() : "";
        if (w[0].equals("phone")) {
            phone(rest);
        } else if (w[0].equals("charger")) {
            charger.event(rest);
        } else {
            if (activity == null) {
                start();
            }
            if (exited) {
                throw new IllegalStateException("the app has exited");
            }
            switch (w[0]) {
                case "wait":
                    ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(Long.parseLong(rest)));
                    break;
                case "tap":
                    tap(rest);
                    break;
                case "hold":
                    View held = find(rest);
                    while (held != null && !held.isLongClickable()) {
                        held = held.getParent() instanceof View ? (View) held.getParent() : null;
                    }
                    if (held == null) {
                        throw new IllegalArgumentException("nothing to hold at " + rest);
                    }
                    held.performLongClick();
                    break;
                case "type":
                    String[] t = rest.split("\\s+", 2);
                    EditText edit = (EditText) find(t[0]);
                    edit.requestFocus();
                    edit.getText().clear();
                    // Characters go straight into the field's text one at a time, so text watchers
                    // see each one, but no key events or input method are involved as when a
                    // person types.
                    for (char c : (t.length > 1 ? t[1] : "").toCharArray()) {
                        edit.getText().append(c);
                    }
                    break;
                case "pick":
                    String[] p = rest.split("\\s+");
                    pick(find(p[0]), Integer.parseInt(p[1]));
                    break;
                case "back":
                    back();
                    break;
                case "allow":
                case "deny":
                    answer(w[0].equals("allow"));
                    break;
                case "shot":
                    shot(rest);
                    break;
                case "jobs":
                    jobs();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + line);
            }
        }
        settle();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Lets the app run what is due now, and answers what the system answers by itself: a request
     * to turn Bluetooth on while it is already on.
     */
    private void settle() {
        scanSees();
        ShadowLooper.shadowMainLooper().idle();
        if (activity != null) {
            ShadowActivity shadow = Shadow.extract(activity);
            ShadowActivity.IntentForResult r;
            while ((r = shadow.getNextStartedActivityForResult()) != null) {
                if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(r.intent.getAction())) {
                    if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        controller.pause();
                        shadow.receiveResult(r.intent, Activity.RESULT_OK, null);
                        controller.resume();
                    } else {
                        enablePrompt = r;
                    }
                }
            }
            ShadowLooper.shadowMainLooper().idle();
        }
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo info : scheduler.getAllPendingJobs()) {
            due(info);
        }
    }

    /**
     * Milliseconds until the job may run, counted from when it was first seen scheduled.
     */
    private long due(JobInfo info) {
        if (jobInfos.get(info.getId()) != info) {
            jobInfos.put(info.getId(), info);
            jobSince.put(info.getId(), SystemClock.elapsedRealtime());
        }
        // Latency is counted from when this phone first sees the job, not from when it was
        // scheduled as JobScheduler does. A periodic job cannot carry a minimum latency, so here
        // it is due at once and again after each run, where the system waits its interval.
        return jobSince.get(info.getId()) + info.getMinLatencyMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * A scan finds the charger only with location on, the location permission given and
     * Bluetooth on (the app targets SDK 28).
     */
    private void scanSees() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        charger.seen(location.isLocationEnabled() && BluetoothAdapter.getDefaultAdapter().isEnabled()
                && app.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private void phone(String what) {
        String[] w = what.split("\\s+");
        boolean on = w[1].equals("on");
        if (w[0].equals("location")) {
            ShadowLocationManager location = Shadow.extract(app.getSystemService(Context.LOCATION_SERVICE));
            location.setLocationEnabled(on);
            location.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
            location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        } else if (w[0].equals("bluetooth")) {
            charger.phoneBluetooth(on);
        } else {
            throw new IllegalArgumentException("phone " + what + "?");
        }
    }

    //////////////////////////////   the user   //////////////////////////////

    private void tap(String what) {
        View v = find(what);
        while (v != null && !v.isClickable() && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new IllegalArgumentException("nothing to tap at " + what);
        }
        if (!v.isEnabled()) {
            throw new IllegalStateException(what + " is disabled");
        }
        // The click is performed directly with no touch events, so touch listeners and pressed
        // states are not exercised as on a screen.
        v.performClick();
    }

    private void pick(View v, int n) throws Exception {
        if (v instanceof NumberPicker) {
            NumberPicker picker = (NumberPicker) v;
            Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            set.setAccessible(true);
            // The wheel jumps to the value in one change and notifies its listener once, where a
            // real scroll passes through and notifies each value in between.
            set.invoke(picker, picker.getMinValue() + n, true);
        } else if (v instanceof SeekBar) {
            Method startTouch = SeekBar.class.getDeclaredMethod("onStartTrackingTouch");
            Method stopTouch = SeekBar.class.getDeclaredMethod("onStopTrackingTouch");
            Method set = ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class, boolean.class, boolean.class);
            startTouch.setAccessible(true);
            stopTouch.setAccessible(true);
            set.setAccessible(true);
            startTouch.invoke(v);
            // The slider also jumps in one step, reported as from the user between one start and
            // one stop of tracking, where a real drag reports many progress changes.
            set.invoke(v, n, true, false);
            stopTouch.invoke(v);
        } else {
            throw new IllegalArgumentException("not a wheel or slider: " + v);
        }
    }

    /**
     * The back key goes to the open dialog, else to the activity. If the app ends its process,
     * the phone notes it instead of ending too.
     */
    private void back() {
        List<Dialog> dialogs = dialogs();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        if (!dialogs.isEmpty()) {
            dialogs.get(dialogs.size() - 1).dispatchKeyEvent(down);
            dialogs.get(dialogs.size() - 1).dispatchKeyEvent(up);
            return;
        }
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.dispatchKeyEvent(down);
            activity.dispatchKeyEvent(up);
        } catch (SecurityException e) {
            exited = true;
        } finally {
            System.setSecurityManager(null);
        }
    }

    /**
     * Answers the system prompt on top: the Bluetooth-enable prompt, else the last permission
     * request. The app is paused under the prompt while it is answered.
     */
    private void answer(boolean allow) {
        ShadowActivity shadow = Shadow.extract(activity);
        if (enablePrompt != null) {
            ShadowActivity.IntentForResult r = enablePrompt;
            enablePrompt = null;
            if (allow) {
                charger.phoneBluetooth(true);
            }
            controller.pause();
            shadow.receiveResult(r.intent, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            controller.resume();
            return;
        }
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || request == answered) {
            throw new IllegalStateException("no permission request to answer");
        }
        answered = request;
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        ShadowApplication shadowApp = Shadow.extract(app);
        ShadowPackageManager packageManager = Shadow.extract(app.getPackageManager());
        for (int i = 0; i < permissions.length; i++) {
            if (allow) {
                shadowApp.grantPermissions(permissions[i]);
            } else {
                shadowApp.denyPermissions(permissions[i]);
                packageManager.setShouldShowRequestPermissionRationale(permissions[i], true);
            }
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        scanSees();
        // The system's prompt is an activity on top: the app pauses under it, and its request
        // is closed before the answer is handed on.
        controller.pause();
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, permissions, results);
        controller.resume();
    }

    private void shot(String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth(), h = decor.getHeight();
        if (w == 0 || h == 0) {
            w = activity.getResources().getDisplayMetrics().widthPixels;
            h = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        List<Dialog> dialogs = dialogs();
        for (Dialog dialog : dialogs) {
            View d = dialog.getWindow().getDecorView();
            if (d.getWidth() == 0) {
                d.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
            }
            canvas.save();
            // Each dialog is drawn centred with no dimming behind it, where the system places each
            // window by its own layout parameters and dims behind dialogs by default.
            canvas.translate((w - d.getWidth()) / 2, (h - d.getHeight()) / 2);
            d.draw(canvas);
            canvas.restore();
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Runs each scheduled job whose time has come, as the system would: the service is created,
     * a one-shot job leaves the schedule, and onStartJob gets the job's parameters.
     */
    private void jobs() throws Exception {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo info : scheduler.getAllPendingJobs()) {
            if (due(info) > 0) {
                continue;
            }
            Class<? extends JobService> type = Class.forName(info.getService().getClassName()).asSubclass(JobService.class);
            JobService service = Robolectric.buildService(type).create().get();
            if (!info.isPeriodic()) {
                scheduler.cancel(info.getId());
            } else {
                jobSince.put(info.getId(), SystemClock.elapsedRealtime());
            }
            // The return value of onStartJob is not kept. The phone neither keeps the job running
            // until jobFinished nor reschedules it when asked, as the system would.
            service.onStartJob(new JobParameters(null, null, info.getId(), info.getExtras(), info.getTransientExtras(),
                    info.getClipData(), info.getClipGrantFlags(), false, false, false, null, null, null));
        }
    }

    //////////////////////////////   what the screen shows   //////////////////////////////

    /** The open dialogs in drawing order, the newest (on top) last. */
    private List<Dialog> dialogs() {
        List<Dialog> open = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !open.contains(d)) {
                open.add(d);
            }
        }
        return open;
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frameLayout);
    }

    /**
     * The visible views the user can reach, in drawing order: the open dialogs when there are
     * any, else the activity with only the top page of the frame.
     */
    private List<View> visible() {
        List<View> views = new ArrayList<>();
        List<Dialog> dialogs = dialogs();
        if (!dialogs.isEmpty()) {
            for (Dialog d : dialogs) {
                walk(d.getWindow().getDecorView(), views);
            }
        } else {
            walk(activity.getWindow().getDecorView(), views);
        }
        return views;
    }

    private void walk(View v, List<View> views) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        views.add(v);
        if (v instanceof ViewGroup && !(v instanceof NumberPicker)) {
            ViewGroup g = (ViewGroup) v;
            Fragment top = g.getId() == R.id.main_frameLayout ? page() : null;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (top == null || g.getChildAt(i) == top.getView()) {
                    walk(g.getChildAt(i), views);
                }
            }
        }
    }

    /**
     * A view by id name or by its whole text; when several match, the one drawn last (on top).
     */
    private View find(String what) {
        int id = activity.getResources().getIdentifier(what, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(what, "id", "android");
        }
        View found = null;
        for (View v : visible()) {
            if ((id != 0 && v.getId() == id) || (v instanceof TextView && what.equals(((TextView) v).getText().toString().trim()))) {
                found = v;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("not on the screen: " + what + (dialogs().isEmpty() ? "" : " (a dialog is open)"));
        }
        return found;
    }

    private String name(View v) {
        if (v.getId() == View.NO_ID) {
            return "-";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "#" + Integer.toHexString(v.getId());
        }
    }

    private String texts(View root) {
        List<View> views = new ArrayList<>();
        walk(root, views);
        StringBuilder s = new StringBuilder();
        for (View v : views) {
            if (v instanceof NumberPicker) {
                NumberPicker p = (NumberPicker) v;
                String[] items = p.getDisplayedValues();
                s.append("\n    ").append(name(v)).append(": wheel at ").append(p.getValue() - p.getMinValue())
                        .append(items == null ? "" : " of " + Arrays.toString(items));
            } else if (v instanceof SeekBar) {
                s.append("\n    ").append(name(v)).append(": slider ").append(((SeekBar) v).getProgress()).append(" of ").append(((SeekBar) v).getMax());
            } else if (v instanceof EditText) {
                EditText e = (EditText) v;
                s.append("\n    ").append(name(v)).append(": [").append(e.getText()).append("]");
            } else if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
                s.append("\n    ").append(name(v)).append(": ").append(((TextView) v).getText().toString().trim().replace("\n", " / "));
            }
        }
        return s.toString();
    }

    /**
     * The current page, its visible texts, open dialogs, the last toast, notifications posted,
     * jobs scheduled, what the system asks, and the charger.
     */
    public String describe() {
        StringBuilder s = new StringBuilder();
        if (activity == null) {
            s.append("app not started");
        } else if (exited) {
            s.append("app exited");
        } else {
            Fragment page = page();
            s.append("page: ").append(page == null ? "-" : page.getClass().getSimpleName());
            if (page != null && page.getView() != null) {
                s.append(texts(page.getView()));
            }
            List<Dialog> dialogs = dialogs();
            for (Dialog d : dialogs) {
                s.append("\n  dialog:").append(texts(d.getWindow().getDecorView()));
            }
            ShadowActivity shadow = Shadow.extract(activity);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                s.append("\n  asks permission: ").append(Arrays.toString(request.requestedPermissions));
            }
            if (enablePrompt != null) {
                s.append("\n  asks: turn Bluetooth on");
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            s.append("\n  toast").append(ShadowToast.shownToastCount() > toasts ? " (new)" : "").append(": ").append(ShadowToast.getTextOfLatestToast());
            toasts = ShadowToast.shownToastCount();
        }
        ShadowNotificationManager notes = Shadow.extract(app.getSystemService(Context.NOTIFICATION_SERVICE));
        for (Notification n : notes.getAllNotifications()) {
            s.append("\n  notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo info : scheduler.getAllPendingJobs()) {
            long due = due(info);
            s.append("\n  job ").append(info.getId()).append(" ").append(info.getService().getShortClassName())
                    .append(due > 0 ? " due in " + due / 3600000 + " h " + due / 60000 % 60 + " min" : " due now");
        }
        s.append("\n  charger: ").append(charger.describe());
        return s.toString();
    }
}
