/*
 * Reports this machine's backup status to the server in an XML StatusReport request. A successful
 * reply is returned without being read. setHeaderParameters clears the body, adds the default
 * headers and the machine GUID, writes the status and backup-run figures inside Root/Settings, and
 * passes the finished string to the base class.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;
import android.text.TextUtils;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

public class StatusReport_API extends BaseZoolzAPIs {
    Context mContext;
    DataStorage dataStorage;
    /*Request parameters*/
    String xmlBody = "";

    public StatusReport_API(Context context) {
        super(context, "StatusReport", RequestManager.SendResponseBroadcast.FALSE);
        mContext = context;
        dataStorage = new DataStorage(mContext);
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        return response;
    }

    public StatusReport_API setHeaderParameters(Enumeration.ReportStatusType reportStatusType, int currentRunCount, long currentRunSizeBytes, int pendingTasksCount) {

        // The body is cleared so that calling this again on the same instance does not append a
        // second Root element.
        xmlBody = "";

        addDefaultHeaders();
        addToHeaders("MachineGUID", mMachineInfo.getMchGUID());

        initParentBodyTag("Root");
        initParentBodyTag("Settings");

        // The status type is sent as its enum ordinal, so the order of the ReportStatusType
        // constants defines the numbers sent.
        addToBody("StatusType", String.valueOf(reportStatusType.ordinal()));
        addToBody("StatusTimeUTC", String.valueOf(AppUtil.sGetFileTime32CurrentTimeStamp()));
        addToBody("TimeZoneOffset", String.valueOf(AppUtil.getCurrentTimezoneOffset()));
        addToBody("BackupRunCount", String.valueOf(currentRunCount));
        // The machine name is HTML-encoded because addToBody inserts text without escaping.
        // String.valueOf turns a null name into "null" before it is encoded.
        addToBody("MachineName", TextUtils.htmlEncode(String.valueOf(mMachineInfo.getMchComputerName())));
        addToBody("BackupRunSizeBytes", String.valueOf(currentRunSizeBytes));
        addToBody("BackupRunPendingCount", String.valueOf(pendingTasksCount));

        closeBodyTag("Settings");
        closeBodyTag("Root");

        setXmlBody(xmlBody);
        return this;
    }

    // ==================================================================================================
    // ---------------------------------------- XML Build Methods ---------------------------------------
    // ==================================================================================================
    private void addToBody(String key, String value) {
        String openTag = "<";
        String closeTag = "</";
        xmlBody += openTag + key + ">" + value + closeTag + key + ">";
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
     * Here the data-tag variant writes the same plain element as addToBody, with no CDATA wrapper.
     */
    private void addToBodyWithDataTag(String key, String value) {
        String openTag = "<";
        String closeTag = "</";
        xmlBody += openTag + key + ">" + value + closeTag + key + ">";
    }
}
