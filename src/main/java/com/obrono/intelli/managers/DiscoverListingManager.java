/*
 * Keeps one list, mItems, across pages and hands the listener copies of it. The data managers call
 * back here, and each result is posted to the main thread and checked against mCurrentRequestTag
 * before it touches that list. A caller sets state (favourites, filter, sort, search text or tags,
 * faces, navigation) and then calls requestData, which copies the relevant state into the chosen
 * source on each request. mIsLoading is set when a request goes out and cleared by a delivery or
 * failure that is not dropped as stale, and loadMore checks it. Favourites are one local read on a
 * worker thread, delivered as a single page.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverHeaderObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverMachineObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.myapp.base.server_requests.ServerResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * Drives the listing of a discover screen and keeps what it has listed so far. Which source is
 * asked depends on the screen's state:
 * <ul>
 * <li>favourites mode: the favourites table (filtered, searched and sorted here);</li>
 * <li>a machine or folder opened (navigation stack not empty) and no search: BrowseDataManager,
 * the folders and files inside it;</li>
 * <li>otherwise: SearchDataManager, all files (of the selected machine, if any) by text, tag or
 * tags, face IDs and type, with its cache for the plain listing.</li>
 * </ul>
 * The machines for the machine filter come from MachineDataManager. Results reach the
 * {@link DiscoverListingListener} on the main thread; responses to a request that was replaced
 * by a newer one are dropped.
 */
public class DiscoverListingManager implements BrowseDataManager.onBrowseDataListener, SearchDataManager.onSearchDataListener {

    /**
     * onListingSuccess and onListingFailed are posted to the main thread here. onListingStart and
     * onNavigationUpdate run on the thread of whoever triggers them.
     */
    public interface DiscoverListingListener {
        void onListingStart(boolean isRefresh);

        /**
         * @param mainDataSet    everything listed so far
         * @param loadedDataSet  what this page added (the whole list after a refresh)
         * @param allItemsLoaded no further page to ask for
         * @param queryText      the searched text or tag, "" when not searching
         * @param fromSearch     the listing came from the search source
         */
        void onListingSuccess(ArrayList<? extends G9DiscoverObject> mainDataSet, ArrayList<G9DiscoverObject> loadedDataSet,
                              boolean allItemsLoaded, String queryText, boolean fromSearch, boolean ignoreSubTitle, boolean showSubTitle);

        void onListingFailed(ServerResponse serverResponse, boolean isRefresh);

        /**
         * The opened place changed: its title ("" at the root) and whether back leaves it.
         */
        void onNavigationUpdate(String title, boolean isBack);
    }

    /**
     * Called on whatever thread MachineDataManager calls back on; nothing here posts them.
     */
    public interface OnMachinesListener {
        void onMachinesListingStart();

        void onMachinesListingSuccess(ArrayList<G9DiscoverMachineObject> machines);

        void onMachinesListingFailed(ServerResponse serverResponse);
    }

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final DiscoverListingListener mListener;
    private final BrowseDataManager mBrowseDataManager;
    private final SearchDataManager mSearchDataManager;
    /**
     * Created on the first requestMachines call and reused after that.
     */
    private MachineDataManager mMachineDataManager;
    private OnMachinesListener mOnMachinesListener;
    /**
     * The path MachineDataManager gives when a machine listing starts. It is compared with
     * response tags so that only that listing's responses are kept.
     */
    private String mMachinesRequestTag;
    /**
     * Replaced by a new list on each machine listing success, so a list already handed to the
     * listener is not changed afterwards.
     */
    private ArrayList<G9DiscoverMachineObject> mMachines = new ArrayList<>();

    /**
     * Opened machines and folders, with the one shown on top. The machine nearest the bottom
     * scopes searches.
     */
    private final Stack<G9DiscoverObject> mNavigationStack = new Stack<>();
    /**
     * Everything listed so far, changed on the main thread by the posted deliveries. getItems
     * hands out this list itself, not a copy.
     */
    private final ArrayList<G9DiscoverObject> mItems = new ArrayList<>();
    /**
     * volatile because source callbacks may set it from other threads while posted runnables read
     * it on the main thread.
     */
    private volatile String mCurrentRequestTag;
    private boolean mIsLoading = false;
    private boolean mIsFavorites = false;
    /**
     * Starts true, so before any request getLoadMoreOffset and stillHasMore ask the search source.
     */
    private boolean mIsSearchAPI = true;
    private boolean mDontShowFolders = false;
    /**
     * Favourites arrive in one page, so this is false after every favourites delivery.
     */
    private boolean mFavoritesHasMore = false;
    private Enumeration.SortType mSortType = Enumeration.SortType.DateModifiedDescending;
    private Enumeration.FileTypeFlags mCurrentFilter = Enumeration.FileTypeFlags.All;
    private String mSearchQuery = "";
    private boolean mIsSearchTags = false;
    private boolean mIsFromTagSuggested = false;
    private boolean mIsMultipleTags = false;

