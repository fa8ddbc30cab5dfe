/*
 * Asks the server for the account's server URL and caches it. setHeaderParameters picks one of two
 * header sets: a reset to GetServerURLByIPAddress for custom cloud, or sign-in headers keyed by
 * email. On success the XML reply is reduced to its ServerURL value. That value is saved to shared
 * preferences under "server_url" and also becomes the response data. sendRequest skips the network
 * entirely for builds outside four flavors.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.utility.AppUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetUserServerURL_API extends BaseZoolzAPIs {

    public GetUserServerURL_API(Context context) {
        super(context, "GetUserServerURL", RequestManager.SendResponseBroadcast.FALSE);
    }

    public GetUserServerURL_API setHeaderParameters(String email, boolean isCustomCloud) {
        if (isCustomCloud) {
            resetHeaders("GetServerURLByIPAddress");
        } else {
            LinkedHashMap<String, String> headers = new LinkedHashMap<>();
            headers.put("Email", email);
            headers.put("CheckDeletedStatus", "true");
            headers.put("IsSigninRequest", "true");
            headers.put("DeviceOSType", "3");
            addToHeaders(headers);
        }
        return this;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse resp) {
        // If parsing yields nothing, the empty string is both stored and returned, replacing any
        // earlier cached URL.
        String serverURL = parseServerURL(resp.getData().toString());
        mySharedPreferences.SetStringPreferences("server_url", serverURL);
        resp.setData(serverURL);
        return resp;
    }

    private String parseServerURL(String xml) {
        String url = "";
        // A null document or any thrown exception leaves url as "", so callers never get null from
        // here.
        try {
            Document doc = parserManager.parseXML(xml);
            if (doc != null) {
                Element elm = doc.getDocumentElement();
                url = parserManager.getValue(elm, "ServerURL");
            }
        } catch (Exception e) {
        }
        return url;
    }

    @Override
    public void sendRequest() {
        if (!AppUtil.isIntelligentFlavor() && !AppUtil.isCosmicFlavor() && !AppUtil.isAOSCosmicFlavor() && !AppUtil.isAOSCosmicFlavorTest()) {
            // The listener gets a bare Success response with no data, and handleSuccessResponse is
            // not run on this path, so "server_url" keeps its previous value.
            this.listener.onSuccessResponse(new ServerResponse().setState(ServerResponse.ResponseState.Success));
            return;
        }
        super.sendRequest();
    }
}
