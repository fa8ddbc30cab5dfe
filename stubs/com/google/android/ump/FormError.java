/*
 * Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform),
 * which no registry here serves. Consent is a host service that is not rebuilt: consent is not
 * required, no form is ever available, and ads may be requested. Written from ConsentManager.
 */
package com.google.android.ump;

/** Why a consent step failed. */
public class FormError {

    private final String mMessage;

    public FormError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