    public DiscoverListingManager(Context context, int gridSpanCount, DiscoverListingListener listener) {
        mContext = context;
        mListener = listener;
        // A span below 1 becomes 1; for example, 0 columns gives a span of 1.
        int span = Math.max(1, gridSpanCount);
        mBrowseDataManager = new BrowseDataManager(context, span, this);
        mSearchDataManager = new SearchDataManager(context, span, this);
        mBrowseDataManager.setSortFilter(mSortType);
        mSearchDataManager.setSortFilter(mSortType);
    }

    // region state

    public void setIsFavorites(boolean isFavorites) {
        mIsFavorites = isFavorites;
    }

    public boolean isFavorites() {
        return mIsFavorites;
    }

    public Enumeration.SortType getSortType() {
        return mSortType;
    }

    public void setSortFilter(Enumeration.SortType sortType) {
        // A null sort is ignored and the current one is kept.
        if (sortType == null)
            return;
        mSortType = sortType;
        mBrowseDataManager.setSortFilter(sortType);
        mSearchDataManager.setSortFilter(sortType);
    }

    public Enumeration.FileTypeFlags getCurrentFilter() {
        return mCurrentFilter;
    }

    public void setCurrentFilter(Enumeration.FileTypeFlags filter) {
        // null resets the filter to All.
        mCurrentFilter = filter == null ? Enumeration.FileTypeFlags.All : filter;
    }

    public boolean dontShowFolders() {
        return mDontShowFolders;
    }

    public void setDontShowFolders(boolean dontShowFolders) {
        mDontShowFolders = dontShowFolders;
    }

    /**
     * Whether the current (or last) listing came from the search source.
     */
    public boolean isSearchAPI() {
        return mIsSearchAPI;
    }

    public Stack<G9DiscoverObject> getNavigationStack() {
        return mNavigationStack;
    }

