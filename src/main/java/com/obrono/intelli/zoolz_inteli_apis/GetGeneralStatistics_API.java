/*
 * Requests the account's general statistics with a POST and copies the XML reply into the shared
 * user, account and machine info objects held by the base class. On success, handleSuccessResponse
 * hands the body to parseData. parseData reads the admin flag, then walks the root's children for
 * per-category sizes and counts and for the Storage block, and finally calls setAllowedCapacity.
 * That last step must run after parsing, because it chooses between the machine, user and plan
 * capacities that parsing just stored. Nothing is parsed when the XML does not yield a document.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.AccountStatus;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetGeneralStatistics_API extends BaseZoolzAPIs{
    Context mContext;
    public GetGeneralStatistics_API(Context context) {
        // The base class gets the request name and is told not to broadcast the response; the
        // request type is set to POST after the base constructor has run.
        super(context, "GetGeneralStatistics", RequestManager.SendResponseBroadcast.FALSE);
        this.mContext = context;
        apiRequestType = RequestTypes.POST;
    }
    /**
     * Builds the header map fresh on each call: the default headers go in first, then the machine
     * GUID taken from the shared machine info and two fixed flag headers.
     */
    public GetGeneralStatistics_API setHeaderParameters(String GUID, String MachineGUIDRequested, String Status) {
        LinkedHashMap<String, String> headerParam = new LinkedHashMap<>();
        addDefaultHeaders();
        headerParam.put("MachineGUID", mMachineInfo.getMchGUID());
        headerParam.put("SkipAuthicateUserType", "true");
        headerParam.put("IsNew", "true");
        addToHeaders(headerParam);
        return this;
    }
    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse serverResponse) {
        String result = serverResponse.getData().toString();
        parseData(result);
        return serverResponse;
    }
    @Override
    protected ServerResponse handleFailedResponse(ServerResponse serverResponse) {
        return super.handleFailedResponse(serverResponse);
    }
    private void parseData(String data) {
        Document xmlResponse = parserManager.parseXML(data);
        if (xmlResponse != null) {
            Element rootElement = xmlResponse.getDocumentElement();
            // Boolean.valueOf gives true only for the text true in any letter case, so a missing
            // or different IsAdmin value sets the flag to false.
            mUserInfo.setUsrIsAdmin(Boolean.valueOf(parserManager.getValue(rootElement, "IsAdmin")));
            parseGeneralStats(rootElement);
            setAllowedCapacity();
        }
    }
    private void parseGeneralStats(Element rootElement) {
        // Each direct child of the root is matched by its node name, and names not listed in the
        // switch are passed over without changing anything.
        for (int i = 0; i < rootElement.getChildNodes().getLength(); i++) {
            String nodeName = rootElement.getChildNodes().item(i).getNodeName();
            long Size = 0l;
            long Count = 0l;
            // A child with attributes is read by attribute position, size first and count second;
            // a child without attributes leaves both at 0, as the Storage block does, since its
            // data sits in nested nodes instead.
            if (rootElement.getChildNodes().item(i).getAttributes().getLength() > 0) {
                Size = Long.valueOf(rootElement.getChildNodes().item(i).getAttributes().item(0).getNodeValue());
                Count = Long.valueOf(rootElement.getChildNodes().item(i).getAttributes().item(1).getNodeValue());
            }
            switch (nodeName) {
                case "photos":
                    mAccountInfo.setaccPhotosSize(Size);
                    mAccountInfo.setaccPhotosCount(Count);
                    break;
                case "videos":
                    mAccountInfo.setaccVideoSize(Size);
                    mAccountInfo.setaccVideoCount(Count);
                    break;
                case "audio":
                    mAccountInfo.setaccMusicSize(Size);
                    mAccountInfo.setaccMusicCount(Count);
                    break;
                case "other":
                    mAccountInfo.setaccOthersSize(Size);
                    mAccountInfo.setaccOthersCount(Count);
                    break;
                case "documents":
                    mAccountInfo.setaccDocumentsSize(Size);
                    mAccountInfo.setaccDocumentsCount(Count);
                    break;
                case "ocr":
                    mAccountInfo.setaccOCRSize(Size);
                    mAccountInfo.setaccOCRCount(Count);
                    break;
                case "Storage":
                    // The Storage block is read by child position: the first child is taken as the
                    // account node, the second as the user node and the third as the machine node.
                    parseAccountNode((Element) rootElement.getChildNodes().item(i).getChildNodes().item(0));
                    parseUserNode((Element) rootElement.getChildNodes().item(i).getChildNodes().item(1));
                    parseMachineNode((Element) rootElement.getChildNodes().item(i).getChildNodes().item(2));
                    break;
            }
        }
    }
    /**
     * A value of -1 means not set. The hot limit comes from the first source that is set, in the
     * order machine, user, plan. When the plan is also -1, the limit stays -1 and used space comes
     * from the user. For example, with machine and user capacity -1, plan 100 and account bonus
     * 20, the allowed capacity is 120 and used space is the account's hot used space.
     */
    private void setAllowedCapacity() {
        if (mMachineInfo.getMchCapacity() != -1) {
            mUserInfo.setUsrAllowedCapacity(mMachineInfo.getMchCapacity());
            mUserInfo.setUsedCapacity(mMachineInfo.getMchUsedSpace());
        } else if (mUserInfo.getUsrCapacity() != -1) {
            mUserInfo.setUsrAllowedCapacity(mUserInfo.getUsrCapacity());
            mUserInfo.setUsedCapacity(mUserInfo.getUsrUsedSpace());
        } else if (mPlanInfoUtil.getPlanCapacity() == -1) {
            mUserInfo.setUsrAllowedCapacity(-1l);
            mUserInfo.setUsedCapacity(mUserInfo.getUsrUsedSpace());
        } else {
            mUserInfo.setUsrAllowedCapacity(mPlanInfoUtil.getPlanCapacity() + mAccountInfo.getAccBonusSpace());
            mUserInfo.setUsedCapacity(mAccountInfo.getAccUsedSpace());
        }
        // The cold limit follows the same machine, user, plan order, using the cold capacities,
        // cold used space and the account's cold bonus.
        if (mMachineInfo.getMchColdCapacity() != -1) {
            mUserInfo.setUsrAllowedColdCapacity(mMachineInfo.getMchColdCapacity());
            mUserInfo.setUsedColdCapacity(mMachineInfo.getMchColdUsedSpace());
        } else if (mUserInfo.getUsrColdCapacity() != -1) {
            mUserInfo.setUsrAllowedColdCapacity(mUserInfo.getUsrColdCapacity());
            mUserInfo.setUsedColdCapacity(mUserInfo.getUsrColdUsedSpace());
        } else if (mPlanInfoUtil.getPlanColdCapacity() == -1) {
            mUserInfo.setUsrAllowedColdCapacity(-1l);
            mUserInfo.setUsedColdCapacity(mUserInfo.getUsrColdUsedSpace());
        } else {
            mUserInfo.setUsrAllowedColdCapacity(mPlanInfoUtil.getPlanColdCapacity() + mAccountInfo.getAccBonusColdSpace());
            mUserInfo.setUsedColdCapacity(mAccountInfo.getUsrColdUsedSpace());
        }

        // A STORAGE_FULL status is cleared to NOT_SET once the limit exceeds used space, for
        // example a limit of 120 with 90 used. An unlimited -1 limit never passes this test when
        // used space is 0 or more, so the status is kept.
        if (mUserInfo.getUsrAllowedCapacity() > mUserInfo.getUsedCapacity() && mAccountInfo.getAccountStatus() == AccountStatus.STORAGE_FULL) {
            mAccountInfo.setAccountStatus(AccountStatus.NOT_SET);
        }
    }
    private void parseUserNode(Element rootElement) {
        // Fields are set one at a time, so a value that fails to parse stops the rest: fields
        // already set keep their new values, later ones keep their earlier state, and the
        // exception is swallowed.
        try {
            mUserInfo.setUsrCapacity(Long.parseLong(parserManager.getValue(rootElement, "HotCapacity")));
            mUserInfo.setUsrUsedSpace(Long.parseLong(parserManager.getValue(rootElement, "HotUsedSpace")));
            mUserInfo.setUsrColdCapacity(Long.parseLong(parserManager.getValue(rootElement, "ColdCapacity")));
            mUserInfo.setUsrColdUsedSpace(Long.parseLong(parserManager.getValue(rootElement, "ColdUsedSpace")));
        } catch (Exception e) {
        }

    }
    private void parseAccountNode(Element rootElement) {
        // As with the user node, a parse failure partway through keeps the fields set so far and
        // drops the rest without any error reaching the caller.
        try {
            mAccountInfo.setAccUsedSpace(Long.parseLong(parserManager.getValue(rootElement, "HotUsedSpace")));
            mAccountInfo.setUsrColdUsedSpace(Long.parseLong(parserManager.getValue(rootElement, "ColdUsedSpace")));
            mAccountInfo.setAccBonusSpace(Long.parseLong(parserManager.getValue(rootElement, "HotBonusSpace")));
            mAccountInfo.setAccBonusColdSpace(Long.parseLong(parserManager.getValue(rootElement, "ColdBonusSpace")));
        } catch (Exception e) {
        }
    }
    private void parseMachineNode(Element rootElement) {
        // Unlike the user and account nodes, a missing or non-numeric value here throws out of
        // parseData, leaving the machine fields set so far and skipping setAllowedCapacity.
        mMachineInfo.setMchCapacity(Long.parseLong(parserManager.getValue(rootElement, "HotCapacity")));
        mMachineInfo.setMchColdCapacity(Long.parseLong(parserManager.getValue(rootElement, "ColdCapacity")));
        mMachineInfo.setMchUsedSpace(Long.parseLong(parserManager.getValue(rootElement, "HotUsedSpace")));
        mMachineInfo.setMchColdUsedSpace(Long.parseLong(parserManager.getValue(rootElement, "ColdUsedSpace")));
    }
}
