package com.myapp.base.server_requests;

/**
 * This Class is a receiver for the responses from server.<br>
 * Can be implemented by anonymous class and call the Api from any class or created as single class.
 * 
 * To handle the response from the server to create an implementation of this class as follow:
<pre>
ResponseListener listener = new ResponseListener() {
    @Override
    public void onSuccessResponse(ServerResponse response) {
        // call you method to parse the response
        boolean isSuccess = parseResponse(response);
        
    }
    @Override
    public void onFailedResponse(ServerResponse errorResponse) {
        // call you method to handle the error
        handleErrorResponse(errorResponse);
    }
};
</pre>
 *
 */
public abstract class ResponseListener {

    /**
     * Will be called if server responded with a success message.
     * @param successResponse, the server response.
     */
    public abstract void onSuccessResponse(ServerResponse successResponse);

    /**
     * Will be called if any error happened.
     * @param errorResponse, the server response.
     */
    public void onFailedResponse(ServerResponse errorResponse) {}

    /**
     * Will be called in case you are using GET_File_Request, Download_File_Request, Download_File_SyncRequest or POST_SyncHTTPRequestWithBodyEntity.
     * @param percentage, The percentage of the total size (totalSize) that has been transferred (byteCount) so far.
     * @param byteCount ,The number of bytes transferred to this point.
     * @param totalSize ,The total size in bytes.
     */
    public void onProgressResponse(long percentage, long byteCount, long totalSize) {}

}
