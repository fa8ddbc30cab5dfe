package com.obrono.intelli.purchase;

import com.android.billingclient.api.BillingClient;

/**
 * Outcome of a billing step: a Play Billing response code (the Amazon listener maps its statuses
 * onto the same codes) and a message that can be shown to the user. 0 is success.
 */
public class IabResult {

    private final int mResponse;
    private final String mMessage;

    /**
     * A null or empty message is replaced by the text for the response code, so callers that
     * have no text of their own (or BillingHelper.getMessage for a code it has no case for)
     * still get one.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        if (message == null || message.trim().length() == 0)
            mMessage = getResponseDesc(response);
        else
            mMessage = message;
    }

    public IabResult(int response) {
        this(response, null);
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == BillingClient.BillingResponseCode.OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage() + " (response: " + mResponse + ")";
    }

    public static String getResponseDesc(int response) {
        switch (response) {
            case BillingClient.BillingResponseCode.OK:
                return "OK";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "Purchase canceled";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "Store service unavailable";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "Billing unavailable";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "Feature not supported";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "Item unavailable";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "Developer error";
            case BillingClient.BillingResponseCode.ERROR:
                return "Error";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "Item already owned";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "Item not owned";
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                return "Network error";
            default:
                return "Unknown response " + response;
        }
    }
}
