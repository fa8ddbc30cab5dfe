/*
 * Requests one page of a remote folder's listing and turns the XML reply into restore objects. A
 * caller first calls setHeaderParameters with the machine, paging, parent and storage options;
 * this also records the parent path used to build each entry's server path. On success,
 * handleSuccessResponse passes the reply text to parseData, which clears the previous results and
 * parses each File element through parseFileNode. Results are then read through getFileList,
 * getMediaFilesIndexList, isLoadMore and the public folder and file counts, and each new reply
 * replaces them.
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

public class ListFiles_API extends BaseZoolzAPIs {

    /**
     * Prefix joined with "/" to each entry name; when empty, a name such as "a.jpg" stays "a.jpg"
     * rather than becoming "/a.jpg".
     */
    String currentFileParentPath = "";
    public int foldersCount = 0, filesCount = 0;

    private ArrayList<G9RestoreObject> mRestoreList = new ArrayList<>();
    /**
     * Positions in mRestoreList of the photo and video entries, in ascending order because each is
     * added right after its entry is appended.
     */
    private ArrayList<Integer> mediaFilesIndex = new ArrayList<>();
    private boolean loadMore = false;

    Context mContext;

    public ListFiles_API(Context context) {
        super(context, "GetFileListMobile", RequestManager.SendResponseBroadcast.FALSE);

        this.mContext = context;
    }

    public ListFiles_API setHeaderParameters(String mRequestingForGUIDof, int index, int limit, String parent,
                                             String currentFileParentPath, boolean isForColdStorage, boolean isParentId) {
        this.currentFileParentPath = currentFileParentPath;

        resetHeaders("GetFileListMobile");

        addDefaultHeaders();
        addToHeaders("MachineGUID", mRequestingForGUIDof);
        this.mRequestingForGUIDof = mRequestingForGUIDof;
        addToHeaders("INDEX", String.valueOf(index));
        addToHeaders("LIMIT", String.valueOf(limit));
        // When isParentId is false the parent is a path, sent Base64-encoded together with
        // SearchType Path; otherwise it is sent unchanged as an ID.
        if (!isParentId) {
            addToHeaders("SearchType", "Path");
            addToHeaders("PARENT", AppUtil.sEncBase64(String.valueOf(parent)));
        } else {
            addToHeaders("PARENT", String.valueOf(parent));
        }
        addToHeaders("ShowDeleted", "true");
        addToHeaders("IS_FOR_COLD_STORAGE", String.valueOf(isForColdStorage));
        addToHeaders("SkipAuthicateUserType", "true");
        return this;
    }

    public ArrayList<G9RestoreObject> getFileList() {
        return mRestoreList;
    }

    public ArrayList<Integer> getMediaFilesIndexList() {
        return mediaFilesIndex;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse serverResponse) {
        parseData(serverResponse.getData().toString());
        return serverResponse;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse serverResponse) {
        return super.handleFailedResponse(serverResponse);
    }

    private void parseData(String xml) {
        // Everything is cleared before parsing, so a reply that cannot be parsed leaves empty
        // results, while loadMore keeps its value from the previous reply.
        foldersCount = 0;
        filesCount = 0;
        mRestoreList.clear();
        mediaFilesIndex.clear();
        Document doc = parserManager.parseXML(xml);
        if (doc != null) {
            Element rootElement = doc.getDocumentElement();
            // getAttribute returns an empty string for a missing attribute, which parseBoolean
            // reads as false.
            loadMore = Boolean.parseBoolean(rootElement.getAttribute("IsThereMore"));
            // getElementsByTagName matches File elements at any depth, in document order.
            NodeList nodeList = rootElement.getElementsByTagName("File");

            for (int i = 0; i < nodeList.getLength(); i++) {
                parseFileNode((Element) nodeList.item(i));
            }
        }
    }

    private void parseFileNode(Element fileNode) {
        // Any exception, such as a missing or non-numeric Size, M_Date or Flag that makes
        // Long.valueOf throw, drops only this entry; the loop in parseData carries on with the
        // next one.
        try {
            long size = Long.valueOf(fileNode.getAttribute("Size"));
            long modificationDate = Long.valueOf(fileNode.getAttribute("M_Date"));
            String name = fileNode.getAttribute("Name");
            long flag = Long.valueOf(fileNode.getAttribute("Flag"));
            String cloudPath = fileNode.getAttribute("Key");
            String largeUrl = fileNode.getAttribute("Large_URL");
            String mediumUrl = fileNode.getAttribute("Medium_URL");
            String videoUrl = fileNode.getAttribute("Vid_URL");

            long convertedModificationDate = AppUtil.convertFileTimeToTimeStamp(modificationDate);
            String serverPath;
            if (currentFileParentPath.equals("")){
                serverPath = name;
            } else {
                serverPath = currentFileParentPath + "/" + name;
            }
            Enumeration.FileType fileType = UserExtensionsUtil.getFileType(mContext, name);

            // A name with no known type plus a size of -1 and a converted date of -1 marks a
            // folder; a named file with those values keeps its type.
            if (fileType == Enumeration.FileType.NotSet && ((size == -1) & (convertedModificationDate == -1))) {
                fileType = Enumeration.FileType.FOLDER;
            }

            G9RestoreObject tempFile = AppUtil.generateRestoreObject(mContext, fileType, name, size, "", serverPath,
                    "", convertedModificationDate, cloudPath, largeUrl, mediumUrl, videoUrl, -1, flag, false);

            // Entries whose server path maps to Unknown are neither counted nor listed.
            if (AppUtil.getFileTypeByServerPath(tempFile.getServerPath()) != Enumeration.FileType.Unknown) {
                //if size and date is -1; it is a folder
                if (fileType == Enumeration.FileType.FOLDER) {
                    foldersCount++;
                } else {
                    filesCount++;
                }
                tempFile.setObjectPermissions(AppUtil.getPermissionsByServerPath(serverPath));
                tempFile.setIsExportedType(AppUtil.isExportedTypeByServerPath(serverPath));
                mRestoreList.add(tempFile);
                if (tempFile.getFileType() == Enumeration.FileType.Photos || tempFile.getFileType() == Enumeration.FileType.Video) {
                    // The index stored is the entry's position just after it is appended, so the
                    // third kept entry gets 2.
                    mediaFilesIndex.add(mRestoreList.size() - 1);
                }
            }
        } catch (Exception ex) {
        }
    }
}
