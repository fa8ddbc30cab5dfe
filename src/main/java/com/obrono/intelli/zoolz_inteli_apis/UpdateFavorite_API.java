/*
 * Builds and sends the JSON body for the "UpdateFavoriteFiles" call, with response broadcast on.
 * setFavoriteFilesInfo turns a file list into a "Files" array inside the shared mJsonBody.
 * setHeaderParameters resets the headers and attaches that same body. On failure, the body's text
 * is stored as a pending UpdateFavorite request before the base failure handling runs.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFavorite_API extends BaseZoolzAPIs {

    private JSONObject mJsonBody = new JSONObject();

    /**
     * Returns the live body object, not a copy, so changes made through it show up in what is sent
     * and in what is queued on failure.
     */
    public JSONObject getMJsonBody() {
        return mJsonBody;
    }

    public void setmJsonBody(JSONObject mJsonBody) {
        this.mJsonBody = mJsonBody;
    }

    public UpdateFavorite_API(Context context) {
        super(context, "UpdateFavoriteFiles", RequestManager.SendResponseBroadcast.TRUE);
    }

    public UpdateFavorite_API setHeaderParameters() {
        resetHeaders("UpdateFavoriteFiles");
        addDefaultHeaders();
        addToHeaders("VersionProtocl", "3.0.9.8.10");
        // Re-attaching the body here means a body swapped in through setmJsonBody is the one
        // passed on, even if setFavoriteFilesInfo ran earlier on the old body.
        setJsonBody(mJsonBody);

        return this;
    }

    /**
     * Writes one object per file, and each carries the same UpdateFavorite flag. An empty list
     * yields an empty "Files" array, and put replaces any earlier "Files" entry. A null list
     * throws NullPointerException, which this catch does not handle.
     */
    public void setFavoriteFilesInfo(List<G9DiscoverObject> Files, boolean UpdateFavorite) {
        try {

            JSONArray objFiles = new JSONArray();
            JSONObject singleFile;
            for (G9DiscoverObject item : Files) {
                singleFile = new JSONObject();
                singleFile.put("FileID", item.getFileID());
                singleFile.put("FileGUID", item.getGUID());
                singleFile.put("MachineGUID", item.getMachineGUID());

                singleFile.put("MachineID", item.getMachineID());
                singleFile.put("FilePath", item.getFilePath());
                singleFile.put("UserID", item.getUserID());
                singleFile.put("FileType", item.getFileType());

                singleFile.put("FileFlag", item.getFileFlag().getFlags());
                singleFile.put("FileName", item.getFileName());
                singleFile.put("UpdateFavorite", UpdateFavorite);

                objFiles.put(singleFile);
            }
            // The array is stored only after every file has been converted, so a JSONException
            // partway through leaves the previous body untouched.
            mJsonBody.put("Files", objFiles);
            setJsonBody(mJsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        // Serializes the body as it stands when the failure is handled, so later edits to
        // mJsonBody do not change the queued text.
        addToPendingRequests(Enumeration.PendingRequestType.UpdateFavorite, getMJsonBody().toString());
        return super.handleFailedResponse(response);
    }

    private void addToJsonBody(String key, JSONArray array) {
        try {
            if (mJsonBody.has(key)) {
                mJsonBody.remove(key);
            }
            mJsonBody.put(key, array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        return response;
    }
}
