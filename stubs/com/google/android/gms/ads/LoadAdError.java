/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), whose API part no
 * registry here serves. Ads are a host service that is not rebuilt: no ad ever fills, so every load
 * reports a failure and the app carries on without ads. Written from ConsentManager,
 * G9Application and RestoreFragment.
 */
package com.google.android.gms.ads;

/** Why an ad did not load. */
public class LoadAdError extends AdError {

    /** The failure every load reports here: no ad filled the request. */
    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill: Google Mobile Ads is not available in this build",
                "com.google.android.gms.ads");
    }

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
