/*
 * Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform),
 * which no registry here serves. Consent is a host service that is not rebuilt: consent is not
 * required, no form is ever available, and ads may be requested. Written from ConsentManager.
 */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A consent form. None is ever available here; showing one reports an error. */
public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        /** formError is null when the form was shown and closed. */
        void onConsentFormDismissed(FormError formError);
    }

    ConsentForm() {
    }

    public void show(Activity activity, final OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(UserMessagingPlatform.noForm());
            }
        });
    }
}
