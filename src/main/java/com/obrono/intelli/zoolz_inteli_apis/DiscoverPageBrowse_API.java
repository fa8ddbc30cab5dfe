/*
 * Builds the JSON body for a paged, filtered browse of one machine's files. setHeaderParameters
 * sets the headers and the type filter and selects the sync HTTP client. The chained setters then
 * each write one or more keys and register the body again. Scalar values are sent as strings. Each
 * "custom" setter stores its enum's Custom value plus the two bounds.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.enumerations.Enumeration;
import com.myapp.base.server_requests.RequestManager;

import java.util.List;

import org.json.JSONObject;

public class DiscoverPageBrowse_API extends BaseZoolzAPIs {

    /**
     * Created once per object and never cleared. Keys are only replaced, so filters from an
     * earlier query stay in place unless they are overwritten.
     */
    private JSONObject mJsonBody = new JSONObject();
    Context mContext;


    public DiscoverPageBrowse_API(Context context) {
        super(context, "BrowseFiles", RequestManager.SendResponseBroadcast.FALSE);
        this.mContext = context;
    }

    public DiscoverPageBrowse_API setHeaderParameters(String MachineGUID, Enumeration.FileTypeFlags type) {
        resetHeaders("BrowseFiles");
        addDefaultHeaders();
        addToHeaders("SkipAuthicateUserType", "true");
        addToHeaders("IsLogin", "1");
        addToHeaders("VersionProtocl", "3.0.9.8.10");
        addToHeaders("BrowseMachineGUID", MachineGUID);
        // The type filter goes into the body, not the headers, and is sent as its numeric flag in
        // text form.
        addToJsonBody("TypeFilter", String.valueOf(type.getFlagValue()));
        addToHeaders("IgnoreAmazonThumbURL", "true");
        setJsonBody(mJsonBody);
        // Selects the base class's sync HTTP client for this request.
        useSyncHTTPClient();

        return this;
    }

    public DiscoverPageBrowse_API setSortType(Enumeration.SortType type) {
        addToJsonBody("SortType", String.valueOf(type.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setSearchQuery(String searchQuery) {
        // String.valueOf(null) gives the text "null", so a null query is sent as that word.
        addToJsonBody("SearchQuery", String.valueOf(searchQuery));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setSizeFilter(Enumeration.SizeRangeFilterKeys value) {
        addToJsonBody("SizeFilter", String.valueOf(value.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    /**
     * For example, (1024, 2048) sets SizeFilter to Custom's value, CustomSizeFrom to "1024" and
     * CustomSizeTo to "2048". A later setSizeFilter replaces only SizeFilter, and both bounds stay
     * in the body.
     */
    public DiscoverPageBrowse_API setCustomSizeFilter(long customMin, long customMax) {
        addToJsonBody("SizeFilter", String.valueOf(Enumeration.SizeRangeFilterKeys.Custom.getValue()));
        addToJsonBody("CustomSizeFrom", String.valueOf(customMin));
        addToJsonBody("CustomSizeTo", String.valueOf(customMax));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setDateModifiedFilter(Enumeration.DateRangeFilterKeys value) {
        addToJsonBody("DateModifyFilter", String.valueOf(value.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    /**
     * Same pattern as the custom size filter. Only the key names differ.
     */
    public DiscoverPageBrowse_API setCustomDateModifiedFilter(long customMin, long customMax) {
        addToJsonBody("DateModifyFilter", String.valueOf(Enumeration.DateRangeFilterKeys.Custom.getValue()));
        addToJsonBody("CustomDateModifyFrom", String.valueOf(customMin));
        addToJsonBody("CustomDateModifyTo", String.valueOf(customMax));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setDocumentFilter(Enumeration.DocType value) {
        addToJsonBody("DocumentTypeFilter", String.valueOf(value.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setOCRFilter(Enumeration.OCRType value) {
        addToJsonBody("OcrTypeFilter", String.valueOf(value.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setOtherExtensionsFilter(List<String> list) {
        // Uses the List overload, so the list object itself is stored rather than its text.
        addToJsonBody("OtherExcludeExtentions", list);
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setAudioExcludeExtensionsFilter(List<String> list) {
        // String.valueOf turns the list into one string. For example, ["mp3", "wav"] becomes
        // "[mp3, wav]".
        addToJsonBody("AudioExtentionFilter", String.valueOf(list));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setAudioDurationFilter(Enumeration.AudioDurationFilterKeys value) {
        addToJsonBody("AudioDurationFilter", String.valueOf(value.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    /**
     * Sets the Custom duration key plus the from and to bounds, each as text.
     */
    public DiscoverPageBrowse_API setCustomAudioDurationFilter(long customMin, long customMax) {
        addToJsonBody("AudioDurationFilter", String.valueOf(Enumeration.AudioDurationFilterKeys.Custom.getValue()));
        addToJsonBody("CustomAudioFrom", String.valueOf(customMin));
        addToJsonBody("CustomAudioTo", String.valueOf(customMax));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setPictureExcludedExtentionFilter(List<String> list) {
        addToJsonBody("AudioExtentionFilter", String.valueOf(list));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setPictureDimensionFilter(Enumeration.ImageDimensionKeys value) {
        addToJsonBody("PicDimensionFilter", String.valueOf(value.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setCustomPictureDimensionFilter(long width, long height) {
        addToJsonBody("PicDimensionFilter", String.valueOf(Enumeration.ImageDimensionKeys.Custom.getValue()));
        addToJsonBody("CustomPicWidth", String.valueOf(width));
        addToJsonBody("CustomPicHeight", String.valueOf(height));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setPictureCameraStringFilter(String camera) {
        addToJsonBody("PicCameraType", camera);
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setPictureColorTypeFilter(Enumeration.PicColorsFilter value) {
        addToJsonBody("PicDimensionFilter", String.valueOf(value.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setDateCreatedFilter(Enumeration.DateRangeFilterKeys value) {
        addToJsonBody("PicDateCteation", String.valueOf(value.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    /**
     * Stores the Custom date key plus the from and to values as text.
     */
    public DiscoverPageBrowse_API setCustomDateCreatedFilter(long fromDate, long toDate) {
        addToJsonBody("PicDateCteation", String.valueOf(Enumeration.DateRangeFilterKeys.Custom.getValue()));
        addToJsonBody("CustomPicCreationDateFrom", String.valueOf(fromDate));
        addToJsonBody("CustomPicCreationDateTo", String.valueOf(toDate));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setVideoExcludeExtensionsFilter(List<String> list) {
        addToJsonBody("VideoExtentionFilter", String.valueOf(list));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setVideoDurationFilter(Enumeration.VideoDurationFilterKeys value) {
        addToJsonBody("VideoDurationFilter", String.valueOf(value.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    /**
     * The parameter names give the bounds in seconds. They are sent unchanged as text.
     */
    public DiscoverPageBrowse_API setCustomVideoDurationFilter(long fromInSeconds, long toInSeconds) {
        addToJsonBody("VideoDurationFilter", String.valueOf(Enumeration.VideoDurationFilterKeys.Custom.getValue()));
        addToJsonBody("CustomVideoFrom", String.valueOf(fromInSeconds));
        addToJsonBody("CustomVideoTo", String.valueOf(toInSeconds));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setVideoDimensionFilter(Enumeration.VideoDimensionKeys value) {
        addToJsonBody("VideoDimensionFilter", String.valueOf(value.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setCustomVideoDimensionFilter(long width, long height) {
        addToJsonBody("VideoDimensionFilter", String.valueOf(Enumeration.VideoDimensionKeys.Custom.getValue()));
        addToJsonBody("CustomVideoWidth", String.valueOf(width));
        addToJsonBody("CustomVideoTo", String.valueOf(height));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setSearchMode(Enumeration.SearchModeEnum value) {
        addToJsonBody("SearchMode", String.valueOf(value.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setFilterPath(String path) {
        addToJsonBody("FilterPath", path);
        setJsonBody(mJsonBody);
        return this;
    }

    /**
     * Together with PageLimit, this picks the page. Both are sent as decimal text.
     */
    public DiscoverPageBrowse_API setPageFrom(int pageFrom) {
        addToJsonBody("PageFrom", String.valueOf(pageFrom));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setPageLimit(int pageLimit) {
        addToJsonBody("PageLimit", String.valueOf(pageLimit));
        setJsonBody(mJsonBody);
        return this;
    }

    /**
     * Booleans are sent as the text "true" or "false".
     */
    public DiscoverPageBrowse_API setNeedsAggregates(boolean isNeeded) {
        addToJsonBody("NeedAggregates", String.valueOf(isNeeded));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageBrowse_API setShowDeleted(boolean isNeeded) {
        addToJsonBody("ShowDeletedItems", String.valueOf(isNeeded));
        setJsonBody(mJsonBody);
        return this;
    }

    /**
     * Replaces any earlier value under the key. A failure is printed and the body is otherwise
     * left as it was.
     */
    private void addToJsonBody(String key, String value) {
        try {
            if (mJsonBody.has(key))
                mJsonBody.remove(key);

            mJsonBody.put(key, value);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same replacement rule as the String overload, but it stores the list object.
     */
    private void addToJsonBody(String key, List<String> list) {
        try {
            if (mJsonBody.has(key))
                mJsonBody.remove(key);

            mJsonBody.put(key, list);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void canelRequests() {
        cancelRequests();
    }
}
