/*
 * When the charger is disconnected, clears the plugged-in flag in shared preferences, undoing
 * PowerConnectedReceiver's setting; no running backup is stopped here.
 */
package com.obrono.intelli.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrono.intelli.utility.SharedPrefUtil;

import org.apache.log4j.Logger;

public class PowerDisconnectedReceiver extends BroadcastReceiver {

    final Logger log = Logger.getLogger("PowerConnectedReceiver");


    public PowerDisconnectedReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPrefUtil.setIsDevicePluggedIn(context, false);
    }
}
