/*
 * Requests life emoji from the server with a JSON body holding an optional Count, using fixed
 * login-related headers.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.myapp.base.server_requests.RequestManager;

import org.json.JSONObject;

public class LifeEmoji_API extends BaseZoolzAPIs {

    private JSONObject mJsonBody;

    public LifeEmoji_API(Context context) {
        super(context, "GetLifeEmoji", RequestManager.SendResponseBroadcast.FALSE);
        mJsonBody = new JSONObject();
    }

    public LifeEmoji_API setHeaderParameters() {
        resetHeaders("GetLifeEmoji");
        addDefaultHeaders();
        addToHeaders("SkipAuthicateUserType", "true");
        addToHeaders("IsLogin", "1");
        addToHeaders("VersionProtocl", "3.0.9.8.10");
        setJsonBody(mJsonBody);
        useSyncHTTPClient();
        return this;
    }

    public void setDefaultCount(int count) {
        // Count is stored as a JSON number, and a later call replaces the earlier value.
        addToJsonBody("Count", count);
        setJsonBody(mJsonBody);
    }

    private void addToJsonBody(String key, int value) {
        try {
            if (this.mJsonBody.has(key)) {
                this.mJsonBody.remove(key);
            }
            this.mJsonBody.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
