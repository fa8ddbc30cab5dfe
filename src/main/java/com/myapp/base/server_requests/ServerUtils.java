package com.myapp.base.server_requests;

import com.myapp.base.utils.MyLog;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.message.BufferedHeader;
import cz.msebera.android.httpclient.util.CharArrayBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServerUtils {

    /**
     * This is the name of the Error code returned from the server if your server provide a customer error code in the response Headers
     * to customize your error code just change this Name with your custom error code header
     */
    public static String RESPONSE_ERROR_CODE = "ErrorCode";
    // alternative error code header name, checked by getResponseErrorCode(headers) when the first is missing.
    public static String RESPONSE_ERROR_CODE_2 = "errorCode";


    /**
     * This is the name of the Error message returned from the server if your server provide a customer error message in the response Headers
     * to customize your error Message just change this Name with your custom error message header
     */
    public static String RESPONSE_ERROR_MESSAGE = "ErrorMessage";
    /**
     * getResponseErrorMessage never reads this second spelling; only RESPONSE_ERROR_MESSAGE is
     * checked.
     */
    public static String RESPONSE_ERROR_MESSAGE_2 = "errorMessage";

    /**
     * This is a log to print the request details and show it to you.
     */
    public static void writeLogRequest (MyLog mLog, String URL, LinkedHashMap<String, String> params) {
        mLog.advancedLog("request :: =================OutRequest=====================");
        mLog.advancedLog("request :: Url " + URL);
        if (params == null)
            mLog.advancedLog("request :: Params \"\"");
        else
            mLog.advancedLog("request :: Params " + params.toString());
        mLog.advancedLog("request :: ------------------------------------------------");
    }


    /**
     * Converts the {@link LinkedHashMap} passed to {@link Header[]} to be transmitted within the HTTPClient framework.
     *
     * @return {@link Header[]} array of the headers from the passed {@link LinkedHashMap}, or an empty array if the passed {@link LinkedHashMap} is empty or null.
     */
    public static Header[] getRequestHeaders(LinkedHashMap<String, String> headers) {
        if (headers == null || headers.isEmpty())
            return new Header[0];

        List<Header> headersList = new ArrayList<>();
        Iterator iter = headers.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry) iter.next();
            // Entries with a null key are skipped; a null value is passed through.
            if (entry.getKey() != null) {
                BasicHeader bh = new BasicHeader(entry.getKey(), entry.getValue());
                headersList.add(bh);
            }
        }
        return headersList.toArray(new Header[]{});

    }

    /**
     * Converts the {@link Header[]} passed from the HTTPClient to a {@link LinkedHashMap}
     *
     * @param headers the {@link Header[]} array to be converted.
     * @return {@link LinkedHashMap} of the headers passed, or {@code null} if no headers exist.
     */
    public static LinkedHashMap<String, String> getResponseHeaders(Header[] headers) {
        if (headers == null)
            return null;

        LinkedHashMap<String, String> headrsList = new LinkedHashMap<String, String>();

        BufferedHeader bff;
        for (int i = 0; i < headers.length; i++) {

            // The cast assumes every header is a BufferedHeader, as the parsed headers and the
            // ones from addSuccessToResponseHeaders are; any other Header type throws
            // ClassCastException. The callers catch that only on the success path.
            bff = (BufferedHeader) headers[i];
            // If a name repeats, the last value wins, and the map keeps the order of first
            // insertion.
            headrsList.put(bff.getName(), bff.getValue());
        }
        return headrsList;
    }


    /**
     * Extracts the error code from the {@link Header[]}
     *
     * @param headers the {@link LinkedHashMap} to extract the error code from.
     * @return int error code gotten from the header, {@code -1} if no such header exists.
     * @throws NumberFormatException if the header value is not a number.
     */
    public static int getResponseErrorCode(LinkedHashMap<String, String> headers) {

            // Throws NullPointerException if headers is null; handleSuccessResponse catches that
            // and treats it as code -1.
            if (headers.containsKey(ServerUtils.RESPONSE_ERROR_CODE)) {
                // A value that is not a number throws NumberFormatException; the caller turns that
                // into GeneralError.
                return Integer.parseInt(headers.get(ServerUtils.RESPONSE_ERROR_CODE));
            }

            // check again if no error had been found.
            if(!headers.containsKey(ServerUtils.RESPONSE_ERROR_CODE_2)){
                return -1;
            }
            return Integer.parseInt(headers.get(ServerUtils.RESPONSE_ERROR_CODE_2));

    }

    /**
     * Extracts the error message from the {@link Header[]}
     *
     * @param headers the {@link LinkedHashMap} to extract the error code from.
     * @return String error message gotten from the header, "" empty String if no such header exists.
     */
    public static String getResponseErrorMessage(LinkedHashMap<String, String> headers) {
        // A null map ends up in the catch, so the result is "" instead of an exception.
        try {

            if (headers.containsKey(ServerUtils.RESPONSE_ERROR_MESSAGE)) {
                return headers.get(ServerUtils.RESPONSE_ERROR_MESSAGE);
            }
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Used for file downloads: adds a success error code (0) and a success message to the response headers.
     *
     * @param headers THe {@link Header[]} array of the response headers to be enhanced.
     * @return {@link Header[]} array of both old and added response headers.
     */
    public static Header[] addSuccessToResponseHeaders(Header[] headers) {

        // Two extra slots, for the added code and message. headers must not be null.
        Header[] newHeader = new Header[headers.length + 2];
        for (int i = 0; i < headers.length; i++) {
            newHeader[i] = headers[i];
        }
       // add errorCode
        CharArrayBuffer ch = new CharArrayBuffer(0);
        ch.append(ServerUtils.RESPONSE_ERROR_CODE);
        ch.append(": 0");
        // BufferedHeader parses "ErrorCode: 0" into the name ErrorCode and the value 0, so
        // getResponseHeaders can read it back.
        BufferedHeader code= new BufferedHeader(ch);
        // Added last, so any ErrorCode header from the server comes first; the later put in
        // getResponseHeaders replaces its value with 0.
        newHeader[newHeader.length - 2] = code;

     // add errorMessage
        ch = new CharArrayBuffer(0);
        ch.append(ServerUtils.RESPONSE_ERROR_MESSAGE);
        ch.append(": success");
        BufferedHeader message= new BufferedHeader(ch);
        newHeader[newHeader.length - 1] = message;


        return newHeader;
    }
}
