/*
 * Lists the stored versions of one file, identified by its path hash on a given machine. It
 * includes deleted versions, and a flag selects cold storage. On success the XML reply is scanned
 * for File elements. Each becomes a G9RestoreObject, counted as a folder or a file. The list and
 * counts are rebuilt on every successful response and read through getFileList and the public
 * counters.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.UserExtensionsUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ListFilesVersions_API extends BaseZoolzAPIs {
    private ArrayList<G9RestoreObject> mRestoreList;
    public int foldersCount;
    public int filesCount;
    Context mContext;

    public ListFilesVersions_API(Context context) {
        super(context, "GetFileVersionListMobile", RequestManager.SendResponseBroadcast.FALSE);
        mRestoreList = new ArrayList<G9RestoreObject>();
        foldersCount = 0;
        filesCount = 0;
        mContext = context;
    }

    /**
     * Lets subclasses pass a different request name, though setHeaderParameters still resets the
     * headers under GetFileVersionListMobile.
     */
    protected ListFilesVersions_API(Context context, String api_request) {
        super(context, api_request, RequestManager.SendResponseBroadcast.FALSE);
        mRestoreList = new ArrayList<G9RestoreObject>();
        foldersCount = 0;
        filesCount = 0;
        mContext = context;
    }

    public ListFilesVersions_API setHeaderParameters(String machineGuid, int toIndex, int fromIndex, String filePathHash, boolean isColdFile) {
        resetHeaders("GetFileVersionListMobile");
        addDefaultHeaders();
        addToHeaders("MachineGUID", machineGuid);
        // toIndex is sent as INDEX and fromIndex as LIMIT, so callers must pass the values in that
        // order.
        addToHeaders("INDEX", String.valueOf(toIndex));
        addToHeaders("LIMIT", String.valueOf(fromIndex));
        // A null hash is sent as the text "null".
        addToHeaders("FilePathHash", String.valueOf(filePathHash));
        addToHeaders("ShowDeleted", "true");
        addToHeaders("IS_FOR_COLD_STORAGE", String.valueOf(isColdFile));
        addToHeaders("SkipAuthicateUserType", "true");

        // No body is set; everything travels in headers.
        return this;
    }



    public ArrayList<G9RestoreObject> getFileList() {
        return mRestoreList;
    }

    @Override
	protected ServerResponse handleSuccessResponse(ServerResponse resp)
	{
		parseData(resp.getData().toString());
        return resp;
	}

	@Override
	protected ServerResponse handleFailedResponse(ServerResponse resp) {
		return super.handleFailedResponse(resp);
	}

    private void parseData(String data) {
		// Counters and list are reset each parse, so they describe only the latest response; a
		// null document leaves them empty and zero.
		foldersCount = 0;
		filesCount = 0;
		mRestoreList.clear();
		Element elm;
    	Document doc = parserManager.parseXML(data);
        if (doc != null) {
            elm = doc.getDocumentElement();
            // getElementsByTagName finds File elements at any depth below the root, not just
            // direct children.
            NodeList allFolderNodes = elm.getElementsByTagName("File");
            int sizeOfAllFiles = allFolderNodes.getLength();
            for (int i = 0; i < sizeOfAllFiles; i++) {
                parseFileNode((Element) allFolderNodes.item(i));
            }
        }
    }

    private void parseFileNode(Element elm) {
    	try {
			// A missing attribute yields "", which makes the number parsing throw, so that node is
			// skipped and not counted.
			long fileSize = Long.valueOf(elm.getAttribute("Size"));
			long fileDate = Long.valueOf(elm.getAttribute("M_Date"));
			String fileServerPath = elm.getAttribute("Name");
			int flags = Integer.valueOf(elm.getAttribute("Flag"));
			String keyId = elm.getAttribute("Key");
			String largeUrl = elm.getAttribute("Large_URL");
			String mediumUrl = elm.getAttribute("Medium_URL");
			int versionNumber = Integer.valueOf(elm.getAttribute("VersionNumber"));
			// The date is converted before the folder test below, so the -1 check sees the
			// converted value, not the raw M_Date.
			fileDate = AppUtil.convertFileTimeToTimeStamp(fileDate);
			String fileName = AppUtil.getFileName(fileServerPath);
			Enumeration.FileType fileType = UserExtensionsUtil.getFileType(mContext, fileName);
			String fileExtension = "";
			// A folder is recognised only when the name gives no known type and both size and date
			// are -1.
			if (fileType == Enumeration.FileType.NotSet && fileSize == -1 && fileDate == -1) {
				fileType = Enumeration.FileType.FOLDER;
			}
			boolean isPhoneThumb = false;
			G9RestoreObject restoreObject = AppUtil.generateRestoreObject(mContext, fileType, fileName, fileSize, fileExtension, fileServerPath, fileExtension, fileDate, keyId, largeUrl, mediumUrl, versionNumber, flags, isPhoneThumb);

			if (fileType == Enumeration.FileType.FOLDER) {
				foldersCount++;
			} else {
				filesCount++;
			}
			// An exception from here on leaves the count above already incremented while the
			// object is not added to the list.
			restoreObject.setObjectPermissions(AppUtil.getPermissionsByServerPath(fileServerPath));
			boolean isExportedType = AppUtil.isExportedTypeByServerPath(fileServerPath);
			restoreObject.setIsExportedType(isExportedType);
			mRestoreList.add(restoreObject);
		} catch (Exception e) {
		}
	}
}
