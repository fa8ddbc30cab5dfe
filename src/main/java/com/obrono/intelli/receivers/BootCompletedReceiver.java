/*
 * On device boot, re-arms the schedule alarms, but only when a user is logged in; exceptions are
 * logged rather than thrown out of onReceive.
 */
package com.obrono.intelli.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.ScheduleTimeUtil;

public class BootCompletedReceiver extends BroadcastReceiver {

    private G9Log mG9Log;

    @Override
    public void onReceive(Context context, Intent arg1) {
        try {
            mG9Log = G9Log.getInstance(context, this.getClass());
            mG9Log.Log("BootCompletedReceiver : Boot Completed");

            if (!AppUtil.isLoggedInUser(context)) {
                return;
            }

            ScheduleTimeUtil.resetScheduleAlarmsIfNeeded(context);
        } catch (Exception ex) {
            mG9Log.Log("BootCompletedReceiver : Exception = " + AppUtil.getErrorMessage(getClass(), ex));
        } finally {
            // Cleared after every broadcast, including the early return for logged-out users, so
            // the receiver holds no logger reference between calls.
            mG9Log = null;
        }
    }
}
