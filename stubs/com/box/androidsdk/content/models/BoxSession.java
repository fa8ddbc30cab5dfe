/*
 * Stand-in for the Box Android SDK (com.box:box-android-sdk), which no registry here serves. Box
 * sign-in is a host service that is not rebuilt: a session waits for the outcome that Box's sign-in
 * screen would hand back, which is handed in through BoxAuthentication. Written from BoxUtil,
 * BasesServicesUtils, ListDiscoverMachine_API and SyncService_API.
 */
package com.box.androidsdk.content.models;

import android.content.Context;

import com.box.androidsdk.content.auth.BoxAuthentication;

/** A Box session: it signs in through BoxAuthentication's hand-back. */
public class BoxSession {

    private BoxAuthentication.AuthListener mAuthListener;

    public BoxSession(Context context) {
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        mAuthListener = listener;
    }

    /** Waits for the sign-in's outcome, which goes to the session's listener. */
    public void authenticate() {
        if (mAuthListener != null) {
            BoxAuthentication.getInstance().addListener(mAuthListener);
        }
    }

    /** The session keeps no tokens of its own, so there is nothing to sign out. */
    public void logout() {
    }
}
