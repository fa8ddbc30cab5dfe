/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), whose API part no
 * registry here serves. Ads are a host service that is not rebuilt: no ad ever fills, so every load
 * reports a failure and the app carries on without ads. Written from ConsentManager,
 * G9Application and RestoreFragment.
 */
package com.google.android.gms.ads;

/** An error code, message and domain. */
public class AdError {

    private final int mCode;
    private final String mMessage;
    private final String mDomain;

    public AdError(int code, String message, String domain) {
        mCode = code;
        mMessage = message;
        mDomain = domain;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getDomain() {
        return mDomain;
    }

    @Override
    public String toString() {
        return "AdError{code=" + mCode + ", message=" + mMessage + ", domain=" + mDomain + "}";
    }
}
