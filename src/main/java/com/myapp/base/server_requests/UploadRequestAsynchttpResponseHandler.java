package com.myapp.base.server_requests;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Response handler for chunk uploads: besides the usual loopj callbacks it takes the upload
 * progress of the request body, which UploadChunkBytesEntity reports while it writes.
 */
public abstract class UploadRequestAsynchttpResponseHandler extends AsyncHttpResponseHandler {

    /**
     * Called from the thread that writes the request body, after each block is written, with the
     * bytes written so far and the entity's total length; it is not called for an empty body.
     * Subclasses override it and call super.
     */
    public void onRequestProgress(long bytesWritten, long totalSize) {
    }
}
