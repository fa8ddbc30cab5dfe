/*
 * Stand-in for the Box Android SDK (com.box:box-android-sdk), which no registry here serves. Box
 * sign-in is a host service that is not rebuilt: no Box account is ever signed in, and a sign-in
 * attempt reports a failure to its listener. Written from BoxUtil, BasesServicesUtils,
 * ListDiscoverMachine_API and SyncService_API.
 */
package com.box.androidsdk.content.auth;

/** Box sign-in callbacks and the tokens a sign-in yields. */
public class BoxAuthentication {

    private BoxAuthentication() {
    }

    public interface AuthListener {
        void onRefreshed(BoxAuthenticationInfo info);

        void onAuthCreated(BoxAuthenticationInfo info);

        void onAuthFailure(BoxAuthenticationInfo info, Exception ex);

        void onLoggedOut(BoxAuthenticationInfo info, Exception ex);
    }

    /** The tokens of a signed-in account; none here, as no account ever signs in. */
    public static class BoxAuthenticationInfo {
        public String accessToken() {
            return null;
        }

        public String refreshToken() {
            return null;
        }
    }
}
