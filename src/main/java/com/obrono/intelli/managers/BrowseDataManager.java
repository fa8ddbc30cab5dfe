package com.obrono.intelli.managers;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.OnInternalDiscoverDataListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.zoolz_inteli_apis.DiscoverPageBrowse_API;
import com.google.gson.Gson;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * a manager that is responsible for getting files from server with a page limit and a range (page from)
 * <p>
 * and returns the file items, the media items and the hash paths of unprocessed files.
 */
public class BrowseDataManager {
    /**
     * Listener contract for browse results; shouldHandleResponse decides whether a response still
     * applies, so responses it rejects are dropped before any paging state changes.
     */
    public interface onBrowseDataListener extends OnInternalDiscoverDataListener {
        void onBrowseListingSuccess(ArrayList<? extends G9DiscoverObject> mDiscoverItemList,
                                    ArrayList<G9DiscoverObject> mMediaObjects,
                                    ArrayList<String> map,
                                    boolean isWithCleaning,
                                    String requestTag);
    }

    private final Handler mhHandler;
    private final Gson mGson;
    private final DBManager mDBManager;
    private int mGridSpanFactor;
    private DiscoverPageBrowse_API mBrowseApi;
    private MachineInfoUtil mMachineInfoUtil;
    /**
     * Starting page size; the constructor rounds it up to a multiple of the grid span count, so
     * the value actually used can differ from 60.
     */
    private int mPageItemLimit = 60;
    private float loadMoreRemainingPercent = 0.75f;
    private int mReachedPage = 0;
    private int mPageFromCount = 0;
    private Context mContext;
    private onBrowseDataListener mBrowseDataListener;
    private boolean enableLoadMore;
    private Object lockRequest = new Object();

    /**
     * Constructor
     *
     * @param mContext       context needed for api
     * @param mGridSpanCount span count for initiating page limit
     * @param mBrowseManagerListener listener that receives the listing results
     */
    public BrowseDataManager(Context mContext, int mGridSpanCount, onBrowseDataListener mBrowseManagerListener) {
        this.mContext = mContext;
        this.mBrowseDataListener = mBrowseManagerListener;
        this.mGridSpanFactor = mGridSpanCount;
        mBrowseApi = new DiscoverPageBrowse_API(mContext);
        mMachineInfoUtil = new MachineInfoUtil(mContext);
        mhHandler = new Handler();
        // Must run after mGridSpanFactor is set, since the rounding divides by it; a span count of
        // zero would throw ArithmeticException here.
        mPageItemLimit = getPageItemsLimit();
        mGson = new Gson();

        mDBManager = DBManager.getInstance(mContext);
    }

