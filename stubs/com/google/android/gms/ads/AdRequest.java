/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), whose API part no
 * registry here serves. Ads are a host service that is not rebuilt: no ad ever fills, so every load
 * reports a failure and the app carries on without ads. Written from ConsentManager,
 * G9Application and RestoreFragment.
 */
package com.google.android.gms.ads;

/** One ad request; it carries no targeting in this stand-in. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
