package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.RestoreObjects.MachineRB;
import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The "GetUserInfo" action: signs the user in with the derived password and, on success, copies
 * the returned User, Account, Plan, Machines, Reseller and MultiTenant data into the session
 * objects, the machine list of DataStorage and the list of linked services.
 * <p/>
 * Request: headers Email, Password (derived from the TimeStamp sent with it), TimeStamp,
 * CheckDeletedStatus, CheckUnConfirmed, DeviceOSType, LoginType (ordinal), [SocialEmail],
 * [IsLogin: 1], [MachineGUID]; empty XML body.
 */
public class GetUserInfo_API extends BaseZoolzAPIs {

    protected Context mContext;

    /**
     * Names of the linked services (BasesServicesUtils.ServiceType) found in the last reply;
     * stored as the connected services list once the reply is parsed.
     */
    protected ArrayList<String> serviceList = new ArrayList<>();

    /**
     * Every machine of the last reply, keyed by GUID, in reply order; written to DataStorage.
     */
    private LinkedHashMap<String, MachineRB> mMachineList = new LinkedHashMap<>();

    private String mSocialEmail = "";
    private Enumeration.LoginType mLoginType = Enumeration.LoginType.EmailAndPassword;

    public GetUserInfo_API(Context context) {
        this(context, RequestManager.SendResponseBroadcast.FALSE);
    }

    public GetUserInfo_API(Context context, RequestManager.SendResponseBroadcast sendResponseBroadcast) {
        super(context, "GetUserInfo", sendResponseBroadcast);
        mContext = context;
    }

