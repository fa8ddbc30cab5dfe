/*
 * Reacts to a newly issued push token by logging and storing it and, only when the registration status
 * is LoggedIn, calling AppUtil.updatePushDeviceID with the flag true so the new token is reported.
 */
package com.obrono.intelli.fcm;

import android.content.Context;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    private Context mContext;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // mContext is assigned here rather than in a constructor, so it stays null until the first
        // token callback runs.
        mContext = this;
        G9Log zoolzLog = G9Log.getInstance(this, this.getClass());
        zoolzLog.Log("MyFirebaseInstanceIDService :: Google device Token: " + token);
        SharedPrefUtil.setFcmToken(mContext, token);
        if (SharedPrefUtil.getUserRegistrationStatus(mContext) == Enumeration.UserRegistrationStatus.LoggedIn) {
            AppUtil.updatePushDeviceID(mContext, true);
        }
    }
}
