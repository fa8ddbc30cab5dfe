/*
 * Registers this device in place of an existing machine. setHeaderParameters adds the default
 * headers and assembles an XML body by string concatenation, with device details inside Root and
 * Settings elements. On success the NewMachineGuid response header becomes the stored machine
 * GUID. Request headers, body, reply and failure details are logged through mG9Log.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.G9Log;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;

public class ReplaceDevice_API extends BaseZoolzAPIs {

    String xmlBody = "";
    Context mContext;

    private G9Log g9Log;

    public ReplaceDevice_API(Context context) {
        super(context, "ReplaceDevice", RequestManager.SendResponseBroadcast.TRUE);

        this.mContext = context;
        g9Log = G9Log.getInstance(context, DataStorage.class);
    }

    public ReplaceDevice_API setHeaderParameters(String GUID) {
        LinkedHashMap<String, String> linkedHeaders = new LinkedHashMap<>();
        // The body is emptied first so a second call does not append a second document to the
        // first.
        xmlBody = "";

        addDefaultHeaders();

        // Opening tags here must be closed in reverse order below, giving
        // <Root><Settings>…</Settings></Root>.
        initParentBodyTag("Root");
        initParentBodyTag("Settings");
        addToBody("Action", "ReplaceDevice");
        addToBodyWithDataTag("GUID", GUID);
        addToBodyWithDataTag("BuildNumber", AppUtil.getAppVersionName(mContext));
        addToBodyWithDataTag("SystemAccount", "Android");
        // The build string is Base64-encoded before it goes into the body; the other values are
        // inserted as they are.
        addToBodyWithDataTag("WinVersion", AppUtil.sEncBase64(AppUtil.getDeviceAndroidBuild()));
        addToBodyWithDataTag("ComputerName", AppUtil.getDeviceModelName());
        addToBodyWithDataTag("Proxy", "");
        addToBody("Flags", "0");
        addToBody("IMEI", "N/A");
        addToBody("SN", AppUtil.sGetPhoneSerialNumber());
        addToBody("MachineKey", AppUtil.sGetPhoneSerialNumber());
        closeBodyTag("Settings");
        closeBodyTag("Root");

        addToHeaders(linkedHeaders);
        mG9Log.Log("ReplaceDevice Request Header: ", headers.toString());
        setXmlBody(xmlBody);
        mG9Log.Log("ReplaceDevice Request Body: ", xmlBody);
        return this;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse sourceServerResponse) {
        mG9Log.Log("ReplaceDevice Success Response: ", sourceServerResponse.getData().toString());
        mG9Log.Log("ReplaceDevice Success Response: ", sourceServerResponse.getHeaders().toString());
        // The new GUID comes from a response header, not from the body.
        parseData((String) sourceServerResponse.getHeaders().get("NewMachineGuid"));
        return sourceServerResponse;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse sourceServerResponse) {
        mG9Log.Log("ReplaceDevice Failed Response: ", sourceServerResponse.getErrorMsg());
        mG9Log.Log("ReplaceDevice Failed Response: ", "" + sourceServerResponse.getServerErrorCode());
        return super.handleFailedResponse(sourceServerResponse);
    }

    private void parseData(String NewGuid) {
        mMachineInfo.setMchGUID(NewGuid);
    }

    /**
     * Appends one complete element; addToBody("Flags", "0") appends <Flags>0</Flags>.
     */
    private void addToBody(String key, String value) {
        xmlBody += "<" + key + ">" + value + "</" + key + ">";
    }

    /**
     * Opens an element that a later closeBodyTag call with the same key must close.
     */
    private void initParentBodyTag(String key) {
        xmlBody += "<" + key + ">";
    }

    private void closeBodyTag(String key) {
        xmlBody += "</" + key + ">";
    }

    /**
     * Produces the same output as addToBody.
     */
    private void addToBodyWithDataTag(String key, String value) {
        xmlBody += "<" + key + ">" + value + "</" + key + ">";
    }
}
