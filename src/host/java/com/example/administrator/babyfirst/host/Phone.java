// The phone host that runs the app under Robolectric (not part of the app): the phone around the app, for the host's command loop and the tests.
package com.example.administrator.babyfirst.host;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;

import dalvik.system.CloseGuard;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Redirect;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone around the app, inside a Robolectric test method: boot, launch or start a screen, then
 * act as a user (tap, type, item, date, back, wait) and read the screen with show(). After every
 * action the main looper runs what is due and the activities and services the app asked for are
 * started, paused, resumed, finished and stopped. Rows and picker values are counted from 0. show()
 * names a text's colour when it is one of the app's own (res/values/colors.xml), and each sound playing.
 */
public class Phone {

    /**
     * Step length of waitMs(long): the app's clock moves 100 ms per round, so waitMs(250) takes
     * steps of 100, 100 and 50.
     */
    private static final long STEP_MS = 100;

    private final Application app;
    /**
     * The shadow is where the app's started activities and services, shown toasts and granted
     * permissions are read and written.
     */
    private final ShadowApplication shadowApp;
    /**
     * The back stack, bottom at index 0 and top last; open appends, close and destroy remove, and
     * activity() reads the last entry.
     */
    private final List<Entry> stack = new ArrayList<>();
    /**
     * One controller per service class name, so a second start of the same class reuses it and
     * only runs startCommand again.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Lines for intents that left the app; show prints them once and clears the list.
     */
    private final List<String> intents = new ArrayList<>();
    /**
     * Compared by identity, so each Notification object is printed by show exactly once, even if
     * another equals it.
     */
    private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
    /**
     * Colour value to the first name colors.xml gives it, filled by readColours and read by looks.
     */
    private final Map<Integer, String> colours = new HashMap<>();
    private final Map<DataSource, String> sounds = new HashMap<>();
    /**
     * Filled by the MediaPlayer create listener; copy-on-write so show can remove ended players
     * while it iterates.
     */
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    /**
     * Stays null when the runtime refuses a security manager; ended() then rests on the ended flag
     * alone.
     */
    private ExitGuard guard;
    /**
     * How many of the shadow's shown toasts show has already printed; only later ones are printed
     * next time.
     */
    private int toasts;
    /**
     * Set by start(Intent); only after a launch does an empty stack mean the app has ended.
     */
    private boolean launched;
    private boolean ended;

