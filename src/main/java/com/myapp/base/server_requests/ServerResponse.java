package com.myapp.base.server_requests;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * This Class is holding the response body and error code from the server, in addition to it will
 * return the request tag that you pass it to the Api Call.<br><br>
 * To get a {@link ServerResponse} from RequestManager, you need to implement a {@link ResponseListener} and use it as a call back to receive the server response.<br><br>
 *<b>Example:</b><br><pre>
ResponseListener listener = new ResponseListener() {
    @Override
    public void onSuccessResponse(ServerResponse response) {
        // call you method to parse the response
        boolean isSuccess = parseResponse(response);
        // Call you method to start the next step
        if(isSuccess){
            // Start you next request.
        }
    }
    @Override
    public void onFailedResponse(ServerResponse errorResponse) {
        // call you method to handle the error
        handleErrorResponse(errorResponse);
    }
};
</pre><br><br>
 *To parse the Server Response just cast the object using the following code:
 *<br><pre>
String responseStr = (String)response.getData();
LinkedHashMap<String, String> responseHeaders = response.getHeaders()
                                    
 *</pre>
 *
 */
public class ServerResponse implements Serializable{


    private LinkedHashMap<String, String> headers;
    /**
     * Defaults: a response that is never filled in reads as a GeneralError with code -1.
     */
    private ResponseState state = ResponseState.GeneralError;
    private int serverErrorCode = -1;
    /**
     * Set to the error message header on success, or to a built "ErrorCode: n : ..." text on
     * failure.
     */
    private String msg = "";
    /**
     * A String of the body for byte responses and a File for downloads; it can be null.
     */
    private Object data;
    private String tag;
    
    public LinkedHashMap<String, String> getHeaders() {
        return headers;
    }
    public ServerResponse setHeaders(LinkedHashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }
    public ServerResponse setState(ResponseState state) {
        this.state = state;
        return this;
    }
    public ServerResponse setServerErrorCode (int serverErrorCode) {
        this.serverErrorCode = serverErrorCode;
        return this;
    }
    public ServerResponse setErrorMsg(String msg) {
        this.msg = msg;
        return this;
    }
    public ServerResponse setData(Object data) {
        this.data = data;
        return this;
    }
    public ServerResponse setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public ResponseState getState() {
        return state;
    }
    
    public int getServerErrorCode (){
        return serverErrorCode;
    }
    
    public String getErrorMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
    
    public String getTag() {
        return tag;
    }

    /**
     * RequestManager sets these states; a listener should check the state rather than the code
     * alone.
     */
    public enum ResponseState {
        /*<strong>Success:</strong><br>
        * into this category, you should use the following rule to catch it:<br>
        *     serverErrorCode == 0
        */
        Success,
        /**
         *<strong>ServiceError:</strong><br>
         * into this category, you need to contact with the server side, and tell them to solve it.<br>
         * if your application require you to display an error for those errors, this sate will generate it.<br>
         * usually, this will happened if the RequestManager was able to reach the server side, and the server notified your application that there are a problem.<br>
         * into this category, you should use the following rule to catch it:<br>
         *     serverErrorCode != -1 && serverErrorCode != 0<br>
         *     <br>
         **/
        ServiceError,
        /**<strong>NetworkError:</strong><br>
         * if the RequestManager could not complete the connection to the server, this category will generate.<br>
         * into this category, you should use the following rule to catch it:<br>
         *     errorCode == 0 || errorCode == 504<br>
         *     <br>
         **/
        NetworkError,
        /**<strong>GeneralError:</strong><br>
         * This category covers all remaining errors that doesn't belong to the above categories.
         *
         **/
        GeneralError
    }

 

}
