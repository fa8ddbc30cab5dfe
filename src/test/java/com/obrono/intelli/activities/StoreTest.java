package com.obrono.intelli.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obrono.intelli.zoolz_inteli_apis.StubServerRule.withText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.obrono.intelli.R;
import com.obrono.intelli.billing.BillingHelper;
import com.obrono.intelli.fragments.SettingsFragment;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.SessionInfoUtils.PlanInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.AndroidPurchase_API;
import com.obrono.intelli.zoolz_inteli_apis.StubServerRule;
import com.myapp.base.server_requests.ServerResponse;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.purchase.IabHelper;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import org.robolectric.android.controller.ActivityController;
import server.Store;
import com.obrono.intelli.constants.ServerErrorCodes;
import com.mikepenz.materialdrawer.Drawer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The store and free space against the replacement server, for a signed-in user: Play Billing
 * finds no store here, so a buy ends unpaid with the code's message; only this test answers paid
 * (through the listener that BillingHelper gave the billing library), and the server then holds the
 * purchase and the new plan. Earn free space and the Easter egg add the server's bonus.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private static final String EMAIL = "sam@example.com";

    @Rule
    public StubServerRule stub = new StubServerRule();

    private Context app;

    @Before
    public void signedInUser() {
        app = stub.context;
        StubServerRule.installedWithAllFilesAccess(app);
        stub.signUp(EMAIL, "Secret1!");
        SharedPrefUtil.setUserRegistrationStatus(app, Enumeration.UserRegistrationStatus.LoggedIn);
    }

    /**
     * The listener that BillingHelper gave its Play Billing client: the library calls it with the
     * store's answer to a purchase.
     */
    private static PurchasesUpdatedListener storeAnswer(BillingHelper helper) throws Exception {
        Field client = BillingHelper.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        PurchasesUpdatedListener found = find(client.get(helper), 0);
        assertNotNull("no purchases listener in the billing client", found);
        return found;
    }

    private static PurchasesUpdatedListener find(Object o, int depth) throws Exception {
        if (o == null || depth > 2) return null;
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
                f.setAccessible(true);
                Object v = f.get(o);
                if (v instanceof PurchasesUpdatedListener) return (PurchasesUpdatedListener) v;
                if (v != null && v.getClass().getName().startsWith("com.android.billingclient")) {
                    PurchasesUpdatedListener inner = find(v, depth + 1);
                    if (inner != null) return inner;
                }
            }
        }
        return null;
    }

    @Test
    public void paidPurchaseReachesTheServerAndRaisesThePlan() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only here, in a test, does the store answer paid: a 100 GB monthly subscription, whose
        // token the test registers in the server's store, as the store would confirm it.
        stub.server.store().paidTokens.add("TOKEN-100");
        String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"" + app.getPackageName() + "\","
                + "\"productId\":\"s.1.m.100gb.4\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,"
                + "\"purchaseToken\":\"TOKEN-100\",\"acknowledged\":false}";
        storeAnswer(dashboard.mBillingHelper).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase(json, "signature")));
        assertTrue("the plan did not change", StubServerRule.await(() -> new PlanInfoUtil(app).getPlanCapacity() == 100L << 30));
        assertEquals(100L << 30, stub.server.store().user(EMAIL).plan.capacity);
    }

    @Test
    public void aTokenNoTestRegisteredIsRefusedAndThePlanStaysFree() {
        // as PurchaseManager sends a purchase the store never confirmed
        AndroidPurchase_API purchase = new AndroidPurchase_API(app);
        purchase.setHeaderParameters(IabHelper.itemType.Subscription, "GPA.2", "TOKEN-UNPAID", "s.1.m.100gb.4",
                EMAIL, String.valueOf(System.currentTimeMillis()), false).useSyncHTTPClient();
        assertEquals(ServerResponse.ResponseState.ServiceError, StubServerRule.send(purchase).getState());
        assertEquals(5L << 30, stub.server.store().user(EMAIL).plan.capacity);
        assertTrue(stub.server.store().user(EMAIL).purchases.isEmpty());
    }

    @Test
    public void aPlanPastItsEndDateMeetsTheCodesExpiredHandling() throws Exception {
        Store.User user = stub.server.store().user(EMAIL);
        user.plan = new Store.Plan("100 GB Monthly", 0, 2, 100L << 30, 0, 5, 1);
        user.planEndDate = 1; // a FILETIME long past
        // the user info the app asks for, as LoginFragment and the dashboard's sync ask
        ServerResponse response = stub.login(EMAIL, "Secret1!");
        assertEquals(ServerErrorCodes.AccountExpired, response.getServerErrorCode());
        assertEquals(AccountStatus.ACCOUNT_EXPIRED, new AccountInfoUtil(app).getAccountStatus());
    }

    /** The texts of the dialog in front. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        if (dialog != null && dialog.isShowing()) texts(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void buyPageOutlivesSettingsOnTopAndABuyWithNoStoreEndsUnpaid() throws Exception {
        Intent storeTab = new Intent(app, DashboardActivity.class).putExtra("selected_tab_name", "StoreContainerFragment");
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, storeTab).setup();
        DashboardActivity dashboard = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // proceed with the plan the store offers first
        dashboard.findViewById(R.id.store_bottom_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Settings over it: its billing finds no store and says so to the stopped buy page
        controller.pause().stop();
        Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.restart().resume();
        // back on the buy page: buy
        dashboard.findViewById(R.id.store_bottom_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(dialogText(), dialogText().contains("The purchase did not go through"));
        assertEquals(5L << 30, stub.server.store().user(EMAIL).plan.capacity);
        assertTrue(stub.server.store().user(EMAIL).purchases.isEmpty());
    }

    @Test
    public void aDoneTaskOfEarnFreeSpaceAddsTheServersBonusAndTheDashboardShowsIt() throws Exception {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        // the drawer's Earn free space row, clicked as the drawer library fires it
        Field drawer = DashboardActivity.class.getDeclaredField("mDrawer");
        drawer.setAccessible(true);
        ((Drawer) drawer.get(dashboard)).setSelection(Enumeration.DrawerItemsInHashMap.EarnFreeSpace.getItemId(), true);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult opened = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(EarnFreeSpaceActivity.class.getName(), opened.intent.getComponent().getClassName());
        controller.pause().stop();
        EarnFreeSpaceActivity earn = Robolectric.buildActivity(EarnFreeSpaceActivity.class, opened.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View review = withText(earn.getWindow().getDecorView(), earn.getString(R.string.earn_write_review_title));
        while (!review.hasOnClickListeners()) review = (View) review.getParent();
        review.performClick();

        assertTrue(StubServerRule.await(() -> stub.server.store().user(EMAIL).bonusSpace == 300L << 20));

        // back on the dashboard, its tab shows the new total
        shadowOf(dashboard).receiveResult(opened.intent, shadowOf(earn).getResultCode(), null);
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView label = dashboard.findViewById(R.id.dashboard_progress_instant_label_textView);
        String shown = AppUtil.formatSizeToTowDicimal((5L << 30) + (300L << 20), true);
        assertTrue(label.getText().toString(), StubServerRule.await(() -> label.getText().toString().endsWith("/ " + shown)));
    }

    /** Settings > About, the logo tapped five times: the Easter egg opens, or null when none does. */
    private static ShadowActivity.IntentForResult openEasterEgg(SettingsActivity settings) {
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        fragment.onPreferenceClick(fragment.findPreference("ABOUT_OPTION_KEY"));
        shadowOf(Looper.getMainLooper()).idle();
        View logo = ShadowDialog.getLatestDialog().findViewById(R.id.about_profile_photo);
        for (int i = 0; i < 5; i++) logo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(settings).getNextStartedActivityForResult();
    }

    @Test
    public void easterEggAddsItsBonusOnceAndSettingsTellsTheDashboard() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowActivity.IntentForResult egg = openEasterEgg(settings);
        assertEquals(EasterEggActivity.class.getName(), egg.intent.getComponent().getClassName());
        EasterEggActivity easterEgg = Robolectric.buildActivity(EasterEggActivity.class, egg.intent).setup().get();
        easterEgg.findViewById(R.id.claim_rewards).performClick();
        assertTrue(easterEgg.isFinishing());
        shadowOf(settings).receiveResult(egg.intent, shadowOf(easterEgg).getResultCode(), null);

        // Settings closes with 155, which the dashboard takes as "bonus added"
        assertTrue(settings.isFinishing());
        assertEquals(155, shadowOf(settings).getResultCode());
        assertTrue(StubServerRule.await(() -> stub.server.store().user(EMAIL).bonusSpace == 1L << 30));

        // once: the logo no longer opens it
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNull(openEasterEgg(again));
    }
}
