package com.obrono.intelli.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.myapp.base.utils.MySharedPreferences;
import com.obrono.intelli.enumerations.Enumeration.UserRegistrationStatus;
import com.obrono.intelli.utility.SharedPrefUtil;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The launcher's routing: without all-files access to ScopePermissionActivity, which hands back to
 * MainActivity once the access is granted; then by the registration status.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRoutingTest {

    private Application app;

    @Before
    public void freshInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the preferences instance of an earlier test belongs to that test's application; it is
        // bound to this one at once, before a thread left from an earlier test (which logs through
        // G9Log, holding an older context) can build it on that test's application
        Field instance = MySharedPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MySharedPreferences.getInstance(app);
        // what Android knows of the installed app: the package that runs under its uid, and the
        // phone's shared storage
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        ShadowEnvironment.setExternalStorageDirectory(ShadowEnvironment.addExternalDir("emulated").toPath());
        allFilesAccess(false);
    }

    private void allFilesAccess(boolean granted) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Starts MainActivity and returns the screen it hands over to. */
    private String routeFromStart() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // a signed-in user waits for the splash delay and the app-open ad's watchdog
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("MainActivity started no screen", next);
        return next.getComponent().getClassName();
    }

    @Test
    public void freshInstallAsksForAllFilesAccessFirst() {
        assertEquals(ScopePermissionActivity.class.getName(), routeFromStart());
    }

    @Test
    public void grantingAllFilesAccessContinuesTheRouting() {
        ActivityController<ScopePermissionActivity> scope = Robolectric.buildActivity(ScopePermissionActivity.class).setup();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // the person grants the access in the system settings and comes back
        scope.pause().stop();
        allFilesAccess(true);
        scope.restart().resume();

        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, scope.get().isFinishing());
    }

    @Test
    public void newUserLandsOnSignIn() {
        allFilesAccess(true);
        assertEquals(LoginActivity.class.getName(), routeFromStart());
    }

    @Test
    public void signedInUserLandsOnDashboard() {
        allFilesAccess(true);
        SharedPrefUtil.setUserRegistrationStatus(app, UserRegistrationStatus.LoggedIn);
        assertEquals(DashboardActivity.class.getName(), routeFromStart());
    }
}
