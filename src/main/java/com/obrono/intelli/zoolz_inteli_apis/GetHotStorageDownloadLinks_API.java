/*
 * Builds an XML download request for one or more files on a machine and turns the reply into
 * restore objects. The caller picks hash or path mode with usingFileHashes, then calls a
 * setHeaderParameters overload. That overload resets the headers, the body string and the result
 * list, and hands the finished body to the base class. On success, parseData turns every File
 * element in the reply into a restore object in mRestoreList, read back through getFileList. It
 * also adds non-folder sizes to totalFileSize.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;
import android.util.Log;

import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.UserExtensionsUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetHotStorageDownloadLinks_API extends BaseZoolzAPIs {
    Context mContext;
    ArrayList<G9RestoreObject> mRestoreList;
    /**
     * Sum of sizes over every file parsed by this instance; setHeaderParameters does not clear it,
     * so it keeps growing across requests.
     */
    public long totalFileSize = 0;
    String mXmlBody = "";
    String GUID = UUID.randomUUID().toString().replace("-","").toUpperCase();
    boolean useHash = true;
    public GetHotStorageDownloadLinks_API(Context context) {
        super(context, "Download", RequestManager.SendResponseBroadcast.FALSE);
        this.mContext = context;
    }
    public GetHotStorageDownloadLinks_API setHeaderParameters(String MachineGUID, int Index,long Limit, ArrayList<String> Files) {
    	// Passes -1 as the version number, which leaves the V_Number tag out of the body.
    	return setHeaderParameters(MachineGUID,Index,Limit,Files,-1);
    }
    public GetHotStorageDownloadLinks_API setHeaderParameters(String MachineGUID, int Index,long Limit, String SingleFile,int V_Number) {
    	// Wraps the single file path or hash in a one-element list so the full overload can build
    	// the body.
    	ArrayList<String> Files = new ArrayList<String>();
    	Files.add(SingleFile);
        return setHeaderParameters(MachineGUID,Index,Limit,Files,V_Number);
    }
    /**
     * The body is built by appending to mXmlBody in call order, so each opened tag must be closed
     * in reverse order. With Index 0, Limit 50 and no version, it yields Root, then Settings with
     * Action set to Download and CDATA-wrapped GUID, Index, Limit and MarkerID values. Files
     * follows, holding one File per entry.
     */
    public GetHotStorageDownloadLinks_API setHeaderParameters(String MachineGUID, int Index,long Limit, ArrayList<String> Files, int V_Number) {
        mRestoreList = new ArrayList<G9RestoreObject>();
        mXmlBody = "";
        resetHeaders("Download");
        addDefaultHeaders();
        addToHeaders("MachineGUID", MachineGUID);
        addToHeaders("SkipAuthicateUserType", "true");
        addToHeaders("IsNewStructure","true");
        initParentBodyTag("Root");
        initParentBodyTag("Settings");
        addToBody("Action", "Download");
        addToBodyWithDataTag("GUID", MachineGUID);
        addToBodyWithDataTag("Index", Index+"");
        addToBodyWithDataTag("Limit", Limit+"");
        if(V_Number != -1){
        	addToBodyWithDataTag("V_Number", V_Number+"");
        }
        addToBodyWithDataTag("MarkerID", "0");
        // useHash is read here, so usingFileHashes must be called before this method to take
        // effect; the only thing it changes is the IsHash attribute value.
        if(useHash){
            initParentBodyTag("Files IsHash='1'");
            for (String string : Files) {
                addToBodyWithDataTag("File", string);
            }
            closeBodyTag("Files");
        }else {
            initParentBodyTag("Files IsHash='0'");
            for (String string : Files) {
            	addToBodyWithDataTag("File", string);
			}
            closeBodyTag("Files");
        }
        closeBodyTag("Settings");
        closeBodyTag("Root");
        setXmlBody(mXmlBody);
        return this;
    }
    public void usingFileHashes(boolean useHash) {
        this.useHash = useHash;
    }
    public ArrayList<G9RestoreObject> getFileList() {
        return mRestoreList;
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
    protected void parseData(String data) {
        Document xmlResponse = parserManager.parseXML(data);
        if (xmlResponse != null) {
            Element rootElement = xmlResponse.getDocumentElement();
            NodeList filesNode = rootElement.getElementsByTagName("File");
            // getElementsByTagName finds File elements at any depth under the root, in document
            // order.
            for (int i = 0; i < filesNode.getLength(); i++) {
                parseFilesNode((Element)filesNode.item(i));
            }
        }
    }
    protected void parseFilesNode(Element Ele) {
    	G9RestoreObject resObj ;
        // getAttribute returns an empty string for an absent attribute, so Long.valueOf throws on
        // a missing or non-numeric value. That one file is then logged and skipped, and the list
        // keeps the others.
        try {
            long size = Long.valueOf(Ele.getAttribute("O_Size"));
            long fileModDate = Long.valueOf(Ele.getAttribute("M_date"));
            String path = Ele.getAttribute("Path");
            String fileName = AppUtil.getFileName(path);
            long magicID = Long.valueOf(Ele.getAttribute("Flag"));
            String uri = Ele.getAttribute("URL");
            // M_date arrives as a file-time value and is converted to a timestamp before it is
            // stored in the restore object.
            fileModDate = AppUtil.convertFileTimeToTimeStamp(fileModDate);
            Enumeration.FileType type = UserExtensionsUtil.getFileType(mContext,fileName);
            // Size -1 marks a folder, and that -1 is not added to totalFileSize.
            if (size == -1)
            	type = Enumeration.FileType.FOLDER;
            resObj = AppUtil.generateRestoreObject(mContext, type, fileName,
            									   size, "", path, uri, fileModDate,
            									   "", "", "", "",-1, magicID, false);
            mRestoreList.add(resObj);
            if (size != -1)
            	totalFileSize +=size;
        } catch (Exception e) {
        	Log.d("GetLinksParserException",e.getMessage());
        }
    }
    protected void addToBody(String Tag, String Value) {
        mXmlBody += "<" + Tag + ">" + Value + "</" + Tag + ">";
    }
    protected void initParentBodyTag(String parentTag) {
        mXmlBody += "<" + parentTag + ">";
    }
    protected void closeBodyTag(String parentTag) {
        mXmlBody += "</" + parentTag + ">";
    }
    /**
     * Wraps the value in CDATA so paths with markup characters such as < or & pass through
     * unescaped; addToBody inserts its value as raw text.
     */
    protected void addToBodyWithDataTag(String Tag, String Value) {
        mXmlBody += "<" + Tag + "><![CDATA[" + Value + "]]></" + Tag + ">";
    }
}
