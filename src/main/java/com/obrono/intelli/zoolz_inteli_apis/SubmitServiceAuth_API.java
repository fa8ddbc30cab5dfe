/*
 * Submits a cloud or social service's access token, plus any extra credentials, to the server as
 * an XML POST. setHeaderParameters picks the request name from the service type through
 * resetHeaders, adds the default headers, writes the token and the service-specific fields inside
 * Root/Settings, and then sets the body. Success and failure pass straight through to the base
 * class.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;

public class SubmitServiceAuth_API extends BaseZoolzAPIs {
    Context mContext;
    /*Request parameters*/
    String xmlBody = "";

    public SubmitServiceAuth_API(Context context) {
        // "NOT_SET" is only a placeholder. setHeaderParameters calls resetHeaders with the real
        // name for the six listed service types; for any other type, resetHeaders is not called.
        super(context, "NOT_SET", RequestManager.SendResponseBroadcast.FALSE);
        mContext = context;
        apiRequestType = RequestTypes.POST;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        return response;
    }

    /**
     * params[0] is always the access token. Instagram also needs params[1] to [3] (user ID,
     * username, full name), Box, OneDrive and GoogleDrive need params[1] (refresh token), and
     * DropBox and Facebook need only the token. Passing fewer values than this throws
     * ArrayIndexOutOfBoundsException.
     */
    public SubmitServiceAuth_API setHeaderParameters(BasesServicesUtils.ServiceType serviceType, String... params) {

        LinkedHashMap<String, String> headers = new LinkedHashMap<>();

        switch (serviceType) {
            case Facebook:
                resetHeaders("InsertFaceBookAuthentication");
                break;
            case DropBox:
                resetHeaders("InsertDropBoxAuthentication");
                break;
            case Box:
                resetHeaders("InsertBoxAuthentication");
                break;
            case Instagram:
                resetHeaders("InsertInstagramAuthentication");
                break;
            case OneDrive:
                resetHeaders("InsertOneDriveAuthentication");
                break;
            case GoogleDrive:
                resetHeaders("InsertGoogleDriveAuthentication");
                break;
            default:
                break;
        }

        addDefaultHeaders();

        initParentBodyTag("Root");
        initParentBodyTag("Settings");

        addToBody("AccessToken", params[0]);

        // This switch has no default. Service types not listed here send only the AccessToken.
        switch (serviceType) {
            case DropBox:
                break;
            case Facebook:
                break;
            case Instagram:
                addToBody("InstagramUserID", params[1]);
                addToBody("Username", params[2]);
                addToBody("FullName", params[3]);
                break;
            case Box:
                addToBody("RefreshToken", params[1]);
                break;
            case OneDrive:
                addToBody("RefreshToken", params[1]);
                break;
            case GoogleDrive:
                addToBody("RefreshToken", params[1]);
                break;
        }

        closeBodyTag("Settings");
        closeBodyTag("Root");

        addToHeaders(headers);

        setXmlBody(xmlBody);
        return this;
    }

    // ==================================================================================================
    // ---------------------------------------- XML Build Methods ---------------------------------------
    // ==================================================================================================
    private void addToBody(String key, String value) {
        String openTag = "<";
        String closeTag = "</";
        // Values pass through escapeXml before insertion, so tokens containing & or < keep the XML
        // well-formed.
        xmlBody += openTag + key + ">" + escapeXml(value) + closeTag + key + ">";
    }

    /**
     * & is replaced first so that the & inside the new &lt; and &gt; entities is not escaped
     * again. For example, "a<b&c" becomes "a&lt;b&amp;c". A null value returns null, which
     * concatenation then writes as "null".
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void initParentBodyTag(String openTag) {
        String tag = "<";
        xmlBody += tag + openTag + ">";
    }

    private void closeBodyTag(String closeTag) {
        String tag = "</";
        xmlBody += tag + closeTag + ">";
    }

    /**
     * The CDATA variant inserts the value without escaping.
     */
    private void addToBodyWithDataTag(String key, String value) {
        String openTag = "<";
        String openDataTag = "<![CDATA[";
        String closeTag = "</";
        String closeDataTag = "]]>";
        xmlBody += openTag + key + ">" + openDataTag + value + closeDataTag + closeTag + key + ">";
    }
}
