/*
 * Sends the app's build number to the server and acts on the flags it returns. setHeaderParameters
 * runs in the constructor, so the request is ready at once; setCanStartBackup can still be called
 * before sending to block an automatic backup start. On success, the XML body is read first for
 * the storage-almost-full flags. The response headers follow, carrying the user flags and bonus
 * flags. These may broadcast an update notice, start the backup service, reschedule the daily gift
 * alarm and record earned bonus space.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;
import android.content.Intent;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetUserFlags_API extends BaseZoolzAPIs {
    Context mContext;
    /**
     * Request body text, built by the append helpers below and cleared at the start of
     * setHeaderParameters.
     */
    String xmlBody = "";
    /**
     * Set to true in the constructor; a backup start is blocked only after
     * setCanStartBackup(false).
     */
    private boolean canStartBackup;
    DataStorage dataStorage;
    public GetUserFlags_API(Context context) {
        super(context, "GetUserFlags", RequestManager.SendResponseBroadcast.FALSE);
        this.mContext = context;
        // Runs before dataStorage is created; building the headers and body does not use it.
        setHeaderParameters();
        dataStorage = new DataStorage(mContext);
        canStartBackup = true;
    }
    public GetUserFlags_API setHeaderParameters() {
        LinkedHashMap<String, String> headerParam = new LinkedHashMap<>();
        // With the body cleared first, the result is Root and Settings wrapping a BuildNumber that
        // holds the app's version name, sent as the XML body.
        xmlBody = "";
        addDefaultHeaders();
        addDefaultHeaders();
        addToHeaders("MachineGUID", mMachineInfo.getMchGUID());
        addToHeaders("SkipAuthicateUserType", "true");
        initParentBodyTag("Root");
        initParentBodyTag("Settings");
        addToBody("BuildNumber", AppUtil.getAppVersionName(mContext));
        closeBodyTag("Settings");
        closeBodyTag("Root");
        addToHeaders(headerParam);
        setXmlBody(xmlBody);
        return this;
    }
    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse serverResponse) {
        String result = serverResponse.getData().toString();
        // The body is read before the headers, so the almost-full status is settled before the
        // user and bonus flags are handled.
        parseBodyData(result);
        parseData(serverResponse.getHeaders());
        return serverResponse;
    }
    @Override
    protected ServerResponse handleFailedResponse(ServerResponse serverResponse) {
        return super.handleFailedResponse(serverResponse);
    }
    private void parseBodyData(String data) {
        Document xmlResponse = parserManager.parseXML(data);
        if (xmlResponse != null) {
            Element rootElement = xmlResponse.getDocumentElement();

            handleStorageAlmostFull(Boolean.parseBoolean(parserManager.getValue(rootElement, "IsCapacityAlmostFull")),
                    Boolean.parseBoolean(parserManager.getValue(rootElement, "IsColdCapacityAlmostFull")));
        }
    }
    private void handleStorageAlmostFull(boolean IsCapacityAlmostFull, boolean isColdCapacityAlmostFull) {
        // The status changes only while it is NOT_SET, so an existing status such as STORAGE_FULL
        // is kept. Hot storage takes precedence: if both flags are true, the status becomes
        // INSTANT_STORAGE_ALMOST_FULL.
        if (mAccountInfo.getAccountStatus() == AccountStatus.NOT_SET) {
            if (IsCapacityAlmostFull)
                mAccountInfo.setAccountStatus(AccountStatus.INSTANT_STORAGE_ALMOST_FULL);
            else if (isColdCapacityAlmostFull)
                mAccountInfo.setAccountStatus(AccountStatus.COLD_STORAGE_ALMOST_FULL);
        }
    }
    private void parseData(LinkedHashMap<String, String> headersMap) {
        // Integer.parseInt throws NumberFormatException when the Flags header is absent or not
        // numeric, which stops the rest of the header handling.
        int flags = Integer.parseInt(headersMap.get("Flags"));
        mUserInfo.setCustomUserFlags(flags);
        if (mUserInfo.getIsMandatoryUpdate()) {
            Intent intent = new Intent("EXTRA_USER_FLAGS_RECEIVER");
            intent.putExtra("EXTRA_CHANGE_TYPE", "EXTRA_UPDATE_AVAILABLE");
            // Setting the package limits the broadcast to receivers inside this app.
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
        // Calling setCanStartBackup(false) before sending prevents this start even when the
        // server's flags ask for it.
        if (mUserInfo.getIsStartBackup() && canStartBackup) {
            BackupControlUtil.setBackupStartupMode(mContext, true);
            BackupControlUtil.startBackupService(mContext, true, getClass());
        }
        int bonusFlags = Integer.parseInt(headersMap.get("BonusFlags"));
        // Each bonus type's getOrdinal value is used as a bit mask: the test passes only when all
        // of its bits are set in BonusFlags. For instance, flags 6 with a mask of 2 give 6 & 2 =
        // 2, a match. The daily gift also needs a free user and the enable_DailyGift resource to
        // be true.
        if ((bonusFlags & Enumeration.BonusSpaceType.DailyBonusSpace.getOrdinal()) == Enumeration.BonusSpaceType.DailyBonusSpace.getOrdinal() && AppUtil.isFreeUser(mContext) && mContext.getResources().getBoolean(R.bool.enable_DailyGift)) {
            if (headersMap.get("LastBonusDate") != null) {
                long lastBonusDateTimeStamp = AppUtil.convertFileTimeToTimeStamp(Long.parseLong(headersMap.get("LastBonusDate")));
                SharedPrefUtil.setLastTimeDailyGiftRequest(mContext, lastBonusDateTimeStamp);
                // The existing alarm is cancelled before a new one is set from the last bonus
                // time.
                ScheduleTimeUtil.cancelDailyAlarm(mContext, Enumeration.AlarmType.DailyGift);
                ScheduleTimeUtil.setDailyAlarm(mContext, Enumeration.AlarmType.DailyGift, lastBonusDateTimeStamp);
            }
        }


        // Unlike the daily gift, the remaining bonuses do not check the user type or a resource
        // switch. Each matching one is recorded locally as approved by the server.
        if ((bonusFlags & Enumeration.BonusSpaceType.EasterEgg.getOrdinal()) == Enumeration.BonusSpaceType.EasterEgg.getOrdinal()) {
            SharedPrefUtil.setEasterEggClaimed(mContext, true);
        }

        if ((bonusFlags & Enumeration.BonusSpaceType.WriteAReview.getOrdinal()) == Enumeration.BonusSpaceType.WriteAReview.getOrdinal()) {
            dataStorage.addEarnedBonusSpace(mContext, Enumeration.BonusSpaceType.WriteAReview.name(), Enumeration.EarnFreeSpaceUsageStatuses.ApprovedByServer);
        }

        if ((bonusFlags & Enumeration.BonusSpaceType.FacebookLike.getOrdinal()) == Enumeration.BonusSpaceType.FacebookLike.getOrdinal()) {
            dataStorage.addEarnedBonusSpace(mContext, Enumeration.BonusSpaceType.FacebookLike.name(), Enumeration.EarnFreeSpaceUsageStatuses.ApprovedByServer);
        }

        if ((bonusFlags & Enumeration.BonusSpaceType.InstagramFollow.getOrdinal()) == Enumeration.BonusSpaceType.InstagramFollow.getOrdinal()) {
            dataStorage.addEarnedBonusSpace(mContext, Enumeration.BonusSpaceType.InstagramFollow.name(), Enumeration.EarnFreeSpaceUsageStatuses.ApprovedByServer);
        }
    }
    private void addToBody(String Tag, String Value) {
        xmlBody += "<" + Tag + ">" + Value + "</" + Tag + ">";
    }
    private void initParentBodyTag(String parentTag) {
        xmlBody += "<" + parentTag + ">";
    }
    private void closeBodyTag(String parentTag) {
        xmlBody += "</" + parentTag + ">";
    }
    private void addToBodyWithDataTag(String Tag, String Value) {
        xmlBody += "<" + Tag + ">" + Value + "</" + Tag + ">";
    }
    public void setCanStartBackup(boolean canStartBackup) {
        this.canStartBackup = canStartBackup;
    }
}
