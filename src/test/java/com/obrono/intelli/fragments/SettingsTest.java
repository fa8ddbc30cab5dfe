/*
 * Drives SettingsActivity under Robolectric for a user whom setup has signed up, logged in, given
 * statistics and marked backup-active against the stub server. Tests open settings and tap a
 * preference row through its ListView, the path a real tap takes. They then act in the dialog or
 * page the entry opens. Finally they check stored preferences, intents the app started, and what
 * the notification and alarm shadows recorded. Each idle advances the main looper by 100 ms, so
 * short delayed posts also run. Store fields are changed under the store's lock before a screen
 * opens, so the next request sees them.
 */
package com.obrono.intelli.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.myapp.base.server_requests.ServerResponse;
import com.obrono.intelli.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.MainActivity;
import com.obrono.intelli.activities.SettingsActivity;
import com.obrono.intelli.base.BasePreferenceFragment;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetGeneralStatistics_API;
import com.obrono.intelli.zoolz_inteli_apis.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The settings screen of a signed-up user against the replacement server: what each entry opens,
 * what it saves, and what the backup and notifications then do.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The account created in setup; its email is expected in the logs mail and in the account info
     * dialog.
     */
    private static final String EMAIL = "sam@example.com";
    private static final String PASSWORD = "Secret#123";

    @Rule
    public StubServerRule stub = new StubServerRule();

    private Application app;

    @Before
    public void signedUpUser() {
        app = RuntimeEnvironment.getApplication();
        StubServerRule.installedWithAllFilesAccess(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // as the sign-up and sign-in leave it: account and device on the server, the session,
        // plan and quota stored, the wizard done
        assertEquals("sign-up", ServerResponse.ResponseState.Success, stub.signUp(EMAIL, PASSWORD).getState());
        UserInfoUtil user = new UserInfoUtil(app);
        user.setUsrEmail(EMAIL);
        user.setUserPassword(PASSWORD);
        assertEquals("user info", ServerResponse.ResponseState.Success, stub.login(EMAIL, PASSWORD).getState());
        // Empty header parameters; the reply state is asserted as soon as send returns, so the
        // synchronous client is chosen first.
        GetGeneralStatistics_API statistics = new GetGeneralStatistics_API(app).setHeaderParameters("", "", "");
        statistics.useSyncHTTPClient();
        assertEquals("statistics", ServerResponse.ResponseState.Success, StubServerRule.send(statistics).getState());
        // Written straight into preferences rather than by walking the screens, so every test
        // starts from the same stored state.
        SharedPrefUtil.setIsCurrentDeviceBackupActivated(app, true);
        SharedPrefUtil.setUserRegistrationStatus(app, Enumeration.UserRegistrationStatus.LoggedIn);
    }

    // ------------------------------------------------------------------ helpers

    private static void idle() {
        // Advances the paused main looper's clock by 100 ms and runs everything due by then, which
        // also covers short delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main thread while requests go to the server. */
    private static void settle() throws InterruptedException {
        // Always runs all ten rounds, with no condition to stop early: about 0.5 s of real sleep
        // and 1 s of looper time in all.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private SettingsActivity openSettings() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        return controller.get();
    }

    private static BasePreferenceFragment top(SettingsActivity activity) {
        // The page in front is whatever fragment currently fills settings_container; any other
        // fragment type fails with its toString in the message.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        assertTrue("no preference page in front: " + fragment, fragment instanceof BasePreferenceFragment);
        return (BasePreferenceFragment) fragment;
    }

    /** A tap on the entry's row of the page in front, as the list hands it to the preference. */
    private static void tapEntry(SettingsActivity activity, String key) {
        BasePreferenceFragment page = top(activity);
        Preference preference = page.findPreference(key);
        assertNotNull("no entry " + key, preference);
        // The page's root view is cast to ListView, and rows are matched to the preference by
        // identity, so the click reaches the preference through the list's item-click path.
        ListView list = (ListView) page.getView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                // A null view is passed; the list's item-click handling gets the position and row
                // id.
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        // Reached only when findPreference finds the entry but no adapter row holds that object.
        fail("entry " + key + " is not in the list");
    }

    private static Dialog shownDialog() {
        // Newest first, so the dialog opened last and still showing is returned; null when none is
        // showing.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    /**
     * Joins every visible, non-empty text under the view with " | "; used in failure messages and
     * to read the account info dialog.
     */
    private static String texts(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return String.join(" | ", out);
    }

    private static void texts(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so no text beneath it is collected.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Taps the dialog's button of that text. */
    private static void tapButton(Dialog dialog, String text) {
        View button = button(dialog.getWindow().getDecorView(), text);
        // On failure, the message lists the dialog's visible texts, showing which buttons it did
        // offer.
        assertNotNull("no button " + text + " in " + texts(dialog.getWindow().getDecorView()), button);
        button.performClick();
        idle();
    }

    private static View button(View view, String text) {
        // Depth-first search for the first clickable TextView whose text equals the given text
        // ignoring case.
        if (view instanceof TextView && view.isClickable() && ((TextView) view).getText().toString().equalsIgnoreCase(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Intent nextStarted(String action) {
        Intent intent;
        // Each call removes one intent from the application's started queue, so intents before the
        // match are consumed; null is returned when the queue runs dry.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) return intent;
        }
        return null;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void signOutAsksFirstThenClearsTheSessionAndStartsAgain() throws Exception {
        SettingsActivity settings = openSettings();
        tapEntry(settings, "SIGNOUT_OPTION_KEY");
        Dialog ask = shownDialog();
        assertNotNull("sign out did not ask first", ask);
        // Still LoggedIn while the question shows, so tapping the entry alone does not sign out.
        assertEquals(Enumeration.UserRegistrationStatus.LoggedIn, SharedPrefUtil.getUserRegistrationStatus(app));

        tapButton(ask, app.getString(R.string.signout));
        // settle gives the sign-out's requests time to reach the server before the stored state is
        // read.
        settle();

        assertEquals(Enumeration.UserRegistrationStatus.NotLoggedIn, SharedPrefUtil.getUserRegistrationStatus(app));
        assertEquals("", new UserInfoUtil(app).getUsrEmail());
        // A machine GUID that is null or empty both count as cleared.
        assertTrue(new MachineInfoUtil(app).getMchGUID() == null || new MachineInfoUtil(app).getMchGUID().isEmpty());
        Intent restart = null, started;
        // The whole queue is drained and the last MainActivity start is kept, so other activities
        // started around it do not matter.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && MainActivity.class.getName().equals(started.getComponent().getClassName())) restart = started;
        }
        assertNotNull("the app did not start again", restart);
        // FLAG_ACTIVITY_CLEAR_TASK is required, so no screen of the old session stays in the task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void deleteAccountAsksFirstThenOpensTheServersDeletePage() {
        SettingsActivity settings = openSettings();
        tapEntry(settings, "DELETE_ACCOUNT_OPTION_KEY");
        Dialog ask = shownDialog();
        assertNotNull("delete account did not ask first", ask);
        // Cancel comes first; afterwards no VIEW intent may have been started.
        tapButton(ask, app.getString(R.string.general_Cancel));
        assertNull("cancel still opened a page", nextStarted(Intent.ACTION_VIEW));

        tapEntry(settings, "DELETE_ACCOUNT_OPTION_KEY");
        // The confirm button is matched by its literal text, ignoring case.
        tapButton(shownDialog(), "Delete Account");
        Intent page = nextStarted(Intent.ACTION_VIEW);
        assertNotNull("no page opened", page);
        assertEquals(Uri.parse(app.getString(R.string.deleteAccountUrl)), page.getData());
        // the account itself is deleted on that page, not by the app
        assertNotNull(stub.server.store().user(EMAIL));
    }

    @Test
    public void debugLogsAreHandedToAnEmailApp() {
        SettingsActivity settings = openSettings();
        tapEntry(settings, "SEND_LOGS_OPTION_KEY");

        // The logs go out through a chooser, with the actual send intent wrapped in EXTRA_INTENT.
        Intent chooser = nextStarted(Intent.ACTION_CHOOSER);
        assertNotNull("no app chooser for the logs", chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The type message/rfc822 limits the choice to email apps.
        assertEquals("message/rfc822", send.getType());
        Uri archive = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull("no archive attached", archive);
        // The archive is attached as a content URI whose authority is the package name plus
        // ".provider".
        assertEquals(app.getPackageName() + ".provider", archive.getAuthority());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Email: " + EMAIL));
    }

    @Test
    public void accountInfoShowsTheServersQuotaAndDevices() {
        SettingsActivity settings = openSettings();
        tapEntry(settings, "ACCOUNT_INFO_OPTION_KEY");
        Dialog info = shownDialog();
        assertNotNull("no account info", info);
        // All visible texts of the dialog joined into one string; the checks below are substring
        // matches against it.
        String shown = texts(info.getWindow().getDecorView());
        // the free plan of the server: 5 GB, one mobile device, this one
        assertTrue(shown, shown.contains("/5 GB"));
        // Used count over allowed count, followed by the app's word for mobiles.
        assertTrue(shown, shown.contains("1/1 " + app.getString(R.string.general_mobiles)));
        assertTrue(shown, shown.contains(EMAIL));
    }

    @Test
    public void connectionChoiceIsSavedForTheBackup() {
        SettingsActivity settings = openSettings();
        tapEntry(settings, "AUTO_UPLOAD_SETTINGS_KEY");
        idle();
        assertTrue("Wi-Fi only is the default", BackupControlUtil.uploadOnWifiOnly(app));

        // No save step is involved: each radio click changes the stored flag at once, so it is
        // read right after each click.
        settings.findViewById(R.id.rbAnyConnection).performClick();
        assertFalse(BackupControlUtil.uploadOnWifiOnly(app));
        settings.findViewById(R.id.rbWifi).performClick();
        assertTrue(BackupControlUtil.uploadOnWifiOnly(app));
    }

    @Test
    public void dailyGiftNotificationSwitchedOffIsNotShown() {
        SettingsActivity settings = openSettings();
        // The daily gift switch sits on the notifications sub-page, which is opened first; idling
        // brings that page to the front so that top finds the entry there.
        tapEntry(settings, "NOTIFICATION_KEY");
        idle();
        // One tap must leave the setting off.
        tapEntry(settings, "DAILY_GIFT_NOTIFICATIONS_KEY");
        assertFalse(SharedPrefUtil.isDailyGiftNotificaitonsEnabled(app));

        // Asks for the daily gift notification directly; with the setting off, nothing may be
        // posted.
        new G9NotificationManager(app).vShowDailyGiftNotification();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }

    /** Settings asks the server for the user's flags: a mandatory update is told by the dashboard open behind it. */
    @Test
    public void mandatoryUpdateFlaggedByTheServerIsNotifiedByTheOpenDashboard() throws Exception {
        synchronized (stub.server.store()) {
            // Replaces all of the user's flags with just the mandatory update flag.
            stub.server.store().user(EMAIL).flags = Enumeration.userFlags.IsMandatoryUpdate.getFlagValue();
        }
        // The dashboard is created first and left open behind settings; the notification is
        // expected from it.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        openSettings();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = app.getString(R.string.update_available);
        // A notification counts when its title extra equals the update string; any CharSequence
        // type matches.
        assertTrue("no update notification", StubServerRule.await(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> title.contentEquals(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))));
    }

    @Test
    public void photoTextSearchOptInOnABusinessPlanIsSaved() {
        synchronized (stub.server.store()) {
            // 5L << 30 is 5 × 2^30 bytes, i.e. 5,368,709,120; the long shift avoids int overflow.
            stub.server.store().user(EMAIL).plan = new Store.Plan("Business", 1, 1, 5L << 30, 0, 1, 0);
        }
        // the plan as the next user info gives it
        assertEquals(ServerResponse.ResponseState.Success, stub.login(EMAIL, PASSWORD).getState());
        SettingsActivity settings = openSettings();
        // The opt-in is off before the pages are gone through.
        assertFalse(SharedPrefUtil.isEnablePhotoTextSearch(app));
        tapEntry(settings, "OCR_KEY");
        // The pages are found as a fragment tagged with OCRFragment's class name.
        OCRFragment intro = (OCRFragment) settings.getSupportFragmentManager().findFragmentByTag(OCRFragment.class.getName());
        assertNotNull("the photo text search pages did not open", intro);

        // Two Next taps reach the page holding the switch, which is turned on before the last
        // Next.
        intro.getView().findViewById(R.id.Ocr_Next_Button).performClick();
        idle();
        intro.getView().findViewById(R.id.Ocr_Next_Button).performClick();
        idle();
        intro.getView().findViewById(R.id.ocr_tab_three_switch).performClick();
        intro.getView().findViewById(R.id.Ocr_Next_Button).performClick();
        idle();

        assertTrue(SharedPrefUtil.isEnablePhotoTextSearch(app));
        // Afterwards the entry's summary offers turning the search off again.
        assertEquals(app.getString(R.string.setting_disable_OCR), top(settings).findPreference("OCR_KEY").getSummary());
    }

    @Test
    public void automaticBackupOnAScheduleIsSavedWithItsAlarm() {
        // the system accesses that automatic backup asks for are given
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Battery optimisation is waived for this package on the power manager shadow.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        SettingsActivity settings = openSettings();
        tapEntry(settings, "AUTO_UPLOAD_SETTINGS_KEY");
        // on by default once those are given
        assertTrue(((android.widget.CompoundButton) settings.findViewById(R.id.toggleAutoUpload)).isChecked());

        // Choosing schedule opens a dialog, and only its Save stores the status and sets the
        // alarm.
        settings.findViewById(R.id.rbSchedule).performClick();
        idle();
        tapButton(shownDialog(), "Save");

        assertEquals(Enumeration.AutoUploadStatus.On_Schedule, BackupControlUtil.getAutoUploadStatus(app));
        // the backup alarm at the schedule's time (10 PM unless changed)
        boolean atTenPm = false;
        // Every scheduled alarm is checked, and at least one must fall at 22:00 in the default
        // time zone and lie in the future.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            atTenPm |= at.get(Calendar.HOUR_OF_DAY) == 22 && at.get(Calendar.MINUTE) == 0 && alarm.triggerAtTime > System.currentTimeMillis();
        }
        assertTrue("no backup alarm at the schedule's time", atTenPm);
    }
}