    public ArrayList<G9DiscoverObject> getItems() {
        return mItems;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public String getSearchQuery() {
        return mSearchQuery;
    }

    public boolean isSearching() {
        // An empty or null query means no search, whatever the tag flag says.
        return !AppUtil.isNullOrEmpty(mSearchQuery);
    }

    public boolean isSearchTags() {
        // The tag flag counts only while a query is set, so after removeSearch this is false.
        return mIsSearchTags && isSearching();
    }

    /**
     * Lists the files carrying the tag (or, with setIsSearchFoMultipleTags, any of the
     * comma-separated tags); withIsSuggested marks a tag picked from the suggestions.
     */
    public void setSearchTags(String tag, boolean withIsSuggested) {
        // Switches to tag mode without touching the multiple-tags flag, so
        // setIsSearchFoMultipleTags may be called before or after this. Nothing is requested until
        // requestData.
        mSearchQuery = tag == null ? "" : tag;
        mIsSearchTags = true;
        mIsFromTagSuggested = withIsSuggested;
    }

    public void setIsSearchFoMultipleTags(boolean isMultiple) {
        mIsMultipleTags = isMultiple;
    }

    /**
     * Lists the files whose name holds the text.
     */
    public void setSearchQuery(String query) {
        // Text mode clears all three tag flags, so a later tag search must set the multiple-tags
        // flag again if it needs it.
        mSearchQuery = query == null ? "" : query;
        mIsSearchTags = false;
        mIsFromTagSuggested = false;
        mIsMultipleTags = false;
    }

    public void removeSearch() {
        setSearchQuery("");
    }

    public void setFaceSciDBIDs(List<List<String>> faceSciDBIDs) {
        // Turns faces mode on in the search source. requestData does not touch it, so it applies
        // from the next search request on.
        mSearchDataManager.setFacesListing(true);
        mSearchDataManager.setFaceSciDBIDs(faceSciDBIDs);
    }

    public void removeFaceSciDBIDs() {
        mSearchDataManager.setFacesListing(false);
        mSearchDataManager.removeFaceSciDBIDs();
    }

    public int getLoadMoreOffset() {
        // Follows whichever source answered last. In favourites mode mIsSearchAPI is false, so the
        // browse source's offset is returned.
        return mIsSearchAPI ? mSearchDataManager.getLoadMoreOffset() : mBrowseDataManager.getLoadMoreOffset();
    }

    public boolean stillHasMore() {
        if (mIsFavorites)
            return mFavoritesHasMore;
        return mIsSearchAPI ? mSearchDataManager.stillHasMore() : mBrowseDataManager.stillHasMore();
    }

    // endregion

    // region navigation

    /**
     * Opens a machine or a folder: its content is listed next.
     */
    public void openFolder(G9DiscoverObject folder) {
        // The search is cleared first, which sends the request to the browse source for the folder
        // just pushed.
        mNavigationStack.push(folder);
        removeSearch();
        notifyNavigation();
        requestData(true, false);
    }

    /**
     * Back: leaves a search, then the opened folder or machine. False when there is nothing to
     * leave.
     */
    public boolean handleBackPress() {
        // Favourites have no levels to leave, so back is left to the caller.
        if (mIsFavorites)
            return false;
        if (!mNavigationStack.isEmpty()) {
            // Goes up one level, then lists the new top from the first page; once the stack is
            // empty and no search is set, this is the root search listing.
            mNavigationStack.pop();
            notifyNavigation();
            requestData(true, false);
            return true;
        }
        return false;
    }

    public void clearNavigation() {
        // Only resets the title; the listing is not refreshed until requestData is called.
        mNavigationStack.clear();
        notifyNavigation();
    }

    private void notifyNavigation() {
        if (mNavigationStack.isEmpty()) {
            mListener.onNavigationUpdate("", false);
        } else {
            G9DiscoverObject top = mNavigationStack.peek();
            // The display name is used first; a missing one falls back to the file name.
            String title = AppUtil.isNullOrEmpty(top.getDisplayName()) ? top.getFileName() : top.getDisplayName();
            mListener.onNavigationUpdate(title, true);
        }
    }

    // endregion

    // region requests

    /**
     * Lists from the first page (isRefresh) or the next one. clearCache drops the cached plain
     * listing first. The type filter in force is getCurrentFilter().
     */
    public void requestData(boolean isRefresh, boolean clearCache) {
        // isRefresh and clearCache are ignored here: favourites are always read again in full.
        if (mIsFavorites) {
            requestFavorites();
            return;
        }
        Enumeration.FileTypeFlags filter = getEffectiveFilter();
        // Browsing happens only inside a machine or folder with no search. A search made while
        // inside one goes to the search source, scoped only by the machine getCurrentMachine
        // finds, not by the folder.
        if (!mNavigationStack.isEmpty() && !isSearching()) {
            mIsSearchAPI = false;
            mIsLoading = true;
            mBrowseDataManager.setSortFilter(mSortType);
            mBrowseDataManager.requestBrowseData(isRefresh, getBrowseFolder(), filter, System.currentTimeMillis());
        } else {
            mIsSearchAPI = true;
            mIsLoading = true;
            // Sort, type filter and machine are set again on every request, so changes made
            // through the setters take effect on the next request, not on the one in flight.
            mSearchDataManager.setSortFilter(mSortType);
            mSearchDataManager.setFileTypeFilter(filter);
            mSearchDataManager.setMachineObject(getCurrentMachine());
            if (isSearching()) {
                // Tag mode passes the suggested and multiple flags, text mode turns multiple off,
                // and no search removes the tags. Face IDs are not touched here.
                if (mIsSearchTags) {
                    mSearchDataManager.setSearchTags(mSearchQuery, mIsFromTagSuggested);
                    mSearchDataManager.setIsSearchFoMultipleTags(mIsMultipleTags);
                } else {
                    mSearchDataManager.setIsSearchFoMultipleTags(false);
                    mSearchDataManager.setSearchQuery(mSearchQuery);
                }
            } else {
                mSearchDataManager.setIsSearchFoMultipleTags(false);
                mSearchDataManager.removeSearchTags();
            }
            mSearchDataManager.requestSearchData(isRefresh, clearCache);
        }
    }

    /**
     * Asks for the next page when there is one and nothing is loading. False when nothing was
     * asked.
     */
    public boolean loadMore() {
        // mIsLoading stops a second page request while one is still out, for example when a scroll
        // listener fires twice.
        if (mIsLoading || !stillHasMore())
            return false;
        requestData(false, false);
        return true;
    }

    /**
     * Removes listed files (matched by hash id and path), as after a delete or an unfavourite.
     */
    public void removeItems(List<G9DiscoverObject> objects) {
        for (G9DiscoverObject toRemove : objects) {
            // Walks backwards so that removing index i does not shift the items still to be
            // checked. Every match is removed, duplicates included; header rows never match, and
            // the listener is not told.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                G9DiscoverObject item = mItems.get(i);
                // Example: a file with hash 42 at /a/x.jpg matches an item with hash 42 and the
                // same path, but not one with hash 42 at /b/x.jpg. Two null paths match each
                // other.
                if (!(item instanceof G9DiscoverHeaderObject) && item.getHashID() == toRemove.getHashID()
                        && (item.getFilePath() == null ? toRemove.getFilePath() == null : item.getFilePath().equals(toRemove.getFilePath()))) {
                    mItems.remove(i);
                }
            }
        }
    }

