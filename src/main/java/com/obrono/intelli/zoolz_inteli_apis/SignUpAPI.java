/*
 * Registers a new account and activates this device with one XML request, then copies the server's
 * reply into the shared user, account, plan and machine info objects. setHeaderParameters must run
 * first. It clears the body, keeps the password, login type and social email for later, writes
 * account and device fields inside Root/Settings, adds the headers and hands the finished string
 * to the base class. On a successful reply, handleSuccessResponse passes the text to parseData,
 * which reads the first User, Account and Plan elements and every Machines element. parseUserNode
 * mixes reply values with the values kept from the request.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.R;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppDateAndTimeUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SessionInfoUtils.PlanInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SignUpAPI extends BaseZoolzAPIs {
    Context mContext;
    /*Request parameters*/
    String xmlBody = "";
    /**
     * Created once per instance: a random UUID with its dashes removed and upper-cased, such as 32
     * hex characters like "123E4567E89B12D3...". Every call to setHeaderParameters on the same
     * instance therefore sends the same GUID.
     */
    String GUID = UUID.randomUUID().toString().replace("-", "").toUpperCase();
    /**
     * The reply is not read for the password; parseUserNode stores this request value in the user
     * info instead.
     */
    String mPassword = "";
    /**
     * Login type and social email are kept from the request for the same reason, and parseUserNode
     * reads them after a successful reply.
     */
    private Enumeration.LoginType loginType;
    private String usrSocialEmail = "";

    public SignUpAPI(Context context) {
        super(context, "SignupAndActivate", RequestManager.SendResponseBroadcast.FALSE);
        mContext = context;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {

        // Failures add nothing here, so parsing and the shared info updates happen only on
        // success.
        return super.handleFailedResponse(response);
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        // The reply body is turned into a string and parsed for its side effects, and the response
        // object is returned unchanged.
        String responseStr = response.getData().toString();

        parseData(responseStr);
        return response;
    }

    public SignUpAPI setHeaderParameters(String pUsrEmail, String password, String pUsrSocialEmail,
                                         String usrFullName, Enumeration.LoginType loginType,
                                         long multitenantID, String resellerLicense) {
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();

        // The body is cleared first because every helper appends to xmlBody, so a second call on
        // this instance would otherwise produce two Root elements.
        xmlBody = "";
        mPassword = password;
        this.loginType = loginType;
        this.usrSocialEmail = pUsrSocialEmail;

        // The timestamp is taken once before the body is built and is sent only as the TimeStamp
        // header.
        String CurrentTimeStampString = AppUtil.sGetFileTime32TimeStamp(System.currentTimeMillis()).toString();

        // Both parent tags are opened here and must be closed in reverse order at the end,
        // Settings before Root.
        initParentBodyTag("Root");
        initParentBodyTag("Settings");

        addToBody("Action", "SignupAndActivate");
        String fcmToken = SharedPrefUtil.getFcmToken(mcContext);
        // PushDeviceID is only written when a token exists; otherwise the element is left out
        // entirely rather than sent empty.
        if (!AppUtil.isNullOrEmpty(fcmToken)) {
            addToBodyWithDataTag("PushDeviceID", fcmToken);
        }
        // LoginMethod is the enum's ordinal, so reordering the LoginType constants changes the
        // number the server receives.
        addToBodyWithDataTag("LoginMethod", String.valueOf(loginType.ordinal()));
        // These fields use addToBodyWithDataTag, which wraps the value in CDATA, so characters
        // such as & or < in emails, names or passwords need no escaping.
        addToBodyWithDataTag("Email3", pUsrSocialEmail);
        addToBodyWithDataTag("Email", pUsrEmail);
        addToBodyWithDataTag("Password", password);
        addToBodyWithDataTag("Name", usrFullName);

        addToBodyWithDataTag("GUID", GUID);
        addToBodyWithDataTag("SystemAccount", "Android");
        addToBodyWithDataTag("BuildNumber", AppUtil.getAppVersionName(mContext));
        addToBodyWithDataTag("Proxy", "");
        addToBody("Flags", "0");
        // Android value is "0"
        addToBodyWithDataTag("IsServer", "0");

        //Desktop specific
        addToBody("DesktopPath", "");
        // Each of these path elements is sent with an empty value, for example
        // <DocumentsPath></DocumentsPath>.
        addToBody("DocumentsPath", "");
        addToBody("PicturesPath", "");
        addToBody("VideosPath", "");
        addToBody("MusicPath", "");
        addToBody("ProgramDataPath", "");
        addToBody("ProgramFilesX86Path", "");
        addToBody("ProgramFilesX64Path", "");
        addToBody("WindowsPath", "");
        addToBody("PublicMusicPath", "");
        addToBody("PublicPicturesPath", "");
        addToBody("PublicVideosPath", "");
        addToBody("UserProfilePath", "");
        addToBody("TimeZone", String.valueOf(AppDateAndTimeUtil.nGetTimeZone()));
        // The reseller resource boolean is sent as the text "true" or "false", and ResellerID is
        // added only when it is true.
        addToBody("IsReseller", mContext.getResources().getBoolean(R.bool.IsReseller) ? "true" : "false");
        if (mContext.getResources().getBoolean(R.bool.IsReseller))
            addToBody("ResellerID", mContext.getResources().getString(R.string.ResellerID));
        //Mobile Specific
        addToBodyWithDataTag("ComputerName", AppUtil.getDeviceModelName());
        // The Android build string is Base64-encoded before it is wrapped in CDATA.
        addToBodyWithDataTag("WinVersion", AppUtil.sEncBase64(AppUtil.getDeviceAndroidBuild()));
        addToBody("MachineType", String.valueOf(Enumeration.MachineType.Mobile.getMachineType()));
        // The subtype is sent as an ordinal, while MachineType uses the enum's own getMachineType
        // value.
        addToBody("MachineSubType", String.valueOf(Enumeration.MachineSubType.Android.ordinal()));
        // When generateMachineKey returns an empty string, "0" is sent as the key. The method is
        // called a second time to get the value it writes.
        if (!AppUtil.generateMachineKey(mContext).isEmpty()) {
            addToBody("MachineKey", AppUtil.generateMachineKey(mContext));
        } else {
            addToBody("MachineKey", "0");
        }
        addToBody("IsAndroidDevice", "1");
        addToBody("Language", AppUtil.getDeviceLanguage());


        addToBody("IMEI", "N/A");
        addToBody("SN", AppUtil.sGetPhoneSerialNumber());

        // MultitenantID is only written when the IsMultiTenant resource is true; otherwise the
        // multitenantID argument is ignored.
        if (mContext.getResources().getBoolean(R.bool.IsMultiTenant)) {
            addToBody("IsMultitenant", "true");
            addToBody("MultitenantID", String.valueOf(multitenantID));
        } else {
            addToBody("IsMultitenant", "false");
        }
        // ResellerLicense is always written. Because Java concatenation turns a null value into
        // the text "null", a null license is sent as that word.
        addToBody("ResellerLicense", resellerLicense);

        closeBodyTag("Settings");
        closeBodyTag("Root");

        // parseUserNode later looks up "Email" in the inherited headers map as a fallback when the
        // reply's email is empty.
        headers.put("Email", pUsrEmail);
        headers.put("TimeStamp", CurrentTimeStampString);
        headers.put("IsNewStructure", "true");
        addToHeaders(headers);

        // setXmlBody receives the current string. Java strings are immutable, so anything appended
        // to xmlBody after this call would not reach the request.
        setXmlBody(xmlBody);
        return this;
    }

    // ==================================================================================================
    // ------------------------------------- Parsing Data Methods ---------------------------------------
    // ==================================================================================================
    private void parseData(String data) {
        // If parsing fails and doc is null, none of the shared info objects are touched.
        Document doc = parserManager.parseXML(data);

        if (doc != null) {
            Element rootElement = doc.getDocumentElement();

            NodeList userNodes = rootElement.getElementsByTagName("User");
            // Only the first User, Account and Plan elements are used. Any others in the reply are
            // ignored.
            parseUserNode((Element) userNodes.item(0));

            NodeList accNodes = rootElement.getElementsByTagName("Account");
            parseAccountNode((Element) accNodes.item(0));

            NodeList planNodes = rootElement.getElementsByTagName("Plan");
            parsePlanNode((Element) planNodes.item(0));

            // Every Machines element is written into the same mMachineInfo, one after another, so
            // the last one parsed leaves its values in place.
            NodeList machNodes = rootElement.getElementsByTagName("Machines");
            for (int i = 0; i < machNodes.getLength(); i++) {
                parseMachineNode((Element) machNodes.item(i));
            }
        }
    }

    private void parseUserNode(Element usrElement) {
        try {
            String Email = parserManager.getValue(usrElement, "Email");
            String EmailHeader = headers.get("Email");
            // An empty reply email falls back to the request's email. For example, <Email></Email>
            // in the reply stores the address that was sent in the Email header.
            Email = Email.equals("") ? EmailHeader : Email;


            mG9Log.Log("EMAILLOG - SignupApi - Settings User Email with en empty string from GetUserInfo_API failed response");

            mUserInfo.setUsrEmail(Email);
            mUserInfo.setUsrUserFullName(parserManager.getValue(usrElement, "Name"));
            // Boolean.valueOf returns true only for "true", ignoring case. Any other text,
            // including an empty value, gives false.
            mUserInfo.setUsrIsAdmin(Boolean.valueOf(parserManager.getValue(usrElement, "IsAdmin")));
            mUserInfo.setUsrTimeZone(parserManager.getValue(usrElement, "TimeZone"));
            // A non-numeric value makes parseInt or parseLong throw. The catch below then ends the
            // method, so setters already run keep their values and the later ones are skipped.
            mUserInfo.setUsrUserFlags(Integer.parseInt(parserManager.getValue(usrElement, "UserFlags")));
            mUserInfo.setUsrUsedSpace(Long.parseLong(parserManager.getValue(usrElement, "UsedSpace")));
            mUserInfo.setUsrColdUsedSpace(Long.parseLong(parserManager.getValue(usrElement, "ColdUsedSpace")));
            mUserInfo.setUsrPolicyID(parserManager.getValue(usrElement, "PolicyID"));
            mUserInfo.setUsrAllowCustomEncryption(Boolean.valueOf(parserManager.getValue(usrElement, "AllowCustomEncryption")));
            mUserInfo.setUsrAllowNonLocalDrives(Boolean.valueOf(parserManager.getValue(usrElement, "AllowNonLocalDrives")));
            // Password, social email and login type come from the stored request values, not from
            // the reply.
            mUserInfo.setUserPassword(mPassword);
            mUserInfo.setUsrSocialEmail(usrSocialEmail);
            mUserInfo.setUsrLoginType(loginType);
            // The flag is reset to false first so reused user info does not keep an old true. It
            // becomes true only for the Facebook and Google login types.
            mUserInfo.setUsrLoggedWithSocialMedia(false);
            if (loginType == Enumeration.LoginType.Facebook || loginType == Enumeration.LoginType.Google) {
                mUserInfo.setUsrLoggedWithSocialMedia(true);
            }


        } catch (Exception e) {
        }
    }

    private void parseAccountNode(Element accountElement) {
        try {
            // This method follows the same pattern: the first value that fails to parse stops the
            // remaining account setters.
            mAccountInfo.setAccUsedSpace(Long.parseLong(parserManager.getValue(accountElement, "UsedSpace")));
            mAccountInfo.setUsrColdUsedSpace(Long.parseLong(parserManager.getValue(accountElement, "ColdUsedSpace")));
            mAccountInfo.setaccAccountFlags(parserManager.getValue(accountElement, "AccountFlags"));
            mAccountInfo.setaccRegEndDate(Long.parseLong(parserManager.getValue(accountElement, "RegEndDate")));
        } catch (Exception e) {
        }
    }

    private void parsePlanNode(Element planElement) {
        try {
            // Plan values are written through a new PlanInfoUtil built from the context on each
            // call.
            PlanInfoUtil planInfoUtil = new PlanInfoUtil(mContext);
            planInfoUtil.setPlanName(parserManager.getValue(planElement, "Name"));
            planInfoUtil.setPlanCapacity(Long.parseLong(parserManager.getValue(planElement, "Capacity")));
            planInfoUtil.setPlanColdCapacity(Long.parseLong(parserManager.getValue(planElement, "ColdCapacity")));
            planInfoUtil.setPlanAllowedUsers(Integer.parseInt(parserManager.getValue(planElement, "Users")));
            planInfoUtil.setPlanAllowedServers(Integer.parseInt(parserManager.getValue(planElement, "Servers")));
            planInfoUtil.setPlanType(Integer.parseInt(parserManager.getValue(planElement, "Type")));
            planInfoUtil.setPlanSubFreq(Integer.parseInt(parserManager.getValue(planElement, "SubFreq")));
            planInfoUtil.setPlanMediaCapacity(Long.parseLong(parserManager.getValue(planElement, "MediaCapacity")));
            planInfoUtil.setPlanOCR(Integer.parseInt(parserManager.getValue(planElement, "OCR")));
            planInfoUtil.setPlanAllowedMobiles(Integer.parseInt(parserManager.getValue(planElement, "Mobiles")));
            planInfoUtil.setPlanMediaType(parserManager.getValue(planElement, "MediaType"));
            planInfoUtil.setPlanFlags(Integer.parseInt(parserManager.getValue(planElement, "Flags")));
            planInfoUtil.setPlanIsPremium(Integer.parseInt(parserManager.getValue(planElement, "IsPremium")));
        } catch (Exception e) {
        }
    }

    private void parseMachineNode(Element machineElement) {
        try {
            mMachineInfo.setMchID(parserManager.getValue(machineElement, "ID"));
            mMachineInfo.setMchGUID(parserManager.getValue(machineElement, "GUID"));
            mMachineInfo.setMchSystemAccount(parserManager.getValue(machineElement, "SystemAccount"));
            mMachineInfo.setMchComputerName(parserManager.getValue(machineElement, "ComputerName"));
            mMachineInfo.setMchNickName(parserManager.getValue(machineElement, "NickName"));
            mMachineInfo.setMchCapacity(Long.parseLong(parserManager.getValue(machineElement, "Capacity")));
            mMachineInfo.setMchColdCapacity(Long.parseLong(parserManager.getValue(machineElement, "ColdCapacity")));
            mMachineInfo.setMchUsedSpace(Long.parseLong(parserManager.getValue(machineElement, "UsedSpace")));
            mMachineInfo.setMchColdUsedSpace(Long.parseLong(parserManager.getValue(machineElement, "ColdUsedSpace")));
            // Status and SubType are looked up by position in values(). For example, Status "1"
            // selects the second constant. A number out of range throws, and the catch skips the
            // remaining fields. Type is resolved through getMachineType instead.
            mMachineInfo.setMchStatus(Enumeration.MachineStatus.values()[Integer.parseInt(parserManager.getValue(machineElement, "Status"))]);
            mMachineInfo.setMchEncryptionPass(parserManager.getValue(machineElement, "EncryptionPass"));
            mMachineInfo.setMchFlags(Integer.parseInt(parserManager.getValue(machineElement, "Flags")));
            mMachineInfo.setMchComputerType(Integer.parseInt(parserManager.getValue(machineElement, "ComputerType")));
            mMachineInfo.setMchType(Enumeration.MachineType.getMachineType(Integer.parseInt(parserManager.getValue(machineElement, "Type"))));
            mMachineInfo.setMchSubType(Enumeration.MachineSubType.values()[Integer.parseInt(parserManager.getValue(machineElement, "SubType"))]);
            mMachineInfo.setMchLastActivityDate(parserManager.getValue(machineElement, "LastActivityDate"));
            mMachineInfo.setMchCreateDate(Long.parseLong(parserManager.getValue(machineElement, "CreateDate")));
        } catch (Exception e) {
        }
    }

    // ==================================================================================================
    // ---------------------------------------- XML Build Methods ---------------------------------------
    // ==================================================================================================
    private void addToBody(String key, String value) {
        // The value is inserted without escaping. For example, ("Flags", "0") appends
        // <Flags>0</Flags>.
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
     * The value is wrapped in CDATA. For example, ("Name", "A & B") appends <Name><![CDATA[A &
     * B]]></Name>.
     */
    private void addToBodyWithDataTag(String key, String value) {
        String openTag = "<";
        String openDataTag = "<![CDATA[";
        String closeTag = "</";
        String closeDataTag = "]]>";
        xmlBody += openTag + key + ">" + openDataTag + value + closeDataTag + closeTag + key + ">";
    }


}
