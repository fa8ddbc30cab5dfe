/*
 * Stand-in for the Box Android SDK (com.box:box-android-sdk), which no registry here serves. Box
 * sign-in is a host service that is not rebuilt: there is no Box sign-in screen, and the outcome
 * that it would hand back (the tokens, or a failure) is handed in through onAuthenticated or
 * onAuthenticationFailure. Written from BoxUtil, BasesServicesUtils, ListDiscoverMachine_API and
 * SyncService_API.
 */
package com.box.androidsdk.content.auth;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Box sign-in callbacks, the tokens a sign-in yields, and the sessions waiting for a sign-in. */
public class BoxAuthentication {

    private static final BoxAuthentication INSTANCE = new BoxAuthentication();

    private final List<AuthListener> waiting = new ArrayList<>();

    private BoxAuthentication() {
    }

    public static BoxAuthentication getInstance() {
        return INSTANCE;
    }

    /** A session's listener that waits for the sign-in screen's outcome. */
    public synchronized void addListener(AuthListener listener) {
        waiting.add(listener);
    }

    /** What Box's sign-in screen hands back on success: each waiting session gets the tokens. */
    public void onAuthenticated(BoxAuthenticationInfo info, Context context) {
        for (AuthListener listener : takeWaiting()) {
            listener.onAuthCreated(info);
        }
    }

    /** What Box's sign-in screen hands back when it is cancelled or fails. */
    public void onAuthenticationFailure(BoxAuthenticationInfo info, Exception ex) {
        for (AuthListener listener : takeWaiting()) {
            listener.onAuthFailure(info, ex);
        }
    }

    private synchronized List<AuthListener> takeWaiting() {
        List<AuthListener> listeners = new ArrayList<>(waiting);
        waiting.clear();
        return listeners;
    }

    public interface AuthListener {
        void onRefreshed(BoxAuthenticationInfo info);

        void onAuthCreated(BoxAuthenticationInfo info);

        void onAuthFailure(BoxAuthenticationInfo info, Exception ex);

        void onLoggedOut(BoxAuthenticationInfo info, Exception ex);
    }

    /** The tokens of a signed-in account. */
    public static class BoxAuthenticationInfo {
        private String accessToken;
        private String refreshToken;

        public String accessToken() {
            return accessToken;
        }

        public String refreshToken() {
            return refreshToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }
    }
}
