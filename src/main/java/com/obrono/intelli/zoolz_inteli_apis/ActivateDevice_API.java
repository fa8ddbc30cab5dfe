/*
 * Builds and sends the "Activate" request that registers this Android device, then resets local
 * data once the server accepts it. setHeaderParameters assembles an XML body by appending to the
 * xmlBody field through small tag helpers, opening Root and Settings first and closing them in
 * reverse order. It then hands the body and a header map to the base class. On success,
 * handleSuccessResponse parses the returned XML into the inherited machine info, resets account
 * status, and wipes the database tables plus the stored call log, contacts, SMS and calendar
 * markers.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivateDevice_API extends BaseZoolzAPIs {
	Context mContext;
	/**
	 * xmlBody collects the request body. GUID is fixed at construction, so rebuilding the body on
	 * the same instance sends the same value again.
	 */
	String xmlBody = "", GUID;

	public ActivateDevice_API(Context context) {
		super(context, "Activate", RequestManager.SendResponseBroadcast.TRUE);
		// A UUID string is 32 hex digits plus four hyphens, so stripping the hyphens and
		// upper-casing leaves 32 upper-case hex characters, e.g. "1b4e28ba-2fa1-..." becomes
		// "1B4E28BA2FA1...".
		GUID = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		mContext = context;
	}

    /**
     * Must run before the request is sent. It clears xmlBody first, so a second call rebuilds the
     * body rather than appending to the old one.
     */
    public ActivateDevice_API setHeaderParameters(){
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		xmlBody = "";
		addDefaultHeaders();
		// IsNewStructure goes into the header map, not the XML body; params is merged into the
		// headers only at the end.
		params.put("IsNewStructure", "true");
		initParentBodyTag("Root");
		initParentBodyTag("Settings");
		addToBody("Action", "Activate");

		String pushDeviceID = SharedPrefUtil.getFcmToken(mcContext);
		// With no push token the PushDeviceID element is left out entirely rather than sent empty.
		if (!AppUtil.isNullOrEmpty(pushDeviceID)) {
			addToBodyWithDataTag("PushDeviceID", pushDeviceID);
		}
		// CDATA-wrapped values may hold characters such as < or & without breaking the XML; plain
		// addToBody values are inserted unescaped.
		addToBodyWithDataTag("GUID", GUID);
		addToBodyWithDataTag("SystemAccount", "Android");
		addToBodyWithDataTag("BuildNumber", AppUtil.getAppVersionName(mContext));
		addToBodyWithDataTag("Proxy", "");
		addToBody("Flags", "0");
		addToBodyWithDataTag("IsServer", "0");
		addToBody("DesktopPath", "");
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
		addToBodyWithDataTag("ComputerName", AppUtil.getDeviceModelName());
		// The Android build string is Base64-encoded before being wrapped in CDATA.
		addToBodyWithDataTag("WinVersion", AppUtil.sEncBase64(AppUtil.getDeviceAndroidBuild()));
		addToBody("IsAndroidDevice", "1");

		// Generate MachineKey
		if (!AppUtil.generateMachineKey(mContext).isEmpty()) {
			addToBody("MachineKey", AppUtil.generateMachineKey(mContext));
		} else {
			addToBody("MachineKey", "0");
		}
		addToBody("MachineType", String.valueOf(Enumeration.MachineType.Mobile.getMachineType()));
		// MachineSubType is sent as the constant's declaration position, so reordering those
		// constants changes what the server receives; MachineType uses its own getMachineType
		// number instead.
		addToBody("MachineSubType", String.valueOf(Enumeration.MachineSubType.Android.ordinal()));
		addToBody("IMEI", "N/A");
		addToBody("SN", AppUtil.sGetPhoneSerialNumber());
		addToBody("Language", AppUtil.getDeviceLanguage());

		// Closing must mirror the opening order, Settings inside Root, for the body to be well
		// formed.
		closeBodyTag("Settings");
		closeBodyTag("Root");
		addToHeaders(params);
		setXmlBody(xmlBody);
		return this;
	}

	@Override
	protected ServerResponse handleSuccessResponse(ServerResponse ServerResponse){
		// Response machine data is parsed and stored before the resets below run.
		parseData(ServerResponse.getData().toString());
		mAccountInfo.setAccountStatus(AccountStatus.NOT_SET);

		// clear all tables
		DBManager.getInstance(mContext).clearAllDBTables();

		// clear stored call log, contacts and SMS versions
		DataStorage dataStorage = new DataStorage(mcContext);
		// Empty strings clear the last uploaded versions, so later call log, contacts and SMS
		// uploads start from nothing after activation.
		SharedPrefUtil.setCallogVersion(mcContext, "");
		dataStorage.writeLastUploadedContactsVersions("");
		dataStorage.writeLastUploadedSMSVersions("");

		// reset last calendar backup time
		SharedPrefUtil.setLastCalendarBackupTime(mContext, 0L);

		return ServerResponse;
	}

	@Override
	protected ServerResponse handleFailedResponse(ServerResponse ServerResponse) {
		return super.handleFailedResponse(ServerResponse);
	}

	private void parseData(String ResultData) {
		// When parseXML yields null, nothing is parsed and the stored info stays as it was.
		Document xmlMessage = parserManager.parseXML(ResultData);
		if (null != xmlMessage) {
			Element actionData = xmlMessage.getDocumentElement();

			// Only the first User, Account and Plan element is passed on; item(0) returns null
			// when the tag is absent.
			NodeList userNodeList = actionData.getElementsByTagName("User");
			parseUserData((Element)userNodeList.item(0));

			NodeList accountNodeList = actionData.getElementsByTagName("Account");
			parseUserData((Element)accountNodeList.item(0));

			NodeList planNodeList = actionData.getElementsByTagName("Plan");
			parseUserData((Element)planNodeList.item(0));

			NodeList machineNodeList = actionData.getElementsByTagName("Machines");
			// Every Machines element is written into the same mMachineInfo object, so with several
			// elements the last one's values remain.
			for (int i = 0; i < machineNodeList.getLength(); i++) {
				final Element machineNode = (Element) machineNodeList.item(i);
				parseMachineNode(machineNode);
			}
		}
	}

	private void parseMachineNode(Element machineNode) {
		// A missing or non-numeric field throws and lands in the catch below. Fields set before
		// the failing one keep their new values, while later fields and the status resets are
		// skipped.
		try {
			mMachineInfo.setMchID(parserManager.getValue(machineNode, "ID"));
			mMachineInfo.setMchGUID(parserManager.getValue(machineNode, "GUID"));
			mMachineInfo.setMchSystemAccount(parserManager.getValue(machineNode, "SystemAccount"));
			mMachineInfo.setMchComputerName(parserManager.getValue(machineNode, "ComputerName"));
			mMachineInfo.setMchNickName(parserManager.getValue(machineNode, "NickName"));
			mMachineInfo.setMchCapacity(Long.parseLong(parserManager.getValue(machineNode, "Capacity")));
			mMachineInfo.setMchColdCapacity(Long.parseLong(parserManager.getValue(machineNode, "ColdCapacity")));
			mMachineInfo.setMchUsedSpace(Long.parseLong(parserManager.getValue(machineNode, "UsedSpace")));					
			mMachineInfo.setMchColdUsedSpace(Long.parseLong(parserManager.getValue(machineNode, "ColdUsedSpace")));
			// Status and SubType numbers index their enums by position, e.g. "2" picks the third
			// declared constant. An out-of-range number throws and is caught below.
			mMachineInfo.setMchStatus(Enumeration.MachineStatus.values()[Integer.parseInt(parserManager.getValue(machineNode, "Status"))]);
			mMachineInfo.setMchType(Enumeration.MachineType.getMachineType(Integer.parseInt(parserManager.getValue(machineNode, "Type"))));
			mMachineInfo.setMchSubType(Enumeration.MachineSubType.values()[Integer.parseInt(parserManager.getValue(machineNode, "SubType"))]);
			mMachineInfo.setMchEncryptionPass(parserManager.getValue(machineNode, "EncryptionPass"));
			mMachineInfo.setMchFlags(Integer.parseInt(parserManager.getValue(machineNode, "Flags")));
			mMachineInfo.setMchComputerType(Integer.parseInt(parserManager.getValue(machineNode, "ComputerType")));
			mMachineInfo.setMchLastActivityDate(parserManager.getValue(machineNode, "LastActivityDate"));						
			mMachineInfo.setMchCreateDate(Long.parseLong(parserManager.getValue(machineNode, "CreateDate")));
			
			// Reset account and user status
			mAccountInfo.setAccountStatus(AccountStatus.NOT_SET);
			mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.NOT_SET);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void parseUserData(Element actionData){

	}

	/**
	 * The helpers append to xmlBody in call order. addToBody writes the value verbatim, while
	 * addToBodyWithDataTag wraps it in CDATA.
	 */
	private void addToBody(String tag, String value) {
		xmlBody += "<" + tag + ">" + value + "</" + tag + ">";
	}

	private void initParentBodyTag(String tag) {
		xmlBody += "<" + tag + ">";
	}

	private void closeBodyTag(String tag) {
		xmlBody += "</" + tag + ">";
	}

	private void addToBodyWithDataTag(String tag, String value) {
		xmlBody += "<" + tag + "><![CDATA[" + value + "]]></" + tag + ">";
	}
}