    /**
     * encPassword is the already derived Password value (UserInfoUtil.sGetUserEncryptedPassword or
     * AppUtil.sGetUserPassword) for the same timeStamp. isLogin marks a sign-in by the user. The
     * social email and login type are kept for the session once the reply succeeds. The instance
     * may be sent again after another call here, as MachineDataManager does.
     */
    public GetUserInfo_API setHeaderParameters(String email, String encPassword, String timeStamp, boolean isLogin,
                                               String socialEmail, Enumeration.LoginType loginType) {
        mSocialEmail = socialEmail == null ? "" : socialEmail;
        mLoginType = loginType;

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("Email", email);
        params.put("Password", encPassword);
        params.put("TimeStamp", timeStamp);
        params.put("CheckDeletedStatus", "true");
        params.put("CheckUnConfirmed", "true");
        params.put("DeviceOSType", "3");
        params.put("LoginType", String.valueOf(loginType.ordinal()));
        if (!AppUtil.isNullOrEmpty(mSocialEmail))
            params.put("SocialEmail", mSocialEmail);
        if (isLogin)
            params.put("IsLogin", "1");
        // Sent only once this device has a machine, so the server can answer for it (2015 deleted,
        // 2012 suspended) as for the other calls.
        String machineGUID = mMachineInfo.getMchGUID();
        if (!AppUtil.isNullOrEmpty(machineGUID))
            params.put("MachineGUID", machineGUID);
        addToHeaders(params);

        setXmlBody("");
        return this;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        parseData(response.getData().toString());
        return response;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    // ==================================================================================================
    // ------------------------------------- Parsing Data Methods ---------------------------------------
    // ==================================================================================================

    /**
     * A reply that is not XML changes nothing. Only the first User, Account, Plan, Reseller and
     * MultiTenant elements are read; every Machines element is one machine.
     */
    private void parseData(String data) {
        Document doc = parserManager.parseXML(data);
        if (doc == null)
            return;

        Element rootElement = doc.getDocumentElement();

        parseUserNode((Element) rootElement.getElementsByTagName("User").item(0));
        parseAccountNode((Element) rootElement.getElementsByTagName("Account").item(0));
        parsePlanNode((Element) rootElement.getElementsByTagName("Plan").item(0));
        parseResellerNode((Element) rootElement.getElementsByTagName("Reseller").item(0));
        parseMultiTenantNode((Element) rootElement.getElementsByTagName("MultiTenant").item(0));

        serviceList = new ArrayList<>();
        mMachineList = new LinkedHashMap<>();
        NodeList machNodes = rootElement.getElementsByTagName("Machines");
        for (int i = 0; i < machNodes.getLength(); i++) {
            Element machineElement = (Element) machNodes.item(i);
            addToMachineList(machineElement);
            parseMachineNode(machineElement);
        }
        DataStorage.writeMachineList(mcContext, mMachineList);
        SharedPrefUtil.setConnectedServicesList(mcContext, serviceList);
    }

    /**
     * As in SignUpAPI, a bad value stops the copy at that field, and the fields before it keep their
     * new values. The password is not touched: the caller stored the typed one before asking.
     */
    private void parseUserNode(Element usrElement) {
        if (usrElement == null)
            return;
        try {
            String email = parserManager.getValue(usrElement, "Email");
            // An empty Email in the reply falls back to the Email header sent with the request.
            mUserInfo.setUsrEmail(email.equals("") ? getHeader("Email") : email);
            mUserInfo.setUsrSocialEmail(mSocialEmail);
            mUserInfo.setUsrLoginType(mLoginType);
            // Only Facebook and Google log-ins count as social media.
            mUserInfo.setUsrLoggedWithSocialMedia(mLoginType == Enumeration.LoginType.Facebook
                    || mLoginType == Enumeration.LoginType.Google);
            // Absent role flags read as false.
            mUserInfo.setUsrSearchOnly(Boolean.valueOf(parserManager.getValue(usrElement, "IsSearchOnly")));
            mUserInfo.setUsrBackupOnly(Boolean.valueOf(parserManager.getValue(usrElement, "IsBackupOnly")));

            mUserInfo.setUsrUserFullName(parserManager.getValue(usrElement, "Name"));
            mUserInfo.setUsrIsAdmin(Boolean.valueOf(parserManager.getValue(usrElement, "IsAdmin")));
            mUserInfo.setUsrTimeZone(parserManager.getValue(usrElement, "TimeZone"));
            mUserInfo.setUsrUserFlags(Integer.parseInt(parserManager.getValue(usrElement, "UserFlags")));
            mUserInfo.setUsrUsedSpace(Long.parseLong(parserManager.getValue(usrElement, "UsedSpace")));
            mUserInfo.setUsrColdUsedSpace(Long.parseLong(parserManager.getValue(usrElement, "ColdUsedSpace")));
            mUserInfo.setUsrPolicyID(parserManager.getValue(usrElement, "PolicyID"));
            mUserInfo.setUsrAllowCustomEncryption(Boolean.valueOf(parserManager.getValue(usrElement, "AllowCustomEncryption")));
            mUserInfo.setUsrAllowNonLocalDrives(Boolean.valueOf(parserManager.getValue(usrElement, "AllowNonLocalDrives")));
        } catch (Exception e) {
            mG9Log.Log("GetUserInfo_API :: User node: " + e.getMessage());
        }
    }

    private void parseAccountNode(Element accountElement) {
        if (accountElement == null)
            return;
        try {
            // Optional values first: each is stored only when the reply has it.
            String value = parserManager.getValue(accountElement, "IsResellerUser");
            if (!AppUtil.isNullOrEmpty(value))
                mAccountInfo.setUIsResellerUser(Boolean.valueOf(value));
            value = parserManager.getValue(accountElement, "SigninLink");
            if (!AppUtil.isNullOrEmpty(value))
                mAccountInfo.setSigninLink(value);
            value = parserManager.getValue(accountElement, "InviteUrl");
            if (!AppUtil.isNullOrEmpty(value))
                mAccountInfo.setInviteUrl(value);

            mAccountInfo.setAccUsedSpace(Long.parseLong(parserManager.getValue(accountElement, "UsedSpace")));
            mAccountInfo.setUsrColdUsedSpace(Long.parseLong(parserManager.getValue(accountElement, "ColdUsedSpace")));
            mAccountInfo.setaccAccountFlags(parserManager.getValue(accountElement, "AccountFlags"));
            mAccountInfo.setaccRegEndDate(Long.parseLong(parserManager.getValue(accountElement, "RegEndDate")));
            mAccountInfo.setUsedMobilesCount(Integer.parseInt(parserManager.getValue(accountElement, "UsedMobilesCount")));
        } catch (Exception e) {
            mG9Log.Log("GetUserInfo_API :: Account node: " + e.getMessage());
        }
    }

    private void parsePlanNode(Element planElement) {
        if (planElement == null)
            return;
        try {
            // The scanner skips every file bigger than this limit, so an absent value means no
            // limit (-1) rather than the stored default of 0.
            String maxFileSize = parserManager.getValue(planElement, "MaximumFileSize");
            mPlanInfoUtil.setMaximumFileSize(AppUtil.isNullOrEmpty(maxFileSize) ? -1L : Long.parseLong(maxFileSize));
            String value = parserManager.getValue(planElement, "IsAIFacesDisabled");
            if (!AppUtil.isNullOrEmpty(value))
                mPlanInfoUtil.setIsAIFacesDisabled(Boolean.valueOf(value));
            value = parserManager.getValue(planElement, "IsAILabelsDisabled");
            if (!AppUtil.isNullOrEmpty(value))
                mPlanInfoUtil.setIsAILabelsDisabled(Boolean.valueOf(value));

            mPlanInfoUtil.setPlanName(parserManager.getValue(planElement, "Name"));
            mPlanInfoUtil.setPlanCapacity(Long.parseLong(parserManager.getValue(planElement, "Capacity")));
            mPlanInfoUtil.setPlanColdCapacity(Long.parseLong(parserManager.getValue(planElement, "ColdCapacity")));
            mPlanInfoUtil.setPlanAllowedUsers(Integer.parseInt(parserManager.getValue(planElement, "Users")));
            mPlanInfoUtil.setPlanAllowedServers(Integer.parseInt(parserManager.getValue(planElement, "Servers")));
            // Type and SubFreq are ordinals of Enumeration.AccountType and PlanSubFreq.
            mPlanInfoUtil.setPlanType(Integer.parseInt(parserManager.getValue(planElement, "Type")));
            mPlanInfoUtil.setPlanSubFreq(Integer.parseInt(parserManager.getValue(planElement, "SubFreq")));
            mPlanInfoUtil.setPlanMediaCapacity(Long.parseLong(parserManager.getValue(planElement, "MediaCapacity")));
            mPlanInfoUtil.setPlanOCR(Integer.parseInt(parserManager.getValue(planElement, "OCR")));
            mPlanInfoUtil.setPlanAllowedMobiles(Integer.parseInt(parserManager.getValue(planElement, "Mobiles")));
            mPlanInfoUtil.setPlanMediaType(parserManager.getValue(planElement, "MediaType"));
            mPlanInfoUtil.setPlanFlags(Integer.parseInt(parserManager.getValue(planElement, "Flags")));
            mPlanInfoUtil.setPlanIsPremium(Integer.parseInt(parserManager.getValue(planElement, "IsPremium")));
        } catch (Exception e) {
            mG9Log.Log("GetUserInfo_API :: Plan node: " + e.getMessage());
        }
    }

    /**
     * Present only for users of a reseller; without it the stored reseller values stay.
     */
    private void parseResellerNode(Element resellerElement) {
        if (resellerElement == null)
            return;
        try {
            mResellerInfoUtil.setResellerID(Long.parseLong(parserManager.getValue(resellerElement, "ID")));
            // Type and ThemeColor are ordinals of Enumeration.ResellerType and AppThemeColors.
            mResellerInfoUtil.setResellerType(Integer.parseInt(parserManager.getValue(resellerElement, "Type")));
            mResellerInfoUtil.setAppThemeColor(Integer.parseInt(parserManager.getValue(resellerElement, "ThemeColor")));
        } catch (Exception e) {
            mG9Log.Log("GetUserInfo_API :: Reseller node: " + e.getMessage());
        }
    }

    /**
     * Present only for users of a multi-tenant server.
     */
    private void parseMultiTenantNode(Element tenantElement) {
        if (tenantElement == null)
            return;
        try {
            mMultiTenantInfoUtil.setMultiTenantId(Long.parseLong(parserManager.getValue(tenantElement, "ID")));
            mMultiTenantInfoUtil.setMultiTenantType(parserManager.getValue(tenantElement, "Type"));
        } catch (Exception e) {
            mG9Log.Log("GetUserInfo_API :: MultiTenant node: " + e.getMessage());
        }
    }

    /**
     * Builds the machine record that DataStorage keeps (the list the wizard and the replace screen
     * read). A machine with a missing or bad numeric field is left out.
     */
    private void addToMachineList(Element elm) {
        try {
            MachineRB machine = new MachineRB();
            machine.setmMachineID(Long.parseLong(parserManager.getValue(elm, "ID")));
            machine.setMachineGUID(parserManager.getValue(elm, "GUID"));
            machine.setmSystemAccount(parserManager.getValue(elm, "SystemAccount"));
            machine.setmComputerName(parserManager.getValue(elm, "ComputerName"));
            // NickName is Base64; an empty one falls back to the plain ComputerName.
            String nickName = parserManager.getValue(elm, "NickName");
            machine.setMachineNickName(AppUtil.isNullOrEmpty(nickName) ? machine.getmComputerName() : AppUtil.sDecodeBase64(nickName));
            machine.setCapacity(Long.parseLong(parserManager.getValue(elm, "Capacity")));
            machine.setColdCapacity(Long.parseLong(parserManager.getValue(elm, "ColdCapacity")));
            machine.setUsedSpace(Long.parseLong(parserManager.getValue(elm, "UsedSpace")));
            machine.setColdUsedSpace(Long.parseLong(parserManager.getValue(elm, "ColdUsedSpace")));
            machine.setStatus(Enumeration.MachineStatus.values()[Integer.parseInt(parserManager.getValue(elm, "Status"))]);
            machine.setType(Enumeration.MachineType.getMachineType(Integer.parseInt(parserManager.getValue(elm, "Type"))));
            machine.setSubType(Enumeration.MachineSubType.values()[Integer.parseInt(parserManager.getValue(elm, "SubType"))]);
            machine.setEncryptionPass(parserManager.getValue(elm, "EncryptionPass"));
            machine.setFlags(Integer.parseInt(parserManager.getValue(elm, "Flags")));
            machine.setComputerType(Integer.parseInt(parserManager.getValue(elm, "ComputerType")));
            machine.setlastActivityDate(parserManager.getValue(elm, "LastActivityDate"));
            machine.setCreateDate(Long.parseLong(parserManager.getValue(elm, "CreateDate")));
            machine.setMachineIdentifier(parserManager.getValue(elm, "MachineKey"));
            machine.setMachineDBFilePath(parserManager.getValue(elm, "DataURL"));
            // 0x2000 marks an iOS device
            machine.setIOSDevice((machine.getFlags() & 0x2000) != 0);
            machine.setDisplayName(machine.getMachineNickName());
            // The backup size counts both storage tiers.
            machine.setObjectSize(machine.getUsedSpace() + machine.getColdUsedSpace());

            mMachineList.put(machine.getMachineGUID(), machine);
        } catch (Exception e) {
            mG9Log.Log("GetUserInfo_API :: Machine node left out: " + e.getMessage());
        }
    }

    /**
     * Called for every Machines element, after it was added to the machine list. Here: a linked
     * service that is not in AuthError or Unlinked goes to serviceList, and the machine of this
     * device (same GUID as MachineInfoUtil holds) refreshes MachineInfoUtil. ListDiscoverMachine_API
     * overrides it to build its own listing.
     */
    protected void parseMachineNode(Element elm) {
        try {
            Enumeration.MachineType type = Enumeration.MachineType.getMachineType(Integer.parseInt(parserManager.getValue(elm, "Type")));
            Enumeration.MachineSubType subType = Enumeration.MachineSubType.values()[Integer.parseInt(parserManager.getValue(elm, "SubType"))];

            if (type == Enumeration.MachineType.Services) {
                Enumeration.SaasAuthStatusType authType = Enumeration.SaasAuthStatusType.values()[Integer.parseInt(parserManager.getValue(elm, "SaasAuthStatus"))];
                if (authType != Enumeration.SaasAuthStatusType.AuthError && authType != Enumeration.SaasAuthStatusType.Unlinked) {
                    for (BasesServicesUtils.ServiceType serviceType : BasesServicesUtils.ServiceType.values()) {
                        if (serviceType.name().equals(subType.name()) && !serviceList.contains(serviceType.name()))
                            serviceList.add(serviceType.name());
                    }
                }
            }

            String guid = parserManager.getValue(elm, "GUID");
            if (AppUtil.isNullOrEmpty(guid) || !guid.equals(mMachineInfo.getMchGUID()))
                return;

            mMachineInfo.setMchID(parserManager.getValue(elm, "ID"));
            mMachineInfo.setMchSystemAccount(parserManager.getValue(elm, "SystemAccount"));
            mMachineInfo.setMchComputerName(parserManager.getValue(elm, "ComputerName"));
            mMachineInfo.setMchNickName(parserManager.getValue(elm, "NickName"));
            mMachineInfo.setMchCapacity(Long.parseLong(parserManager.getValue(elm, "Capacity")));
            mMachineInfo.setMchColdCapacity(Long.parseLong(parserManager.getValue(elm, "ColdCapacity")));
            mMachineInfo.setMchUsedSpace(Long.parseLong(parserManager.getValue(elm, "UsedSpace")));
            mMachineInfo.setMchColdUsedSpace(Long.parseLong(parserManager.getValue(elm, "ColdUsedSpace")));
            mMachineInfo.setMchStatus(Enumeration.MachineStatus.values()[Integer.parseInt(parserManager.getValue(elm, "Status"))]);
            mMachineInfo.setMchType(type);
            mMachineInfo.setMchSubType(subType);
            mMachineInfo.setMchEncryptionPass(parserManager.getValue(elm, "EncryptionPass"));
            mMachineInfo.setMchFlags(Integer.parseInt(parserManager.getValue(elm, "Flags")));
            mMachineInfo.setMchLastActivityDate(parserManager.getValue(elm, "LastActivityDate"));
            mMachineInfo.setMchCreateDate(Long.parseLong(parserManager.getValue(elm, "CreateDate")));
            mMachineInfo.setDBFilePath(parserManager.getValue(elm, "DataURL"));
        } catch (Exception e) {
            mG9Log.Log("GetUserInfo_API :: Machine node: " + e.getMessage());
        }
    }
}