    /**
     * this method initiate request to server
     *
     * @param isWithCleaning true if this is a refresh request, so paging starts again from the first page
     * @param currentFolder  the path will be used to search for its contents
     * @param filterQueues   an filter that should be applied on search
     */
    public void requestBrowseData(final boolean isWithCleaning, final G9DiscoverObject currentFolder, final Enumeration.FileTypeFlags filterQueues, long mRequestTimeStamp) {
        // The tag is the request start time in milliseconds; it is passed to onListingStart and
        // onListingFailed so listeners can tell requests apart, while success reports the tag
        // carried on the response.
        final String requestTag = String.valueOf(System.currentTimeMillis());
        mBrowseDataListener.onListingStart(isWithCleaning,requestTag);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Resetting under the lock keeps a refresh from interleaving with a success
                // callback that is updating the same counters.
                synchronized (lockRequest) {
                    if (isWithCleaning) {
                        mReachedPage = 0;
                        mPageFromCount = 0;
                    }
                // The offset is the sum of items received so far, so with a limit of 63, after two
                // full pages the next request starts at 126.
                mBrowseApi.setPageFrom(mPageFromCount);
                mBrowseApi.setPageLimit(mPageItemLimit);

                mBrowseApi.setFilterPath(currentFolder.getFilePath());
                mBrowseApi.setTag(requestTag);

                mBrowseApi.setHeaderParameters(currentFolder.getMachineGUID(), filterQueues)
                        .setListener(new ResponseListener() {
                            @Override
                            public void onSuccessResponse(final ServerResponse response) {
                                // Paging counters and enableLoadMore change only inside this lock,
                                // together with the reset done at request start.
                                synchronized (lockRequest) {
                                    if (!mBrowseDataListener.shouldHandleResponse(response)) {
                                        return;
                                    }
                                    mReachedPage++;
                                    ArrayList<G9DiscoverObject> mDiscoverItemList = new ArrayList<>();
                                    ArrayList<G9DiscoverObject> mMediaObjects = new ArrayList<>();
                                    ArrayList<String> exportedFileHashList = new ArrayList<>();
                                    // On malformed JSON parseData returns 0, so enableLoadMore
                                    // turns false and the offset stays unchanged.
                                    int downloadedItem = parseData(response.getData().toString(), mDiscoverItemList, mMediaObjects, exportedFileHashList);
                                    mBrowseDataListener.onBrowseListingSuccess(mDiscoverItemList, mMediaObjects,
                                            exportedFileHashList, isWithCleaning, response.getTag());
                                    // A short page means the server has no more items; load more
                                    // stays enabled only when exactly a full page arrived.
                                    enableLoadMore = downloadedItem == mPageItemLimit;
                                    // Advanced after the listener call, so listener code that
                                    // reads the offset still sees the value from before this page.
                                    mPageFromCount += downloadedItem;
                                }

                            }

                            @Override
                            public void onFailedResponse(final ServerResponse response) {
                                super.onFailedResponse(response);
                                // Failures are delivered through the Handler created in the
                                // constructor, so they run on that thread's looper; successes are
                                // delivered on the callback thread while the lock is held.
                                mhHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!mBrowseDataListener.shouldHandleResponse(response)) {
                                            return;
                                        }
                                        mBrowseDataListener.onListingFailed(response,isWithCleaning,requestTag);
                                    }
                                });

                            }
                        }).sendRequest();
                }
            }
        }).

                start();
    }

    /**
     * an internal method that get and process data from json then apply in to the three references lists provided
     */
    private int parseData(String response, ArrayList<G9DiscoverObject> mDiscoverItemList, ArrayList<G9DiscoverObject> mMediaObjects, ArrayList<String> exportedFileHashList) {
        int downloadedItemNumber = 0;
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray discoverJsonArray = jsonObject.getJSONArray("Files");
            // getJSONArray throws a JSONException when "Files" is missing, which is
            // caught below, so no items are counted.
            downloadedItemNumber = discoverJsonArray.length();
            for (int i = 0; i < discoverJsonArray.length(); i++) {
                parseFileNode(discoverJsonArray.get(i).toString(), mDiscoverItemList, mMediaObjects, exportedFileHashList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return downloadedItemNumber;
    }

    /**
     * an internal method that generates g9 file from every item provided from server then apply in to the three
     * references lists provided
     */
    private void parseFileNode(String node, ArrayList<G9DiscoverObject> mDiscoverItemList, ArrayList<G9DiscoverObject> mMediaObjects, ArrayList<String> exportedFileHashList) {
        G9DiscoverObject g9DiscoverObject;
        try {
            Gson gson = mGson;
            g9DiscoverObject = gson.fromJson(node, G9DiscoverObject.class);

            Enumeration.CategoryFileType mFileType = Enumeration.CategoryFileType.Other;
            g9DiscoverObject.setBackupDate(AppUtil.convertFileTimeToTimeStamp(g9DiscoverObject.getBackupDate()));
            //Match the Category type comes from server with the one on client
            for (Enumeration.CategoryFileType fileFlags : Enumeration.CategoryFileType.values()) {
                if (fileFlags.getValue() == g9DiscoverObject.getFileType().intValue()) {
                    mFileType = fileFlags;
                    break;
                }
            }
            //Set FileType  by the  Category type
            switch (mFileType) {
                case Photo:
                    g9DiscoverObject.setFileTypeEnum(Enumeration.FileType.Photos);
                    break;
                case Video:
                    g9DiscoverObject.setFileTypeEnum(Enumeration.FileType.Video);
                    break;
                case Document:
                    g9DiscoverObject.setFileTypeEnum(Enumeration.FileType.Documents);
                    break;
                case OCR:
                    g9DiscoverObject.setFileTypeEnum(Enumeration.FileType.OCR);
                    break;
                case Other:
                    g9DiscoverObject.setFileTypeEnum(Enumeration.FileType.Other);
                    break;
                case Audio:
                    g9DiscoverObject.setFileTypeEnum(Enumeration.FileType.Music);
                    break;
                case Folders:
                    g9DiscoverObject.setFileTypeEnum(Enumeration.FileType.FOLDER);
                    break;
                default:
                    g9DiscoverObject.setFileTypeEnum(Enumeration.FileType.NotSet);
                    break;
            }
            //Overriding the FileType if it was a folder or not set (given by server) with the one from the file extension
            if (g9DiscoverObject.getFileTypeEnum() == Enumeration.FileType.FOLDER || g9DiscoverObject.getFileTypeEnum() == Enumeration.FileType.NotSet) {
                g9DiscoverObject.setFileTypeEnum(AppUtil.getFileTypeByServerPath(g9DiscoverObject.getFilePath()));
            }
            //set FileProcessed if it is an exported file
            if (AppUtil.isExportedType(g9DiscoverObject.getFileTypeEnum()))
                g9DiscoverObject.setIsFileProcessed(true);
            //Convert FileTime to TimeStamp
            g9DiscoverObject.setModificationDate(AppUtil.convertFileTimeToTimeStamp(g9DiscoverObject.getModificationDate()));

            AppUtil.generateDiscoverObject(mContext, g9DiscoverObject);
            // The list receives the object returned by applyFileExtras, while the checks below use
            // the object returned by applyLocalFileChecksIfNeeded, so the two lists may hold
            // different instances.
            mDiscoverItemList.add(mDBManager.applyFileExtras(g9DiscoverObject));

            G9DiscoverObject mG9DiscoverObject = AppUtil.applyLocalFileChecksIfNeeded(mContext, g9DiscoverObject);
            //Collect hash paths of files not processed to be checked for exported
            if (!mG9DiscoverObject.getIsFileProcessed() && !mG9DiscoverObject.isContentUri() && mG9DiscoverObject.getFileTypeEnum() != Enumeration.FileType.FOLDER)
                exportedFileHashList.add(mG9DiscoverObject.getFileHashPath());
            //processed or local media items are also added to the media list
            if ((mG9DiscoverObject.getIsFileProcessed() || mG9DiscoverObject.isContentUri()) &&
                    DiscoverDataManager.mMediaFileTypes.contains(mG9DiscoverObject.getFileTypeEnum())) {
                mMediaObjects.add(mG9DiscoverObject);

                if (mG9DiscoverObject.getFileTypeEnum() == Enumeration.FileType.Video) {
                    Log.i("Video Thumb: ",mG9DiscoverObject.getMeduimThumbURL());
                    Log.i("Video URL: ",mG9DiscoverObject.getTranscodedVideoSdURL());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The recomputed limit is discarded, so changing the span count here does not change
     * mPageItemLimit.
     */
    public void setmGridSpanFactor(int mGridSpanFactor) {
        this.mGridSpanFactor = mGridSpanFactor;
        getPageItemsLimit();
    }

    /**a method that generates page limit using the span count initiated in the constructor
     *
     */
    private int getPageItemsLimit() {
        // Rounds up to a whole number of grid rows. With a limit of 60 and a span of 7 the result
        // is 60 + (7 - 4) = 63. When the limit is already a multiple, a full extra row is added,
        // so 60 with a span of 4 gives 64.
        return mPageItemLimit + (mGridSpanFactor - mPageItemLimit % mGridSpanFactor);
    }

    public int getLoadMoreOffset() {
        // Offset at which load more triggers, 75% of the page; a limit of 64 gives 48.
        return ((int) (mPageItemLimit * loadMoreRemainingPercent));
    }


    /** a method that tells if there is more data to retrieve, called in load more functions
     *
     */
    public boolean stillHasMore() {
        return enableLoadMore;
    }

    /**a method that set the sort type of the request this will be send to the server
     *
     */
    public void setSortFilter(Enumeration.SortType sortType) {
        mBrowseApi.setSortType(sortType);
    }


}
