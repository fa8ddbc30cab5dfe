/*
 * Drives the sign-in and sign-up screens under Robolectric against a StubServer that each test
 * starts and stops, and checks both what the app shows and what the server stored in
 * server.store(). Each test begins from a reset preferences singleton, a closed database
 * connection and a "server_url" preference pointing at that test's server. The helpers tap, type,
 * awaitStarted, lastToast and texts carry the shared steps: tap idles the main looper after each
 * click, and awaitStarted polls for the next screen. signUp and signUpWithGoogle are preconditions
 * that the later tests build on.
 */
package com.obrono.intelli.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obrono.intelli.zoolz_inteli_apis.StubServerRule.withText;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import com.obrono.intelli.base.BasePreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.myapp.base.utils.MySharedPreferences;
import com.obrono.intelli.R;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetUserFlags_API;
import com.obrono.intelli.zoolz_inteli_apis.StubServerRule;
import com.myapp.base.server_requests.ServerResponse;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.SignupFragment;
import com.obrono.intelli.zoolz_inteli_apis.SignUpAPI;
import androidx.fragment.app.Fragment;
import com.obrono.intelli.fcm.MyFirebaseMessagingService;
import com.obrono.intelli.utility.DataStorage;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/**
 * The sign-in screen against the replacement server: a new account opens the setup wizard, also
 * one made with Google; a wrong password or a malformed email shows the message the code gives; a
 * user whom the server suspends is signed out and the app starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountEntryTest {

    private Application app;
    private StubServer server;

    @Before
    public void freshInstallWithServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the static "instance" field by reflection makes the next
        // MySharedPreferences.getInstance call build a new object, so preferences held by an
        // earlier test do not carry over. If the field is renamed, getDeclaredField throws and
        // every test fails in setup.
        Field instance = MySharedPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DataStorage.closeDBConnection(app);
        // the installed app with all-files access; the phone-state permission the sign-in asks for is
        // granted already
        StubServerRule.installedWithAllFilesAccess(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Port 0 is passed to start; tests always reach the server through server.endpointUrl(),
        // never through a fixed port.
        server = StubServer.start(0);
        // This must come after the singleton reset above, or the URL would be written into the
        // object that is about to be discarded.
        MySharedPreferences.getInstance(app).SetStringPreferences("server_url", server.endpointUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ActivityController<LoginActivity> openLogin() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // findViewById works at once.
        return Robolectric.buildActivity(LoginActivity.class).setup();
    }

    /**
     * Idling the main looper after each click runs the work the click posted, such as fragment
     * changes, before the next step looks for views.
     */
    private static void tap(LoginActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike tap, this does not idle the looper; setting text is enough for the following click to
     * read the field.
     */
    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns null when no toast was shown or when the newest toast's view is not a TextView. It
     * is also used inside failure messages, so it must not throw.
     */
    private String lastToast() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        if (toasts.isEmpty()) return null;
        Toast toast = toasts.get(toasts.size() - 1);
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString() : null;
    }

    /**
     * The confirm field gets the same password, so the form's match check passes. The method
     * returns only after InitialWizardActivity has been started.
     */
    private void signUp(String email, String password) throws InterruptedException {
        LoginActivity activity = openLogin().get();
        tap(activity, R.id.btn_create_new_account);
        type(activity, R.id.et_signup_fullname, "Dana Lee");
        type(activity, R.id.et_signup_EmailAddress, email);
        type(activity, R.id.et_signup_Password, password);
        type(activity, R.id.et_signup_confirm_password, password);
        tap(activity, R.id.btn_signup);
        awaitStarted(activity, InitialWizardActivity.class);
    }

    /**
     * The one-element array keeps a found intent across repeated polls, because the lambda cannot
     * assign a local. Intents with no component or another class are consumed and skipped. For
     * example, with a queue of [some service, InitialWizardActivity], the first poll drops the
     * service and keeps the wizard; later polls return true even when the queue is empty.
     */
    private static void awaitStarted(Activity activity, Class<?> screen) throws InterruptedException {
        final Intent[] next = new Intent[1];
        assertTrue("did not open " + screen.getSimpleName(), StubServerRule.await(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            while (started != null && (started.getComponent() == null || !started.getComponent().getClassName().equals(screen.getName()))) {
                started = shadowOf(activity).getNextStartedActivity();
            }
            if (started != null) next[0] = started;
            return next[0] != null;
        }));
    }

    @Test
    public void newAccountOpensTheSetupWizard() throws Exception {
        signUp("dana@example.com", "secret123");
        assertEquals("dana@example.com", server.store().user("dana@example.com").email);
    }

    private void signUpWithGoogle() throws InterruptedException {
        LoginActivity activity = openLogin().get();
        tap(activity, R.id.btn_create_new_account);
        tap(activity, R.id.btn_login_google);
        ShadowActivity.IntentForResult google;
        // Other activities started for a result are skipped until the one with the Google sign-in
        // action is found.
        do google = shadowOf(activity).getNextStartedActivityForResult();
        while (!"com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(google.intent.getAction()));
        // Google's own screen hands back the account the person picked
        shadowOf(activity).receiveResult(google.intent, Activity.RESULT_OK, new Intent().putExtra("id", "1087")
                .putExtra("email", "dana@example.com").putExtra("displayName", "Dana Lee"));
        awaitStarted(activity, InitialWizardActivity.class);
    }

    @Test
    public void googleAccountCreatesAGoogleUserThatShowsItsEmail() throws Exception {
        signUpWithGoogle();

        // the account is keyed by Google's id; the person's e-mail is its social e-mail
        assertEquals(Enumeration.LoginType.Google.ordinal(), server.store().user("1087").loginType);
        assertEquals("dana@example.com", server.store().user("1087").socialEmail);

        // Settings → Account shows the name and the e-mail
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener is called directly rather than by clicking a list row, which needs no
        // scrolling or layout of the preference list.
        Preference account = ((BasePreferenceFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container)).findPreference("ACCOUNT_INFO_OPTION_KEY");
        account.getOnPreferenceClickListener().onPreferenceClick(account);
        shadowOf(Looper.getMainLooper()).idle();
        // texts flattens the whole dialog window, so the name and e-mail are found whichever views
        // hold them.
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("Dana Lee") && shown.contains("dana@example.com"));
    }

    @Test
    public void savedGoogleAccountIsOfferedByItsEmailAndSignsInToIt() throws Exception {
        signUpWithGoogle();
        // a new start with no sign-out pending: the sign-in form asks the phone for the saved account
        LoginActivity activity = openLogin().get();
        tap(activity, R.id.btn_sign_in);
        // The expected question is formatted from the same string resource with the e-mail and the
        // app name, so it must match the dialog text exactly.
        String question = app.getString(R.string.account_detected_description, "dana@example.com", AppResUtil.getAppName(app));
        // Each check guards the next one, because the fragment and its dialog may not exist yet on
        // an early poll.
        assertTrue("no offer of the saved account", StubServerRule.await(() -> activity.getDialogFragment() != null
                && activity.getDialogFragment().getDialog() != null
                && texts(activity.getDialogFragment().getDialog().getWindow().getDecorView()).contains(question)));

        withText(activity.getDialogFragment().getDialog().getWindow().getDecorView(), app.getString(R.string.general_yes)).performClick();
        awaitStarted(activity, InitialWizardActivity.class);
        // signed in to the Google account, which is kept under Google's id
        assertEquals("1087", new UserInfoUtil(app).getUsrEmail());
    }

    private static String texts(View view) {
        String out = view instanceof TextView ? ((TextView) view).getText() + " | " : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += texts(((ViewGroup) view).getChildAt(i));
        }
        return out;
    }

    @Test
    public void suspendedUserIsSignedOutAndTheAppStartsAgain() throws Exception {
        signUp("dana@example.com", "secret123");
        // The registration status is set to LoggedIn before the flags request, after the sign-up
        // above has run.
        SharedPrefUtil.setUserRegistrationStatus(app, Enumeration.UserRegistrationStatus.LoggedIn);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The flag is changed while holding the store's monitor, the same lock any other
        // synchronized user of the store would take.
        synchronized (server.store()) {
            server.store().user("dana@example.com").suspended = true;
        }
        // The flags request is sent directly instead of waiting for the app to send one, so its
        // response is handled at a known point.
        StubServerRule.send(new GetUserFlags_API(app));
        shadowOf(Looper.getMainLooper()).idle();

        // The restart is looked for on the settings screen, the activity that was on top when the
        // suspension arrived.
        awaitStarted(screen, MainActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals(Enumeration.ForceLogoutReason.USER_SUSPENDED, SharedPrefUtil.getLogoutReason(app));
    }

    @Test
    public void wrongPasswordShowsTheCodesMessage() throws Exception {
        signUp("dana@example.com", "secret123");
        LoginActivity activity = openLogin().get();
        tap(activity, R.id.btn_sign_in);
        type(activity, R.id.et_Login_EmailAddress, "dana@example.com");
        type(activity, R.id.et_Login_Password, "not-her-password");
        tap(activity, R.id.btn_Login_SignIn);

        String message = app.getString(R.string.general_invalidPassword);
        // The toast is polled until it matches, because the sign-in answer arrives from the server
        // after the click.
        assertTrue("no wrong-password message, last toast: " + lastToast(), StubServerRule.await(() -> message.equals(lastToast())));
    }

    @Test
    public void aLicenceSentWithTheSignUpGetsTheCodesInvalidLicenceMessage() throws Exception {
        LoginActivity activity = openLogin().get();
        tap(activity, R.id.btn_create_new_account);
        // This build shows no licence field, so the test sends the sign-up with a licence itself and
        // hands the server's answer to the sign-up screen's error handling.
        SignUpAPI api = new SignUpAPI(app);
        // "LICENCE-1" is the licence argument. The sync client is selected before sending so that
        // send returns the server's answer directly.
        api.setHeaderParameters("dana@example.com", "secret123", "", "Dana Lee", Enumeration.LoginType.EmailAndPassword, 0, "LICENCE-1");
        api.useSyncHTTPClient();
        ServerResponse response = StubServerRule.send(api);
        Fragment signup = null;
        // If several SignupFragment instances are attached, the last one in the manager's list is
        // used.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof SignupFragment) signup = f;
        java.lang.reflect.Method handle = SignupFragment.class.getDeclaredMethod("handleSignupError", ServerResponse.class, String.class, String.class);
        handle.setAccessible(true);
        // handleSignupError is private, so it is reached by reflection. Its Boolean result must be
        // true for this response.
        assertTrue((Boolean) handle.invoke(signup, response, "dana@example.com", "secret123"));

        assertEquals(app.getString(R.string.signup_invalid_license_key), lastToast());
        // The refused sign-up must leave no user stored under the e-mail.
        assertNull(server.store().user("dana@example.com"));
    }

    @Test
    public void malformedEmailIsRefusedBeforeAnyRequest() {
        LoginActivity activity = openLogin().get();
        tap(activity, R.id.btn_sign_in);
        type(activity, R.id.et_Login_EmailAddress, "dana@");
        type(activity, R.id.et_Login_Password, "secret123");
        tap(activity, R.id.btn_Login_SignIn);

        // No wait is needed here: the form refuses the address on the click itself, before any
        // request, so the toast already exists.
        assertEquals(app.getString(R.string.general_InvalidEmailAddress), lastToast());
    }

    @Test
    public void pushTokenIssuedToThePhoneGoesToTheServerWithTheSignUp() throws Exception {
        // Firebase hands a new install its push token through the messaging service.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");
        signUp("dana@example.com", "secret123");
        assertEquals("fcm-token-1", server.store().user("dana@example.com").pushDeviceId);
    }
}
