package com.myapp.base.server_requests;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.myapp.base.server_requests.ServerResponse.ResponseState;
import com.myapp.base.utils.BaseUtils;
import com.myapp.base.utils.MyLog;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * This class responsible for handle the Communication between you and the remote server.
 * It handle the request types GET File, Download File, GET, GET SYNC, POST, POST JSON, POST SYNC XML,
 * POST SYNC form body and POST CHUNK.
 * <p/>
 * To make it easy to handle the communication to all remote servers, this class wraps the
 * AsyncHttpClient library.
 */
public class RequestManager {

    /**
     * Action of the intent that sendMessage broadcasts, and the action a receiver must register to
     * get any response sent with SendResponseBroadcast.TRUE.
     */
    public static final String SERVER_ERROR_BROADCAST = "serverErrorIntent";


    /**
     * An enumeration to specify if you need to send a broadcast message with the server response
     * to the receivers or not.
     */
    public enum SendResponseBroadcast {
        FALSE,
        TRUE
    }

    /**
     * Logger for make sure that all requests called and response received,
     * it print all request parameters , headers, URL,
     * and all response parameters, headers, Error Code, Error Message, Body, and custom error code (HTTP error code).
     */
    protected MyLog mLog;

    /**
     * The single instance of this class.
     */
    private static RequestManager mInstance;
    /**
     * Reference to your application context.
     */
    private static Context mcContext;
    /**
     * Asynchronous client used for the regular requests.
     */
    private AsyncHttpClient client;
    /**
     * Second client kept apart from the async client, so that its timeout and cancelRequest() do
     * not touch the regular requests.
     */
    private UploadSyncHttpClient SyncClient;

    /**
     * Private Constructor to make sure that just one request manager will be created at your
     * application scope.
     *
     * @param context this will be the application context
     * @param log     Logger used by the library to print request / response values.
     */
    private RequestManager(Context context, MyLog log) {
        // Kept in a static field, so the first caller's context serves every later request; pass
        // the application context here rather than an activity context.
        mcContext = context;
        mLog = log;
        client = new AsyncHttpClient();
        // Each request may be retried up to 3 times, 2000 ms apart, so a request that fails can
        // take well over one response timeout before onFailure runs.
        client.setMaxRetriesAndTimeout(3, 2000);
        client.setConnectTimeout(3000);
        client.setResponseTimeout(80000);
        // URL encoding is turned off, so callers must pass URLs that are already encoded.
        client.setURLEncodingEnabled(false);

// Separate HTTP client for the sync requests, including the chunk byte upload request.
        SyncClient = new UploadSyncHttpClient();
        SyncClient.setMaxRetriesAndTimeout(3, 2000);
        SyncClient.setConnectTimeout(3000);
        SyncClient.setResponseTimeout(80000);
        SyncClient.setURLEncodingEnabled(false);
    }

    /**
     * Method to create one instance of RequestManager at the application scope.
     * Later calls return the same instance.
     */
    public static synchronized RequestManager getInstance(Context context, MyLog log) {
        // Later calls ignore their context and log arguments and return the first instance as it
        // was built.
        if (mInstance == null)
            mInstance = new RequestManager(context, log);
        return mInstance;
    }

