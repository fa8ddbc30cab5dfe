/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), whose API part no
 * registry here serves. Ads are a host service that is not rebuilt: no ad ever fills, so every load
 * reports a failure and the app carries on without ads. Written from ConsentManager,
 * G9Application and RestoreFragment.
 */
package com.google.android.gms.ads;

/** Told what happens to a full-screen ad while it is shown; override what is needed. */
public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
