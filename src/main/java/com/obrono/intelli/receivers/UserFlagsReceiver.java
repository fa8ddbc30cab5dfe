/*
 * Relays an in-app flag-change broadcast to one onUserFlagsChangedReceiver listener: start sets
 * the listener and registers the singleton once, stop unregisters it, and onReceive calls
 * onUpdateAvailable when the change type reports an update.
 */
package com.obrono.intelli.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.obrono.intelli.entities.onUserFlagsChangedReceiver;

/**
 * Singleton receiver for in-app user-flag changes. The action string is EXTRA_USER_FLAGS_RECEIVER
 * itself, and it is registered as not exported (below API 33 through a signature permission).
 */
public class UserFlagsReceiver extends BroadcastReceiver {
    public static final String EXTRA_USER_FLAGS_RECEIVER = "EXTRA_USER_FLAGS_RECEIVER";
    public static final String EXTRA_CHANGE_TYPE = "EXTRA_CHANGE_TYPE";
    public static final String EXTRA_UPDATE_AVAILABLE = "EXTRA_UPDATE_AVAILABLE";
    Context mContext;
    onUserFlagsChangedReceiver mListener;

    /**
     * The context from the first getInstance call is kept and used for registering and
     * unregistering.
     */
    static UserFlagsReceiver instance;
    private static boolean sIsReceiverRunning;

    public static synchronized UserFlagsReceiver getInstance(Context context) {
        if(null == instance){
            instance = new UserFlagsReceiver(context);
        }
        return instance;
    }

    private UserFlagsReceiver(Context context){
        mContext = context;
    }

    /**
     * Replaces the listener on every call but registers only while not already running; the
     * running flag is static and shared by the class.
     */
    public void start(onUserFlagsChangedReceiver onUserFlagsChangedReceiver){
        try {
            mListener = onUserFlagsChangedReceiver;
            if(!sIsReceiverRunning){
                sIsReceiverRunning = true;
                ContextCompat.registerReceiver(mContext, this, new IntentFilter(EXTRA_USER_FLAGS_RECEIVER),
                        ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag before unregistering, and any exception is printed and swallowed.
     */
    public void stop(){
        try {
            if(sIsReceiverRunning){
                sIsReceiverRunning = false;
                mContext.unregisterReceiver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Acts only when EXTRA_CHANGE_TYPE holds exactly the string in EXTRA_UPDATE_AVAILABLE, and
        // ignores any other value; mListener is set only in start, so start must run first.
        if(intent.hasExtra(EXTRA_CHANGE_TYPE) &&
                EXTRA_UPDATE_AVAILABLE.equals(intent.getStringExtra(EXTRA_CHANGE_TYPE))){
            mListener.onUpdateAvailable();
        }
    }
}
