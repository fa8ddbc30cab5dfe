/*
 * Immutable record of a server request to send later: which API class to use, the ordered header
 * map, and the body text.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;
import java.util.LinkedHashMap;

@Deprecated
public class PendingRequest implements Serializable {
    private String mRequestBody;
    Enumeration.ApiClassType mApiClass;
    private LinkedHashMap<String, String> mHeaders;

    /**
     * The header map is stored as the same reference that was passed in, so changing it later also
     * changes this request.
     */
    public PendingRequest(Enumeration.ApiClassType apiClassType, LinkedHashMap<String, String> headers, String requestBody) {
        this.mApiClass = apiClassType;
        this.mRequestBody = requestBody;
        this.mHeaders = headers;
    }

    public Enumeration.ApiClassType getmApiClass() {
        return mApiClass;
    }

    public LinkedHashMap<String, String> getHeaders() {
        return mHeaders;
    }

    public String getmRequestBody() {
        return mRequestBody;
    }

}
