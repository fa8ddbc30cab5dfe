package com.obrono.intelli.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The host's part of starting the app: Robolectric creates the application and the launcher
 * activity as Android would, with the replacement server (stubs/server) listening on this machine,
 * then this runner does what a person at the phone does, one action a line (see README), and after
 * each action prints the activity in front, its visible fragments and dialogs and the texts on the
 * screen, and writes a PNG of the screen.
 * Run: bash tools/run-app.sh [file]   (actions from the file, or from standard input)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppRunner {

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<Object> answeredRequests = new ArrayList<>();
    private Application app;
    private File shots;
    private int step;
    private int toastsSeen;
    private final java.util.Set<android.app.Notification> notificationsSeen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private server.StubServer backend;
    private String serverUrl;
    private Intent lastOpened;
    private Intent systemRequest;
    private Intent permissionRequest;
    private static final String OTHER_APP = "com.example.viewer";

    @Test
    public void run() throws Exception {
        String input = System.getProperty("runner.input", "");
        shots = new File(System.getProperty("runner.shots", "target/screens"));
        shots.mkdirs();
        int port = Integer.getInteger("runner.port", server.StubServer.DEFAULT_PORT);
        // the server's data folder: tools/run-app.sh copies RUNNER_DATA (users.txt, offers/) into a fresh one
        String data = System.getProperty("runner.data", "");
        backend = data.isEmpty() ? server.StubServer.start(port) : server.StubServer.start(port, java.nio.file.Path.of(data));
        try (BufferedReader in = input.isEmpty() || input.equals("-")
                ? new BufferedReader(new InputStreamReader(System.in))
                : new BufferedReader(new FileReader(input))) {
            app = RuntimeEnvironment.getApplication();
            // What Android knows of an installed app: the packages that run under its uid, and the
            // phone's shared storage.
            shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
            ShadowEnvironment.setExternalStorageDirectory(ShadowEnvironment.addExternalDir("emulated").toPath());
            // The public folders (Download, DCIM, ...) are on that storage.
            ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
            // The phone's contacts, messages, call log and calendar, and its own default SMS app.
            PhoneData.install(app);
            org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
            shadowOf(app.getSystemService(android.app.role.RoleManager.class)).addAvailableRole(android.app.role.RoleManager.ROLE_SMS);
            // The battery status the phone reports: on battery, no charger.
            app.sendStickyBroadcast(battery(false));
            // A new install has no all-files access until the person grants it in the settings.
            shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                    AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
            // Frames come with the clock, one each 16 ms, as on a phone's display.
            ShadowChoreographer.setPaused(true);
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
            if (port != server.StubServer.DEFAULT_PORT) serverUrl = "http://127.0.0.1:" + port + server.StubServer.ENDPOINT;
            // Another app on the phone: it views any document and takes shared text (a link).
            ComponentName other = new ComponentName(OTHER_APP, OTHER_APP + ".Open");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
            IntentFilter views = new IntentFilter(Intent.ACTION_VIEW), takes = new IntentFilter(Intent.ACTION_SEND);
            views.addDataType("*/*");
            takes.addDataType("text/plain");
            for (IntentFilter filter : new IntentFilter[] {views, takes}) {
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);
            }
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            act("start", () -> launch(launch, -1));
            String line;
            while ((line = in.readLine()) != null) {
                String action = line.trim();
                if (action.isEmpty() || action.startsWith("#")) continue;
                act(action, () -> perform(action));
            }
        } finally {
            backend.stop();
        }
    }

    private interface Step {
        void run() throws Exception;
    }

    private void act(String action, Step step) {
        System.out.println("\n== " + (++this.step) + ". " + action);
        if (serverUrl != null) {
            // The app's built-in server address is the default port's: on another port, the app's
            // own setting for its server points here whenever it is empty (a new install, or a
            // sign-out cleared it), as the server's GetUserServerURL answer sets it.
            com.myapp.base.utils.MySharedPreferences prefs = com.myapp.base.utils.MySharedPreferences.getInstance(app);
            if (prefs.GetStringPreferences("server_url", "").isEmpty()) prefs.SetStringPreferences("server_url", serverUrl);
        }
        try {
            step.run();
            settle();
        } catch (Throwable e) {
            System.out.println("!! " + e);
            StackTraceElement[] trace = e.getStackTrace();
            for (int i = 0; i < trace.length; i++) {
                String cls = trace[i].getClassName();
                if (i < 3 || cls.startsWith("com.obrono") || cls.startsWith("com.myapp")) {
                    System.out.println("     at " + trace[i]);
                }
            }
        }
        notifications();
        report();
    }

    private void perform(String action) throws Exception {
        String[] parts = action.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1].trim() : "";
        switch (parts[0]) {
            case "tap":
                View view = find(arg, false);
                if (view == null) throw new IllegalArgumentException("nothing on screen to tap: " + arg);
                tap(view);
                break;
            case "type": {
                String[] what = arg.split("\\s+", 2);
                View field = find(what[0], true);
                if (!(field instanceof EditText)) throw new IllegalArgumentException("no field " + what[0]);
                field.requestFocus();
                ((EditText) field).setText(what.length > 1 ? what[1] : "");
                break;
            }
            case "enter": {
                // the keyboard's action key (search, done, go) on that field
                View field = find(arg, true);
                if (!(field instanceof EditText)) throw new IllegalArgumentException("no field " + arg);
                ((EditText) field).onEditorAction(((EditText) field).getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
                break;
            }
            case "link":
                clickLink(arg);
                break;
            case "menu":
                clickMenu(arg);
                break;
            case "back":
                // as the system's back: to the dialog in front first
                if (topDialog() != null) topDialog().onBackPressed();
                else top().onBackPressed();
                break;
            case "longpress": {
                View pressed = find(arg, false);
                if (pressed == null) throw new IllegalArgumentException("nothing on screen to press: " + arg);
                while (!pressed.isLongClickable() && pressed.getParent() instanceof View) pressed = (View) pressed.getParent();
                pressed.performLongClick();
                break;
            }
            case "swipe":
                swipe(arg);
                break;
            case "grant":
            case "deny":
                permissions(parts[0].equals("grant"), arg);
                break;
            case "file":
                putFile(arg);
                break;
            case "files":
                listFiles();
                break;
            case "time": {
                // the time picker in front is set to HH:MM; its OK is the person's tap
                String[] hourMinute = arg.split(":");
                ((android.app.TimePickerDialog) topDialog()).updateTime(Integer.parseInt(hourMinute[0]), Integer.parseInt(hourMinute[1]));
                break;
            }
            case "broadcast":
                app.sendBroadcast(new Intent(arg));
                break;
            case "alarm":
                fireAlarm();
                break;
            case "charger":
                app.sendStickyBroadcast(battery(arg.equals("on")));
                app.sendBroadcast(new Intent(arg.equals("on") ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
                break;
            case "wait":
                waitFor(arg.isEmpty() ? 2 : Double.parseDouble(arg));
                break;
            case "resume":
                resumeTop();
                break;
            case "drawer":
                drawer(!arg.equals("close"));
                break;
            case "phone":
                phone(arg);
                break;
            case "signin":
                signIn(arg);
                break;
            case "contact": case "sms": case "call": case "event": case "phonedata": case "remove":
                PhoneData.perform(app.getContentResolver(), parts[0], arg);
                break;
            case "role":
                roleSms();
                break;
            case "launch":
                // the launcher's icon: the app's task comes to the front, or the app starts when closed
                if (stack.isEmpty()) launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
                else resumeTop();
                break;
            case "network":
                network(arg.equals("off") ? -1 : arg.equals("mobile") ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI);
                break;
            case "push":
                push(arg);
                break;
            case "voice":
                voice(arg);
                break;
            default:
                throw new IllegalArgumentException("unknown action " + parts[0]
                        + " (tap, longpress, swipe, type, enter, link, menu, back, grant, deny, file, files, broadcast, alarm, charger, wait, resume, launch, network, drawer, phone, signin, push, voice,"
                        + " contact, sms, call, event, phonedata, remove, role, time)");
        }
    }

    // ---- what the system does between actions ----

    private void settle() throws Exception {
        for (int round = 0; round < 30; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean changed = false;
            ShadowApplication shadowApp = shadowOf(app);
            Intent service;
            while ((service = shadowApp.getNextStartedService()) != null) {
                startService(service);
                changed = true;
            }
            Intent stopped;
            while ((stopped = shadowApp.getNextStoppedService()) != null) {
                stopService(stopped.getComponent() == null ? null : stopped.getComponent().getClassName());
                changed = true;
            }
            for (Class<?> cls : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(cls).get()).isStoppedBySelf()) {
                    stopService(cls.getName());
                    changed = true;
                }
            }
            // every activity started in this round, oldest first (Robolectric hands out the newest
            // first), before finished screens go: a sign-up that opens the wizard and asks a
            // permission in one round loses neither. While screens are open the app's own list of
            // started activities holds the same starts and is emptied with them, so it keeps only what
            // was started since, for when the app has none open.
            java.util.LinkedList<ShadowActivity.IntentForResult> started = new java.util.LinkedList<>();
            ShadowActivity.IntentForResult next;
            while ((next = stack.isEmpty() ? toResult(shadowApp.getNextStartedActivity())
                    : shadowOf(top()).getNextStartedActivityForResult()) != null) started.addFirst(next);
            if (!stack.isEmpty()) while (shadowApp.getNextStartedActivity() != null) { }
            for (ShadowActivity.IntentForResult each : started) {
                launch(each.intent, each.requestCode);
                changed = true;
            }
            for (Screen screen : new ArrayList<>(stack)) {
                if (screen.activity().isFinishing() || screen.activity().isDestroyed()) {
                    finish(screen);
                    changed = true;
                }
            }
            if (!changed) return;
        }
    }

    private static ShadowActivity.IntentForResult toResult(Intent intent) {
        return intent == null ? null : new ShadowActivity.IntentForResult(intent, -1);
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        // Facebook's login screen is Facebook's own, as a system page is: `signin facebook` answers it.
        if (component == null || !component.getPackageName().equals(app.getPackageName())
                || component.getClassName().startsWith("com.facebook.")) {
            lastOpened = intent;
            if (requestCode >= 0) systemRequest = intent;
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) permissionRequest = intent;
            System.out.println("   (the system would open: " + intent + (intent.getData() != null ? " " + intent.getDataString() : "") + (intent.getExtras() != null ? " " + intent.getExtras() : "") + ")");
            otherApp(intent);
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) destroy(stack.pop());
        } else if ((flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
            Screen existing = null;
            for (Screen screen : stack) if (screen.activity().getClass() == cls) existing = screen;
            if (existing != null) {
                if ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
                    stack.remove(existing);
                    stack.push(existing);
                } else {
                    while (stack.peek() != existing) destroy(stack.pop());
                }
                existing.controller.newIntent(intent);
                return;
            }
        }
        if (!stack.isEmpty() && !top().isFinishing()) stack.peek().controller.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        Screen previous = stack.peek();
        stack.push(new Screen(controller, intent, requestCode));
        controller.setup();
        if (previous != null && !previous.activity().isFinishing()) previous.controller.stop();
    }

    private void finish(Screen screen) {
        boolean wasTop = stack.peek() == screen;
        stack.remove(screen);
        Activity activity = screen.activity();
        ShadowActivity shadow = shadowOf(activity);
        destroy(screen);
        Screen below = stack.peek();
        if (below != null && wasTop) {
            if (screen.requestCode >= 0) {
                shadowOf(below.activity()).receiveResult(screen.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            below.controller.restart().resume().visible();
        }
    }

    private static void destroy(Screen screen) {
        try {
            Activity activity = screen.activity();
            if (activity.isDestroyed()) return;
            // An activity under another one is paused and stopped already: each callback runs once.
            androidx.lifecycle.Lifecycle.State state = activity instanceof androidx.lifecycle.LifecycleOwner
                    ? ((androidx.lifecycle.LifecycleOwner) activity).getLifecycle().getCurrentState()
                    : androidx.lifecycle.Lifecycle.State.RESUMED;
            if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) screen.controller.pause();
            if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) screen.controller.stop();
            screen.controller.destroy();
        } catch (RuntimeException e) {
            System.out.println("   (while closing " + screen.activity().getClass().getSimpleName() + ": " + e + ")");
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        if (intent.getComponent() == null) return;
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService(cls, intent).create();
            services.put(cls, controller);
        }
        controller.withIntent(intent).startCommand(0, services.size());
    }

    private void stopService(String className) {
        for (Class<?> cls : new ArrayList<>(services.keySet())) {
            if (className == null || cls.getName().equals(className)) {
                services.remove(cls).destroy();
            }
        }
    }

    // ---- actions ----

    /**
     * What a service's sign-in hands back to the app once the person has signed in there:
     * dropbox|box|facebook with the token, google with the account's email and name, or box|google
     * cancel (backing out of Dropbox's page is `back`).
     */
    private void signIn(String arg) {
        String[] what = arg.split("\\s+", 2);
        String token = what.length > 1 ? what[1] : "";
        switch (what[0]) {
            case "dropbox": {
                // Dropbox's page redirects to the app's db-<key> address with the state it was opened with.
                String state = lastOpened.getData().getQueryParameter("state");
                stack.peek().controller.newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("db-"
                        + app.getString(com.obrono.intelli.R.string.dropbox_App_Key) + "://1/connect?oauth_token=oauth2:&oauth_token_secret="
                        + android.net.Uri.encode(token) + "&uid=1&state=" + android.net.Uri.encode(state))));
                break;
            }
            case "box": {
                com.box.androidsdk.content.auth.BoxAuthentication.BoxAuthenticationInfo info =
                        new com.box.androidsdk.content.auth.BoxAuthentication.BoxAuthenticationInfo();
                if (token.equals("cancel")) {
                    com.box.androidsdk.content.auth.BoxAuthentication.getInstance().onAuthenticationFailure(info, new Exception("cancelled"));
                    break;
                }
                info.setAccessToken(token);
                info.setRefreshToken(token + "-refresh");
                com.box.androidsdk.content.auth.BoxAuthentication.getInstance().onAuthenticated(info, app);
                break;
            }
            case "facebook": {
                // Facebook's login screen returns the token for the permissions that the app asked.
                com.facebook.login.LoginClient.Request request = lastOpened
                        .getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
                com.facebook.AccessToken accessToken = new com.facebook.AccessToken(token, com.facebook.FacebookSdk.getApplicationId(),
                        "1", request.getPermissions(), null, null, com.facebook.AccessTokenSource.WEB_VIEW, null, null, null);
                systemRequest = null;
                shadowOf(top()).receiveResult(lastOpened, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result",
                        com.facebook.login.LoginClient.Result.Companion.createTokenResult(request, accessToken)));
                break;
            }
            case "google": {
                // Google's screen hands back the picked account: its id (Google's own), email and name.
                String[] account = token.split("\\s+", 2);
                systemRequest = null;
                shadowOf(top()).receiveResult(lastOpened, token.equals("cancel") ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                        token.equals("cancel") ? new Intent() : new Intent().putExtra("id", Long.toString(account[0].hashCode() & 0xffffffffL))
                                .putExtra("email", account[0]).putExtra("displayName", account.length > 1 ? account[1] : ""));
                break;
            }
            default:
                throw new IllegalArgumentException("signin dropbox|box|facebook <token>, signin google <email> <name>, or signin box|google cancel");
        }
    }

    /**
     * push Key=Value ...: Firebase's part of a push message: a message with that data (a value may hold
     * spaces) handed to the app's messaging service.
     */
    private void push(String arg) {
        com.google.firebase.messaging.RemoteMessage.Builder message =
                new com.google.firebase.messaging.RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (String pair : arg.split("\\s+(?=\\w+=)")) {
            String[] keyValue = pair.split("=", 2);
            message.addData(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        ServiceController<com.obrono.intelli.fcm.MyFirebaseMessagingService> service =
                Robolectric.buildService(com.obrono.intelli.fcm.MyFirebaseMessagingService.class).create();
        service.get().onMessageReceived(message.build());
        service.destroy();
    }

    /** The notifications that the action posted (title and text), each once. */
    private void notifications() {
        for (android.app.Notification n : shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notificationsSeen.add(n)) System.out.println("   (notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + ")");
        }
    }

    /** voice WORDS: what the speech recogniser heard, handed back to the activity that asked (request 9999). */
    private void voice(String words) {
        if (lastOpened == null || !android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(lastOpened.getAction())) {
            throw new IllegalStateException("the speech recogniser is not open");
        }
        shadowOf(top()).receiveResult(lastOpened, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                android.speech.RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(words))));
    }

    /**
     * role sms: the system's "set as default SMS app" page answered yes: the app holds the SMS role
     * (with the SMS permissions the role brings) and gets RESULT_OK for its request.
     */
    private void roleSms() {
        if (lastOpened == null) throw new IllegalStateException("no request waits for an answer");
        org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(app.getSystemService(android.app.role.RoleManager.class)).addHeldRole(android.app.role.RoleManager.ROLE_SMS);
        shadowOf(app).grantPermissions("android.permission.READ_SMS", "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS",
                "android.permission.RECEIVE_MMS");
        shadowOf(top()).receiveResult(lastOpened, Activity.RESULT_OK, null);
    }

    private Activity top() {
        if (stack.isEmpty()) throw new IllegalStateException("no activity in front");
        return stack.peek().activity();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.getWindow() != null) roots.add(dialog.getWindow().getDecorView());
        }
        if (!stack.isEmpty()) roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** What a touch reaches: the dialog in front while one is showing, else the screen. */
    private List<View> reachable() {
        List<View> roots = roots();
        return roots.isEmpty() ? roots : roots.subList(0, 1);
    }

    /** The view of that id or text; what lies below the fold of a list or scroll view is scrolled to. */
    private View find(String what, boolean fields) {
        View found = findShown(what, fields);
        for (int page = 0; found == null && page < 20; page++) {
            List<View> scrollables = new ArrayList<>();
            for (View root : reachable()) scrollables(root, scrollables);
            if (scrollables.isEmpty()) break;
            for (View list : scrollables) {
                if (list instanceof AbsListView) ((AbsListView) list).scrollListBy(list.getHeight() / 2);
                else list.scrollBy(0, list.getHeight() / 2);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            found = findShown(what, fields);
        }
        return found;
    }

    private static void scrollables(View view, List<View> out) {
        if (!view.isShown()) return;
        if (view.canScrollVertically(1)) out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) scrollables(group.getChildAt(i), out);
        }
    }

    private View findShown(String what, boolean fields) {
        if (what.matches("\\w+#\\d+")) {
            // id#N: the N-th shown view of that id (rows of a list, icons without text)
            String[] idAndIndex = what.split("#");
            List<View> all = new ArrayList<>();
            int rowId = app.getResources().getIdentifier(idAndIndex[0], "id", app.getPackageName());
            for (View root : reachable()) withId(root, rowId, all);
            int index = Integer.parseInt(idAndIndex[1]) - 1;
            return index >= 0 && index < all.size() ? all.get(index) : null;
        }
        int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
        for (View root : reachable()) {
            List<View> withId = new ArrayList<>();
            if (id != 0) withId(root, id, withId);
            if (!withId.isEmpty()) return withId.get(0);
            View byText = fields ? null : buttonByText(root, what);
            if (byText == null) byText = findByText(root, what, fields);
            if (byText != null) return byText;
        }
        return null;
    }

    private static void withId(View view, int id, List<View> out) {
        if (!inFront(view)) return;
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) withId(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    /** Shown, and not beside the screen: a pager's neighbouring page, a row's items past its edge. */
    private static boolean inFront(View view) {
        if (!view.isShown()) return false;
        if (!(view.getParent() instanceof ViewGroup)) return true;
        ViewGroup parent = (ViewGroup) view.getParent();
        int left = view.getLeft() - parent.getScrollX();
        return parent.getWidth() == 0 || left < parent.getWidth() && left + Math.max(1, view.getWidth()) > 0;
    }

    /** A shown button of that text: a dialog's title and its button may read the same ("Sign out"). */
    private static View buttonByText(View view, String text) {
        if (!inFront(view)) return null;
        if (view instanceof TextView && view.isClickable() && ((TextView) view).getText() != null
                && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = buttonByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findByText(View view, String text, boolean hints) {
        if (!inFront(view)) return null;
        // A field is looked for among the fields only (a toolbar item may carry the same word).
        boolean candidate = !hints || view instanceof EditText;
        if (candidate && view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence shown = hints && tv.getHint() != null ? tv.getHint() : tv.getText();
            if (shown != null && shown.toString().trim().equalsIgnoreCase(text)) return view;
        }
        if (candidate && view.getContentDescription() != null && view.getContentDescription().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text, hints);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A tap lands on the nearest clickable view around the one found, or, in a list whose rows are
     * not clickable themselves (a preference screen), on the list's row.
     */
    private static void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = parent;
        }
        view.performClick();
    }

    /** The dialog in front, if one shows. */
    private static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) if (dialogs.get(i).isShowing()) return dialogs.get(i);
        return null;
    }

    /**
     * swipe left|right [view]: a finger drawn across the screen's middle, or across the named view's
     * row or pager (its horizontally scrolling parent), through the window in front as a touch is.
     * swipe down [view]: a finger drawn from the top of the view (or the screen) down half the screen.
     */
    private void swipe(String arg) throws Exception {
        String[] what = arg.split("\\s+", 2);
        if (!what[0].matches("left|right|down")) throw new IllegalArgumentException("swipe left|right|down [view id or text]");
        View view = what.length > 1 ? find(what[1], false) : null;
        if (what.length > 1 && view == null) throw new IllegalArgumentException("nothing on screen to swipe: " + what[1]);
        Dialog dialog = topDialog();
        View screen = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        int[] at = new int[2];
        float y = screen.getHeight() / 2f, left = 0, width = screen.getWidth(), x = width / 2, top = 10;
        if (view != null) {
            view.getLocationInWindow(at);
            y = at[1] + view.getHeight() / 2f;
            x = at[0] + view.getWidth() / 2f;
            top = at[1] + 10;
            View row = view;
            while (!row.canScrollHorizontally(1) && !row.canScrollHorizontally(-1) && row.getParent() instanceof View) row = (View) row.getParent();
            if (row.canScrollHorizontally(1) || row.canScrollHorizontally(-1)) {
                row.getLocationInWindow(at);
                left = at[0];
                width = row.getWidth();
            }
        }
        float from = left + width * (what[0].equals("left") ? 0.9f : 0.1f), to = left + width - (from - left);
        boolean vertical = what[0].equals("down");
        // a pull runs the views' own animations, drawn frame by frame as the display does
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(vertical);
        org.robolectric.shadows.ShadowView.setUseRealDrawTraversals(vertical);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float step = Math.min(i, 10) / 10f;
            MotionEvent event = vertical ? MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, top + screen.getHeight() / 2f * step, 0)
                    : MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, from + (to - from) * step, y, 0);
            if (dialog != null) dialog.dispatchTouchEvent(event);
            else top().dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        if (!vertical) return;
        // the display's frames after the finger lifts, each drawn at its time: a view's animation
        // (such as a pull's spinner settling) moves on only as the screen is drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888));
        java.lang.reflect.Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object frames = attachInfo.get(screen);
        java.lang.reflect.Field drawingTime = frames.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawingTime.setLong(frames, SystemClock.uptimeMillis());
            screen.draw(canvas);
        }
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false);
        org.robolectric.shadows.ShadowView.setUseRealDrawTraversals(false);
    }

    /** The phone's other app (OTHER_APP) at work: the document it was handed to view, the link it was handed to share. */
    private void otherApp(Intent intent) throws Exception {
        Intent handed = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        ResolveInfo info = handed == null ? null : app.getPackageManager().resolveActivity(handed, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || !OTHER_APP.equals(info.activityInfo.packageName)) return;
        if (Intent.ACTION_SEND.equals(handed.getAction())) {
            System.out.println("   (the app " + OTHER_APP + " shares: " + handed.getStringExtra(Intent.EXTRA_TEXT) + ")");
            return;
        }
        // (the stream is left open: closing it reaches into java.io's internals, which this JVM keeps closed)
        java.io.InputStream in = app.getContentResolver().openInputStream(handed.getData());
        System.out.println("   (the app " + OTHER_APP + " views " + handed.getData() + ", " + handed.getType() + ", "
                + in.readAllBytes().length + " bytes)");
    }

    /** link TEXT: a tap on the linked words of a text (a clickable span), such as "customize". */
    private void clickLink(String text) {
        for (View root : reachable()) {
            TextView found = linkView(root, text);
            if (found == null) continue;
            android.text.Spanned spanned = (android.text.Spanned) found.getText();
            for (android.text.style.ClickableSpan span : spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class)) {
                String words = spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().trim();
                if (words.equalsIgnoreCase(text)) {
                    span.onClick(found);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no link " + text);
    }

    private static TextView linkView(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText() instanceof android.text.Spanned) {
            android.text.Spanned spanned = (android.text.Spanned) ((TextView) view).getText();
            for (android.text.style.ClickableSpan span : spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class)) {
                if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().trim().equalsIgnoreCase(text)) {
                    return (TextView) view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = linkView(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void clickMenu(String what) {
        Activity activity = top();
        ShadowActivity shadow = shadowOf(activity);
        // the bar of a selection (action mode) in front holds the menu then, its overflow too
        androidx.appcompat.widget.ActionMenuView modeBar = actionModeMenu(activity.getWindow().getDecorView(), false);
        Menu menu = modeBar != null ? modeBar.getMenu() : shadow.getOptionsMenu();
        int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
        if (menu != null && id == 0) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getTitle() != null && item.getTitle().toString().equalsIgnoreCase(what)) id = item.getItemId();
            }
        }
        if (id == 0) throw new IllegalArgumentException("no menu item " + what);
        if (modeBar != null) modeBar.getMenu().performIdentifierAction(id, 0);
        else shadow.clickMenuItem(id);
    }

    private static androidx.appcompat.widget.ActionMenuView actionModeMenu(View view, boolean inMode) {
        if (!view.isShown()) return null;
        inMode |= view instanceof androidx.appcompat.widget.ActionBarContextView;
        if (inMode && view instanceof androidx.appcompat.widget.ActionMenuView) return (androidx.appcompat.widget.ActionMenuView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            androidx.appcompat.widget.ActionMenuView found = actionModeMenu(((ViewGroup) view).getChildAt(i), inMode);
            if (found != null) return found;
        }
        return null;
    }

    private void permissions(boolean grant, String arg) {
        String uidPackage = app.getPackageName();
        List<String> names = new ArrayList<>();
        boolean special = false;
        for (String name : arg.split("\\s+")) {
            if (name.isEmpty()) continue;
            if (name.equals("all-files")) {
                AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
                shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), uidPackage,
                        grant ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
                special = true;
                continue;
            }
            // The special accesses of the system's settings pages: alarms and reminders, and
            // no battery optimization for the app.
            if (name.equals("exact-alarms")) {
                ShadowAlarmManager.setCanScheduleExactAlarms(grant);
                special = true;
                continue;
            }
            if (name.equals("battery-unrestricted")) {
                shadowOf((android.os.PowerManager) app.getSystemService(Context.POWER_SERVICE))
                        .setIgnoringBatteryOptimizations(uidPackage, grant);
                special = true;
                continue;
            }
            names.add(name.contains(".") ? name : "android.permission." + name);
        }
        ShadowActivity.PermissionsRequest request = stack.isEmpty() ? null : shadowOf(top()).getLastRequestedPermission();
        if (names.isEmpty() && request != null && !special) {
            for (String p : request.requestedPermissions) names.add(p);
        }
        String[] perms = names.toArray(new String[0]);
        if (grant) shadowOf(app).grantPermissions(perms);
        else shadowOf(app).denyPermissions(perms);
        if (request != null && !answeredRequests.contains(request)) {
            answeredRequests.add(request);
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = app.checkSelfPermission(request.requestedPermissions[i]) == PackageManager.PERMISSION_GRANTED
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            // the system's permission screen answers the request as its result, which ends the pending request
            shadowOf(top()).receiveResult(permissionRequest, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
            systemRequest = null;
        }
    }

    /** file photo|video|music|document NAME: puts a file where the phone keeps that kind; a photo's NAME may end with its size, WxH. */
    private void putFile(String arg) throws Exception {
        int width = 64, height = 48;
        java.util.regex.Matcher size = java.util.regex.Pattern.compile("\\s+(\\d+)x(\\d+)$").matcher(arg);
        if (arg.startsWith("photo") && size.find()) {
            width = Integer.parseInt(size.group(1));
            height = Integer.parseInt(size.group(2));
            arg = arg.substring(0, size.start());
        }
        String[] what = arg.split("\\s+", 2);
        String folder;
        switch (what[0]) {
            case "photo": folder = Environment.DIRECTORY_DCIM + "/Camera"; break;
            case "video": folder = Environment.DIRECTORY_DCIM + "/Camera"; break;
            case "music": folder = Environment.DIRECTORY_MUSIC; break;
            default: folder = Environment.DIRECTORY_DOCUMENTS;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // A name with folders (Family/IMG_1.jpg) goes into those folders below the kind's place.
        File file = new File(dir, what[1]);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (what[0].equals("photo")) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.rgb(40 + file.getName().length() * 13 % 200, 120, 200));
                bitmap.compress(file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
                        : Bitmap.CompressFormat.JPEG, 90, out);
            } else if (what[0].equals("video") && file.getName().toLowerCase().endsWith(".mp4")) {
                // a real, playable MP4 (its one track is sound: the host has no video decoders)
                out.write(com.obrono.intelli.fragments.TinyMp4.oneSecondOfSound());
            } else {
                out.write(("content of " + file.getName() + "\n").getBytes("UTF-8"));
            }
        }
        file.setLastModified(System.currentTimeMillis());
        System.out.println("   (put " + file.getAbsolutePath() + ", " + file.length() + " bytes)");
    }

    /** files: what a file manager shows of the phone's storage, each file with its size. */
    private void listFiles() {
        File root = Environment.getExternalStorageDirectory();
        List<String> found = new ArrayList<>();
        Deque<File> dirs = new ArrayDeque<>();
        dirs.push(root);
        // the host keeps the public Downloads folder apart from the rest of the storage
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!downloads.toPath().startsWith(root.toPath())) dirs.push(downloads);
        while (!dirs.isEmpty()) {
            File[] children = dirs.pop().listFiles();
            if (children == null) continue;
            for (File child : children) {
                if (child.isDirectory()) dirs.push(child);
                else found.add((child.toPath().startsWith(root.toPath()) ? root.toPath().relativize(child.toPath())
                        : "Download/" + downloads.toPath().relativize(child.toPath())) + " " + child.length());
            }
        }
        java.util.Collections.sort(found);
        System.out.println("   (phone storage: " + (found.isEmpty() ? "no files" : String.join(", ", found)) + ")");
    }

    /**
     * resume: back to the app from a system screen (settings, permission page): the activity in front
     * is paused and stopped as the system screen covers it, then restarted; a page opened for a
     * result hands it back (a settings page's back: RESULT_CANCELED) before the activity resumes.
     */
    private void resumeTop() {
        if (stack.isEmpty()) throw new IllegalStateException("no activity in front");
        stack.peek().controller.pause().stop();
        settleQuietly();
        stack.peek().controller.restart();
        if (systemRequest != null) shadowOf(top()).receiveResult(systemRequest, Activity.RESULT_CANCELED, null);
        systemRequest = null;
        stack.peek().controller.resume().visible();
    }

    private void settleQuietly() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** drawer [open|close]: the side drawer of the screen in front, as a swipe from the edge opens it. */
    private void drawer(boolean open) {
        DrawerLayout layout = findDrawerLayout(top().getWindow().getDecorView());
        if (layout == null) throw new IllegalStateException("no drawer on this screen");
        if (open) layout.openDrawer(GravityCompat.START, false);
        else layout.closeDrawer(GravityCompat.START, false);
    }

    private static DrawerLayout findDrawerLayout(View view) {
        if (view instanceof DrawerLayout) return (DrawerLayout) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DrawerLayout found = findDrawerLayout(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * phone NAME: from here on the app runs on another phone of that name (its model, radio and
     * Android id, from which the app makes its device key). Used after a sign-out, when the app holds
     * nothing of the phone before: a second phone of the same user.
     */
    private void phone(String name) {
        if (name.isEmpty()) throw new IllegalArgumentException("phone NAME");
        ShadowBuild.setModel(name);
        ShadowBuild.setRadioVersion(name);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
                Long.toHexString(name.hashCode() & 0xffffffffL));
        System.out.println("   (now the phone " + name + ")");
    }

    /** network off|on|mobile: the phone loses its connection, or is on Wi-Fi (on), or on mobile data. */
    private void network(int type) {
        boolean on = type >= 0;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
                : null;
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setDefaultNetworkActive(on);
        // off the network, the server is out of reach too
        backend.setReachable(on);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * alarm: the phone's clock moves on to the next alarm's time, then the alarm fires. The app reads
     * the time of day through the default time zone (its alarms are RTC ones), so the clock moves by
     * a zone whose local time now is the alarm's.
     */
    private void fireAlarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadow = shadowOf(alarms);
        ShadowAlarmManager.ScheduledAlarm alarm = shadow.peekNextScheduledAlarm();
        if (alarm == null) throw new IllegalStateException("no alarm is set");
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        if (ahead > 0) {
            TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getOffset(alarm.getTriggerAtMs()) + (int) ahead, "Phone"));
            System.out.println("   (the phone's clock now reads " + new java.util.Date() + ")");
        }
        shadow.fireAlarm(alarm);
    }

    /** The sticky battery status: 80 %, on the charger (AC, charging) or on battery. */
    private static Intent battery(boolean charging) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0)
                .putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING);
    }

    private void waitFor(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    // ---- what the screen shows ----

    private void report() {
        if (stack.isEmpty()) {
            System.out.println("activity: (none)");
            return;
        }
        Activity activity = top();
        System.out.println("activity: " + activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            List<String> names = new ArrayList<>();
            fragments(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), names);
            if (!names.isEmpty()) System.out.println("fragments: " + String.join(", ", names));
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            List<String> texts = new ArrayList<>();
            if (toast.getView() != null) texts(toast.getView(), texts);
            else if (toastsSeen == toasts.size() - 1) texts.add(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            System.out.println("toast: " + String.join(" | ", texts));
        }
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            List<String> texts = new ArrayList<>();
            texts(roots.get(i), texts);
            boolean dialog = i < roots.size() - 1 || stack.isEmpty();
            System.out.println((dialog ? "dialog: " : "screen: ") + String.join(" | ", texts));
        }
        screenshot(roots);
    }

    private static void fragments(List<Fragment> list, List<String> names) {
        for (Fragment fragment : list) {
            if (fragment.isVisible() || fragment instanceof androidx.fragment.app.DialogFragment && fragment.isAdded()) {
                names.add(fragment.getClass().getSimpleName());
                fragments(fragment.getChildFragmentManager().getFragments(), names);
            }
        }
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText() == null ? "" : tv.getText().toString().trim().replaceAll("\\s+", " ");
            if (view instanceof EditText) {
                String hint = tv.getHint() == null ? "" : tv.getHint().toString();
                out.add("[" + (text.isEmpty() ? hint + ": " : hint + ": " + text) + "]");
            } else if (!text.isEmpty()) {
                out.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    private void screenshot(List<View> roots) {
        try {
            View screen = roots.get(roots.size() - 1);
            int width = Math.max(1, screen.getWidth()), height = Math.max(1, screen.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            for (int i = roots.size() - 1; i >= 0; i--) {
                View root = roots.get(i);
                if (i < roots.size() - 1) {
                    canvas.drawARGB(120, 0, 0, 0);
                    canvas.save();
                    canvas.translate((width - root.getWidth()) / 2f, (height - root.getHeight()) / 2f);
                    root.draw(canvas);
                    canvas.restore();
                } else {
                    root.draw(canvas);
                }
            }
            File file = new File(shots, String.format("%03d.png", step));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("png: " + file.getPath());
        } catch (Throwable e) {
            System.out.println("   (no picture: " + e + ")");
        }
    }
}
