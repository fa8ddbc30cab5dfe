/*
 * Stand-in for the Box Android SDK (com.box:box-android-sdk), which no registry here serves. Box
 * sign-in is a host service that is not rebuilt: no Box account is ever signed in, and a sign-in
 * attempt reports a failure to its listener. Written from BoxUtil, BasesServicesUtils,
 * ListDiscoverMachine_API and SyncService_API.
 */
package com.box.androidsdk.content;

/** The app's Box client settings, set once before any session is made. */
public class BoxConfig {

    public static String CLIENT_ID;
    public static String CLIENT_SECRET;
    public static String REDIRECT_URL;

    private BoxConfig() {
    }
}
