/*
 * Requests an authentication token and stores the "Token" response header through UserInfoUtil.
 * setHeaderParameters adds to whatever headers the base already holds, because it does not reset
 * them first.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;

public class DiscoverAuthToken_API extends BaseZoolzAPIs {

    Context mContext;

    public DiscoverAuthToken_API(Context context) {
        super(context, "OpenAuthintication", RequestManager.SendResponseBroadcast.TRUE);
        this.mContext = context;
    }

    public DiscoverAuthToken_API setHeaderParameters() {
        addDefaultHeaders();
        addToHeaders("SkipAuthicateUserType", "true");
        addToHeaders("IsLogin", "1");
        return this;
    }


    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse serverResponse) {
        parseHeadersData(serverResponse.getHeaders());
        return serverResponse;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse serverResponse) {
        return super.handleFailedResponse(serverResponse);
    }


    private void parseHeadersData(LinkedHashMap<String, String> headers) {
        UserInfoUtil userInfoUtil = new UserInfoUtil(mContext);
        // If the reply has no "Token" header, get returns null and that null is stored.
        userInfoUtil.setUsrDiscoverAuthToken(headers.get("Token"));
    }
}
