/*
 * Pages discover-search results for a listing by mixing a local database cache with server
 * requests made through DiscoverPageSearch_API. requestSearchData sizes the page, serves cached
 * rows when the current filters allow caching, and sends the server request. The response is
 * parsed into several lists (all items, processed media items, items not yet delivered, thumbnail
 * paths), which go to the listener through handleSuccess. handleSuccess also advances the offset
 * and writes pages back to the cache. The paging offset, delivered IDs and header keys are shared
 * state, guarded by lockRequest while a request is set up and while its success is handled. Filter
 * and search setters must be called before requestSearchData, because they change both the request
 * and whether the cache is used.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverMachineObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.OnInternalDiscoverDataListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.zoolz_inteli_apis.DiscoverPageSearch_API;
import com.google.gson.Gson;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDataManager {
    /**
     * The last flag carries handleSuccess's clearCachedData argument, which is true only when a
     * refreshed first page sends just the items not already shown from the cache.
     */
    public interface onSearchDataListener extends OnInternalDiscoverDataListener {
        void onSearchListingSuccess(ArrayList<? extends G9DiscoverObject> adapterList, ArrayList<G9DiscoverObject> mediaAdapterList,
                                    ArrayList<String> newMediaThumbURLsList, boolean containsHeaders, boolean clearListings, String requestTag, boolean fromCache, boolean cloudDataLoaded);

    }
    private final Handler mhHandler;
    /**
     * Starts at 20 and is rounded by the constructor; requestSearchData then resets it to 60 or 80
     * before rounding again.
     */
    private int mPageItemLimit = 20;
    private int mGridSpanFactor;
    /**
     * Fraction of a page used by getLoadMoreOffset: 0.9 until a server page is handled, 0.85
     * after.
     */
    private float loadMoreRemainingPercent = 0.85f;
    /**
     * Counts handled server pages and is reset by a clearing request; while it is 0 the first-page
     * size is used. Cache-only load-mores do not raise it.
     */
    private int mReachedPage = 0;
    /**
     * Offset of the next page, advanced by each delivered count in handleSuccess.
     */
    private int mPageFromCount = 0;
    private boolean enableLoadMore = false;
    private boolean isSearchTags = false;
    private String searchQuery = "";
    /**
     * Hash IDs delivered while caching applies; parseFileNode uses it to split a server page into
     * items already shown and new ones.
     */
    private ArrayList<Long> loadedDataIDs = new ArrayList<>();
    private Enumeration.SortType sortType = Enumeration.SortType.DateModifiedDescending;
    /**
     * Header keys filled by AppUtil.addHeader; a non-empty list is reported to the listener as
     * containsHeaders.
     */
    private ArrayList<String> headersItems = new ArrayList<>();
    final DiscoverPageSearch_API mDiscoverAPI;
    private Context mContext;
    private onSearchDataListener mListener;
    private boolean dataLoadedFromCache = false;
    /**
     * Last sent tag, reused by load-more requests.
     */
    private String serverRequestTag = null;
    /**
     * Serialises request setup and success handling, which both change the paging fields.
     */
    private Object lockRequest;
    private boolean isFacesListing = false;
    private Gson mGson;
    private DBManager mDBManager;
    private static G9Log oLog;

    public boolean isFacesListing() {
        return isFacesListing;
    }

    public void setFacesListing(boolean facesListing) {
        isFacesListing = facesListing;
    }

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so failure callbacks are
     * posted back to that thread, and that thread must have a Looper. The first limit is 20
     * rounded by the column count: 3 columns give 21.
     */
    public SearchDataManager(Context context, int gridColumnsCount, onSearchDataListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mGridSpanFactor = gridColumnsCount;
        mhHandler = new Handler();
        mDiscoverAPI = new DiscoverPageSearch_API(mContext);
        mPageItemLimit = getPageItemsLimit();
        lockRequest = new Object();
        mGson = new Gson();
        mDBManager = DBManager.getInstance(mContext);
        oLog = G9Log.getInstance(mContext, SearchDataManager.class);
    }

    public void searchAsBrowse(boolean clearListings) {
        mDiscoverAPI.setIsSearchAsBrowse();
        requestSearchData(clearListings, false);
    }

    public void removeSearchAsBrowse() {
        mDiscoverAPI.removeIsSearchAsBrowse();
    }

    /**
     * Rounds the limit up past the next multiple of the column count so a page fills whole grid
     * rows. 60 with 4 columns gives 64, a full extra row because 60 is already a multiple; 80 with
     * 3 columns gives 81. A zero column count throws ArithmeticException.
     */
    private int getPageItemsLimit() {
        return mPageItemLimit + (mGridSpanFactor - (mPageItemLimit % mGridSpanFactor));
    }

    /**
     * The stored limit keeps its value here; requestSearchData recomputes it with the new span
     * before the next request.
     */
    public void setmGridSpanFactor(int mGridSpanFactor) {
        this.mGridSpanFactor = mGridSpanFactor;
        getPageItemsLimit();
    }

    /**
     * Item count after which the next page can be asked for. With 4 columns the first page gives
     * 64 × 0.9 = 57 after truncation, and later pages give 84 × 0.85 = 71.
     */
    public int getLoadMoreOffset() {
        return (int) ((float) mPageItemLimit * loadMoreRemainingPercent);
    }

    public void requestSearchData(final boolean clearListings, final boolean clearCachedData) {
        final String requestTag;
        // A clearing request or the very first request gets a fresh timestamp tag; load-more
        // requests keep the listing's tag.
        if (clearListings || serverRequestTag == null)
            requestTag = String.valueOf(System.currentTimeMillis());
        else
            requestTag = serverRequestTag;

        // The listener is told on the caller's thread before any paging state changes.
        mListener.onListingStart(clearListings, requestTag);

        // Paging state, the cache lookup and the request all run off the caller's thread. The
        // paging state, the cache lookup and sending the request are guarded by lockRequest.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lockRequest) {
                    // A fresh listing forgets the offset, the delivered IDs and the headers, so
                    // items and headers are computed anew.
                    if (clearListings) {
                        mReachedPage = 0;
                        mPageFromCount = 0;
                        loadedDataIDs.clear();
                        headersItems.clear();
                    }

                    // mReachedPage is 0 in this branch, so the percentage is always 0.9 and the
                    // page is 60 items rounded; later pages use 80 and 0.85.
                    if (mReachedPage < 1) {
                        mPageItemLimit = 60;
                        loadMoreRemainingPercent = (float) (mReachedPage + 1) * 0.9f;
                        mPageItemLimit = getPageItemsLimit();
                    } else {
                        mPageItemLimit = 80;
                        loadMoreRemainingPercent = 0.85f;
                        mPageItemLimit = getPageItemsLimit();
                    }

                // Offset before any cached rows are counted, kept so the success path can restart
                // the server page at the same position.
                final int pageFrom = mPageFromCount;
                mDiscoverAPI.setPageFrom(mPageFromCount);
                mDiscoverAPI.setPageLimit(mPageItemLimit);
                mDiscoverAPI.setTag(requestTag);
                serverRequestTag = requestTag;

                // Reset each time so the response handler only sees cache use from this request.
                dataLoadedFromCache = false;
                // A forced refresh skips the cache read; the old rows stay in the database until
                // the server answers.
                if (shouldLoadFromCache() && !clearCachedData) {
                    ArrayList<G9DiscoverObject> cachedItems = new ArrayList<>();
                    ArrayList<G9DiscoverObject> cachedMediaItems = new ArrayList<>();
                    ArrayList<String> cachedMediaThumbURLsItems = new ArrayList<>();
                    final int count = getCachedData(cachedItems, cachedMediaItems, cachedMediaThumbURLsItems, mPageFromCount, mPageItemLimit);
                    boolean containsHeader = headersItems.size() > 0;
                    if (count > 0) {
                        dataLoadedFromCache = true;
                        // Cached rows advance the offset, so a following server page starts after
                        // them unless the response handler resets it.
                        handleSuccess(cachedItems, cachedMediaItems, cachedMediaThumbURLsItems, count, containsHeader, clearListings, requestTag, true, false, true);
                        // A full cached page on load-more ends the request without contacting the
                        // server, e.g. 84 cached rows for an 84-item page. First pages and short
                        // cached pages still go to the server.
                        if (!clearListings && count >= mPageItemLimit)
                            return;
                    }
                }

                mDiscoverAPI.setHeaderParameters().setListener(new ResponseListener() {

                    @Override
                    public void onSuccessResponse(ServerResponse response) {
                        synchronized (lockRequest) {
                            // Responses the listener rejects leave all state untouched,
                            // mReachedPage included.
                            if (mListener.shouldHandleResponse(response)) {
                                mReachedPage++;
                                // parseData fills four lists: fileList holds every item,
                                // mediaFileList the processed or content-URI media items,
                                // mMediaFileList the items whose IDs were not delivered yet, and
                                // mFileList the media items among those.
                                ArrayList<G9DiscoverObject> mFileList = new ArrayList<>();
                                ArrayList<G9DiscoverObject> fileList = new ArrayList<>();
                                ArrayList<G9DiscoverObject> mMediaFileList = new ArrayList<>();
                                ArrayList<G9DiscoverObject> mediaFileList = new ArrayList<>();
                                ArrayList<String> mThumbURLsList = new ArrayList<>();

                                oLog = G9Log.getInstance(mContext, SearchDataManager.class);
                                oLog.Log("GetDiscoverData onSearchListingSuccess ", response.getData().toString());
                                oLog.Log("onSearchListingSuccess", "mFileList Count = " + fileList.size());
                                Log.d("onSearchListingSuccess", "mFileList Count = " + fileList.size());
                                if (clearListings)
                                    headersItems.clear();

                                // count is the raw number of entries in the response, used for
                                // paging even when some entries fail to parse.
                                int count = parseData(response.getData().toString(), fileList, mediaFileList, mMediaFileList, mFileList, mThumbURLsList, true);
                                Log.d("onSearchListingSuccess", "finish");

                                boolean containsHeader = headersItems.size() > 0;

                                // isSame is true when the new items equal, in order, the first
                                // entries of the full list; it stays true when there are no new
                                // items.
                                boolean isSame = true;
                                if (mMediaFileList.size() > 0) {
                                    isSame = true;
                                    for (int i = 0; i < mMediaFileList.size(); i++) {
                                        if (!mMediaFileList.get(i).equals(fileList.get(i))) {
                                            isSame = false;
                                            break;
                                        }
                                    }
                                }

                                // A forced refresh wipes the cache only after the server has
                                // answered, so a failed request still finds the old rows for its
                                // fallback.
                                if ((clearCachedData && shouldLoadFromCache()))
                                    clearCachedData();

                                if (dataLoadedFromCache)
                                    if (clearListings) {
                                        // When under 70% of the page is new and the new items lead
                                        // the page, only they are sent, without clearing the
                                        // listing or moving the offset: 10 new of 64 passes since
                                        // 10 < 44.8. Otherwise the cache for this sort is
                                        // discarded, the offset reset to 0, and the full page
                                        // below replaces the listing, leaving the offset at the
                                        // page count.
                                        if (mMediaFileList.size() < fileList.size() * 0.7d && isSame) {
                                            handleSuccess(mMediaFileList, mFileList, mThumbURLsList, count, containsHeader, false, requestTag, false, true, false);
                                            return;
                                        } else {
                                            // This also empties loadedDataIDs, so handleSuccess
                                            // records the page afresh.
                                            clearCachedData(AppUtil.getCachingSortType(sortType));
                                            mPageFromCount = 0;
                                        }
                                    } else {
                                        // Load-more after cached rows appends only items whose IDs
                                        // were not already loaded. The server page starts at the
                                        // same offset as the cached rows, so the offset restarts there.
                                        mPageFromCount = pageFrom;
                                        // With pageFrom 84 and 30 cached rows, the offset goes
                                        // back to 84, and a full 84-item server page leaves it at
                                        // 168.
                                        handleSuccess(mMediaFileList, mFileList, mThumbURLsList, count, containsHeader, false, requestTag, false, false, true);
                                        return;
                                    }
                                // Plain server path: full lists, the listing cleared as requested,
                                // tagged with the response's own tag.
                                handleSuccess(fileList, mediaFileList, mThumbURLsList, count, containsHeader, clearListings, response.getTag(), false, false, true);
                            }
                        }
                    }

                    @Override
                    public void onFailedResponse(final ServerResponse response) {
                        super.onFailedResponse(response);
                        // waitLock and the one-element flag let this callback block until the
                        // cached fallback posted to mhHandler has finished.
                        final Object waitLock = new Object();
                        final boolean[] fallbackDone = {false};

                        // The fallback only applies to a forced-refresh first page that failed on
                        // the network while caching is eligible, when the cache was skipped before
                        // sending and is still intact.
                        if (clearListings
                                && response.getState() == ServerResponse.ResponseState.NetworkError
                                && clearCachedData && shouldLoadFromCache()) {
                            mhHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ArrayList<G9DiscoverObject> cachedItems = new ArrayList<>();
                                        ArrayList<G9DiscoverObject> cachedMediaItems = new ArrayList<>();
                                        ArrayList<String> cachedMediaThumbURLsItems = new ArrayList<>();
                                        int count = getCachedData(cachedItems, cachedMediaItems, cachedMediaThumbURLsItems, mPageFromCount, mPageItemLimit);
                                        boolean containsHeader = headersItems.size() > 0;
                                        if (count > 0) {
                                            dataLoadedFromCache = true;
                                            handleSuccess(cachedItems, cachedMediaItems, cachedMediaThumbURLsItems, count, containsHeader, clearListings, requestTag, true, false, true);
                                        }
                                    } finally {
                                        // Set in finally so the waiting thread is released even if
                                        // reading the cache throws.
                                        synchronized (waitLock) {
                                            fallbackDone[0] = true;
                                            waitLock.notifyAll();
                                        }
                                    }
                                }
                            });

                            // Loops on the flag to ignore spurious wakeups; an interrupt ends the
                            // wait early and only prints the trace.
                            synchronized (waitLock) {
                                try {
                                    while (!fallbackDone[0])
                                        waitLock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The failure is still reported after any fallback, on mhHandler's thread,
                        // unless the listener rejects the response.
                        mhHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!mListener.shouldHandleResponse(response))
                                    return;
                                mListener.onListingFailed(response, clearListings, response.getTag());
                            }
                        });
                    }
                }).sendRequest();
                }
            }
        }).start();
    }

    public void clearCachedData() {
        clearCachedData(null);
    }

    /**
     * Besides removing stored rows, this empties loadedDataIDs so every item on the next parsed
     * page counts as new, and it clears the flag the response handler checks.
     */
    public void clearCachedData(Enumeration.DatabaseCachingSortType overrideSort) {
        dataLoadedFromCache = false;
        loadedDataIDs.clear();
        DataStorage.clearDiscoverCachedData(mContext, overrideSort);
    }

    private int getCachedData(ArrayList<G9DiscoverObject> cachedItems, ArrayList<G9DiscoverObject> cachedMediaItems,
                              ArrayList<String> cachedMediaThumbURLsItems, int from, int limit) {
        // A null cursor returns 0, which callers treat as no cached data.
        Cursor c = mDBManager.getCachedDiscoverCursor(sortType, from, limit);
        if (c != null) {
            // The cursor's row count is read before parsing, so a row that fails to parse still
            // counts toward paging.
            int count = c.getCount();
            try {
                if (c.moveToFirst()) {
                    do {
                        G9DiscoverObject obj = mDBManager.parseCachedDiscoverObject(c);
                        // Headers are added against the shared headersItems, the same way as for
                        // server pages.
                        AppUtil.addHeader(obj, cachedItems, sortType, headersItems, mContext, mDiscoverAPI.getFilterType());
                        cachedItems.add(obj);
                        // Same rules as parseFileNode: processed or content-URI items of a media
                        // type join the media list, and unprocessed, non-URI, non-folder items
                        // need a thumbnail path.
                        if ((obj.getIsFileProcessed() || obj.isContentUri())
                                && DiscoverDataManager.mMediaFileTypes.contains(obj.getFileTypeEnum())) {
                            cachedMediaItems.add(obj);
                        }
                        if (!obj.getIsFileProcessed()
                                && !obj.isContentUri()
                                && obj.getFileTypeEnum() != Enumeration.FileType.FOLDER) {
                            cachedMediaThumbURLsItems.add(obj.getFileHashPath());
                        }
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AppUtil.closeRes(c);
            }
            return count;
        }
        return 0;
    }


    private void handleSuccess(ArrayList<? extends G9DiscoverObject> adapterList, ArrayList<G9DiscoverObject> mediaAdapterList,
                               ArrayList<String> newMediaThumbURLsList, int count, boolean containsHeaders, boolean clearListings,
                               String requestTag, boolean fromCache, boolean clearCachedData, boolean updateLoadMore) {
        // The listener gets the lists before the paging fields change.
        mListener.onSearchListingSuccess(adapterList, mediaAdapterList, newMediaThumbURLsList,
                containsHeaders, clearListings, requestTag, fromCache, clearCachedData);
        // Only a page exactly as large as requested enables load-more: 64 of 64 does, 63 does not.
        enableLoadMore = count == mPageItemLimit;
        // False when the items were already counted, as in the partial-refresh case.
        if (updateLoadMore)
            mPageFromCount += count;

        // IDs are tracked and the cache written only for listings eligible for caching.
        if (shouldLoadFromCache()) {
            for (G9DiscoverObject obj : adapterList) {
                loadedDataIDs.add(obj.getHashID());
            }

            // A short load-more page is not written; first pages and full pages are.
            if (!clearListings && count < mPageItemLimit)
                return;

            // Writing runs on its own thread, outside lockRequest, and is skipped when the sort
            // type has no caching counterpart.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Enumeration.DatabaseCachingSortType databaseCachingSortType = AppUtil.getCachingSortType(sortType);
                    if (databaseCachingSortType != null)
                        mDBManager.bulkInsertOrUpdateDiscoverCache(databaseCachingSortType, adapterList);
                }
            }).start();
        }
    }

    public void setSortFilter(Enumeration.SortType sortType) {
        // Kept locally too, because headers and cache queries use it.
        this.sortType = sortType;
        mDiscoverAPI.setSortType(sortType);
    }

    public void setFileTypeFilter(Enumeration.FileTypeFlags type) {
        mDiscoverAPI.setFileTypeFilter(type);
    }

    public void setFaceSciDBIDs(List<List<String>> faceSciDBIDs) {
        mDiscoverAPI.setFaceSciDBIDs(faceSciDBIDs);
    }

    public void removeFaceSciDBIDs() {
        mDiscoverAPI.removeFaceSciDBIDs();
    }

    public void removeSearchTags() {
        mDiscoverAPI.setSearchQuery("");
        mDiscoverAPI.setSearchTags(false);
        searchQuery = "";
        isSearchTags = false;
    }

    public void setSearchTags(String query, boolean withIsSuggested) {
        searchQuery = query;
        mDiscoverAPI.setSearchQuery(query);
        // The suggested-tag setting is only sent when true; a false value leaves the API's earlier
        // setting as is.
        if (withIsSuggested)
            mDiscoverAPI.setSearchTagsWithTagSuggested(true, withIsSuggested);
        mDiscoverAPI.setSearchTags(true);
        isSearchTags = true;
    }

    public void setIsSearchFoMultipleTags(boolean isMultiple) {
        mDiscoverAPI.setIsSearchFoMultipleTags(isMultiple);
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public boolean stillHasMore() {
        return enableLoadMore;
    }

    public void setSearchQuery(String query) {
        // A text query turns tag search off; any non-empty query also disables the cache.
        searchQuery = query;
        mDiscoverAPI.setSearchQuery(query);
        mDiscoverAPI.setSearchTags(false);
        isSearchTags = false;
    }

    public boolean isSearchAITags() {
        // Tag search only counts when a query is set.
        return mDiscoverAPI.isSearchTags() && !getSearchQuery().equals("");
    }

    public void setMachineObject(G9DiscoverMachineObject machine) {
        mDiscoverAPI.setMachineObject(machine);
    }

    /**
     * Orders objects by ModificationDate, greatest string first. Strings compare character by
     * character, so the order is chronological only if every value has one fixed-width layout.
     * Entries missing the key compare equal, and if any element is not an object the input array
     * is returned unchanged.
     */
    public static JSONArray sortJsonArray(final JSONArray array) {
        try {
            List<JSONObject> jsons = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                jsons.add(array.getJSONObject(i));
            }

            Collections.sort(jsons, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    try {
                        String lid = lhs.getString("ModificationDate");
                        String rid = rhs.getString("ModificationDate");
                        return rid.compareTo(lid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
            return new JSONArray(jsons);
        } catch (Exception ex) {
            return array;
        }
    }

    /**
     * Returns the number of entries under Files, or 0 when the key is missing or the text is not
     * valid JSON; entries that fail in parseFileNode are dropped but still counted.
     */
    private int parseData(String files, ArrayList<G9DiscoverObject> originalFileList,
                          ArrayList<G9DiscoverObject> originalMediaFileList,
                          ArrayList<G9DiscoverObject> newMediaFileList,
                          ArrayList<G9DiscoverObject> newFileList,
                          ArrayList<String> newMediaThumbURLsList,
                          boolean updateFlags) {
        int count = 0;
        try {
            JSONObject rootObjet = new JSONObject(files);

            JSONArray jsonArray = rootObjet.optJSONArray("Files");
            if (jsonArray == null)
                return count;

            count = jsonArray.length();

            for (int i = 0; i < jsonArray.length(); i++) {
                parseFileNode(jsonArray.get(i).toString(), originalFileList, originalMediaFileList,
                        newMediaFileList, newFileList, newMediaThumbURLsList, updateFlags);
            }
            // The unseen list is rebuilt with headers computed against a fresh key list, so its
            // headers depend only on the new items; each entry also goes through applyFileExtras
            // again.
            if (newMediaFileList.size() > 0) {
                ArrayList<String> newHeadersItems = new ArrayList<>();
                ArrayList<G9DiscoverObject> new2HeapMediaFL = new ArrayList<>();
                for (G9DiscoverObject obj : newMediaFileList) {

                    AppUtil.addHeader(obj, new2HeapMediaFL, sortType, newHeadersItems, mContext,
                            mDiscoverAPI.getFilterType());
                    G9DiscoverObject originalObj = mDBManager.applyFileExtras(obj);
                    new2HeapMediaFL.add(originalObj);
                }
                newMediaFileList.clear();
                newMediaFileList.addAll(new2HeapMediaFL);
            }
            return count;

        } catch (JSONException je) {
            je.printStackTrace();
            return count;
        }
    }

    private void parseFileNode(String fileItemData, ArrayList<G9DiscoverObject> mFileList,
                               ArrayList<G9DiscoverObject> mMediaFileList, ArrayList<G9DiscoverObject> mediaFileList,
                               ArrayList<G9DiscoverObject> heapMediaFL, ArrayList<String> mThumbURLsList,
                               boolean updateFlags) {
        try {
            G9DiscoverObject aFileItem = mGson.fromJson(fileItemData, G9DiscoverObject.class);
            Enumeration.CategoryFileType fileType = Enumeration.CategoryFileType.Other;
            // Backup and modification dates are converted from file time to timestamps before use.
            aFileItem.setBackupDate(AppUtil.convertFileTimeToTimeStamp(aFileItem.getBackupDate()));

            // The numeric type is matched against CategoryFileType values; no match keeps Other.
            for (Enumeration.CategoryFileType cat : Enumeration.CategoryFileType.values()) {
                if (cat.getValue() == aFileItem.getFileType()) {
                    fileType = cat;
                    break;
                }
            }

            switch (fileType) {
                case Photo:
                    aFileItem.setFileTypeEnum(Enumeration.FileType.Photos);
                    break;
                case Video:
                    aFileItem.setFileTypeEnum(Enumeration.FileType.Video);
                    break;
                case Document:
                    aFileItem.setFileTypeEnum(Enumeration.FileType.Documents);
                    break;
                case OCR:
                    aFileItem.setFileTypeEnum(Enumeration.FileType.OCR);
                    break;
                case Audio:
                    aFileItem.setFileTypeEnum(Enumeration.FileType.Music);
                    break;
                case Folders:
                    aFileItem.setFileTypeEnum(Enumeration.FileType.FOLDER);
                    break;
                case Other:
                    aFileItem.setFileTypeEnum(Enumeration.FileType.Other);
                    break;
                // Categories not listed above become NotSet.
                default:
                    aFileItem.setFileTypeEnum(Enumeration.FileType.NotSet);
                    break;
            }

            // Folders and unset types are re-derived from the server path.
            if (aFileItem.getFileTypeEnum() == Enumeration.FileType.FOLDER ||
                    aFileItem.getFileTypeEnum() == Enumeration.FileType.NotSet)
                aFileItem.setFileTypeEnum(AppUtil.getFileTypeByServerPath(aFileItem.getFilePath()));

            // Exported types count as processed, which puts them on the media path below.
            if (AppUtil.isExportedType(aFileItem.getFileTypeEnum()))
                aFileItem.setIsFileProcessed(true);

            aFileItem.setModificationDate(AppUtil.convertFileTimeToTimeStamp(aFileItem.getModificationDate()));

            AppUtil.generateDiscoverObject(mContext, aFileItem);

            if (updateFlags)
                AppUtil.addHeader(aFileItem, mFileList, sortType, headersItems, mContext, mDiscoverAPI.getFilterType());
            mDBManager = DBManager.getInstance(mContext);
            // Every parsed item goes to the full list; only those whose hash ID was not delivered
            // yet also go to the unseen list.
            mFileList.add(mDBManager.applyFileExtras(aFileItem));

            if (!loadedDataIDs.contains(aFileItem.getHashID())) {
                if (updateFlags)
                    AppUtil.addHeader(aFileItem, mediaFileList, sortType, headersItems, mContext, mDiscoverAPI.getFilterType());
                mediaFileList.add(mDBManager.applyFileExtras(aFileItem));
            }

            // The thumbnail and media checks below use the object returned here.
            aFileItem = AppUtil.applyLocalFileChecksIfNeeded(mContext, aFileItem);

            // A server thumbnail path is needed unless the item is processed, a content URI or a
            // folder.
            if (!aFileItem.getIsFileProcessed()
                    && !aFileItem.isContentUri()
                    && aFileItem.getFileTypeEnum() != Enumeration.FileType.FOLDER) {
                mThumbURLsList.add(aFileItem.getFileHashPath());
            }

            if ((aFileItem.getIsFileProcessed() || aFileItem.isContentUri())
                    && DiscoverDataManager.mMediaFileTypes.contains(aFileItem.getFileTypeEnum())) {
                mMediaFileList.add(aFileItem);
                // Media items join the unseen media list only if their ID has not been delivered.
                if (!loadedDataIDs.contains(aFileItem.getHashID()))
                    heapMediaFL.add(aFileItem);

                if (aFileItem.getFileTypeEnum() == Enumeration.FileType.Video) {
                    Log.i("Video Thumb: ", aFileItem.getMeduimThumbURL());
                    Log.i("Video URL: ", aFileItem.getTranscodedVideoSdURL());
                }
            }
        } catch (Exception ex) {
            // Any exception drops just this item.
            ex.printStackTrace();
        }
    }

    /**
     * Caching applies only to the plain listing: no faces, no machine, no tag or text search, and
     * only the All or All_No_Folders filter.
     */
    public boolean shouldLoadFromCache() {
        return !isFacesListing()
                && mDiscoverAPI.getMachineObject() == null
                && !isSearchAITags()
                && getSearchQuery().isEmpty()
                && (mDiscoverAPI.getFilterType() == Enumeration.FileTypeFlags.All
                || mDiscoverAPI.getFilterType() == Enumeration.FileTypeFlags.All_No_Folders);
    }
}
