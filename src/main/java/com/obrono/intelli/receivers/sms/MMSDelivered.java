/*
 * Receives MMS-delivered broadcasts and does nothing with them, since onReceive has an empty body.
 */
package com.obrono.intelli.receivers.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver to receive MMS delivered intents
 */
public class MMSDelivered extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
