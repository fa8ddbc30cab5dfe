/*
 * Drives LoginActivity under Robolectric against the stub server rule. Each test starts from an
 * account created on the stub server, after which the local app data is cleared, so the app is
 * signed out but still points at the stub's endpoint. Helpers open the sign-in form, tap views and
 * run the main looper. They then read back the last toast, started intents, buttons in shown
 * dialogs and the stored registration status. Work that completes asynchronously is waited for by
 * await, and the stub's store is read and changed only inside blocks synchronized on it.
 */
package com.obrono.intelli.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.utils.MySharedPreferences;
import com.obrono.intelli.R;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.activities.LoginActivity;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The sign-in screen for a user who signed up and then signed out, against the replacement
 * server: signing in again, the empty-field check, an account whose email is not confirmed yet,
 * the forgotten password page, and a Google sign-in that the person backs out of.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /**
     * The account created in setup; the tests that sign in again type these values into the form.
     */
    private static final String EMAIL = "dana@example.com";
    private static final String PASSWORD = "Secret#123";

    /**
     * The rule supplies the stub server and its signUp call; its store keeps per-user fields such
     * as confirmed and confirmationMails, which the tests set and read.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    private Application app;

    @Before
    public void signedUpThenSignedOut() {
        app = RuntimeEnvironment.getApplication();
        StubServerRule.installedWithAllFilesAccess(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The sign-up must succeed here, before any screen is built, or every test fails in setup.
        assertEquals(ServerResponse.ResponseState.Success, stub.signUp(EMAIL, PASSWORD).getState());
        // Clearing app data leaves the account on the server but signs the app out, the state the
        // form is tested from; idle then runs whatever the clearing posted to the main looper
        // before the server address is written.
        AppUtil.clearAppData(app, null, Enumeration.ForceLogoutReason.MANUAL_LOGUT);
        idle();
        MySharedPreferences.getInstance(app).SetStringPreferences("server_url", stub.server.endpointUrl());
    }

    private static void idle() {
        // Runs every task due on the paused main looper now, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 150 times with 50 ms sleeps, about 7.5 s of wall time, idling the looper
        // each round so posted callbacks run; it stops early once the condition holds.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // The condition is checked once more after the loop, so a result produced by the last idle
        // still counts.
        return condition.getAsBoolean();
    }

    /** The sign-in form, opened from the start screen. */
    private LoginActivity signInForm(String email, String password) {
        // setup() takes the activity through create, start and resume; the start screen's sign-in
        // button then switches to the form, and idling lets that switch finish before its fields
        // are looked up.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_sign_in).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.et_Login_EmailAddress)).setText(email);
        ((EditText) activity.findViewById(R.id.et_Login_Password)).setText(password);
        // The fields are filled but nothing is submitted; each test taps the sign-in button
        // itself.
        return activity;
    }

    private static void tap(LoginActivity activity, int id) {
        // Idling after the click runs what the click posted, so assertions see its effect.
        activity.findViewById(id).performClick();
        idle();
    }

    private String lastToast() {
        // Toasts recorded by the application shadow, oldest first, so the last entry is the
        // newest.
        List<Toast> toasts = shadowOf(app).getShownToasts();
        if (toasts.isEmpty()) return null;
        View view = toasts.get(toasts.size() - 1).getView();
        // Only a toast whose view is a TextView yields text; any other view, or none, gives null,
        // which fails the tests' equality checks.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private static Intent nextStarted(LoginActivity activity, String className) {
        Intent intent;
        // Each call removes one intent from the started-activity queue, so non-matching intents
        // before the match are consumed; null is returned once the queue empties without a match.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(className)) return intent;
        }
        return null;
    }

    private static View button(View view, String text) {
        // Depth-first search for the first clickable TextView, in tree order, whose text equals
        // the given text ignoring case.
        if (view instanceof TextView && view.isClickable() && ((TextView) view).getText().toString().equalsIgnoreCase(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View dialogButton(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest dialog first, skipping dismissed ones, so a button in a closed dialog is never
        // returned.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (!dialogs.get(i).isShowing()) continue;
            View found = button(dialogs.get(i).getWindow().getDecorView(), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void signingInAgainOpensTheWizard() throws Exception {
        LoginActivity activity = signInForm(EMAIL, PASSWORD);
        tap(activity, R.id.btn_Login_SignIn);

        // A one-element array because the lambda can capture only effectively final variables;
        // once the intent is found it is kept, so later polls do not drain the queue further.
        final Intent[] wizard = new Intent[1];
        assertTrue("the wizard did not open", await(() -> wizard[0] != null
                || (wizard[0] = nextStarted(activity, InitialWizardActivity.class.getName())) != null));
        // After signing in again, the stored status says the wizard is still to be completed.
        assertEquals(Enumeration.UserRegistrationStatus.StillAtInitialWizard, SharedPrefUtil.getUserRegistrationStatus(app));
    }

    @Test
    public void emptyEmailIsRefusedBeforeAnyRequest() {
        LoginActivity activity = signInForm("", PASSWORD);
        tap(activity, R.id.btn_Login_SignIn);

        // The toast is the only visible sign; the unchanged NotLoggedIn status shows that no
        // sign-in took effect.
        assertEquals(app.getString(R.string.login_AllFieldsAreRequired), lastToast());
        assertEquals(Enumeration.UserRegistrationStatus.NotLoggedIn, SharedPrefUtil.getUserRegistrationStatus(app));
    }

    @Test
    public void unconfirmedAccountCanResendTheConfirmation() throws Exception {
        // Marks the existing account unconfirmed before the form is built, so the sign-in below is
        // expected to end at the resend offer.
        synchronized (stub.server.store()) {
            stub.server.store().user(EMAIL).confirmed = false;
        }
        LoginActivity activity = signInForm(EMAIL, PASSWORD);
        tap(activity, R.id.btn_Login_SignIn);
        resendConfirmationReaches(EMAIL);
        assertEquals(Enumeration.UserRegistrationStatus.NotLoggedIn, SharedPrefUtil.getUserRegistrationStatus(app));
    }

    @Test
    public void newUnconfirmedAccountResendsItsOwnConfirmation() throws Exception {
        // The stub's users file is written before the activity is built and names the new address
        // as unconfirmed, so the sign-up below is expected to end at the resend offer.
        java.nio.file.Files.writeString(stub.server.dataDir().resolve("users.txt"), "new@example.com unconfirmed\n");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(activity, R.id.btn_create_new_account);
        ((EditText) activity.findViewById(R.id.et_signup_fullname)).setText("Noa New");
        ((EditText) activity.findViewById(R.id.et_signup_EmailAddress)).setText("new@example.com");
        ((EditText) activity.findViewById(R.id.et_signup_Password)).setText(PASSWORD);
        ((EditText) activity.findViewById(R.id.et_signup_confirm_password)).setText(PASSWORD);
        tap(activity, R.id.btn_signup);
        resendConfirmationReaches("new@example.com");
    }

    /** The dialog's "Resend confirmation email", tapped, reaches the server for that account. */
    private void resendConfirmationReaches(String email) throws InterruptedException {
        // The button is matched by the app's own string resource, so rewording it does not break
        // the test.
        String resend = app.getString(R.string.resend_confirmation_email);
        assertTrue("no offer to resend the confirmation", await(() -> dialogButton(resend) != null));

        // The button is looked up again here, because the lambda above did not keep it.
        dialogButton(resend).performClick();
        // Exactly one mail must be counted: a second send for the account fails the check just as
        // none would.
        assertTrue("the confirmation of " + email + " was not sent again", await(() -> {
            synchronized (stub.server.store()) {
                return stub.server.store().user(email).confirmationMails == 1;
            }
        }));
    }

    @Test
    public void backingOutOfGoogleSignInShowsTheCodesMessage() {
        LoginActivity activity = signInForm("", "");
        tap(activity, R.id.btn_login_google);
        // Skips started-for-result intents until the sign-in action appears; if the queue runs out
        // first, google is null and the loop condition throws, failing the test.
        ShadowActivity.IntentForResult google;
        do google = shadowOf(activity).getNextStartedActivityForResult();
        while (!"com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(google.intent.getAction()));
        // Feeds RESULT_CANCELED back with an empty data intent, as when the person backs out of
        // the account picker.
        shadowOf(activity).receiveResult(google.intent, Activity.RESULT_CANCELED, new Intent());
        idle();

        assertEquals(app.getString(R.string.connect_to_google_error), lastToast());
        // The latest dialog shown must be dismissed once the cancel is handled.
        assertFalse("the progress dialog stays", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forgotPasswordOpensTheServersPage() {
        LoginActivity activity = signInForm("", "");
        tap(activity, R.id.forgot_pass_text);

        // The first activity recorded on the application must be a view of the configured page;
        // the Uri is compared parsed, not as text.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(app.getString(R.string.forgot_password_url)), page.getData());
    }
}
