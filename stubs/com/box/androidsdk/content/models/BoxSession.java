/*
 * Stand-in for the Box Android SDK (com.box:box-android-sdk), which no registry here serves. Box
 * sign-in is a host service that is not rebuilt: no Box account is ever signed in, and a sign-in
 * attempt reports a failure to its listener. Written from BoxUtil, BasesServicesUtils,
 * ListDiscoverMachine_API and SyncService_API.
 */
package com.box.androidsdk.content.models;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.box.androidsdk.content.auth.BoxAuthentication;

/** A Box session that never has a signed-in account. */
public class BoxSession {

    private BoxAuthentication.AuthListener mAuthListener;

    public BoxSession(Context context) {
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        mAuthListener = listener;
    }

    /** Reports a failed sign-in to the session's listener. */
    public void authenticate() {
        final BoxAuthentication.AuthListener listener = mAuthListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthFailure(new BoxAuthentication.BoxAuthenticationInfo(),
                        new UnsupportedOperationException("Box sign-in is not available in this build"));
            }
        });
    }

    /** There is no signed-in account, so there is nothing to sign out. */
    public void logout() {
    }
}
