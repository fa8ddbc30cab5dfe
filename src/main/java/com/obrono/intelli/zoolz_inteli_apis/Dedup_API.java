/*
 * Asks the server which local files already exist there. It writes an XML array with one GSFile
 * entry per file, then marks each FileInfo from the reply. setHeaderParameters builds the whole
 * body and stores the list. handleSuccessResponse later matches the reply's entries to that list
 * by position only. So the reply is read in the same order as the files that were sent.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.utility.AppUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Dedup_API extends BaseZoolzAPIs {
    /**
     * Built up by plain string concatenation in the helpers below. Values are inserted exactly as
     * given.
     */
    String xmlBody = "";
    ArrayList<FileInfo> mfileInfoList = new ArrayList<FileInfo>();
    Context mContext;


    public Dedup_API(Context context) {
        super(context, "CheckDeDuplication", RequestManager.SendResponseBroadcast.FALSE);
        this.mContext = context;
    }

    public Dedup_API setHeaderParameters(ArrayList<FileInfo> fileInfoList) {
        LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
        // Reset here so a second call does not append to the previous body.
        xmlBody = "";
        mfileInfoList = fileInfoList;
        resetHeaders("CheckDeDuplication");
        addDefaultHeaders();
        // Collected here and merged into the headers only after the body is built.
        headers.put("MachineGUID", mMachineInfo.getMchGUID());

        addPlainTextToBody("<?xml version='1.0' encoding='utf-8'?>");
        addPlainTextToBody("<ArrayOfGSFile xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>");
        for (FileInfo fileInfo : fileInfoList) {
            initParentBodyTag("GSFile");
            addToBody("fileSource", fileInfo.getServerPathBase64());
            addToBody("fileDestination", fileInfo.getServerPathBase64());
            addToBody("fileHash", fileInfo.getFileGUID());
            // The file size is also sent as cost, compressed size and uncompressed size.
            addToBody("fileSize", String.valueOf(fileInfo.getFileSize()));
            addToBody("fileCost", String.valueOf(fileInfo.getFileSize()));
            addToBody("offset", "0");
            addToBody("fileData", "");
            addToBody("isSystemFile", "false");
            addToBody("errorCode", "0");
            addToBody("fileCompressedSize", String.valueOf(fileInfo.getFileSize()));
            addToBody("fileUnCompressedSize", String.valueOf(fileInfo.getFileSize()));
            // Both dates come from the last-modified time, converted by AppUtil.
            addToBody("ModificationDate", AppUtil.sGetFileTime32TimeStamp(fileInfo.getLastDateModified()).toString());
            addToBody("CreationDate", AppUtil.sGetFileTime32TimeStamp(fileInfo.getLastDateModified()).toString());
            addToBody("FileFlags", "0");
            addToBody("IsThumbnail", "False");
            addToBody("SmallThumbHash", "");
            addToBody("LargeThumbHash", "");
            addToBody("FileAttributes", "32");
            closeBodyTag("GSFile");
        }
        addPlainTextToBody("</ArrayOfGSFile>");

        addToHeaders(headers);
        setXmlBody(xmlBody);

        return this;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        // parseData sets flags on the stored FileInfo objects in place. The data is then replaced
        // with that same list, so the caller gets the files with their duplicate flags set. If the
        // XML does not parse, no flag is changed.
        parseData(response.getData().toString());

        response.setData(mfileInfoList);
        return response;
    }


    @Override
    protected ServerResponse handleFailedResponse(ServerResponse serverResponse) {
        return super.handleFailedResponse(serverResponse);
    }

    private void parseData(String data) {
        Document mParsedDocument = parserManager.parseXML(data);

        if (mParsedDocument == null)
            return;
        Element root = mParsedDocument.getDocumentElement();
        for (int i = 0; i < root.getChildNodes().getLength(); i++) {
            // Child i of the root is read as the result code for file i, using its first child's
            // text. For example, if the reply's children read 2020, then some other value, then
            // 2020, files 0 and 2 are marked as duplicates and file 1 is marked as not a
            // duplicate.
            parseDedup(root.getChildNodes().item(i).getFirstChild().getNodeValue(), i);
        }
    }

    // A result code of 2020 marks the file at that position as already on the server
    private void parseDedup(String mNodeValue, int index) {
        // Any exception leaves that file's flag unchanged. Examples are a reply with more entries
        // than files sent, or an entry with no text.
        try {
            if (mNodeValue.equals(String.valueOf(2020))) {
                mfileInfoList.get(index).setDuplicateOnServer(true);
            } else {
                mfileInfoList.get(index).setDuplicateOnServer(false);
            }
        } catch (Exception e) {
        }
    }


    private void addToBody(String key, String value) {
        xmlBody = xmlBody + "<" + key + ">" + value + "</" + key + ">";
    }

    private void initParentBodyTag(String parentTag) {
        xmlBody = xmlBody + "<" + parentTag + ">";
    }

    private void closeBodyTag(String parentTag) {
        xmlBody = xmlBody + "</" + parentTag + ">";
    }

    /**
     * Wraps the value in a CDATA section, so markup characters in it are not parsed as XML.
     */
    private void addToBodyWithDataTag(String key, String value) {
        xmlBody = xmlBody + "<" + key + "><![CDATA[" + value + "]]></" + key + ">";
    }

    private void addPlainTextToBody(String text) {
        xmlBody += text;
    }


}
