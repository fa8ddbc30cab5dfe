/*
 * Prepares each chunk of a file upload as a POST "PutChunkedFile" call with no response broadcast.
 * setHeaderParameters rebuilds all per-chunk metadata headers from the caller's values, optionally
 * marking a photo for text recognition. setUploadEntity attaches that chunk's bytes, and
 * cancelRequest stops the transfer through the base class. The constructor's timeout of 1000 × 60
 * × 30 = 1,800,000 replaces the base value after super() has run.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.R;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.server_requests.UploadChunkBytesEntity;

import java.util.LinkedHashMap;
import java.util.Locale;

public class UploadFile_API extends BaseZoolzAPIs {
    Context mContext;

    public UploadFile_API(Context context) {
        super(context, "PutChunkedFile", RequestManager.SendResponseBroadcast.FALSE);
        this.mContext = context;
        apiRequestType = RequestTypes.POST;
        final int tSECOND = 1000;
        final int mMINUTE = tSECOND * 60;
        final int RequestTimeout = mMINUTE * 30;
        super.RequestTimeout = RequestTimeout;
    }

    public UploadFile_API setHeaderParameters(String ChunkOffset,
                                              long Time, String FileFlags, String FileHash, String FileName,
                                              String FileSize, boolean isLast, boolean searchable,
                                              boolean IsTopFileCurrentDir, Enumeration.FileType fileType,
                                              long fileSearchType) {
        // Headers are reset first so values from the previous chunk do not carry over. The
        // defaults then go in before the ordered map of per-chunk values.
        resetHeaders("PutChunkedFile");
        LinkedHashMap<String, String> Properties = new LinkedHashMap<>();
        addDefaultHeaders();
        // lowest bit of the search type marks a photo containing text
        if (mContext.getResources().getBoolean(R.bool.enable_OCR) && SharedPrefUtil.isEnablePhotoTextSearch(mContext)
                && fileType == Enumeration.FileType.Photos && (fileSearchType & 1L) == 1L) {
            // OCR applies only when the resource switch, the user preference, the Photos type and
            // the search-type bit all hold. In that case the flag string gains the OCR flag, and
            // language and page-count headers are added, with the page count sent as 0.
            FileFlags = addOCRFlag(FileFlags);
            Properties.put("OCRLanguage", getLanguage());
            Properties.put("OCRPageCount", String.valueOf(0));
        }
        Properties.put("chunkOffset", ChunkOffset);
        Properties.put("ChunkSize", "8388608");
        // Both dates come from the same Time value, so the creation and modification headers
        // always match.
        Properties.put("ModificationDate", AppUtil.sGetFileTime32TimeStamp(Time).toString());
        Properties.put("CreationDate", AppUtil.sGetFileTime32TimeStamp(Time).toString());
        Properties.put("FileAttributes", String.valueOf(0));
        // Every size header, compressed size and cost included, repeats the one FileSize string.
        Properties.put("fileCompressedSize", FileSize);
        Properties.put("fileCost", FileSize);

        Properties.put("FileFlags", FileFlags);
        // This and the machine, user and thumbnail fields below are sent as empty strings.
        // MachineGUID is the only machine identifier filled in.
        Properties.put("fileGUID", "");
        Properties.put("FileHash", FileHash);
        Properties.put("fileName", FileName);

        Properties.put("fileSize", FileSize);
        Properties.put("fileUnCompressedSize", FileSize);

        Properties.put("isAbort", String.valueOf(false));
        Properties.put("isLast", String.valueOf(isLast));
        Properties.put("MachineGUID", mMachineInfo.getMchGUID());
        Properties.put("SOAPAction", "GenieSoft/PutChunkedFile");
        Properties.put("Searchable", String.valueOf(searchable));
        Properties.put("IsTopFile", String.valueOf(IsTopFileCurrentDir));
        Properties.put("Exif", "");
        Properties.put("isSystemFile", "False");
        Properties.put("IsThumbnail", "False");
        Properties.put("LargeThumbHash", "");
        Properties.put("SmallThumbHash", "");
        Properties.put("MachineID", "");
        Properties.put("machineName", "");
        Properties.put("UserID", "");
        addToHeaders(Properties);
        return this;
    }

    public void setUploadEntity(UploadChunkBytesEntity uploadEntity) {
        setEntity(uploadEntity);
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    /**
     * Appends the FreeOCR flag value's digits to the end of the string unless they already occur
     * anywhere in it, so repeated calls add them only once.
     */
    private String addOCRFlag(String fileFlags) {
        if (!fileFlags.contains(String.valueOf(Enumeration.FileFlags.FreeOCR.getFlagValue()))) {
            fileFlags += Enumeration.FileFlags.FreeOCR.getFlagValue();
        }
        return fileFlags;
    }

    private String getLanguage() {
        // Maps the default locale's language display name through LanguagesEnum to an ID and
        // returns that ID as text.
        return String.valueOf(Enumeration.LanguagesEnum.getId(Locale.getDefault().getDisplayLanguage()));
    }

    public void cancelRequest() {
        cancelRequests();
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        return response;
    }
}