    /**
     * One activity on the stack, with what close needs to send its result back: the activity below
     * it when it opened, its intent and request code (-1 when the host opened it). The flags
     * record its lifecycle so pause and stop are not run twice.
     */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity starter;
        final Intent intent;
        final int requestCode;
        boolean resumed;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Activity starter, Intent intent, int requestCode) {
            this.controller = controller;
            this.starter = starter;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /** Turns System.exit on the phone's main thread into an exception, so the host can say the app ended. */
    private static class ExitGuard extends SecurityManager {
        /**
         * The thread that built the guard, the one calling boot; an exit from any other thread is
         * not refused.
         */
        final Thread main = Thread.currentThread();
        /**
         * Volatile because checkExit writes it and ended() reads it.
         */
        volatile boolean exited;

        /**
         * Left empty so that no permission check refuses anything; only checkExit changes
         * behaviour.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // On another thread checkExit returns normally and the exit goes ahead.
            if (Thread.currentThread() == main) {
                exited = true;
                // The exception unwinds the app's code up to act, which swallows it because
                // ended() now holds.
                throw new SecurityException("app exited");
            }
        }
    }

    /**
     * Private: a phone comes only from boot, which runs the setup steps in order.
     */
    private Phone() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    /** The phone with the manifest's permissions granted, Bluetooth on, the sounds known, the seat near; OkGo sent to backendUrl unless null. */
    public static Phone boot(String backendUrl) {
        Phone phone = new Phone();
        // Every permission the manifest requests is granted before any screen opens, so permission
        // checks pass.
        phone.grantPermissions();
        // Bluetooth starts on; bluetooth(false) turns it off later with the matching broadcast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        phone.registerSounds();
        phone.readColours();
        if (backendUrl != null) {
            // With a URL, OkGo's HTTP client is replaced by the one Redirect builds for it; with
            // null the app's own client stays.
            OkGo.getInstance().setOkHttpClient(Redirect.client(backendUrl));
        }
        SeatStandIn.get().start();
        // the resources the app leaves open are not the user's to see: no CloseGuard reports on the terminal
        CloseGuard.setReporter((message, allocationSite) -> { });
        // Installed last, once every setup step above has run.
        phone.guardExit();
        return phone;
    }

    private void grantPermissions() {
        try {
            // The app's own package's requested permissions; the array is null when the manifest
            // requests none.
            String[] permissions = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (permissions != null) {
                shadowApp.grantPermissions(permissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package must be known to the package manager, otherwise boot fails.
            throw new IllegalStateException(e);
        }
    }

    // media info for each raw file, under the two URIs the app and MediaPlayer.create name it by
    private void registerSounds() {
        try {
            // Each public field of the generated R$raw class holds one raw resource id; its field
            // name is the file name show prints.
            for (Field field : Class.forName(app.getPackageName() + ".R$raw").getFields()) {
                int id = field.getInt(null);
                // The playback length comes from the WAV header and the preparation delay is 0, so
                // a started sound completes after that many milliseconds of the looper's clock.
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs(id), 0);
                String base = "android.resource://" + app.getPackageName() + "/";
                for (DataSource source : new DataSource[]{
                        DataSource.toDataSource(base + "raw/" + field.getName()), DataSource.toDataSource(base + id)}) {
                    ShadowMediaPlayer.addMediaInfo(source, info);
                    sounds.put(source, field.getName());
                }
            }
            // Every MediaPlayer the app creates is recorded so show can report which ones are
            // playing.
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        } catch (ClassNotFoundException e) {
            // no raw files
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // the length of a WAV file from its header (byte rate at 28, data size at 40)
    private int durationMs(int id) {
        // The stream is closed by try-with-resources whether reading succeeds or not.
        try (InputStream in = app.getResources().openRawResource(id)) {
            byte[] header = new byte[44];
            // readFully throws EOFException, an IOException, for a file shorter than 44 bytes,
            // which then falls back to 1000 ms.
            new DataInputStream(in).readFully(header);
            int byteRate = littleEndian(header, 28);
            // Multiplying as a long keeps a large data size from overflowing; byte rate 88200 and
            // data size 441000 give 441000 * 1000 / 88200 = 5000 ms. A zero byte rate also gives
            // 1000 ms.
            return byteRate > 0 ? (int) (littleEndian(header, 40) * 1000L / byteRate) : 1000;
        } catch (IOException e) {
            return 1000;
        }
    }

    private static int littleEndian(byte[] b, int at) {
        // Low byte first, each masked with 0xff so a byte above 127 does not sign-extend; bytes
        // 0x44 0xAC 0x00 0x00 give 44100.
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    // the app's own colours by value, first name first
    private void readColours() {
        try {
            // The path is relative to the working directory, so names appear only when the process
            // runs from the module's directory; otherwise the IOException leaves the map empty.
            String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/colors.xml")), StandardCharsets.UTF_8);
            // Only a name attribute written first in the tag and made of word characters is picked
            // up.
            Matcher colour = Pattern.compile("<color name=\"(\\w+)\"").matcher(xml);
            while (colour.find()) {
                int id = app.getResources().getIdentifier(colour.group(1), "color", app.getPackageName());
                // putIfAbsent keeps the earlier name when two colours share a value, so looks
                // prints the first one in file order.
                colours.putIfAbsent(app.getResources().getColor(id, null), colour.group(1));
            }
        } catch (IOException e) {
            // no colours named
        }
    }

    private void guardExit() {
        try {
            ExitGuard g = new ExitGuard();
            // Runtimes that disallow a security manager throw UnsupportedOperationException here;
            // guard is assigned only after the call succeeds.
            System.setSecurityManager(g);
            guard = g;
        } catch (UnsupportedOperationException e) {
            // this Java forbids it: System.exit then ends the process
        }
    }

    /** Starts the launcher activity named in the manifest. */
    public void launch() {
        // Resolves the package's MAIN/LAUNCHER activity; null when the manifest declares none.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("no launcher activity");
        }
        start(intent);
    }

    public void start(Class<? extends Activity> activity) {
        // An explicit intent for that class, with no extras.
        start(new Intent(app, activity));
    }

    /** Opens the app's activity of that class name (simple or full) with int extras, key, value…, as Android's activity manager does. */
    public void open(String activity, String... keyValues) {
        // Arguments come in key/value pairs, so an odd count is refused before any lookup.
        if (keyValues.length % 2 != 0) {
            throw new IllegalArgumentException("open takes keys and numbers");
        }
        Intent intent = null;
        try {
            for (ActivityInfo info : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                // Matches the full class name or its last segments; the loop runs on, so when
                // several activities match, the last one listed wins.
                if (info.name.equals(activity) || info.name.endsWith("." + activity)) {
                    intent = new Intent().setClassName(app, info.name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (intent == null) {
            throw new IllegalArgumentException("no activity " + activity);
        }
        for (int i = 0; i < keyValues.length; i += 2) {
            // Each value must parse as an int, so open("MainActivity", "tab", "2") puts the int
            // extra tab = 2 and a non-number throws NumberFormatException.
            intent.putExtra(keyValues[i], Integer.parseInt(keyValues[i + 1]));
        }
        start(intent);
    }

    /** Opens any screen, as another app would. */
    public void start(Intent intent) {
        // Set before opening, so a stack that empties afterwards counts as the end; request code
        // -1 means close sends no result back.
        launched = true;
        act(() -> open(intent, -1));
    }

    public boolean ended() {
        // True once a launched app has no activity left, or once it called System.exit on the main
        // thread.
        return ended || (guard != null && guard.exited);
    }

    /** Whether the app has that service started. */
    public boolean running(Class<? extends Service> service) {
        // Keyed by class name, so a service that stopped itself drops out once drain has seen it.
        return services.containsKey(service.getName());
    }

    /** The activity on top, or null. */
    public Activity activity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    // runs an action, then lets the phone catch up; an exit of the app ends it
    private void act(Runnable action) {
        // settle runs only when the action did not throw.
        try {
            action.run();
            settle();
        } catch (RuntimeException e) {
            // A RuntimeException is swallowed only when the app ended during the action, as with
            // the SecurityException from the exit guard; any other is rethrown to the caller.
            if (!ended()) {
                throw e;
            }
        }
    }

    private void settle() {
        // Each round runs due main-looper tasks, then turns the app's requests into lifecycle
        // steps; a new activity's callbacks can post or start more, hence the repeat. Rounds stop
        // when nothing changed, when the app ended, or after 100.
        for (int round = 0; round < 100 && !ended(); round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!drain()) {
                break;
            }
        }
    }

    // starts what the app started, stops what it stopped, closes what it finished
    private boolean drain() {
        // Order of work: start requested activities, start services, stop services, stop services
        // that stopped themselves, close finishing activities; the result says whether any of
        // these happened.
        boolean changed = false;
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowApp.getNextStartedActivityForResult()) != null) {
            // Each is put at the front, so the activities are opened in the reverse of the order
            // the shadow hands them out.
            started.add(0, next);
        }
        // Clears the shadow's started-activity record, so a later drain sees only what was started
        // after this one.
        shadowApp.clearNextStartedActivities();
        for (ShadowActivity.IntentForResult s : started) {
            // A request code below 0 means close delivers no result to the activity beneath.
            open(s.intent, s.requestCode);
            changed = true;
        }
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            // Every request is passed on, so a repeated start of the same class runs startCommand
            // again on the same instance.
            startService(intent);
            changed = true;
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            // Identified by component class name; a name with no running service is ignored by
            // stopService.
            stopService(intent.getComponent().getClassName());
            changed = true;
        }
        // Iterates over a copy because stopService removes from the map.
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                stopService(name);
                changed = true;
            }
        }
        // Walks from the top down; the bound check keeps the index inside the stack as entries are
        // removed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).activity().isFinishing()) {
                close(i);
                changed = true;
            }
        }
        // Before a launch an empty stack is normal; after one it ends the app.
        if (launched && stack.isEmpty()) {
            ended = true;
        }
        return changed;
    }

    /**
     * Only the app's own activities run, explicit or resolved from an implicit intent; any other
     * intent becomes an intent: line with its action and data, for a VIEW intent the action name
     * followed by the URI.
     */
    private void open(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            intents.add("intent: " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : ""));
            return;
        }
        // Loaded without running static initializers; asSubclass throws ClassCastException for a
        // class that is not an Activity.
        Class<? extends Activity> type = load(component.getClassName()).asSubclass(Activity.class);
        int flags = intent.getFlags();
        // NEW_TASK with CLEAR_TASK destroys the whole stack, top first, before the new activity
        // opens.
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(stack.remove(stack.size() - 1));
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // CLEAR_TOP finds the topmost activity of the same class and destroys it with all
            // above it, so a fresh instance takes its place; without a match nothing is removed.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity().getClass() == type) {
                    while (stack.size() > i) {
                        destroy(stack.remove(stack.size() - 1));
                    }
                    break;
                }
            }
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The activity below is paused before the new one is created, as on a device.
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        // The activity below is remembered as the starter; close delivers the result only when
        // that activity is beneath it again.
        Entry entry = new Entry(Robolectric.buildActivity(type, intent), below == null ? null : below.activity(),
                intent, requestCode);
        stack.add(entry);
        // setup() drives create, start, post-create, resume and visible in one call.
        entry.controller.setup();
        entry.resumed = true;
        // Stopping the one below only after the new one is resumed keeps Android's order of pause,
        // new resume, then stop.
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    // the finished activity at i goes; the one below comes back with the result
    private void close(int i) {
        // Removing first makes i == size exactly when the closed entry was on top.
        Entry entry = stack.remove(i);
        if (entry.resumed) {
            entry.controller.pause();
            entry.resumed = false;
        }
        // Only closing the top entry brings the one below back; a finishing entry lower down is
        // just destroyed.
        if (i == stack.size() && !stack.isEmpty()) {
            Entry below = stack.get(i - 1);
            if (below.stopped) {
                // onRestart and onStart run before the result and onResume, the order a device
                // uses.
                below.controller.restart();
                below.stopped = false;
            }
            // The result code and data come from the finished activity's shadow and go to
            // onActivityResult with the request code it was opened with.
            if (entry.requestCode >= 0 && entry.starter == below.activity()) {
                ShadowActivity finished = shadowOf(entry.activity());
                shadowOf(below.activity()).receiveResult(entry.intent, finished.getResultCode(), finished.getResultIntent());
            }
            below.controller.resume();
            below.resumed = true;
        }
        destroy(entry);
    }

    private void destroy(Entry entry) {
        // Every removed entry passes through pause and stop once before destroy; close has already
        // paused its entry and cleared the flag.
        if (entry.resumed) {
            entry.controller.pause();
        }
        if (!entry.stopped) {
            entry.controller.stop();
        }
        entry.controller.destroy();
    }

    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            // The service instance is created on first start and kept in the map until
            // stopService.
            controller = Robolectric.buildService(load(name).asSubclass(Service.class), intent).create();
            services.put(name, controller);
        }
        // Every start command is given flags 0 and start id 1.
        controller.withIntent(intent).startCommand(0, 1);
    }

    private void stopService(String name) {
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller != null) {
            // destroy runs the service's onDestroy; the name is already out of the map, so
            // running() reports false.
            controller.destroy();
        }
    }

    private Class<?> load(String name) {
        try {
            // Not initialized on load; an unknown name becomes an IllegalArgumentException naming
            // the class.
            return Class.forName(name, false, Phone.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no class " + name);
        }
    }

    // ---- the screen

    /** The screen as lines: the activity, each shown view with an id, dialogs and popups, the sounds playing, then toasts, notifications, intents and writes to the seat since the last show. */
    public String show() {
        // Settles first so the lines reflect all work that is due.
        settle();
        StringBuilder out = new StringBuilder();
        Activity top = activity();
        if (top != null) {
            out.append("screen: ").append(top.getClass().getSimpleName()).append('\n');
            // Windows come bottom first, so a dialog's lines follow the activity's own.
            for (View root : windows()) {
                Dialog dialog = dialogOf(root);
                List<String> header = new ArrayList<>();
                if (dialog != null) {
                    CharSequence title = ((ShadowDialog) Shadow.extract(dialog)).getTitle();
                    // A dialog's header starts with its title when it has a non-empty one.
                    if (title != null && title.length() > 0) {
                        header.add(title.toString());
                    }
                } else if (root != top.getWindow().getDecorView()) {
                    // A window that is neither the activity's nor a dialog's gets a popup:
                    // heading.
                    out.append("popup:\n");
                }
                List<String> lines = new ArrayList<>();
                for (View view : shown(root)) {
                    String name = name(view);
                    // The dialog's alertTitle and message texts go into the header, skipping
                    // repeats; title Delete? and message Sure? give dialog: Delete? / Sure?, and a
                    // dialog with neither prints just dialog:.
                    if (dialog != null && (name.equals("alertTitle") || name.equals("message")) && view instanceof TextView) {
                        String text = ((TextView) view).getText().toString();
                        if (!text.isEmpty() && !header.contains(text)) {
                            header.add(text);
                        }
                    } else if (hasContent(view)) {
                        describe(view, name, lines);
                    }
                }
                if (dialog != null) {
                    out.append(("dialog: " + String.join(" / ", header)).trim()).append('\n');
                }
                for (String line : lines) {
                    out.append(line).append('\n');
                }
            }
        }
        for (MediaPlayer player : players) {
            ShadowMediaPlayer sound = shadowOf(player);
            // A player in the END state is dropped from the list for good; only players in STARTED
            // are reported, by raw file name.
            if (sound.getState() == ShadowMediaPlayer.State.END) {
                players.remove(player);
            } else if (sound.getState() == ShadowMediaPlayer.State.STARTED) {
                out.append("sound: ").append(sounds.get(sound.getDataSource())).append('\n');
            }
        }
        List<Toast> shownToasts = shadowApp.getShownToasts();
        // The counter advances past each toast printed, so each toast appears in one show only.
        for (; toasts < shownToasts.size(); toasts++) {
            out.append("toast: ").append(toastText(shownToasts.get(toasts))).append('\n');
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // add returns false for a notification already printed, so each appears once.
            if (notified.add(n)) {
                out.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                        .append(" / ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
            }
        }
        for (String line : intents) {
            out.append(line).append('\n');
        }
        intents.clear();
        for (String write : SeatStandIn.get().received()) {
            out.append("seat: received ").append(write).append('\n');
        }
        return out.toString();
    }

    private String toastText(Toast toast) {
        // The text set through makeText sits in the shadow's private field text; a toast with a
        // custom view instead shows the texts of that view joined.
        String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
        if (text == null && toast.getView() != null) {
            text = rowText(toast.getView());
        }
        return text;
    }

    // the top activity's window and the dialogs and popups shown over it, bottom first
    private List<View> windows() {
        // Callers check first that an activity is on the stack, since its window is read here.
        Activity top = activity();
        List<View> windows = new ArrayList<>();
        View decor = top.getWindow().getDecorView();
        windows.add(decor);
        // Root views of every window in the window manager; the activity's decor is skipped
        // because it is already first.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root == decor || root.getVisibility() != View.VISIBLE) {
                continue;
            }
            Dialog dialog = dialogOf(root);
            Context owner = dialog != null ? dialog.getContext()
                    : root.getClass().getName().endsWith("PopupDecorView") ? root.getContext() : null;
            if (owner != null) {
                Activity activity = activityOf(owner);
                // Kept when its context resolves to the top activity or to no activity; a dialog
                // owned by an activity further down is left out.
                if (activity == null || activity == top) {
                    windows.add(root);
                }
            }
        }
        return windows;
    }

    private static Dialog dialogOf(View root) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // peekDecorView returns the existing decor without creating one, so a dialog that
            // never built a window cannot match.
            if (dialog.isShowing() && dialog.getWindow() != null && dialog.getWindow().peekDecorView() == root) {
                return dialog;
            }
        }
        return null;
    }

    private static Activity activityOf(Context context) {
        // Unwraps the base-context chain, so a ContextThemeWrapper around an activity yields that
        // activity, and a chain ending outside any activity yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // the shown views with ids under root, in tree order; lists and pickers are not entered
    private List<View> shown(View root) {
        List<View> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private void collect(View view, List<View> out) {
        // A view that is GONE or INVISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id name is not listed, but its children are still walked.
        if (name(view) != null) {
            out.add(view);
        }
        if (view instanceof ViewGroup && !isLeaf(view)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // a pager shows only its current page
                if (group instanceof ViewPager && !((ViewPager.LayoutParams) child.getLayoutParams()).isDecor
                        && (int) ReflectionHelpers.getField(child.getLayoutParams(), "position")
                        != ((ViewPager) group).getCurrentItem()) {
                    continue;
                }
                collect(child, out);
            }
        }
    }

    private static boolean isLeaf(View view) {
        return view instanceof AdapterView || view instanceof RecyclerView || view instanceof NumberPicker
                || view instanceof DatePicker || view instanceof WebView;
    }

    private String name(View view) {
        // Checked first because NO_ID has no resource entry.
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            // A layout id such as R.id.login gives login; ids not from resources throw and leave
            // the view unnamed.
            return app.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean hasContent(View view) {
        // A named layout that is not clickable and holds no picker is not described, though its
        // children are.
        return view instanceof TextView || view instanceof ImageView || isLeaf(view) || view.isClickable()
                || picker(view) != null;
    }

    private void describe(View view, String name, List<String> lines) {
        String value = "";
        NumberPicker picker = picker(view);
        if (view instanceof CompoundButton) {
            // Checked before TextView because a CompoundButton is a TextView; a checked box gives
            // [x] followed by its text.
            value = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((CompoundButton) view).getText() + looks((TextView) view);
        } else if (view instanceof TextView) {
            value = ((TextView) view).getText() + looks((TextView) view);
        } else if (view instanceof ImageView) {
            value = drawableName(((ImageView) view).getDrawable());
        } else if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            value = url == null ? "" : url;
        } else if (view instanceof DatePicker) {
            DatePicker d = (DatePicker) view;
            // Months are 0-based in DatePicker, so month 0 prints as 01.
            value = String.format("%04d-%02d-%02d", d.getYear(), d.getMonth() + 1, d.getDayOfMonth());
        } else if (picker != null) {
            String[] values = picker.getDisplayedValues();
            // The index counts from the minimum: min 1, max 12, value 3 gives index 2 and the
            // suffix [2/11], with displayed value 2 when there is a list of them.
            int index = picker.getValue() - picker.getMinValue();
            value = (values != null && index < values.length ? values[index] : String.valueOf(picker.getValue()))
                    + " [" + index + "/" + (picker.getMaxValue() - picker.getMinValue()) + "]";
        }
        // Trimmed so a view with no value prints just its name and colon; a disabled view ends
        // with (disabled).
        lines.add((name + ": " + value).trim() + (view.isEnabled() ? "" : " (disabled)"));
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                // Only rows currently laid out are listed; child i sits at adapter position
                // firstVisible + i.
                lines.add(name + "[" + (list.getFirstVisiblePosition() + i) + "]: " + rowText(list.getChildAt(i)));
            }
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // The adapter position comes from each laid-out row itself.
                lines.add(name + "[" + list.getChildAdapterPosition(row) + "]: " + rowText(row));
            }
        }
    }

    // a text's colour in brackets when it is one of the app's, and its compound icons
    private String looks(TextView view) {
        // Exact value match only, so a colour that is not in colors.xml adds nothing.
        String colour = colours.get(view.getCurrentTextColor());
        StringBuilder out = new StringBuilder(colour == null ? "" : " [" + colour + "]");
        // Compound drawables come left, top, right, bottom; only those loaded from a resource add
        // their name.
        for (Drawable icon : view.getCompoundDrawables()) {
            String name = drawableName(icon);
            if (!name.isEmpty()) {
                out.append(' ').append(name);
            }
        }
        return out.toString();
    }

    // the texts shown in a row, joined
    private static String rowText(View row) {
        List<String> texts = new ArrayList<>();
        rowTexts(row, texts);
        // The texts of a row joined, for example Tea | 3.
        return String.join(" | ", texts);
    }

    private static void rowTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A non-empty TextView ends the descent; a compound button's text is prefixed with its
        // checked state.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String prefix = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            texts.add(prefix + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rowTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private String drawableName(Drawable drawable) {
        if (drawable == null) {
            return "";
        }
        // The resource id the drawable was loaded from, or 0 for one built in code, which gives an
        // empty name.
        int id = shadowOf(drawable).getCreatedFromResId();
        try {
            return id > 0 ? app.getResources().getResourceEntryName(id) : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static NumberPicker picker(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        // a picker added without an id to a container that has one (the PickerView replacement)
        if (view instanceof ViewGroup && !isLeaf(view)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child instanceof NumberPicker && child.getId() == View.NO_ID) {
                    return (NumberPicker) child;
                }
            }
        }
        return null;
    }

    /** The shown view with that id name in the topmost window that has one. */
    public View find(String id) {
        // Settles first, then searches the topmost window down, so a dialog's view wins over one
        // with the same id beneath; within a window the first in tree order wins.
        settle();
        if (activity() == null) {
            throw new IllegalStateException("no screen");
        }
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            for (View view : shown(windows.get(w))) {
                if (id.equals(name(view))) {
                    return view;
                }
            }
        }
        throw new IllegalArgumentException("no view " + id);
    }

    // ---- the user

    public void tap(String id) {
        View view = find(id);
        // A disabled view is refused with an exception rather than tapped without effect.
        if (!view.isEnabled()) {
            throw new IllegalArgumentException(id + " is disabled");
        }
        act(view::performClick);
    }

    public void type(String id, String text) {
        View view = find(id);
        if (!(view instanceof TextView)) {
            throw new IllegalArgumentException(id + " takes no text");
        }
        // The whole text is replaced in one step, so text watchers see one change, not one per
        // keystroke.
        act(() -> ((TextView) view).setText(text));
    }

    /** Taps row n of a list, or sets a picker to its value n. */
    public void item(String id, int n) {
        View view = find(id);
        act(() -> {
            if (view instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) view;
                // Scrolling then idling lets the list lay out and bind the row, so its holder can
                // be found.
                list.scrollToPosition(n);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
                if (holder == null) {
                    throw new IllegalArgumentException(id + " has no row " + n);
                }
                holder.itemView.performClick();
            } else if (view instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view;
                // Rows are counted against the adapter, not the laid-out children.
                if (list.getAdapter() == null || n >= list.getAdapter().getCount()) {
                    throw new IllegalArgumentException(id + " has no row " + n);
                }
                View row = list.getChildAt(n - list.getFirstVisiblePosition());
                if (row == null) {
                    // A row that is not laid out is made by the adapter so the click still has a
                    // view.
                    row = list.getAdapter().getView(n, null, list);
                }
                // The list's item click listener gets the row, position n and the adapter's id for
                // it.
                list.performItemClick(row, n, list.getAdapter().getItemId(n));
            } else if (picker(view) != null) {
                NumberPicker picker = picker(view);
                if (n > picker.getMaxValue() - picker.getMinValue()) {
                    throw new IllegalArgumentException(id + " has no value " + n);
                }
                // n counts from the minimum: with min 5, item(id, 2) sets 7.
                picker.setValue(picker.getMinValue() + n);
            } else {
                throw new IllegalArgumentException(id + " is no list or picker");
            }
        });
    }

    /** Sets the date picker with that id to yyyy-MM-dd; a DatePickerDialog's picker is then confirmed. */
    public void date(String id, String date) {
        // Split into year, month and day; the month is made 0-based for updateDate.
        String[] parts = date.split("-");
        View view = find(id);
        if (!(view instanceof DatePicker)) {
            throw new IllegalArgumentException(id + " is no date picker");
        }
        List<View> windows = windows();
        // The dialog of the topmost window is taken before acting; the picker is confirmed only
        // when that dialog is a DatePickerDialog holding this picker, so a picker inside an
        // activity is just set.
        Dialog dialog = dialogOf(windows.get(windows.size() - 1));
        act(() -> {
            ((DatePicker) view).updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1,
                    Integer.parseInt(parts[2]));
            if (dialog instanceof DatePickerDialog && ((DatePickerDialog) dialog).getDatePicker() == view) {
                ((DatePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        });
    }

    /** The back key: it closes an open dialog or focusable popup, else goes to the activity. */
    public void back() {
        settle();
        Activity top = activity();
        if (top == null) {
            throw new IllegalStateException("no screen");
        }
        // The topmost window receives the key, as on a device.
        List<View> windows = windows();
        View window = windows.get(windows.size() - 1);
        Dialog dialog = dialogOf(window);
        act(() -> {
            if (dialog != null) {
                dialog.onBackPressed();
            } else if (window != top.getWindow().getDecorView()
                    && (((WindowManager.LayoutParams) window.getLayoutParams()).flags
                    & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                // A focusable popup's root gets a back key down and up, as a focused popup would.
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                // The activity's onBackPressed; an activity that finishes is closed by the
                // following settle.
                top.onBackPressed();
            }
        });
    }

    /** The main thread runs what is due now, and the phone catches up with what the app started or finished. */
    public void idle() {
        // An empty action, so act only settles.
        act(() -> { });
    }

    /** The user's wait: the app's clock moves ms on in steps of 100 ms and as much real time passes, so the app's real-time timers keep pace. */
    public void waitMs(long ms) {
        long start = System.nanoTime();
        // Stops early once the app has ended.
        for (long done = 0; done < ms && !ended(); done += STEP_MS) {
            long step = Math.min(STEP_MS, ms - done);
            // Sleeps until real time since the start reaches done + step; waitMs(250) sleeps until
            // 100, 200 and 250 ms have passed, and a late round sleeps 0.
            sleep(done + step - TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start));
            // Runs every main-looper task due within the step, moving the app's clock on by it.
            act(() -> shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS));
        }
    }

    /** A faster wait for the tests: the app's clock moves ms on in steps of stepMs while at most a fifth of that passes in real time. */
    public void waitMs(long ms, long stepMs) {
        long slept = 0;
        for (long done = 0; done < ms && !ended(); done += stepMs) {
            long step = Math.min(stepMs, ms - done);
            // At most 20 ms per step, so with stepMs 100 real time is at most a fifth of app time.
            slept += sleep(Math.min(step, 20));
            act(() -> shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS));
        }
        // Tops up to 300 ms of counted sleep, settling after each 20 ms; waitMs(1000, 100) sleeps
        // 200 ms in steps and 100 ms here.
        while (slept < 300 && !ended()) {
            slept += sleep(20);
            act(() -> { });
        }
    }

    private static long sleep(long ms) {
        try {
            // A negative request sleeps 0.
            Thread.sleep(Math.max(ms, 0));
        } catch (InterruptedException e) {
            // The interrupt flag is set again so callers can still see it.
            Thread.currentThread().interrupt();
        }
        // The requested time is returned, not the time actually slept.
        return ms;
    }

    /** Bluetooth switched on or off, with the broadcast Android sends. */
    public void bluetooth(boolean on) {
        act(() -> {
            // The adapter's state changes before the broadcast, so receivers reading the adapter
            // see the new state.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
            // The previous state is always the opposite of the new one.
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, on ? BluetoothAdapter.STATE_OFF : BluetoothAdapter.STATE_ON)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
            if (!on) {
                SeatStandIn.get().drop();
            }
        });
    }

    /** The seat's state: key, value, key, value… (flags, seattemp, battery, cabintemp, humidity, rssi; range in|out). */
    public void seat(String... keyValues) {
        // Arguments come in key/value pairs, so an odd count is refused before anything is sent.
        if (keyValues.length % 2 != 0) {
            throw new IllegalArgumentException("seat takes keys and values");
        }
        act(() -> {
            // All pairs are applied within one act, so the app sees them together after a single
            // settle, for example seat("battery", "80", "range", "out").
            for (int i = 0; i < keyValues.length; i += 2) {
                SeatStandIn.get().set(keyValues[i], keyValues[i + 1]);
            }
        });
    }

    /** The open camera sees a QR code holding text. */
    public void camera(String text) {
        // The camera held in a field of a resumed activity gets one preview frame with the code,
        // and nothing happens when none is open; act then settles what the app does with it.
        act(() -> CameraStandIn.show(text));
    }
}
