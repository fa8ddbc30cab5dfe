/*
 * Builds the request for the "SearchFiles" call. Callers chain setters that write search, paging,
 * sort and filter keys into one shared JSON body, then call setHeaderParameters, which resets the
 * headers, adds the machine GUID and fixed flags, writes the file-type filter and switches to the
 * synchronous HTTP client. Most setters change mJsonBody through the private helpers, which
 * replace any earlier value for a key, and then hand the same object back with setJsonBody.
 * parseMediaListFromCache is a separate helper that filters already-loaded results down to
 * processed media files.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverMachineObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.DiscoverDataManager;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverPageSearch_API extends BaseZoolzAPIs {
    Context mContext;
    /**
     * The one body object that all the JSON setters share; the private helpers also synchronize on
     * it.
     */
    private JSONObject mJsonBody = new JSONObject();
    /**
     * Defaults to All and is read only when setHeaderParameters runs, so changing it afterwards
     * has no effect until setHeaderParameters is called again.
     */
    Enumeration.FileTypeFlags mFilterType = Enumeration.FileTypeFlags.All;
    /**
     * Decides the BrowseMachineGUID header; null means an empty GUID is sent.
     */
    private G9DiscoverMachineObject machineObject;
    /**
     * Local copy of the last SearchTags value written, exposed through isSearchTags().
     */
    private boolean isSearchTags = false;

    public DiscoverPageSearch_API(Context context) {
        // Registers the "SearchFiles" call with response broadcasting turned off.
        super(context, "SearchFiles", RequestManager.SendResponseBroadcast.FALSE);
        mContext = context;
    }

    public G9DiscoverMachineObject getMachineObject() {
        return machineObject;
    }

    public DiscoverPageSearch_API setHeaderParameters() {
        // Starts from fresh headers so that repeated calls don't pile up header values; mJsonBody
        // itself is not touched here, so filters set earlier stay in place.
        resetHeaders("SearchFiles");
        addDefaultHeaders();
        // With no machine set through setMachineObject, the header is still sent, with an empty
        // GUID.
        if (machineObject == null)
            addToHeaders("BrowseMachineGUID", "");
        else
            addToHeaders("BrowseMachineGUID", machineObject.getMachineGUID());
        addToHeaders("SkipAuthicateUserType", "true");
        addToHeaders("VersionProtocl", "3.0.9.8.10");

        addToHeaders("IsLogin", "1");
        // TypeFilter is written here from mFilterType, not in setFileTypeFilter, so the filter has
        // to be set before this call. For example, setFileTypeFilter(X).setHeaderParameters()
        // sends X, but the reverse order sends the previous value, which is All by default.
        addToJsonBody("TypeFilter", String.valueOf(mFilterType.getFlagValue()));
        addToHeaders("IgnoreAmazonThumbURL", "true");
        setJsonBody(mJsonBody);

        useSyncHTTPClient();
        return this;
    }

    /**
     * Leaves browse mode by emptying the BrowseMachineGUID header and dropping both browse keys.
     * Calling it when the keys are absent does nothing harmful, because removeFromJsonBody checks
     * has() first.
     */
    public void removeIsSearchAsBrowse() {
        addToHeaders("BrowseMachineGUID", "");
        removeFromJsonBody("IsSearchAsBrowse");
        removeFromJsonBody("IsMachineRoot");
        setJsonBody(mJsonBody);
    }

    /**
     * Turns the search into a browse and always marks it as the machine root; a later
     * setIsMachineRoot(false) replaces that value with false.
     */
    public void setIsSearchAsBrowse() {
        addToJsonBody("IsSearchAsBrowse", String.valueOf(true));
        setJsonBody(mJsonBody);
        setIsMachineRoot(true);
    }

    public void setIsMachineRoot(boolean isRoot) {
        addToJsonBody("IsMachineRoot", String.valueOf(isRoot));
        setJsonBody(mJsonBody);
    }

    /**
     * Only stores the flag; setHeaderParameters is where it reaches the body.
     */
    public DiscoverPageSearch_API setFileTypeFilter(Enumeration.FileTypeFlags mTypeFilter) {
        mFilterType = mTypeFilter;
        return this;
    }

    public Enumeration.FileTypeFlags getFilterType() {
        return mFilterType;
    }

    /**
     * Like the other enum setters, this sends the enum's numeric value as a string, not its name.
     */
    public DiscoverPageSearch_API setSortType(Enumeration.SortType mSortType) {
        addToJsonBody("SortType", String.valueOf(mSortType.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    /**
     * The nested list is stored under FaceDBIDs as a JSONArray, and removeFaceSciDBIDs drops the
     * key again.
     */
    public DiscoverPageSearch_API setFaceSciDBIDs(List<List<String>> faceSciDBIDs) {
        addListToJsonBody("FaceDBIDs", faceSciDBIDs);
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API removeFaceSciDBIDs() {
        removeFromJsonBody("FaceDBIDs");
        setJsonBody(mJsonBody);
        return this;
    }

    /**
     * String.valueOf turns a null query into the text "null" instead of removing the key.
     */
    public DiscoverPageSearch_API setSearchQuery(String searchQuery) {
        addToJsonBody("SearchQuery", String.valueOf(searchQuery));
        setJsonBody(mJsonBody);
        return this;
    }

    /**
     * Also records the flag locally for isSearchTags(). setSearchTagsWithTagSuggested writes the
     * same key and field, so whichever runs last wins.
     */
    public DiscoverPageSearch_API setSearchTags(boolean isSearchTags) {
        this.isSearchTags = isSearchTags;
        addToJsonBody("SearchTags", String.valueOf(isSearchTags));
        setJsonBody(mJsonBody);
        return this;
    }

    /**
     * Removes only SearchQuery; the SearchTags key and the local isSearchTags field keep their
     * values.
     */
    public DiscoverPageSearch_API removeSearchTags() {
        removeFromJsonBody("SearchQuery");
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setSearchTagsWithTagSuggested(boolean isSearchTags, boolean isSuggested) {
        this.isSearchTags = isSearchTags;
        addToJsonBody("SearchTags", String.valueOf(isSearchTags));
        addToJsonBody("IsFromTagSuggested", String.valueOf(isSuggested));
        setJsonBody(mJsonBody);
        return this;
    }

    public boolean isSearchTags() {
        return isSearchTags;
    }

    public DiscoverPageSearch_API setTagType(Enumeration.ElasticTagTypes mTagType) {
        addToJsonBody("TagType", String.valueOf(mTagType.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setIsSearchFoMultipleTags(boolean isSearchFoMultipleTags) {
        addToJsonBody("IsForSearchMultipleTags", String.valueOf(isSearchFoMultipleTags));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setIsFromTagSuggested(boolean isFromTagSuggested) {
        addToJsonBody("IsFromTagSuggested", String.valueOf(isFromTagSuggested));
        setJsonBody(mJsonBody);
        return this;
    }

    /*------- Other Filters --------*/

    public DiscoverPageSearch_API setCustomSizeFilter(long customSizeFrom, long customSizeTo) {
        // Custom ranges send three keys together: the filter kind set to Custom, plus the from and
        // to bounds, which are passed on as given. For example, (100, 5000) sends SizeFilter as
        // Custom's value, CustomSizeFrom "100" and CustomSizeTo "5000".
        addToJsonBody("SizeFilter", String.valueOf(Enumeration.SizeRangeFilterKeys.Custom.getValue()));
        addToJsonBody("CustomSizeFrom", String.valueOf(customSizeFrom));
        addToJsonBody("CustomSizeTo", String.valueOf(customSizeTo));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setDateModifiedFilter(Enumeration.DateRangeFilterKeys mDateRangeFilterKeys) {
        addToJsonBody("DateModifyFilter", String.valueOf(mDateRangeFilterKeys.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    /**
     * Replaces any preset from setDateModifiedFilter, since both write DateModifyFilter and the
     * helper keeps only the latest value.
     */
    public DiscoverPageSearch_API setCustomDateModifiedFilter(long customDateModifiedFrom, long customDateModifiedTo) {
        addToJsonBody("DateModifyFilter", String.valueOf(Enumeration.DateRangeFilterKeys.Custom.getValue()));
        addToJsonBody("CustomDateModifyFrom", String.valueOf(customDateModifiedFrom));
        addToJsonBody("CustomDateModifyTo", String.valueOf(customDateModifiedTo));
        setJsonBody(mJsonBody);
        return this;
    }

    /*------- Document Filter --------*/
    public DiscoverPageSearch_API setDocumentFilter(Enumeration.DocType mDocType) {
        addToJsonBody(("DocumentTypeFilter"), String.valueOf(mDocType.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }


    /*------- OCR Filter --------*/
    public DiscoverPageSearch_API setOCRFilter(Enumeration.OCRType mOCRType) {
        addToJsonBody("OcrTypeFilter", String.valueOf(mOCRType.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }


    /*------- Other Filter --------*/
    public DiscoverPageSearch_API setOtherExtensionsFilter(List<String> mExcludedExtentions) {
        // Unlike the audio and video extension setters, this puts the list object itself into the
        // body rather than its String.valueOf text.
        addToJsonBody("OtherExcludeExtentions", mExcludedExtentions);
        setJsonBody(mJsonBody);
        return this;
    }

	/*------- Music Filters --------*/

    public DiscoverPageSearch_API setAudioExcludeExtensionsFilter(List<String> mExcludedExtentions) {
        // The list is flattened to its toString form, so a list holding mp3 and wav becomes the
        // single string "[mp3, wav]".
        addToJsonBody("AudioExtentionFilter", String.valueOf(mExcludedExtentions));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setAudioDurationFilter(Enumeration.AudioDurationFilterKeys mAudioDurationFilterKeys) {
        addToJsonBody("AudioDurationFilter", String.valueOf(mAudioDurationFilterKeys.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setCustomAudioDurationFilter(long customAudioDurationFrom, long customAudioDurationTo) {
        // Uses the same three-key Custom pattern as the size filter and replaces any preset from
        // setAudioDurationFilter.
        addToJsonBody("AudioDurationFilter", String.valueOf(Enumeration.AudioDurationFilterKeys.Custom.getValue()));
        addToJsonBody("CustomAudioFrom", String.valueOf(customAudioDurationFrom));
        addToJsonBody("CustomAudioTo", String.valueOf(customAudioDurationTo));
        setJsonBody(mJsonBody);
        return this;
    }


	/*------- Picture Filters --------*/

    public DiscoverPageSearch_API setPictureExcludedExtentionFilter(List<String> mExcludedExtention) {
        addToJsonBody("AudioExtentionFilter", String.valueOf(mExcludedExtention));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setPictureDimensionFilter(Enumeration.ImageDimensionKeys mImageDimensionKeys) {
        addToJsonBody("PicDimensionFilter", String.valueOf(mImageDimensionKeys.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setCustomPictureDimensionFilter(long dimensionX, long dimensionY) {
        addToJsonBody("PicDimensionFilter", String.valueOf(Enumeration.ImageDimensionKeys.Custom.getValue()));
        addToJsonBody("CustomPicWidth", String.valueOf(dimensionX));
        addToJsonBody("CustomPicHeight", String.valueOf(dimensionY));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setPictureCameraStringFilter(String mPictureCameraString) {
        // The camera string is stored as given; a null value makes JSONObject.put remove the key.
        addToJsonBody("PicCameraType", mPictureCameraString);
        setJsonBody(mJsonBody);
        return this;
    }


    public DiscoverPageSearch_API setPictureColorTypeFilter(Enumeration.PicColorsFilter mPicColorsFilter) {
        addToJsonBody("PicDimensionFilter", String.valueOf(mPicColorsFilter.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setDateCreatedFilter(Enumeration.DateRangeFilterKeys mDateRangeFilterKeys) {
        // setCustomDateCreatedFilter writes the same key, so whichever of the two runs last
        // decides the value.
        addToJsonBody("PicDateCteation", String.valueOf(mDateRangeFilterKeys.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setCustomDateCreatedFilter(long customPicCreationDateFrom, long customPicCreationDateTo) {
        addToJsonBody("PicDateCteation", String.valueOf(Enumeration.DateRangeFilterKeys.Custom.getValue()));
        addToJsonBody("CustomPicCreationDateFrom", String.valueOf(customPicCreationDateFrom));
        addToJsonBody("CustomPicCreationDateTo", String.valueOf(customPicCreationDateTo));
        setJsonBody(mJsonBody);
        return this;
    }

	/*----- Video Filters -------*/

    public DiscoverPageSearch_API setVideoExcludeExtensionsFilter(List<String> mExcludedExtentions) {
        addToJsonBody("VideoExtentionFilter", String.valueOf(mExcludedExtentions));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setVideoDurationFilter(Enumeration.VideoDurationFilterKeys mVideoDurationFilterKeys) {
        addToJsonBody("VideoDurationFilter", String.valueOf(mVideoDurationFilterKeys.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setCustomVideoDurationFilter(long customVideoFrom, long customVideoTo) {
        addToJsonBody("VideoDurationFilter", String.valueOf(Enumeration.VideoDurationFilterKeys.Custom.getValue()));
        addToJsonBody("CustomVideoFrom", String.valueOf(customVideoFrom));
        addToJsonBody("CustomVideoTo", String.valueOf(customVideoTo));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setVideoDimensionFilter(Enumeration.VideoDimensionKeys mVideoDimensionKeys) {
        addToJsonBody("VideoDimensionFilter", String.valueOf(mVideoDimensionKeys.getValue()));
        setJsonBody(mJsonBody);
        return this;

    }

    public DiscoverPageSearch_API setCustomVideoDimensionFilter(long customVideoWidth, long customVideoHeight) {
        addToJsonBody("VideoDimensionFilter", String.valueOf(Enumeration.VideoDimensionKeys.Custom.getValue()));
        addToJsonBody("CustomVideoWidth", String.valueOf(customVideoWidth));
        addToJsonBody("CustomVideoTo", String.valueOf(customVideoHeight));
        setJsonBody(mJsonBody);
        return this;
    }


    public DiscoverPageSearch_API setSearchMode(Enumeration.SearchModeEnum mSearchMode) {
        addToJsonBody("SearchMode", String.valueOf(mSearchMode.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setFilterPath(String mFilterPath) {
        // A null path reaches JSONObject.put as null, which removes FilterPath from the body.
        addToJsonBody("FilterPath", mFilterPath);
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setPageFrom(int mPagefrom) {
        // Paging values are sent as decimal strings; for example, setPageFrom(40).setPageLimit(20)
        // gives "PageFrom":"40" and "PageLimit":"20".
        addToJsonBody("PageFrom", String.valueOf(mPagefrom));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setPageLimit(int mPageLimit) {
        addToJsonBody("PageLimit", String.valueOf(mPageLimit));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setNeedsAggregates(boolean mNeedAggregates) {
        addToJsonBody("NeedAggregates", String.valueOf(mNeedAggregates));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setShowDeleted(boolean mShowDeletedItems) {
        addToJsonBody("ShowDeletedItems", String.valueOf(mShowDeletedItems));
        setJsonBody(mJsonBody);
        return this;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    /**
     * Replaces rather than appends: any existing key is removed before put, so calling a setter
     * twice leaves one entry holding the newer value. The lock on mJsonBody keeps setters on
     * different threads from interleaving their remove and put. Failures are printed and
     * swallowed, so the caller gets no signal that a key was not written.
     */
    private void addToJsonBody(String key, String value) {
        try {
            synchronized (mJsonBody) {
                if (mJsonBody.has(key)) mJsonBody.remove(key);
                mJsonBody.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same replace-under-lock pattern for a list value, which is stored as the list
     * object.
     */
    private void addToJsonBody(String key, List<String> value) {
        try {
            synchronized (mJsonBody) {
                if (mJsonBody.has(key)) mJsonBody.remove(key);
                mJsonBody.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the nested list in a JSONArray before storing it, under the same lock and replace
     * rule.
     */
    private void addListToJsonBody(String key, List<List<String>> value) {
        try {
            synchronized (mJsonBody) {
                if (mJsonBody.has(key)) mJsonBody.remove(key);
                mJsonBody.put(key, new JSONArray(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the key is missing.
     */
    private void removeFromJsonBody(String key) {
        try {
            synchronized (mJsonBody) {
                if (mJsonBody.has(key)) mJsonBody.remove(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the processed items whose file type is one of the media file types.
     */
    public ArrayList<G9DiscoverObject> parseMediaListFromCache(ArrayList<G9DiscoverObject> searchedItems) {
        // Uses none of this request's state. Input order is kept, and an empty list gives an empty
        // list. An item must be both processed and of a type in
        // DiscoverDataManager.mMediaFileTypes, so a media item that is not yet processed is
        // dropped.
        ArrayList<G9DiscoverObject> returnList = new ArrayList<G9DiscoverObject>();
        for (G9DiscoverObject item : searchedItems) {
            if (item.getIsFileProcessed() && DiscoverDataManager.mMediaFileTypes.contains(item.getFileTypeEnum())) {
                returnList.add(item);
            }
        }

        return returnList;
    }

    public void canelRequests() {
        cancelRequests();
    }

    /**
     * Must be called before setHeaderParameters, which reads machineObject for the
     * BrowseMachineGUID header.
     */
    public void setMachineObject(G9DiscoverMachineObject mMachineObject) {
        machineObject = mMachineObject;
    }

}
