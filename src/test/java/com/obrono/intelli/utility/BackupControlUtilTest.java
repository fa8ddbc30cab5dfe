/*
 * Checks the conditions for starting an automatic backup with automatic upload on, charging mode
 * set and Wi-Fi only. The test calls areAutoUploadConditionsMet after each change to the active
 * network and the battery broadcast. setUp builds the preferences fresh for each test's
 * application before any setting is written.
 */
package com.obrono.intelli.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.myapp.base.utils.MySharedPreferences;
import com.obrono.intelli.enumerations.Enumeration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

/** The automatic backup's rules: Wi-Fi only refuses mobile data, and charging mode needs the plug. */
@RunWith(RobolectricTestRunner.class)
public class BackupControlUtilTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The preferences singleton is cleared through reflection, so it binds to this test's
        // application instead of one held from an earlier test.
        Field instance = MySharedPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Exact alarms are allowed so that scheduling work cannot affect the outcome.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        SharedPrefUtil.setAutoUploadenabled(app, true);
        SharedPrefUtil.setAutoUploadStatus(app, Enumeration.AutoUploadStatus.On_Charging);
        SharedPrefUtil.setUploadOnWifiOnly(app, true);
        BackupControlUtil.setBackupStartupMode(app, false);
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The given type is set as the active network, connected and available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void battery(int plugged) {
        // The battery broadcast is sticky, so code that reads it later still gets it; level 80 of
        // scale 100 is 80 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    @Test
    public void wifiOnlyRefusesMobileDataAndChargingModeNeedsThePlug() {
        battery(BatteryManager.BATTERY_PLUGGED_AC);
        network(ConnectivityManager.TYPE_MOBILE);
        // The device is plugged in, so only the network type can cause this refusal.
        assertFalse("Wi-Fi only must refuse mobile data", BackupControlUtil.areAutoUploadConditionsMet(app));

        network(ConnectivityManager.TYPE_WIFI);
        assertTrue("on Wi-Fi and plugged in the charging mode may upload", BackupControlUtil.areAutoUploadConditionsMet(app));

        // A plugged value of 0 means no power source, so the refusal comes from charging mode
        // alone while Wi-Fi stays on.
        battery(0);
        assertFalse("charging mode must not upload unplugged", BackupControlUtil.areAutoUploadConditionsMet(app));
    }
}