    private Enumeration.FileTypeFlags getEffectiveFilter() {
        // Hiding folders only narrows the All filter; any other filter is passed on unchanged.
        if (mDontShowFolders && mCurrentFilter == Enumeration.FileTypeFlags.All)
            return Enumeration.FileTypeFlags.All_No_Folders;
        return mCurrentFilter;
    }

    /**
     * The machine the listing is inside: the opened one (bottom of the stack), or null.
     */
    private G9DiscoverMachineObject getCurrentMachine() {
        // A Stack iterates from the bottom, so with machine M and then folders F1 and F2 pushed, M
        // is returned. A stack that holds only folders gives null.
        for (G9DiscoverObject object : mNavigationStack) {
            if (object instanceof G9DiscoverMachineObject)
                return (G9DiscoverMachineObject) object;
        }
        return null;
    }

    /**
     * A machine is browsed from its root (an empty path).
     */
    private G9DiscoverObject getBrowseFolder() {
        // Precondition: the stack is not empty, or peek throws; requestData calls this only in
        // that case. A machine, or a folder without a path, becomes a new object holding just its
        // machine GUID and an empty path. A folder with a path is browsed as it is.
        G9DiscoverObject top = mNavigationStack.peek();
        if (top instanceof G9DiscoverMachineObject || top.getFilePath() == null) {
            G9DiscoverObject root = new G9DiscoverObject();
            root.setMachineGUID(top.getMachineGUID());
            root.setFilePath(top instanceof G9DiscoverMachineObject ? "" : (top.getFilePath() == null ? "" : top.getFilePath()));
            return root;
        }
        return top;
    }