    /**
     * Method to handle Get Request.
     *
     * @param url                    URl you want to get data from it.
     * @param headers                a map contains Keys and values which will be sent to the server as headers.
     * @param sendResponseBroadcast, pass SendResponseBroadcast.TRUE if you want to send an
     *                               error message to BroadCastReceiver when you receive a
     *                               response, otherwise pass SendResponseBroadcast.FALSE.
     * @param listener               ResponseListener to handle server response, can be null.
     * @param timoutMili             response timeout in milliseconds.
     * @param tag                    any text to differntiate the response from others, can be null.
     */
    public void GET_Request(String url, LinkedHashMap<String, String> headers, final SendResponseBroadcast sendResponseBroadcast, final ResponseListener listener, int timoutMili, String tag) {
        final String TAG = tag;
        ServerUtils.writeLogRequest(mLog, url, headers);
        // The timeout is set on the shared client, not per request, so a later call changes it for
        // every request still waiting on this client.
        client.setResponseTimeout(timoutMili);
        client.get(mcContext, url,
                ServerUtils.getRequestHeaders(headers), null,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // The status code is not passed on; on success the state comes only from
                        // the error code headers.
                        handleSuccessResponse(headers, responseBody, sendResponseBroadcast, listener, TAG);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        handleFailedResponse(statusCode, headers,
                                responseBody, sendResponseBroadcast, error, listener, TAG);
                    }

                });
    }

    /**
     * Method to call servers with SYNC GET request, the reqests will be executed one after one.
     */
    public void GET_SyncRequest(String url, LinkedHashMap<String, String> headers, final SendResponseBroadcast sendResponseBroadcast, final ResponseListener listener, int timoutMili, String tag) {
        final String TAG = tag;
        ServerUtils.writeLogRequest(mLog, url, headers);
        // The timeout is set on the shared sync client, so it also applies to other requests still
        // pending on it.
        SyncClient.setResponseTimeout(timoutMili);
        SyncClient.get(mcContext, url,
                ServerUtils.getRequestHeaders(headers), null,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        handleSuccessResponse(headers, responseBody, sendResponseBroadcast, listener, TAG);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        handleFailedResponse(statusCode, headers,
                                responseBody, sendResponseBroadcast, error, listener, TAG);
                    }

                });
    }

    /**
     * Method to call servers with SYNC GET request, the reqests will be executed one after one.
     */
    public void GET_SyncRequest(String url, LinkedHashMap<String, String> headers, RequestParams params,
                                final SendResponseBroadcast sendResponseBroadcast, final ResponseListener listener, int timoutMili, String tag) {
        final String TAG = tag;
        ServerUtils.writeLogRequest(mLog, url, headers);
        SyncClient.setResponseTimeout(timoutMili);
        // The params go to the client with the URL; headers are logged, params are not.
        SyncClient.get(mcContext, url,
                ServerUtils.getRequestHeaders(headers), params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        handleSuccessResponse(headers, responseBody, sendResponseBroadcast, listener, TAG);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        handleFailedResponse(statusCode, headers,
                                responseBody, sendResponseBroadcast, error, listener, TAG);
                    }

                });
    }

    /**
     * Method to handle POST Request with an XML body.
     *
     * @param url                    URl you want to get data from it.
     * @param headers                Keys and values which will be sent to the server as headers.
     * @param body                   String Body will be sent to the server as an XML object.
     * @param sendResponseBroadcast, pass SendResponseBroadcast.TRUE if you want to send an
     *                               error message to BroadCastReceiver when you receive a
     *                               response, otherwise pass SendResponseBroadcast.FALSE.
     * @param listener               ResponseListener to handle server response, can be null.
     * @param timoutMili             response timeout in milliseconds.
     * @param tag                    any text to differntiate the response from others, can be null.
     */
    public void POST_Request(String url, LinkedHashMap<String, String> headers,
                             String body, final SendResponseBroadcast sendResponseBroadcast,
                             final ResponseListener listener, int timoutMili, String tag) {
        final String TAG = tag;
        ServerUtils.writeLogRequest(mLog, url, headers);
        // The body is encoded as UTF-8; a null body makes StringEntity throw before any request is
        // sent.
        StringEntity entity = new StringEntity(body, "UTF-8");
        client.setResponseTimeout(timoutMili);
        // Sent as text/xml.
        client.post(mcContext, url, ServerUtils.getRequestHeaders(headers),
                entity, ContentType.TEXT_XML.toString(),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        handleSuccessResponse(headers, responseBody, sendResponseBroadcast, listener, TAG);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        handleFailedResponse(statusCode, headers,
                                responseBody, sendResponseBroadcast, error, listener, TAG);
                    }
                });
    }

    /**
     * Method to handle POST Request with a JSON body.
     *
     * @param url                    URl you want to get data from it.
     * @param headers                Keys and values which will be sent to the server as headers.
     * @param body                   String Body will be sent to the server as an JSON object.
     * @param sendResponseBroadcast, pass SendResponseBroadcast.TRUE if you want to send an
     *                               error message to BroadCastReceiver when you receive a
     *                               response, otherwise pass SendResponseBroadcast.FALSE.
     * @param listener               ResponseListener to handle server response, can be null.
     * @param timoutMili             response timeout in milliseconds.
     * @param tag                    any text to differntiate the response from others, can be null.
     */
    public void POST_RequestJSON(String url, LinkedHashMap<String, String> headers,
                                 String body, final SendResponseBroadcast sendResponseBroadcast,
                                 final ResponseListener listener, int timoutMili, String tag) {
        final String TAG = tag;
        ServerUtils.writeLogRequest(mLog, url, headers);
        StringEntity entity = new StringEntity(body, "UTF-8");
        client.setResponseTimeout(timoutMili);
        // Sent as application/json, with the body encoded as UTF-8.
        client.post(mcContext, url, ServerUtils.getRequestHeaders(headers),
                entity, ContentType.APPLICATION_JSON.toString(),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        handleSuccessResponse(headers, responseBody, sendResponseBroadcast, listener, TAG);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        handleFailedResponse(statusCode, headers,
                                responseBody, sendResponseBroadcast, error, listener, TAG);
                    }
                });
    }

    /*
    *Method to Send Sync Request to call servers using POST XML format, the
    requests will be executed one after one.
     */
    public void POST_SyncHTTPRequestWithBodyXML(String url, LinkedHashMap<String, String> headers,
                                                String body, final SendResponseBroadcast sendResponseBroadcast,
                                                final ResponseListener listener, int timoutMili, String tag) {
        final String TAG = tag;
        ServerUtils.writeLogRequest(mLog, url, headers);
        StringEntity stringEntity = new StringEntity(body, "UTF-8");
        SyncClient.setResponseTimeout(timoutMili);
        SyncClient.post(mcContext, url, ServerUtils.getRequestHeaders(headers),
                stringEntity, ContentType.TEXT_XML.toString(),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        handleSuccessResponse(headers, responseBody, sendResponseBroadcast, listener, TAG);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        handleFailedResponse(statusCode, headers,
                                responseBody, sendResponseBroadcast, error, listener, TAG);
                    }
                });

    }

    /*
    *Method to Send Sync Request to call servers using POST with a form-urlencoded body, the
    requests will be executed one after one.
     */
    public void POST_SyncHTTPRequestWithJSONXML(String url, LinkedHashMap<String, String> headers,
                                                String body, final SendResponseBroadcast sendResponseBroadcast,
                                                final ResponseListener listener, int timoutMili, String tag) {
        final String TAG = tag;

        ServerUtils.writeLogRequest(mLog, url, headers);
        StringEntity stringEntity = new StringEntity(body, "UTF-8");
        SyncClient.setResponseTimeout(timoutMili);
        // The body is sent as given, so the caller must already have form-encoded it as key=value
        // pairs.
        SyncClient.post(mcContext, url, ServerUtils.getRequestHeaders(headers),
                stringEntity, ContentType.create("application/x-www-form-urlencoded", Consts.UTF_8).toString(),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        handleSuccessResponse(headers, responseBody, sendResponseBroadcast, listener, TAG);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        handleFailedResponse(statusCode, headers, responseBody, sendResponseBroadcast, error, listener, TAG);
                    }
                });

    }

    /*
       * Sends a chunk of bytes through the sync client and reports the upload progress.
       * (Chunk byte request)
    */
    public void POST_SyncHTTPRequestWithBodyEntity(String url, LinkedHashMap<String, String> headers,
                                                   final UploadChunkBytesEntity body, final SendResponseBroadcast sendResponseBroadcast
            , final ResponseListener listener, int timoutMili, String tag) {
        final String TAG = tag;
        ServerUtils.writeLogRequest(mLog, url, headers);
        // One handler gets both the HTTP callbacks and the upload progress from the entity.
        final UploadRequestAsynchttpResponseHandler handler = new UploadRequestAsynchttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                handleSuccessResponse(headers, responseBody, sendResponseBroadcast, listener, TAG);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handleFailedResponse(statusCode, headers, responseBody, sendResponseBroadcast, error, listener, TAG);
            }

            @Override
            public void onRequestProgress(long byteCount, long totalSize) {

                super.onRequestProgress(byteCount, totalSize);
                if (listener != null) {
                    // Percent is computed in long integer math: 512 of 2048 bytes gives 25. A
                    // totalSize of 0 would throw ArithmeticException.
                    listener.onProgressResponse(byteCount * 100 / totalSize, byteCount, totalSize);
                }
            }
        };
        // The handler must be set on the entity before posting, or no upload progress is reported.
        body.setProgressHandler(handler);
        SyncClient.setResponseTimeout(timoutMili);
        SyncClient.post(mcContext, url, ServerUtils.getRequestHeaders(headers),
                body, ContentType.DEFAULT_BINARY.toString(), handler);

    }

    /**
     * Cancels the executing requests of the sync client.
     */
    public void cancelSyncRequest() {
        // cancel sync requests
        SyncClient.cancelRequest();
    }

    /**
     * call this method before exit the application, to cancel all executing reqeust and close the connection.
     */
    public void cancelRequest() {
        // cancel async requests
        client.cancelRequests(mcContext, true);
    }

    /**
     * Method to GET file from the URL, file will be downloaded and used is listeners.
     *
     * @param url                    URl you want to get Download file from it.
     * @param sendResponseBroadcast, pass SendResponseBroadcast.TRUE if you want to send an
     *                               error message to BroadCastReceiver when you receive a
     *                               response, otherwise pass SendResponseBroadcast.FALSE.
     * @param listener               ResponseListener to handle server response, can be null, to get the progress
     *                               use onProgressResponse() method.
     * @param tag                    any text to differntiate the response from others, can be null.
     */
    public void GET_File_Request(final String url, File f, final SendResponseBroadcast sendResponseBroadcast, final ResponseListener listener, int timoutMili, String tag) {
        final String TAG = tag;
        ServerUtils.writeLogRequest(mLog, url, null);

        // setTimeout changes both the connect and the response timeout of the shared client, not
        // only the response timeout as the other calls do.
        client.setTimeout(timoutMili);
        // The request goes without a context or headers, so cancelRequest(), which cancels by
        // context, does not reach it.
        client.get(url, new FileAsyncHttpResponseHandler(f) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                handleSuccessResponse(ServerUtils.addSuccessToResponseHeaders(headers), file, sendResponseBroadcast, listener, TAG);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                handleFailedResponse(statusCode, headers, file, sendResponseBroadcast, error, listener, TAG);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                if (listener != null) {
                    // bytesWritten * 100 / totalSize truncates, and throws if totalSize is 0.
                    listener.onProgressResponse(bytesWritten * 100 / totalSize, bytesWritten, totalSize);
                }
            }
        });
    }

    /**
     * Method to download a file with resume support, using the async client.
     */
    public void Download_File_Request(final String url, File f, final SendResponseBroadcast sendResponseBroadcast, final ResponseListener listener, int timoutMili, String tag) {

        final String TAG = tag;
        ServerUtils.writeLogRequest(mLog, url, null);

        client.setTimeout(timoutMili);
        // RangeFileAsyncHttpResponseHandler resumes from the bytes already in f, so f must be left
        // in place for a resume to work.
        client.get(url, new RangeFileAsyncHttpResponseHandler(f) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, File f) {

                // The headers are given ErrorCode 0, so a finished download counts as Success even
                // when the server sends no error code header.
                handleSuccessResponse(ServerUtils.addSuccessToResponseHeaders(headers), f, sendResponseBroadcast, listener, TAG);

            }

            @Override
            public void onFailure(int errorCode, Header[] headers,
                                  Throwable throwable, File file) {

                handleFailedResponse(errorCode, headers, file,
                        sendResponseBroadcast, throwable, listener, TAG);
            }

            @Override
            public void onProgress(long current, long total) {

                super.onProgress(current, total);
                if (listener != null) {
                    // A total of 0 divides by zero here.
                    listener.onProgressResponse(current * 100 / total, current, total);
                }
            }

        });

    }

    /*
	 * Method to handle Resume Download file form the Server
	 */
    public void Download_File_SyncRequest(final String url, File f, final SendResponseBroadcast sendResponseBroadcast,
                                          final ResponseListener listener, int timoutMili, String tag) {

        final String TAG = tag;
        ServerUtils.writeLogRequest(mLog, url, null);

        SyncClient.setTimeout(timoutMili);
        SyncClient.get(url, new RangeFileAsyncHttpResponseHandler(f) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, File f) {

                // The added error code of 0 marks the download as Success, as in
                // Download_File_Request.
                handleSuccessResponse(ServerUtils.addSuccessToResponseHeaders(headers), f, sendResponseBroadcast, listener, TAG);

            }

            @Override
            public void onFailure(int errorCode, Header[] headers,
                                  Throwable throwable, File file) {

                handleFailedResponse(errorCode, headers, file,
                        sendResponseBroadcast, throwable, listener, TAG);
            }

            @Override
            public void onProgress(long current, long total) {

                super.onProgress(current, total);
                if (listener != null) {
                    listener.onProgressResponse(current * 100 / total, current, total);
                }
            }

        });

    }

    /* all ResponseHandler will pass the response through 1 of
	 * following function, to return it into specific format,
	 * and give you the ability to add common feature that you want to handle
     */
    private void handleSuccessResponse(Header[] headers, File f, SendResponseBroadcast sendResponseBroadcast, ResponseListener listener, String TAG) {
        // The cast makes the File go to the Object overload instead of back to this one.
        handleSuccessResponse(headers, (Object) f, sendResponseBroadcast, listener, TAG);
    }

    private void handleSuccessResponse(Header[] headers, byte[] response, SendResponseBroadcast sendResponseBroadcast, ResponseListener listener, String TAG) {
        // Decoded with the platform default charset, which is UTF-8 on Android.
        String responseBodyStr = response != null ? new String(response) : null;
        handleSuccessResponse(headers, responseBodyStr, sendResponseBroadcast, listener, TAG);
    }

    private void handleSuccessResponse(Header[] headers, Object resposneBody, SendResponseBroadcast sendResponseBroadcast, ResponseListener listener, String TAG) {
        int errorcode = 0;
        String errorMessage = "";

        // headers is an array, so the log shows its identity rather than its values.
        mLog.advancedLog("Response :: Success::  Headers = " + headers + " ,ResponseBody = " + resposneBody);
        LinkedHashMap<String, String> headersAddedTOResponse = null;

        try {

            // An exception thrown here, such as a bad number in the error code header, also drops
            // the body. The state then becomes GeneralError with code -1, even though the HTTP
            // call succeeded.
            headersAddedTOResponse = ServerUtils.getResponseHeaders(headers);
            errorcode = ServerUtils.getResponseErrorCode(headersAddedTOResponse);
            errorMessage = ServerUtils.getResponseErrorMessage(headersAddedTOResponse);

        } catch (Exception e) {
            resposneBody = null;
            errorcode = -1;
            errorMessage = "";
        }

        ServerResponse response = new ServerResponse();
        // The headers can be null if parsing failed, and so can the data.
        response.setServerErrorCode(errorcode).setErrorMsg(errorMessage).setData(resposneBody).setHeaders(headersAddedTOResponse).setTag(TAG);

        // 0 means success; -1 means the header was missing or could not be read; any other value
        // is a code sent by the server. With no error code header at all, getResponseErrorCode
        // returns -1, so the response is a GeneralError.
        if (errorcode == 0) {

            response.setState(ResponseState.Success);
            if (listener != null) {
                listener.onSuccessResponse(response);
            }

        } else {

            if (errorcode == -1) {

                response.setState(ResponseState.GeneralError);

            } else {

                response.setState(ResponseState.ServiceError);
            }

            if (listener != null) {
                listener.onFailedResponse(response);
            }

        }

        // The broadcast goes out after the listener has been called and for every outcome,
        // although the action name mentions errors.
        if (sendResponseBroadcast == SendResponseBroadcast.TRUE) {
            sendMessage(response);
        }


    }

    private void handleFailedResponse(int errorCode, Header[] headers, File errorFile, SendResponseBroadcast sendResponseBroadcast, Throwable throwable, ResponseListener listener, String tag) {

        // The cast to Object sends the call to the general overload and prevents this one from
        // calling itself.
        handleFailedResponse(errorCode, headers, (Object) errorFile, sendResponseBroadcast, throwable, listener, tag);

    }

    private void handleFailedResponse(int errorCode, Header[] headers, byte[] responseBody, SendResponseBroadcast sendResponseBroadcast, Throwable throwable, ResponseListener listener, String tag) {
        String responseBodyStr = responseBody != null ? new String(responseBody) : null;
        handleFailedResponse(errorCode, headers, responseBodyStr, sendResponseBroadcast, throwable, listener, tag);
    }

    private void handleFailedResponse(int errorCode, Header[] headers,
                                      Object errorBody, SendResponseBroadcast sendResponseBroadcast,
                                      Throwable throwable, ResponseListener listener, String tag) {

        mLog.advancedLog("handleFailedResponse :: ErrorCode = " + errorCode + " ,Headers = " + headers + " ,ResponseBody = " + errorBody + " ,throwable = " + throwable);

        ServerResponse response = new ServerResponse();
        response.setTag(tag);

        String detailedErrorMsg;

        LinkedHashMap<String, String> responseHeades = ServerUtils
                .getResponseHeaders(headers);

        // Status 0 means no HTTP response arrived; 504 is a gateway timeout. Both are treated as
        // network errors. throwable must not be null here, or getMessage() throws.
        if (errorCode == 0 || errorCode == 504) {
            // Network error
            response.setState(ResponseState.NetworkError).setErrorMsg("ErrorCode: " + errorCode + " : " + BaseUtils.getErrorMessage(throwable.getMessage(), throwable.getStackTrace())).setData(errorBody).setHeaders(responseHeades);
        } else {
            // General Error
            detailedErrorMsg = "ErrorCode: " + errorCode + " : " + BaseUtils.getErrorMessage(throwable.getMessage(), throwable.getStackTrace());
            // Server error codes are not read on failure, so serverErrorCode stays at its default
            // of -1.
            response.setState(ResponseState.GeneralError).setErrorMsg(detailedErrorMsg).setData(errorBody).setHeaders(responseHeades);

        }

        if (listener != null) {
            listener.onFailedResponse(response);
        }

        if (sendResponseBroadcast == SendResponseBroadcast.TRUE) {
            sendMessage(response);
        }

    }

    private void sendMessage(ServerResponse response) {

        Intent intent = new Intent(SERVER_ERROR_BROADCAST);
        // add data
        intent.putExtra("response", response);
        // Setting the package keeps the broadcast within this app.
        intent.setPackage(mcContext.getPackageName());
        mcContext.sendBroadcast(intent);
    }


}
