/*
 * Drives DashboardActivity and AboutServicesActivity under Robolectric against a StubServerRule
 * server, with a user signed up and marked LoggedIn before each test. Each connect test opens the
 * dashboard with the services-dialog extra and taps a service row through tapRow. It then feeds
 * back what that service's sign-in returns and polls with StubServerRule.await until the dialog or
 * toast text shows the outcome and linkedService finds the machine on the server. The text helpers
 * walk the view tree of the newest dialog or toast. Every step that posts work idles the main
 * looper before anything is checked.
 */
package com.obrono.intelli.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.obrono.intelli.zoolz_inteli_apis.StubServerRule.withText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.dropbox.core.android.AuthActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.obrono.intelli.R;
import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/**
 * Connecting a service from the dashboard's drawer against the replacement server. Dropbox's own
 * SDK runs: its AuthActivity gets the redirect that Dropbox's sign-in page would send back, the
 * dashboard reads it on resume, the server then holds the linked and synced service and the
 * dashboard says it is connected.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectServicesTest {

    /**
     * The account each test signs up in signedInUser and that linkedService looks up in the
     * server's store.
     */
    private static final String EMAIL = "dee@example.com";

    /**
     * A new rule per test, so each test starts with its own server and store.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    private Context app;

    @Before
    public void signedInUser() {
        // Strings, preferences and the connected-service checks below all go through this context.
        app = stub.context;
        StubServerRule.installedWithAllFilesAccess(app);
        stub.signUp(EMAIL, "Secret1!");
        // Set after signUp so the local status is LoggedIn when each test builds its first
        // activity.
        SharedPrefUtil.setUserRegistrationStatus(app, Enumeration.UserRegistrationStatus.LoggedIn);
    }

    /** The dashboard as the "connect your services" notification opens it: drawer open, services expanded. */
    private ActivityController<DashboardActivity> dashboardWithServices() {
        Intent intent = new Intent(app, DashboardActivity.class).putExtra(DashboardActivity.EXTRA_SHOW_SERVICES_DIALOG, true);
        // setup() runs create, start and resume and makes the window visible; the idle then runs
        // what those steps posted, such as the drawer opening.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Taps the drawer row that shows this text; where the closed drawer has not laid it out, calls what the row's click calls. */
    private static void tapRow(DashboardActivity dashboard, String text, BasesServicesUtils.ServiceType type) throws Exception {
        // withText searches the whole decor view, so it also finds the label inside the drawer.
        View view = withText(dashboard.getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        // After the climb, view is the RecyclerView's direct child, the row itself, which holds
        // the click handling; it is null when no text matched or no RecyclerView was an ancestor.
        if (view != null) {
            view.performClick();
        } else {
            // connectService is private, so reflection is needed; if it is renamed,
            // NoSuchMethodException fails the test as its declared Exception.
            java.lang.reflect.Method connect = DashboardActivity.class.getDeclaredMethod("connectService", BasesServicesUtils.ServiceType.class);
            connect.setAccessible(true);
            connect.invoke(dashboard, type);
        }
        // Runs what the click or call posted, such as starting a sign-in activity, before the
        // caller inspects the queues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins the texts of ShadowDialog's latest dialog with " | "; it is empty when no dialog was
     * shown or the latest one is dismissed, so await keeps polling.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        if (dialog != null && dialog.isShowing()) texts(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Depth-first walk that appends a TextView's text before its children; a Button counts too,
     * since it is a TextView.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * The same joined text for the latest toast; a toast without a view yields the empty string.
     */
    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        StringBuilder out = new StringBuilder();
        if (toast != null && toast.getView() != null) texts(toast.getView(), out);
        return out.toString();
    }

    /**
     * Returns the first of the user's machines with type 3 and the given subType, or null; the
     * scan holds the store's monitor, as every store read in these tests does.
     */
    private Store.Machine linkedService(int subType) {
        synchronized (stub.server.store()) {
            for (Store.Machine m : stub.server.store().user(EMAIL).machines) {
                if (m.type == 3 && m.subType == subType) return m;
            }
        }
        return null;
    }

    /** Taps Dropbox in the drawer and brings up Dropbox's AuthActivity, which opens the sign-in page; returns its state nonce. */
    private ActivityController<AuthActivity> startDropboxSignIn(ActivityController<DashboardActivity> dashboard, String[] state) throws Exception {
        // The label comes from AppUtil, so the tap follows whatever name the drawer shows for
        // Dropbox.
        tapRow(dashboard.get(), AppUtil.getServiceNameByType(dashboard.get(), BasesServicesUtils.ServiceType.DropBox),
                BasesServicesUtils.ServiceType.DropBox);
        // Robolectric only records the start, so the test builds AuthActivity itself from this
        // intent below.
        Intent toAuth = shadowOf(dashboard.get()).getNextStartedActivity();
        assertNotNull("Dropbox sign-in did not start", toAuth);
        assertEquals(AuthActivity.class.getName(), toAuth.getComponent().getClassName());
        // Pausing and stopping the dashboard now makes the later start().resume() in each test a
        // real return to it.
        dashboard.pause().stop();
        // setup() runs AuthActivity's own create and resume, during which it launches the sign-in
        // page.
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, toAuth).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(auth.get()).getNextStartedActivity();
        // If no page intent was queued yet, the activity is reported as the resumed top one and
        // the looper idled again before checking once more.
        if (page == null) {
            auth.topActivityResumed(true);
            shadowOf(Looper.getMainLooper()).idle();
            page = shadowOf(auth.get()).getNextStartedActivity();
        }
        assertNotNull("Dropbox's AuthActivity opened no sign-in page", page);
        // The nonce comes from the page URI's state parameter, or from the AUTH_STATE extra when
        // the intent has no data; it goes into state[0] so the caller can send it back.
        state[0] = page.getData() != null ? page.getData().getQueryParameter("state") : page.getStringExtra("AUTH_STATE");
        return auth;
    }

    @Test
    public void cancelledDropboxSignInShowsConnectFailed() throws Exception {
        ActivityController<DashboardActivity> dashboard = dashboardWithServices();
        ActivityController<AuthActivity> auth = startDropboxSignIn(dashboard, new String[1]);
        // The user backs out of the sign-in page: AuthActivity comes back without a redirect.
        auth.pause().resume();
        // Runs what AuthActivity posts on a resume that brings no new intent.
        shadowOf(Looper.getMainLooper()).idle();
        // The dashboard's resume is where it finds that no Dropbox result arrived.
        dashboard.start().resume();

        String failed = app.getString(R.string.service_connect_failed);
        // await polls until the toast shows the failure; the message argument prints the last
        // toast text if it never does.
        assertTrue(toastText(), StubServerRule.await(() -> toastText().contains(failed)));
        assertFalse(BasesServicesUtils.isServiceConnected(app, BasesServicesUtils.ServiceType.DropBox));
        // After the cancel, the server must hold no machine with subtype 6.
        assertEquals(null, linkedService(6));
    }

    @Test
    public void dropboxTokenHandedBackLinksSyncsAndShowsConnected() throws Exception {
        ActivityController<DashboardActivity> dashboard = dashboardWithServices();
        // One-slot array that receives the nonce from startDropboxSignIn.
        String[] state = new String[1];
        ActivityController<AuthActivity> auth = startDropboxSignIn(dashboard, state);
        // Dropbox's sign-in page redirects back to the app with the token, as its OAuth2 flow does.
        auth.pause().stop();
        // The token travels as oauth_token_secret after an oauth_token of oauth2:, and the nonce
        // is URI-encoded back into state so it can be matched to the one sent.
        auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-" + app.getString(R.string.dropbox_App_Key)
                + "://1/connect?oauth_token=oauth2:&oauth_token_secret=dbx-token-7&uid=42&state=" + Uri.encode(state[0]))));
        // Only on this resume does the dashboard pick up the token and go on to link the service
        // with the server.
        dashboard.start().resume();

        assertTrue(dialogText(), StubServerRule.await(() -> dialogText().contains(app.getString(R.string.general_connected))));
        // The server record is polled on its own rather than inferred from the dialog;
        // saasAuthStatus 1 is the state waited for.
        assertTrue(StubServerRule.await(() -> linkedService(6) != null && linkedService(6).saasAuthStatus == 1));
        // The stored access token must be the value from oauth_token_secret, not the oauth2:
        // field.
        assertEquals("dbx-token-7", linkedService(6).accessToken);
        assertTrue(BasesServicesUtils.isServiceConnected(app, BasesServicesUtils.ServiceType.DropBox));
    }

    @Test
    public void boxTokensHandedBackAreSentWithTheRefreshToken() throws Exception {
        ActivityController<DashboardActivity> dashboard = dashboardWithServices();
        tapRow(dashboard.get(), AppUtil.getServiceNameByType(dashboard.get(), BasesServicesUtils.ServiceType.Box),
                BasesServicesUtils.ServiceType.Box);
        // What Box's sign-in screen hands back once the user has signed in.
        BoxAuthentication.BoxAuthenticationInfo info = new BoxAuthentication.BoxAuthenticationInfo();
        info.setAccessToken("box-access-1");
        info.setRefreshToken("box-refresh-1");
        // Delivers both tokens through the Box SDK's shared BoxAuthentication instance; no sign-in
        // activity is started in this test.
        BoxAuthentication.getInstance().onAuthenticated(info, app);

        assertTrue(dialogText(), StubServerRule.await(() -> dialogText().contains(app.getString(R.string.general_connected))));
        assertTrue(StubServerRule.await(() -> linkedService(7) != null && linkedService(7).saasAuthStatus == 1));
        assertEquals("box-access-1", linkedService(7).accessToken);
        // Unlike the Dropbox case, the refresh token must reach the server as well.
        assertEquals("box-refresh-1", linkedService(7).refreshToken);
    }

    @Test
    public void facebookLoginResultReachesTheServerThroughTheDashboard() throws Exception {
        ActivityController<DashboardActivity> dashboard = dashboardWithServices();
        tapRow(dashboard.get(), AppUtil.getServiceNameByType(dashboard.get(), BasesServicesUtils.ServiceType.Facebook),
                BasesServicesUtils.ServiceType.Facebook);
        // The login is started for a result, so it sits in the for-result queue, not the plain
        // started-activity one.
        ShadowActivity.IntentForResult login = shadowOf(dashboard.get()).getNextStartedActivityForResult();
        assertNotNull("Facebook login did not start", login);
        // The request the Facebook SDK packed into the intent is read back, so the result below
        // answers this same request and its permissions.
        LoginClient.Request request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // What Facebook's login screen returns once the user has allowed the asked permissions.
        AccessToken token = new AccessToken("fb-token-9", FacebookSdk.getApplicationId(), "1009", request.getPermissions(),
                null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        // createTokenResult pairs the token with that request; it goes under the Result key beside
        // the Request key the intent carried.
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result",
                LoginClient.Result.Companion.createTokenResult(request, token));
        // receiveResult hands the dashboard's onActivityResult RESULT_OK with this data for the
        // login intent.
        shadowOf(dashboard.get()).receiveResult(login.intent, Activity.RESULT_OK, data);

        assertTrue(dialogText(), StubServerRule.await(() -> dialogText().contains(app.getString(R.string.general_connected))));
        assertTrue(StubServerRule.await(() -> linkedService(8) != null && linkedService(8).saasAuthStatus == 1));
        assertEquals("fb-token-9", linkedService(8).accessToken);
    }

    /** A finger swipe from right to left over the screen. */
    private static void swipeLeft(View view) {
        // Every event shares this down time; the event times step 10 ms apart.
        long down = android.os.SystemClock.uptimeMillis();
        // The finger crosses the vertical middle from 90% to 10% of the width; for example, on a
        // 1080-wide view it goes from 972 to 108.
        float y = view.getHeight() / 2f, from = view.getWidth() * 0.9f, to = view.getWidth() * 0.1f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten MOVE events at even steps, so i = 5 lands halfway, at from + (to - from) / 2; the
        // drag arrives gradually rather than as one jump.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        // UP comes 110 ms after DOWN, 10 ms after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void introductionPagesSwipeTogetherUpToTheGotItButton() {
        // The views need a real width and height, or swipeLeft would put every coordinate at 0.
        ActivityController<AboutServicesActivity> about = Robolectric.buildActivity(AboutServicesActivity.class).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        AboutServicesActivity activity = about.get();
        ViewPager scenes = activity.findViewById(R.id.tutorial_pager), texts = activity.findViewById(R.id.text_pager);
        // Swipes go to the interceptor layout, not to either pager, so both pagers moving together
        // is the activity's own doing.
        View touch = activity.findViewById(R.id.touch_interceptor_layout), start = activity.findViewById(R.id.start);
        assertEquals(View.INVISIBLE, start.getVisibility());

        swipeLeft(touch);
        assertEquals(1, scenes.getCurrentItem());
        assertEquals(1, texts.getCurrentItem());
        assertEquals(app.getString(R.string.about_services_title_sync), ((TextView) texts.getChildAt(texts.getCurrentItem())
                .findViewById(R.id.about_services_title)).getText().toString());
        assertEquals(View.INVISIBLE, start.getVisibility());

        swipeLeft(touch);
        assertEquals(2, scenes.getCurrentItem());
        assertEquals(2, texts.getCurrentItem());
        // Index 2, the third page, is the first place where the start button is visible.
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userWithTheAdFlagsOpensThePrivacyOptionsFromTheDrawer() throws Exception {
        // the server's settings give this user the ads account flag, read at the sign-in
        java.nio.file.Files.writeString(stub.server.dataDir().resolve("users.txt"), EMAIL + " accountFlags=2097152\n");
        // The login must come after the file is written, since the signUp in signedInUser ran
        // before the file existed.
        assertEquals(com.myapp.base.server_requests.ServerResponse.ResponseState.Success, stub.login(EMAIL, "Secret1!").getState());
        ActivityController<DashboardActivity> dashboard = dashboardWithServices();
        // the row is the drawer's last: the list scrolls down to it
        java.lang.reflect.Field drawer = DashboardActivity.class.getDeclaredField("mDrawer");
        drawer.setAccessible(true);
        // mDrawer is private, so reflection fetches the drawer to reach its RecyclerView.
        RecyclerView list = ((com.mikepenz.materialdrawer.Drawer) drawer.get(dashboard.get())).getRecyclerView();
        // Scrolling to the adapter's last position gets that row laid out, so withText can find
        // it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View row = withText(dashboard.get().getWindow().getDecorView(), app.getString(R.string.dashboard_drawer_privacy));
        assertNotNull("no Privacy row in the drawer", row);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // The click goes to the row, the RecyclerView's direct child, not to its label.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        boolean answered = false;
        // Looks for this message under the DashboardActivity tag; |= keeps answered true once any
        // entry matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DashboardActivity")) answered |= item.msg.contains("Privacy options form dismissed");
        assertTrue("the consent form did not answer", answered);
    }
}