    private void requestFavorites() {
        mIsSearchAPI = false;
        mIsLoading = true;
        // The current time in milliseconds is the tag. A source's onListingStart replaces it, so a
        // browse or search request made later makes this favourites result stale, and it is
        // dropped.
        final String requestTag = String.valueOf(System.currentTimeMillis());
        mCurrentRequestTag = requestTag;
        // Called on the caller's thread, always as a refresh.
        mListener.onListingStart(true);
        // Filter, query and sort are captured before the worker starts, so setters called while it
        // runs do not change this result.
        final Enumeration.FileTypeFlags filter = mCurrentFilter;
        // The query, tag or text alike, is matched in lowercase as a substring of the lowercased
        // file name. Example: "Beach" matches "my_beach.jpg".
        final String query = mSearchQuery.toLowerCase(Locale.getDefault());
        final Enumeration.SortType sortType = mSortType;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<G9DiscoverObject> favorites = new ArrayList<>();
                try {
                    // The setting is read once per listing, not once per item.
                    boolean downloadsEnabled = SharedPrefUtil.isDownloadFavoritesEnabled(mContext);
                    for (G9DiscoverObject object : DBManager.getInstance(mContext).getAllFromFavoritesTable(filter)) {
                        String name = object.getFileName() == null ? "" : object.getFileName().toLowerCase(Locale.getDefault());
                        if (!query.isEmpty() && !name.contains(query))
                            continue;
                        // Rows from the favourites table are flagged as favourites here, before
                        // they are delivered.
                        object.setIsFavoriteFile(true);
                        if (downloadsEnabled)
                            applyFavoriteLocalCopy(object);
                        favorites.add(object);
                    }
                    Collections.sort(favorites, getComparator(sortType));
                } catch (Exception e) {
                    // A failure does not skip the post below, so what was collected is still
                    // delivered and the loading flag is cleared for the current request.
                    e.printStackTrace();
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer request has replaced this one. This result is dropped, and
                        // mIsLoading is left for that request to clear.
                        if (!requestTag.equals(mCurrentRequestTag))
                            return;
                        mIsLoading = false;
                        mFavoritesHasMore = false;
                        mItems.clear();
                        mItems.addAll(favorites);
                        // Two copies of the full list serve as the data set and the loaded page,
                        // with allItemsLoaded true and fromSearch false.
                        mListener.onListingSuccess(new ArrayList<>(mItems), new ArrayList<>(mItems), true, mSearchQuery, false, false, isSearching());
                    }
                });
            }
        }).start();
    }

    /**
     * Points a favourite at its copy in the favourites folder: documents always open from there
     * (a missing copy is fetched first), media play from it once downloaded.
     */
    private void applyFavoriteLocalCopy(G9DiscoverObject object) {
        String localPath = DataStorage.generateFavoriteFilePath(mContext, object, false);
        boolean exists = new File(localPath).exists();
        Enumeration.FileType type = object.getFileTypeEnum();
        // Media are repointed only when a downloaded copy exists. Other documents get the path
        // even when the copy is missing, and DiscoverActionManager.fillDownloadLinks treats such a
        // path as having no link.
        if (type == Enumeration.FileType.Video) {
            if (exists)
                object.setTranscodedVideoSdURL(localPath);
        } else if (type == Enumeration.FileType.Music) {
            if (exists)
                object.setTranscodedAudioURL(localPath);
        } else if (type != Enumeration.FileType.Photos) {
            object.setDownloadURL(localPath);
        }
    }

    private static Comparator<G9DiscoverObject> getComparator(final Enumeration.SortType sortType) {
        return new Comparator<G9DiscoverObject>() {
            @Override
            public int compare(G9DiscoverObject first, G9DiscoverObject second) {
                int result;
                // Each sort pair shares one comparison, and the sign is flipped below for the
                // descending one. Any sort not named here, such as the date-modified ones,
                // compares modification dates. Null sizes and dates compare as 0.
                switch (sortType) {
                    case FileNameAscending:
                    case FileNameDescending:
                        result = name(first).compareTo(name(second));
                        break;
                    case SizeAscending:
                    case SizeDescending:
                        result = Long.compare(value(first.getFileSize()), value(second.getFileSize()));
                        break;
                    case BackupDateAscending:
                    case BackupDateDescending:
                        result = Long.compare(first.getBackupDate(), second.getBackupDate());
                        break;
                    default:
                        result = Long.compare(value(first.getModificationDate()), value(second.getModificationDate()));
                        break;
                }
                // The odd sort values are the ascending ones.
                return (sortType.getValue() & 1) == 1 ? result : -result;
            }
        };
    }

    /**
     * Lowercased in the default locale, so name order ignores case.
     */
    private static String name(G9DiscoverObject object) {
        return object.getFileName() == null ? "" : object.getFileName().toLowerCase(Locale.getDefault());
    }

    private static long value(Long value) {
        return value == null ? 0 : value;
    }

    // endregion

    // region machines

    public void setOnMachinesListener(OnMachinesListener onMachinesListener) {
        mOnMachinesListener = onMachinesListener;
    }

    /**
     * Lists the account's machines for the machine filter; a full refresh drops the ones kept.
     */
    public void requestMachines(boolean isFullRefresh) {
        // The manager and its listener are created once; later calls reuse them.
        if (mMachineDataManager == null) {
            mMachineDataManager = new MachineDataManager(mContext, new MachineDataManager.onMachineDataListener() {
                @Override
                public void onMachineListingSuccess(ArrayList<? extends G9DiscoverObject> objectsList, ArrayList<G9DiscoverObject> newObjectsList,
                                                    ArrayList<String> removeList, boolean isFullRefresh, String requestTag, boolean isNewData) {
                    // Keeps only the machine objects from the full list, whatever else
                    // MachineDataManager returned.
                    mMachines = new ArrayList<>();
                    for (G9DiscoverObject object : objectsList) {
                        if (object instanceof G9DiscoverMachineObject)
                            mMachines.add((G9DiscoverMachineObject) object);
                    }
                    if (mOnMachinesListener != null)
                        mOnMachinesListener.onMachinesListingSuccess(mMachines);
                }

                @Override
                public boolean shouldHandleResponse(ServerResponse serverResponse) {
                    // Handles only responses whose tag equals the path given at the start of the
                    // listing; before any listing has started, nothing is handled.
                    return serverResponse != null && mMachinesRequestTag != null && mMachinesRequestTag.equals(serverResponse.getTag());
                }

                @Override
                public void onListingStart(boolean isRefresh, String path) {
                    mMachinesRequestTag = path;
                    if (mOnMachinesListener != null)
                        mOnMachinesListener.onMachinesListingStart();
                }

                @Override
                public void onNavigationUpdate(String path, boolean isRefresh) {
                }

                @Override
                public void onListingFailed(ServerResponse serverResponse, boolean isRefresh, String path) {
                    if (mOnMachinesListener != null)
                        mOnMachinesListener.onMachinesListingFailed(serverResponse);
                }
            });
        }
        mMachineDataManager.requestDiscoverMachine(isFullRefresh, false);
    }

    // endregion

    // region source callbacks (any thread)

    @Override
    public boolean shouldHandleResponse(ServerResponse serverResponse) {
        // Sources ask this before using a response. A response with no tag, or one that arrives
        // before any request has started, is refused.
        return serverResponse != null && mCurrentRequestTag != null && mCurrentRequestTag.equals(serverResponse.getTag());
    }

    @Override
    public void onListingStart(boolean isRefresh, String requestTag) {
        // The source's tag becomes current here, which makes any earlier request stale, favourites
        // included.
        mCurrentRequestTag = requestTag;
        mListener.onListingStart(isRefresh);
    }

    @Override
    public void onNavigationUpdate(String path, boolean isRefresh) {
        // The path given is ignored; the title comes from the navigation stack.
        notifyNavigation();
    }

    @Override
    public void onListingFailed(final ServerResponse serverResponse, final boolean isRefresh, final String requestTag) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A failure with no tag is always passed on; one for a replaced request is
                // dropped.
                if (requestTag != null && !requestTag.equals(mCurrentRequestTag))
                    return;
                mIsLoading = false;
                mListener.onListingFailed(serverResponse, isRefresh);
            }
        });
    }

    @Override
    public void onBrowseListingSuccess(ArrayList<? extends G9DiscoverObject> mDiscoverItemList, ArrayList<G9DiscoverObject> mMediaObjects,
                                       ArrayList<String> map, boolean isWithCleaning, String requestTag) {
        // Only the item list is used; the media list and the map are ignored.
        deliver(new ArrayList<G9DiscoverObject>(mDiscoverItemList), isWithCleaning, requestTag, false);
    }

    @Override
    public void onSearchListingSuccess(ArrayList<? extends G9DiscoverObject> adapterList, ArrayList<G9DiscoverObject> mediaAdapterList,
                                       ArrayList<String> newMediaThumbURLsList, boolean containsHeaders, boolean clearListings,
                                       String requestTag, boolean fromCache, boolean cloudDataLoaded) {
        // Only the adapter list is used, and clearListings serves as the refresh flag.
        deliver(new ArrayList<G9DiscoverObject>(adapterList), clearListings, requestTag, true);
    }

    private void deliver(final ArrayList<G9DiscoverObject> page, final boolean isRefresh, final String requestTag, final boolean fromSearch) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A page for a replaced request is dropped and does not touch mItems.
                if (requestTag != null && !requestTag.equals(mCurrentRequestTag))
                    return;
                mIsLoading = false;
                // A refresh replaces the list; otherwise the page is appended. Example: with 40
                // items listed, a next page of 20 gives a data set of 60 and a loaded set of those
                // 20, while a refresh of 20 gives 20 and 20.
                if (isRefresh)
                    mItems.clear();
                mItems.addAll(page);
                ArrayList<G9DiscoverObject> loaded = isRefresh ? new ArrayList<>(mItems) : page;
                // allItemsLoaded is read from the source at delivery time, and showSubTitle
                // follows whether a search is active.
                mListener.onListingSuccess(new ArrayList<>(mItems), loaded, !stillHasMore(), mSearchQuery,
                        fromSearch, false, isSearching());
            }
        });
    }

    // endregion
}
