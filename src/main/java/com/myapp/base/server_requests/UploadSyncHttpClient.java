/*
 * Runs HTTP requests synchronously on the calling thread while keeping the running request in a
 * field so another thread can cancel it. sendRequest builds the request, stores it and runs it in
 * place, and cancelRequest cancels whatever was stored last.
 */
package com.myapp.base.server_requests;

import android.content.Context;

import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

public class UploadSyncHttpClient extends SyncHttpClient {

    /**
     * Replaced by every sendRequest call and read by cancelRequest; null until the first request.
     */
    private AsyncHttpRequest request;

    public UploadSyncHttpClient() {
        super(false, 80, 443);
    }

    public UploadSyncHttpClient(int i) {
        super(false, i, 443);
    }

    public UploadSyncHttpClient(int i, int i2) {
        super(false, i, i2);
    }

    public UploadSyncHttpClient(boolean z, int httpPort, int httpsPort) {
        super(z, httpPort, httpsPort);
    }

    public UploadSyncHttpClient(SchemeRegistry schemeRegistry) {
        super(schemeRegistry);
    }

    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
                                        HttpUriRequest uriRequest, String contentType,
                                        ResponseHandlerInterface responseHandler, Context context) {
        if (contentType != null) {
            uriRequest.addHeader("Content-Type", contentType);
        }
        // Callbacks must be delivered on this thread, because run() below executes the request
        // here rather than on a pool.
        responseHandler.setUseSynchronousMode(true);

        // Each request gets its own context over the shared one, so that requests running at once
        // never take up each other's connection.
        request = newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);

        // Blocks until the request completes; the returned handle wraps no request, so cancelling
        // goes through cancelRequest.
        request.run();
        return new RequestHandle(null);
    }

    public void cancelRequest() {
        if (request != null && !request.isCancelled()) {
            // The cancel call runs on a new thread, so the caller does not wait for it to return.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    request.cancel(true);
                }
            }).start();
        }
    }

}
