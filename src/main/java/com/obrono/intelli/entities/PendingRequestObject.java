/*
 * Immutable record of a request that is waiting to be sent: a request type, the ordered header map
 * and the body, kept Serializable so it can be stored.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class PendingRequestObject implements Serializable {
    Enumeration.PendingRequestType mPendingRequestType;
    private String mRequestBody;
    private LinkedHashMap<String, String> mHeaders;

    /**
     * The header map is stored as the same reference that was passed in, so later changes made by
     * the caller show up here.
     */
    public PendingRequestObject(Enumeration.PendingRequestType mPendingRequestType, LinkedHashMap<String, String> headers, String requestBody) {
        this.mPendingRequestType = mPendingRequestType;
        this.mRequestBody = requestBody;
        this.mHeaders = headers;
    }

    public Enumeration.PendingRequestType getPendingRequestType() {
        return mPendingRequestType;
    }

    public LinkedHashMap<String, String> getHeaders() {
        return mHeaders;
    }

    public String getmRequestBody() {
        return mRequestBody;
    }
}
