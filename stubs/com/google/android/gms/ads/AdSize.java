/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), whose API part no
 * registry here serves. Ads are a host service that is not rebuilt: no ad ever fills, so every load
 * reports a failure and the app carries on without ads. Written from ConsentManager,
 * G9Application and RestoreFragment.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size in dp. */
public class AdSize {

    /** Banner height in dp used for adaptive banners here. */
    private static final int ADAPTIVE_BANNER_HEIGHT = 50;

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, ADAPTIVE_BANNER_HEIGHT);
    }
}
