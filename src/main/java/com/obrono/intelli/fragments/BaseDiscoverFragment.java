/*
 * The shared screen of the discover listings (the dashboard's DiscoverFragment, FavoritesFragment,
 * AIBrowseFragment and the face browse): a grid of backed-up files in a GalleryView with
 * pull-to-refresh, paging, error / empty / offline views and a new-data banner; a tap opens a
 * folder, opens photos, videos and music in the full-screen pager, or opens a document in another
 * app; a long tap starts the selection (action mode) for download, share, favourite and delete.
 * The listing itself is driven by DiscoverListingManager and the actions by DiscoverActionManager.
 * Subclasses supply the bottom filters, the extra header, what they add to every request and
 * their own back handling; the host activity supplies the shared views through
 * RetrievingViewsListener.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obrono.intelli.R;
import com.obrono.intelli.activities.ImageDescriptionActivity;
import com.obrono.intelli.adapters.DetailsViewRecyclerAdapter;
import com.obrono.intelli.adapters.DiscoverGalleryRecyclerAdapter;
import com.obrono.intelli.adapters.SortDialogAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.ActionModeCallBack;
import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.entities.DetailsItemModel;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverHeaderObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverMachineObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DownloadItemListener;
import com.obrono.intelli.entities.IntelligentRecyclerClickListener;
import com.obrono.intelli.entities.OpenFileListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.ShareItemListener;
import com.obrono.intelli.entities.SortClickListener;
import com.obrono.intelli.entities.SortItem;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.DeleteFilesManager;
import com.obrono.intelli.managers.DiscoverActionManager;
import com.obrono.intelli.managers.DiscoverDataManager;
import com.obrono.intelli.managers.DiscoverListingManager;
import com.obrono.intelli.utility.AppDateAndTimeUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DiscoverActionMode;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;
import com.obrono.intelligentgallery.adapters.GalleryPagerAdapter;
import com.obrono.intelligentgallery.views.GalleryView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.myapp.base.server_requests.ServerResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rey.material.app.Dialog;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;
import com.thair.customviews.bottommenufilters.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lifecycle order the subclasses rely on: onAttach takes the host as RetrievingViewsListener,
 * onCreate builds the listing and action managers, onCreateView binds the views, onViewCreated
 * sets up the grid, pager and header, and OnUpdateView sends the first request. The managers and
 * the listed items live for the whole fragment, while the grid, pager overlay and state views are
 * rebuilt with each view; callbacks that touch views check getView() first.
 */
public abstract class BaseDiscoverFragment extends BaseFragment implements UIBroadcastReceiverStatus,
        DiscoverListingManager.DiscoverListingListener, IntelligentRecyclerClickListener,
        DiscoverGalleryRecyclerAdapter.OnItemBoundListener, GalleryView.OnPagerListener,
        GalleryPagerAdapter.PageBinder, SwipeRefreshLayout.OnRefreshListener {

    /**
     * What a discover screen needs from its host activity (DashboardActivity, FavoritesActivity,
     * AIActivity): the shared bars and containers, the action mode, the media player and the
     * bookkeeping of deleted files across screens.
     */
    public interface RetrievingViewsListener {
        /**
         * The bottom filters bar, or null when the host has none.
         */
        BottomFiltersMenu getBottomFiltersMenu();

        void switchDiscoverAVIndicator(boolean shouldShow);

        /**
         * The container the full-screen pager is laid over.
         */
        View getViewPagerContainer();

        void setSearchSuggestions(String[] suggestions);

        AppBarLayout getAppBarLayout();

        View getRootCoordinatorLayout();

        /**
         * The (hidden) container of the details panel.
         */
        View getDetailsView();

        BaseFragment getCurrentFragment();

        DiscoverActionMode getDiscoverActionMode();

        void openMediaPlayer(G9DiscoverObject mediaObject);

        void searchClicked();

        void updateFilesAfterDelete(boolean shouldUpdate);

        ArrayList<String> getDeletedFilesList();

        void fillDeletedFilesList(ArrayList<String> deletedFilePaths);

        boolean shouldUpdateTab();

        void closeSearchIfOpened();

        void setBannerBackgroundBlack(boolean shouldBecomeBlack);

        void setToolbarHomeAsBack(boolean shouldBeBack);

        void showHideTabNoConnectionIcon();
    }

    /**
     * Told the paths of the files favourited or unfavourited on this screen.
     */
    public interface OnUpdateFavoriteStatusInActivityListener {
        void OnUnFavoriteItems(ArrayList<String> items);

        void OnFavoriteItems(ArrayList<String> items);
    }

    /**
     * Told the files deleted on this screen (isAdded) or whose deletion was undone.
     */
    public interface OnAddOrDeleteItemsToDeleteListInActivityListener {
        void OnAddOrDeleteItemsToDeleteListInActivity(ArrayList<G9DiscoverObject> deletedItems, boolean isAdded);
    }

    // region bound views (BaseDiscoverFragment_ViewBinding)
    protected View mErrorview;
    protected GalleryView mGalleryView;
    protected SwipeRefreshLayout mDiscoverPullToRefresh;
    protected View discover_syncing_view;
    protected View mEmptyView;
    protected TextView tvClearAllFilters;
    protected TextView tv_general_ErrMessage;
    protected MaterialButton btn_general_Err_retry;
    protected ImageView emptyViewFilterImg;
    protected TextView emptyViewText;
    protected TextView pull_down_TextView;
    protected View no_permission_error;
    protected ViewGroup layoutAdditionalHeaderView;
    protected View newDataBanner;
    protected TextView tvNewData;
    // endregion

    protected Enumeration.SortType mCurrentSortType = Enumeration.SortType.DateModifiedDescending;
    /**
     * Holds the listed items, the type filter, the search, the sort and the stack of opened
     * folders; it is created in onCreate, so the listing survives view rebuilds.
     */
    protected DiscoverListingManager mDiscoverListingManager;
    protected DiscoverActionManager mDiscoverActionManager;
    protected DBManager dbManager;
    protected MaterialSearchView searchView;
    protected boolean shouldClearSearchOnBack = false;
    protected AppBarLayout mAppBar;
    /**
     * Set in onAttach; the bottom filters bar, details panel, action mode and app bar all come
     * from the host and are shared with its other screens.
     */
    protected RetrievingViewsListener viewsListener;
    /**
     * Made visible after each successful listing.
     */
    protected MenuItem mMenuSortItem;
    /**
     * The download text of the pager's bar (a TextView).
     */
    protected View mDownloadOption;
    /**
     * Set while the sort dialog is open, so a tap on a sort entry can find its row position and
     * close the dialog.
     */
    protected RecyclerView mSortRecycler;
    protected Dialog mSortDialog;
    /**
     * Deleted items that wait for the pager's exit animation before leaving the lists.
     */
    protected List<G9DiscoverObject> pendingDeleteItems;

    private Unbinder mUnbinder;
    /**
     * Its data set mixes file, folder, machine and header objects with loader and error rows, so
     * positions here differ from positions in the pager.
     */
    private DiscoverGalleryRecyclerAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private SortDialogAdapter mBaseSortAdapter;
    private OnUpdateFavoriteStatusInActivityListener mOnUpdateFavoriteStatusInActivityListener;
    private OnAddOrDeleteItemsToDeleteListInActivityListener mOnAddOrDeleteItemsToDeleteListInActivityListener;
    /**
     * Built once per fragment by the subclass and then put on the host's shared bottom bar each
     * time the screen is shown.
     */
    private List<Filter> mFilters;
    /**
     * The pager's bar (title, favourite, share, describe, delete, download) is inflated once per
     * view in initGallery and handed to the GalleryView.
     */
    private View mPagerOverlay;
    private TextView mPagerTitle;
    private ImageView mPagerFavorite;
    private View mPagerDescribe;
    /**
     * Read by the host through getWasAppbarExpanded; an offset of 0 means fully expanded.
     */
    private boolean mWasAppbarExpanded = true;
    /**
     * The first request waits for OnUpdateView, so a screen that has not been shown yet loads
     * nothing.
     */
    private boolean mDataRequested = false;
    /**
     * The initial sort goes to the manager only once; later view rebuilds keep whatever sort the
     * manager has.
     */
    private boolean mSortApplied = false;
    /**
     * Set by a pull-to-refresh until the listing ends: it makes the refresh spinner show and stops
     * the new-data banner from appearing for a reload the user asked for.
     */
    private boolean mUserRefresh = false;
    /**
     * Which item each pager page holds right now, so late image callbacks can tell whether their
     * page still shows the item they loaded; weak keys let holders the pager dropped be collected.
     */
    private final Map<GalleryPagerAdapter.PageViewHolder, G9DiscoverObject> mBoundPages = new WeakHashMap<>();
    private final AppBarLayout.OnOffsetChangedListener mAppBarOffsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            mWasAppbarExpanded = verticalOffset == 0;
        }
    };
    /**
     * Installed on the host's action mode in showActionMode; if the bar is closed from outside,
     * onDestroyActionMode ends the adapter's selection mode so the grid stops showing checkboxes.
     */
    private final ActionModeCallBack mActionModeCallBack = new ActionModeCallBack() {
        @Override
        public void onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            handleActionModeItem(menuItem.getItemId());
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            if (mAdapter != null && mAdapter.isSelectionMode())
                mAdapter.setSelectionMode(false);
        }
    };

    // region subclass hooks

    /**
     * The filters of the bottom bar, or null for none.
     */
    protected abstract List<Filter> initFilters();

    /**
     * A view shown above the grid, or null.
     */
    protected abstract View getAdditionalHeaderContentView();

    /**
     * Puts the screen's own criteria on mDiscoverListingManager before each request.
     */
    protected abstract void addFiltersToRequest();

    /**
     * Back reached the screen after the shared handling (pager, selection, search) took nothing.
     */
    protected abstract void handleBackPressed();

    public abstract String getAnalyticsCurrentPageName();

    /**
     * By default the analytics category is the page name; subclasses may give a separate one.
     */
    public String getAnalyticsCurrentPageCategory() {
        return getAnalyticsCurrentPageName();
    }

    /**
     * The URL a video is cast from.
     */
    public String getVideoCastUrl(G9DiscoverObject mItem) {
        // The HD URL when it has text; otherwise the SD URL, whatever it holds.
        return AppUtil.isNullOrEmpty(mItem.getTranscodedVideoHdURL()) ? mItem.getTranscodedVideoSdURL() : mItem.getTranscodedVideoHdURL();
    }

    /**
     * A filter of the bottom bar was tapped.
     */
    protected void onFilterClicked(Filter filter) {
    }

    /**
     * The empty view's "clear filters": back to all files, no search.
     */
    protected void clearAllFilters() {
        mDiscoverListingManager.removeSearch();
        // The search is removed before the request, so the reload lists all file types with no
        // query.
        requestDiscoverData(true, false, Enumeration.FileTypeFlags.All);
    }

    /**
     * Whether filters narrow the listing (the empty view then offers to clear them).
     */
    protected boolean areFiltersApplied() {
        // True for any type filter other than All, or for an active search.
        return mDiscoverListingManager.getCurrentFilter() != Enumeration.FileTypeFlags.All || mDiscoverListingManager.isSearching();
    }

    // endregion

    // region lifecycle

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement RetrievingViewsListener fails here with an
        // IllegalStateException naming the activity, instead of failing later on first use.
        try {
            viewsListener = (RetrievingViewsListener) getActivity();
        } catch (ClassCastException e) {
            throw new IllegalStateException(getActivity().toString() + " must implement RetrievingViewsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        dbManager = DBManager.getInstance(mContext);
        // The manager is given the grid's column count when it is created.
        mDiscoverListingManager = new DiscoverListingManager(mContext, getGridSpanCount(), this);
        mDiscoverActionManager = new DiscoverActionManager(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_discover, container, false);
        // A subclass's own generated binding when it has one; the shared views otherwise.
        Unbinder unbinder = ButterKnife.bind(this, view);
        mUnbinder = unbinder != Unbinder.EMPTY ? unbinder : new BaseDiscoverFragment_ViewBinding(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on the first view creation; a later rebuild keeps the sort chosen in the dialog.
        if (!mSortApplied) {
            mSortApplied = true;
            mDiscoverListingManager.setSortFilter(mCurrentSortType);
        }
        initGallery();
        initStateViews();

        // The header is detached from any previous parent first, because a subclass may return the
        // same view on each rebuild and Android refuses to add a view that still has a parent.
        View header = getAdditionalHeaderContentView();
        layoutAdditionalHeaderView.removeAllViews();
        if (header != null) {
            if (header.getParent() != null)
                ((ViewGroup) header.getParent()).removeView(header);
            layoutAdditionalHeaderView.addView(header);
            layoutAdditionalHeaderView.setVisibility(View.VISIBLE);
        } else {
            layoutAdditionalHeaderView.setVisibility(View.GONE);
        }

        // The host's search bar when it has one, otherwise the one laid over this screen.
        View hostSearch = getActivity().findViewById(R.id.search_view);
        // A host without a MaterialSearchView under that ID gets the one in this layout;
        // searchView can still be null if neither exists.
        searchView = hostSearch instanceof MaterialSearchView ? (MaterialSearchView) hostSearch
                : (MaterialSearchView) view.findViewById(R.id.discover_search_view);

        mAppBar = viewsListener.getAppBarLayout();
        // Tracks whether the host's app bar is expanded; removed again in onDestroyView because
        // the app bar outlives this view.
        if (mAppBar != null)
            mAppBar.addOnOffsetChangedListener(mAppBarOffsetListener);

        // Asked only once per fragment, so filter state held in the Filter objects survives view
        // rebuilds.
        if (mFilters == null)
            mFilters = initFilters();

        // Items listed before the view was rebuilt (a tab coming back) are shown again.
        if (!mDiscoverListingManager.getItems().isEmpty()) {
            // The same list is passed as both sets, so showListing takes the full-replace branch.
            showListing(mDiscoverListingManager.getItems(), mDiscoverListingManager.getItems(), !mDiscoverListingManager.stillHasMore());
        }
    }

    private void initGallery() {
        int spanCount = getGridSpanCount();
        mAdapter = new DiscoverGalleryRecyclerAdapter(mContext, this);
        mAdapter.setOnItemBoundListener(this);
        // The span lookup comes from the adapter, which decides how many columns each kind of row
        // takes.
        mLayoutManager = new GridLayoutManager(mContext, spanCount);
        mLayoutManager.setSpanSizeLookup(mAdapter.getSpanSizeLookup(spanCount));
        mGalleryView.setRecyclerAdapter(mAdapter, mLayoutManager);
        // The pager's pages are bound by this fragment (onBindPage), and its open, close and page
        // changes come back through OnPagerListener.
        mGalleryView.getPagerAdapter().setPageBinder(this);
        mGalleryView.setOnPagerListener(this);
        View pagerContainer = viewsListener.getViewPagerContainer();
        // The full-screen pager is laid over the host's container; when the host gives a view that
        // is not a ViewGroup, null is passed.
        mGalleryView.setPagerContainer(pagerContainer instanceof ViewGroup ? (ViewGroup) pagerContainer : null);

        // Inflated with no parent; the GalleryView takes it at the end of this method. Each button
        // acts on the pager's current item and does nothing when the pager has none.
        mPagerOverlay = LayoutInflater.from(mContext).inflate(R.layout.discover_pager_overlay, null, false);
        mPagerTitle = (TextView) mPagerOverlay.findViewById(R.id.discover_pager_title);
        mPagerFavorite = (ImageView) mPagerOverlay.findViewById(R.id.discover_pager_favorite);
        mDownloadOption = mPagerOverlay.findViewById(R.id.discover_pager_download);
        mPagerOverlay.findViewById(R.id.discover_pager_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGalleryView.animationExit();
            }
        });
        mPagerOverlay.findViewById(R.id.discover_pager_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDetailsView(getCurrentPagerItem());
            }
        });
        mPagerFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G9DiscoverObject item = getCurrentPagerItem();
                if (item != null)
                    updateFavorites(singleList(item), !Boolean.TRUE.equals(item.getIsFavoriteFile()));
            }
        });
        mPagerOverlay.findViewById(R.id.discover_pager_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G9DiscoverObject item = getCurrentPagerItem();
                if (item != null)
                    shareItems(singleList(item));
            }
        });
        mPagerDescribe = mPagerOverlay.findViewById(R.id.discover_pager_describe);
        mPagerDescribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G9DiscoverObject item = getCurrentPagerItem();
                if (item != null)
                    ImageDescriptionActivity.startActivity(mContext, item);
            }
        });
        mPagerOverlay.findViewById(R.id.discover_pager_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G9DiscoverObject item = getCurrentPagerItem();
                if (item != null)
                    confirmDelete(singleList(item));
            }
        });
        mDownloadOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G9DiscoverObject item = getCurrentPagerItem();
                if (item != null)
                    downloadButtonAction(item, false);
            }
        });
        mGalleryView.setPagerOverlay(mPagerOverlay);
    }

    private void initStateViews() {
        mDiscoverPullToRefresh.setOnRefreshListener(this);
        btn_general_Err_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button passes retry as true, which also makes the manager drop its
                // cached listing.
                requestDiscoverData(true, true, mDiscoverListingManager.getCurrentFilter());
            }
        });
        tvClearAllFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllFilters();
            }
        });
        newDataBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the new data at the top and expands the host's app bar so the first
                // rows are fully in view.
                newDataBanner.setVisibility(View.GONE);
                mGalleryView.getRecyclerView().scrollToPosition(0);
                if (mAppBar != null)
                    mAppBar.setExpanded(true, true);
            }
        });
        mErrorview.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        newDataBanner.setVisibility(View.GONE);
        no_permission_error.setVisibility(View.GONE);
        // The offline banner is set for the new view at once rather than waiting for the next
        // connectivity broadcast.
        updateConnectionBanner();
    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        if (getView() == null || viewsListener == null)
            return;
        // The bottom bar is shared by the host's screens, so this screen puts its own filters and
        // click listener back on it each time it is shown, and keeps it hidden while its pager is
        // open.
        BottomFiltersMenu filtersMenu = viewsListener.getBottomFiltersMenu();
        if (filtersMenu != null) {
            if (mFilters != null && !mFilters.isEmpty()) {
                filtersMenu.setFilters(mFilters);
                filtersMenu.setOnFilterClickListener(new BottomFiltersMenu.OnFilterClickListener() {
                    @Override
                    public void onFilterClick(Filter filter) {
                        onFilterClicked(filter);
                    }
                });
                filtersMenu.setVisibility(mGalleryView.isPagerOpened() ? View.GONE : View.VISIBLE);
            } else {
                filtersMenu.setVisibility(View.GONE);
            }
        }
        updateConnectionBanner();
        // The deferred first request; after it, returning to the screen shows the kept listing
        // without asking again.
        if (!mDataRequested) {
            requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
        }
    }

    @Override
    public void OnViewRemoved() {
        super.OnViewRemoved();
        if (getView() == null)
            return;
        // Leaving the screen ends the selection, hides the details panel and closes the pager
        // without its exit animation, so none of them remains over another screen.
        finishActionMode();
        hideDetailsView();
        if (mGalleryView.isPagerOpened())
            mGalleryView.closePagerNow();
        BottomFiltersMenu filtersMenu = viewsListener.getBottomFiltersMenu();
        if (filtersMenu != null)
            filtersMenu.hideSubFilters();
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the views are unbound because the app bar belongs to the
        // host and would otherwise keep calling into this fragment.
        if (mAppBar != null)
            mAppBar.removeOnOffsetChangedListener(mAppBarOffsetListener);
        if (mGalleryView != null)
            mGalleryView.closePagerNow();
        hideDetailsView();
        super.onDestroyView();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    // endregion

    // region public accessors

    public void setOnUpdateFavoriteStatusInActivityListener(OnUpdateFavoriteStatusInActivityListener listener) {
        mOnUpdateFavoriteStatusInActivityListener = listener;
    }

    public void setOnAddOrDeleteItemsToDeleteListInActivityListener(OnAddOrDeleteItemsToDeleteListInActivityListener listener) {
        mOnAddOrDeleteItemsToDeleteListInActivityListener = listener;
    }

    public MaterialSearchView getSearchView() {
        return searchView;
    }

    /**
     * Whether the app bar was fully expanded when last seen (expanded before the screen shows).
     */
    public boolean getWasAppbarExpanded() {
        return mWasAppbarExpanded;
    }

    // endregion

    // region requests

    /**
     * Lists again from the first page (isRefresh) or the next page, with the given type filter;
     * retry also hides the error view and drops the cached listing.
     */
    protected void requestDiscoverData(boolean isRefresh, boolean retry, Enumeration.FileTypeFlags header) {
        // Marked as requested even without a view, so OnUpdateView will not send a second first
        // request. The view parts are skipped when there is no view.
        mDataRequested = true;
        if (getView() != null) {
            mErrorview.setVisibility(View.GONE);
            if (isRefresh)
                mEmptyView.setVisibility(View.GONE);
        }
        // The type filter is set before addFiltersToRequest, so the subclass hook sees the filter
        // of this request.
        mDiscoverListingManager.setCurrentFilter(header);
        addFiltersToRequest();
        mDiscoverListingManager.requestData(isRefresh, retry);
    }

    /**
     * Pull-to-refresh: the first page again, from the server.
     */
    @Override
    public void onRefresh() {
        // Set before the request so that onListingStart shows the spinner and onListingSuccess
        // does not show the new-data banner.
        mUserRefresh = true;
        if (mDiscoverPullToRefresh != null)
            mDiscoverPullToRefresh.setRefreshing(true);
        requestDiscoverData(true, true, mDiscoverListingManager.getCurrentFilter());
    }

    /**
     * Everything again (the machines as well, where the screen lists them).
     */
    public void fullRefresh() {
        onRefresh();
    }

    /**
     * Lists the files matching the typed text.
     */
    protected void submitSearchQuery(String query) {
        // A null query is ignored; the text is trimmed before it goes to the manager and the
        // listing restarts from the first page.
        if (query == null)
            return;
        mDiscoverListingManager.setSearchQuery(query.trim());
        if (searchView != null)
            searchView.clearFocus();
        mTracker.registerActionPerformed(getAnalyticsCurrentPageCategory(), "Search");
        requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
    }

    private void clearSearch() {
        // Also clears the subtitle that showed the query.
        shouldClearSearchOnBack = false;
        mDiscoverListingManager.removeSearch();
        setSubTitle(null);
        requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
    }

    /**
     * The spoken words of a voice search (the host passes MaterialSearchView.REQUEST_VOICE on)
     * are searched like typed ones.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MaterialSearchView.REQUEST_VOICE && resultCode == Activity.RESULT_OK && data != null && searchView != null) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first recognised phrase is used, and only when it has text; it is put in
            // the search bar with submit true, which runs the search.
            if (matches != null && !matches.isEmpty() && !AppUtil.isNullOrEmpty(matches.get(0)))
                searchView.setQuery(matches.get(0), true);
        }
    }

    // endregion

    // region listing callbacks

    @Override
    public void onListingStart(boolean isRefresh) {
        if (getView() == null)
            return;
        // A first-page load shows the pull spinner only when the grid is empty or the user pulled,
        // so background reloads of a listed grid stay quiet.
        if (isRefresh) {
            if (mAdapter.getItemCount() == 0 || mUserRefresh)
                mDiscoverPullToRefresh.setRefreshing(true);
        } else {
            // The loader row is added on a posted runnable, after the current layout or scroll
            // pass; removing any error row and any loader first leaves exactly one loader at the
            // end.
            mGalleryView.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.removeErrorView();
                        mAdapter.removeLoader();
                        mAdapter.addLoader();
                    }
                }
            });
        }
    }

    /**
     * Shows the listing: the whole list after a refresh (loadedDataSet as long as mainDataSet),
     * otherwise the page added; the pager gets the media items.
     */
    @Override
    public void onListingSuccess(ArrayList<? extends G9DiscoverObject> mainDataSet, ArrayList<G9DiscoverObject> loadedDataSet,
                                 boolean allItemsLoaded, String queryText, boolean fromSearch, boolean ignoreSubTitle, boolean showSubTitle) {
        if (getView() == null)
            return;
        // Read before the data is replaced, because after a reset the grid's first visible
        // position changes.
        boolean wasScrolled = mLayoutManager.findFirstVisibleItemPosition() > 0;
        boolean isReset = loadedDataSet.size() == mainDataSet.size();
        showListing(mainDataSet, loadedDataSet, allItemsLoaded);
        // The banner appears only for a full reload that the user did not ask for while scrolled
        // down; for example, a background reload while row 12 is at the top shows it, but one at
        // row 0 does not.
        if (isReset && wasScrolled && !mUserRefresh && mAdapter.getItemCount() > 0) {
            tvNewData.setText(R.string.discover_new_data_found);
            newDataBanner.setVisibility(View.VISIBLE);
        }
        // Cleared once used, so the next reload that was not asked for can show the banner again.
        mUserRefresh = false;
        // The query becomes the subtitle only when the manager asks for it and the query has text;
        // otherwise the subtitle is cleared, unless the manager says to leave it as is.
        if (!ignoreSubTitle)
            setSubTitle(showSubTitle && !AppUtil.isNullOrEmpty(queryText) ? queryText : null);
        if (mMenuSortItem != null)
            mMenuSortItem.setVisible(true);
    }

    private void showListing(ArrayList<? extends G9DiscoverObject> mainDataSet, ArrayList<? extends G9DiscoverObject> loadedDataSet, boolean allItemsLoaded) {
        // Loader and error rows are removed before the new data, so they never sit among the
        // items.
        mDiscoverPullToRefresh.setRefreshing(false);
        mErrorview.setVisibility(View.GONE);
        mAdapter.removeLoader();
        mAdapter.removeErrorView();
        // Whether another page exists is asked again when the grid nears its end (the listing
        // manager's answer may lag behind this page), so any non-empty page arms the load-more.
        boolean mayHaveMore = !loadedDataSet.isEmpty() && !mDiscoverListingManager.isFavorites();
        // Equal sizes mean a full reload that replaces the grid; otherwise only the new page is
        // appended.
        if (loadedDataSet.size() == mainDataSet.size()) {
            mAdapter.updateData(new ArrayList<Object>(mainDataSet), mayHaveMore, true);
        } else {
            mAdapter.updateData(new ArrayList<Object>(loadedDataSet), mayHaveMore, false);
        }
        // A quarter of the manager's offset, never below 1: an offset of 20 gives 5, and an offset
        // of 2 gives max(1, 0) = 1.
        mAdapter.setLoadMoreOffset(Math.max(1, mDiscoverListingManager.getLoadMoreOffset() / 4));
        // The pager's list is built from the grid's media items, so it is rebuilt after every data
        // change.
        updatePagerDataSet();
        updateEmptyView();
    }

    @Override
    public void onListingFailed(ServerResponse serverResponse, boolean isRefresh) {
        if (getView() == null)
            return;
        // Clears the user-refresh flag on failure too, so it never leaks into a later background
        // reload.
        mUserRefresh = false;
        mDiscoverPullToRefresh.setRefreshing(false);
        mAdapter.removeLoader();
        // A failed next page with rows listed becomes an error row at the grid's end, and the
        // listed rows stay.
        if (!isRefresh && mAdapter.getItemCount() > 0) {
            mAdapter.addErrorView();
            return;
        }
        String message;
        // A missing connection or a network-level failure takes precedence over any server
        // message; an empty or null message falls back to the general error text.
        if (!AppUtil.isInternetConnectionsAvailble(mContext)
                || (serverResponse != null && serverResponse.getState() == ServerResponse.ResponseState.NetworkError)) {
            message = getString(R.string.connection_NoInternetConnection);
        } else if (serverResponse != null && !AppUtil.isNullOrEmpty(serverResponse.getErrorMsg())) {
            message = serverResponse.getErrorMsg();
        } else {
            message = getString(R.string.general_GeneralError_msg);
        }
        if (mAdapter.getItemCount() > 0) {
            // What is listed stays; the failure is only told.
            showToast(message);
            return;
        }
        // Reached only when nothing is listed; the error view takes the empty view's place.
        mEmptyView.setVisibility(View.GONE);
        tv_general_ErrMessage.setText(message);
        mErrorview.setVisibility(View.VISIBLE);
    }

    /**
     * The opened folder or machine changed; the title shows it while this screen is current.
     */
    @Override
    public void onNavigationUpdate(String title, boolean isBack) {
        if (viewsListener == null || getActivity() == null)
            return;
        // The host's toolbar is shared, so only the current screen sets the title and the back
        // arrow; an empty title leaves the old one.
        if (viewsListener.getCurrentFragment() == this) {
            viewsListener.setToolbarHomeAsBack(isBack);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (!AppUtil.isNullOrEmpty(title) && actionBar != null)
                actionBar.setTitle(title);
        }
    }

    private void updateEmptyView() {
        // Any row counts, loader and error rows included; only a truly empty grid shows the empty
        // view.
        if (mAdapter.getItemCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
            return;
        }
        // When filters or a search narrow the listing, the empty view shows the filtered text, the
        // filter image and the clear-filters action.
        boolean filtered = areFiltersApplied();
        int emptyTextRes = filtered ? R.string.discover_empty_filtered : R.string.discover_empty;
        emptyViewText.setText(emptyTextRes);
        emptyViewFilterImg.setVisibility(filtered ? View.VISIBLE : View.GONE);
        tvClearAllFilters.setVisibility(filtered ? View.VISIBLE : View.GONE);
        pull_down_TextView.setVisibility(View.VISIBLE);
        mErrorview.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void setSubTitle(String subTitle) {
        // Skipped unless this screen is the host's current one, so another screen's subtitle is
        // not replaced.
        if (!(getActivity() instanceof AppCompatActivity) || viewsListener.getCurrentFragment() != this)
            return;
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)
            actionBar.setSubtitle(subTitle);
    }

    private void updateConnectionBanner() {
        if (discover_syncing_view == null)
            return;
        boolean offline = !AppUtil.isInternetConnectionsAvailble(mContext);
        // Favourites never show the offline banner; the host also updates the no-connection icon
        // on its tab.
        discover_syncing_view.setVisibility(offline && !mDiscoverListingManager.isFavorites() ? View.VISIBLE : View.GONE);
        if (viewsListener != null)
            viewsListener.showHideTabNoConnectionIcon();
    }

    // endregion

    // region grid

    private static boolean isFile(G9DiscoverObject item) {
        // Files are everything that is not a header, machine or folder; only files can be
        // selected, favourited or opened.
        return !(item instanceof G9DiscoverHeaderObject) && !(item instanceof G9DiscoverMachineObject)
                && !DiscoverGalleryRecyclerAdapter.isFolder(item);
    }

    private static boolean isMedia(G9DiscoverObject item) {
        // Media are the files whose type is in DiscoverDataManager.mMediaFileTypes; only these go
        // to the pager.
        return isFile(item) && DiscoverDataManager.mMediaFileTypes.contains(item.getFileTypeEnum());
    }

    @Override
    public void onItemClicked(View v) {
    }

    @Override
    public void onItemCliked(View v, RecyclerView.Adapter adapter, int itemViewType, int position) {
        // Checks run in order: non-item rows (loader, error, header) are ignored; items being
        // deleted are ignored; in selection mode only files toggle; folders and machines open in
        // the listing; media open in the pager at their pager index; everything else opens in
        // another app.
        Object object = mAdapter.getItem(position);
        if (!(object instanceof G9DiscoverObject) || object instanceof G9DiscoverHeaderObject)
            return;
        G9DiscoverObject item = (G9DiscoverObject) object;
        if (item.isBeingDeleted())
            return;
        if (mAdapter.isSelectionMode()) {
            if (isFile(item))
                toggleSelection(item, position);
            return;
        }
        if (!isFile(item)) {
            mDiscoverListingManager.openFolder(item);
            return;
        }
        if (isMedia(item)) {
            // The pager holds only media, so the item's pager index is looked up instead of using
            // the grid position; a media item missing from the pager falls through to
            // handleOpenDocument.
            int pagerPosition = mGalleryView.getPagerAdapter().indexOf(item);
            if (pagerPosition >= 0) {
                mGalleryView.openPager(pagerPosition);
                return;
            }
        }
        handleOpenDocument(item);
    }

    @Override
    public boolean onItemLongClicked(View v) {
        return false;
    }

    @Override
    public void onItemLongClicked(View v, RecyclerView.Adapter adapter, int position) {
        // Only files that are not being deleted can start or extend a selection; the first long
        // tap starts the action mode and then toggles the item like a tap.
        Object object = mAdapter.getItem(position);
        if (!(object instanceof G9DiscoverObject) || !isFile((G9DiscoverObject) object) || ((G9DiscoverObject) object).isBeingDeleted())
            return;
        if (!mAdapter.isSelectionMode())
            showActionMode();
        toggleSelection((G9DiscoverObject) object, position);
    }

    @Override
    public void onLoadMore() {
        // Called while the grid binds a row: the loader row is added after the layout pass.
        mGalleryView.post(new Runnable() {
            @Override
            public void run() {
                mDiscoverListingManager.loadMore();
            }
        });
    }

    /**
     * Every file or folder row just bound; subclasses adjust its marks.
     */
    @Override
    public void afterOnBindView(RecyclerView.ViewHolder holder, int position, G9DiscoverObject mItem) {
    }

    /**
     * Refreshes one item where the grid and the pager show it.
     */
    protected void updateItem(G9DiscoverObject mUpdatedItem) {
        if (getView() == null)
            return;
        // The grid row is redrawn only when the item is listed there; the open pager is redrawn as
        // a whole.
        int position = mAdapter.getPositionOf(mUpdatedItem);
        if (position >= 0)
            mAdapter.notifyItemChanged(position);
        if (mGalleryView.isPagerOpened())
            mGalleryView.getPagerAdapter().notifyDataSetChanged();
    }

    /**
     * A copy of the item was saved on the phone (restoreObject's local path): the item is pointed
     * at it and shown again.
     */
    protected void updateDiscoverItem(final G9DiscoverObject mItem, final G9RestoreObject restoreObject, final boolean isFavoriteCopy) {
        Activity activity = getActivity();
        if (activity == null)
            return;
        // Posted to the UI thread, so callers on any thread can use it; nothing runs once the
        // fragment is detached.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (restoreObject != null && !AppUtil.isNullOrEmpty(restoreObject.getLocalPath())) {
                    String localPath = restoreObject.getLocalPath();
                    // The saved copy replaces the SD video URL for videos, the audio URL for music
                    // and the download URL for everything else, so a later open uses the copy.
                    if (mItem.getFileTypeEnum() == Enumeration.FileType.Video)
                        mItem.setTranscodedVideoSdURL(localPath);
                    else if (mItem.getFileTypeEnum() == Enumeration.FileType.Music)
                        mItem.setTranscodedAudioURL(localPath);
                    else
                        mItem.setDownloadURL(localPath);
                }
                updateItem(mItem);
                if (getView() != null) {
                    mAdapter.notifyDataSetChanged();
                    if (mGalleryView.isPagerOpened())
                        handleDownloadButtonView(mItem);
                }
            }
        });
    }

    /**
     * Takes deleted files out of the grid, the listing and the pager.
     */
    protected void notifyFilesDeleted(List<G9DiscoverObject> discoverObject) {
        // The manager's list is updated even without a view, so a rebuilt view does not show the
        // files again.
        mDiscoverListingManager.removeItems(discoverObject);
        if (getView() == null)
            return;
        mAdapter.removeObjects(discoverObject);
        updatePagerDataSet();
        // The pager is closed at once if it has no pages left.
        if (mGalleryView.isPagerOpened() && mGalleryView.getPagerAdapter().getCount() == 0)
            mGalleryView.closePagerNow();
        updateEmptyView();
    }

    /**
     * An unfavourited item leaves the favourites listing.
     */
    protected void deleteFavFromRecycler(G9DiscoverObject mItem) {
        List<G9DiscoverObject> list = new ArrayList<>();
        list.add(mItem);
        // When the open pager shows only this one page, its removal waits for the exit animation
        // (onPagerClosed applies it); the isLeaving check keeps a second exit from starting while
        // one is running.
        if (mGalleryView.isPagerOpened() && !mGalleryView.getAnimator().isLeaving() && mGalleryView.getPagerAdapter().getCount() == 1) {
            pendingDeleteItems = list;
            mGalleryView.animationExit();
        } else {
            notifyFilesDeleted(list);
        }
    }

    // endregion

    // region selection (action mode)

    protected void showActionMode() {
        DiscoverActionMode actionMode = viewsListener.getDiscoverActionMode();
        actionMode.setCallBack(mActionModeCallBack);
        // A host that implements ActionModeControlsListener starts the action mode itself;
        // otherwise the shared action mode is started directly.
        if (getActivity() instanceof DiscoverActionMode.ActionModeControlsListener)
            ((DiscoverActionMode.ActionModeControlsListener) getActivity()).startActionMode();
        else
            actionMode.start();
        mAdapter.setSelectionMode(true);
        updateActionModeTitle();
    }

    private void finishActionMode() {
        if (viewsListener == null)
            return;
        DiscoverActionMode actionMode = viewsListener.getDiscoverActionMode();
        if (actionMode != null && actionMode.isActionsModStarted) {
            // The callback is detached before finishing, and the adapter's selection mode is ended
            // here directly.
            actionMode.setCallBack(null);
            actionMode.finish();
        }
        if (mAdapter != null && mAdapter.isSelectionMode())
            mAdapter.setSelectionMode(false);
    }

    private void toggleSelection(G9DiscoverObject item, int position) {
        // The selected flag lives on the item itself, so the adapter finds the selection by
        // scanning its data; unselecting the last item ends the action mode.
        item.setSelected(!item.isSelected());
        mAdapter.notifyItemChanged(position);
        if (mAdapter.getSelectedItems().isEmpty())
            finishActionMode();
        else
            updateActionModeTitle();
    }

    private void updateActionModeTitle() {
        DiscoverActionMode actionMode = viewsListener.getDiscoverActionMode();
        // The title changes only while the action mode is active, showing the count of selected
        // items.
        if (actionMode != null && actionMode.isActionModeEnable())
            actionMode.setTitle(getString(R.string.discover_selected_count, mAdapter.getSelectedItems().size()));
    }

    private void handleActionModeItem(int itemId) {
        ArrayList<G9DiscoverObject> selected = mAdapter.getSelectedItems();
        if (itemId == R.id.action_selectAll) {
            // Select-all marks only files; folders, machines and other rows stay unselected.
            for (Object object : mAdapter.getDataSet()) {
                if (object instanceof G9DiscoverObject && isFile((G9DiscoverObject) object))
                    ((G9DiscoverObject) object).setSelected(true);
            }
            mAdapter.notifyDataSetChanged();
            updateActionModeTitle();
            return;
        }
        // Every action other than select-all needs a selection.
        if (selected.isEmpty())
            return;
        if (itemId == R.id.action_download) {
            mDiscoverActionManager.downloadFiles((BaseFragmentActivity) getActivity(), selected, newDownloadListener(), false, true, false);
        } else if (itemId == R.id.action_share) {
            shareItems(selected);
        } else if (itemId == R.id.action_favorite) {
            // The items are unfavourited only when every selected one is already a favourite; for
            // example, with 2 of 3 selected items favourited, all 3 are favourited.
            boolean allFavorites = true;
            for (G9DiscoverObject item : selected) {
                if (!Boolean.TRUE.equals(item.getIsFavoriteFile()))
                    allFavorites = false;
            }
            updateFavorites(selected, !allFavorites);
        } else if (itemId == R.id.action_delete) {
            // Returns without ending the action mode, because the confirm dialog can be cancelled;
            // deleteItems ends it once the delete is confirmed.
            confirmDelete(selected);
            return;
        }
        finishActionMode();
    }

    // endregion

    // region actions

    private DownloadItemListener newDownloadListener() {
        return new DownloadItemListener() {
            @Override
            public void onDownloadFailed() {
                // Download callbacks may arrive after the fragment left its activity, so the
                // dialog and toast are shown only while it is added.
                if (isAdded())
                    ShowDialog(getString(R.string.download_finished_failed_title), getString(R.string.download_finished_failed_msg), getString(R.string.general_OK));
            }

            @Override
            public void onDownloadStarted() {
                if (isAdded())
                    showToast(getString(R.string.download_started));
            }
        };
    }

    /**
     * The pager's download: the item to the Downloads folder.
     */
    protected void downloadButtonAction(G9DiscoverObject mItemToBeDownloaded, boolean fromSnackBar) {
        mDiscoverActionManager.downloadSingleFile((BaseFragmentActivity) getActivity(), mItemToBeDownloaded, newDownloadListener(), false, true, false);
    }

    /**
     * Sets the pager's download text for the item shown.
     */
    protected void handleDownloadButtonView(G9DiscoverObject mItem) {
        if (mDownloadOption == null)
            return;
        mDownloadOption.setVisibility(View.VISIBLE);
        ((TextView) mDownloadOption).setText(R.string.general_download);
    }

    protected void hideView(View view) {
        if (view != null)
            view.setVisibility(View.GONE);
    }

    /**
     * Opens a document (or any file the pager does not show) in another app.
     */
    protected void handleOpenDocument(G9DiscoverObject mCurrentItem) {
        // Nothing happens without an activity; a progress dialog stays up until one of the open
        // callbacks removes it.
        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        if (activity == null)
            return;
        // Read before the open starts, so the no-app message can name the file's extension.
        final String extension = mCurrentItem.getExtension();
        activity.vShowProgressDialog(getString(R.string.discover_opening_file), false);
        mDiscoverActionManager.openDocument(activity, mCurrentItem, new OpenFileListener() {
            @Override
            public void onRetrieveFailure() {
                vRemoveProgressDialog();
                if (isAdded())
                    showToast(getString(R.string.discover_open_file_failed));
            }

            @Override
            public void onOpenProgress(long bytes_downloaded, long completeFileSize) {
            }

            @Override
            public void onOpenFailure() {
                vRemoveProgressDialog();
                if (isAdded())
                    showToast(getString(R.string.no_app_to_handle_file) + (extension == null ? "" : extension));
            }

            @Override
            public void onOpenSuccess() {
                vRemoveProgressDialog();
            }
        });
    }

    private void openMedia(G9DiscoverObject item) {
        // Photos are shown in the pager only; any other media goes to the host's player.
        if (item.getFileTypeEnum() == Enumeration.FileType.Photos)
            return;
        mTracker.registerActionPerformed(getAnalyticsCurrentPageCategory(), "Play media");
        viewsListener.openMediaPlayer(item);
    }

    private void shareItems(List<G9DiscoverObject> items) {
        // The progress dialog shows from the start of sharing until the chooser appears or sharing
        // ends, fails or finds no app.
        mDiscoverActionManager.shareFiles((BaseFragmentActivity) getActivity(), items, new ShareItemListener() {
            @Override
            public void onShareStarted() {
                vShowProgressDialog(getString(R.string.discover_preparing_share), false);
            }

            @Override
            public void onShareProgress() {
            }

            @Override
            public void onShareIntentShown() {
                vRemoveProgressDialog();
            }

            @Override
            public void onShareCancelled() {
                vRemoveProgressDialog();
            }

            @Override
            public void onShareFailed() {
                vRemoveProgressDialog();
                if (isAdded())
                    showToast(getString(R.string.discover_share_failed));
            }

            @Override
            public void onShareNoHandlingIntent() {
                vRemoveProgressDialog();
                if (isAdded())
                    showToast(getString(R.string.discover_share_no_app));
            }
        });
    }

    private void updateFavorites(final List<G9DiscoverObject> items, final boolean isFavorite) {
        mDiscoverActionManager.updateFavorites(items, isFavorite, new DiscoverActionManager.OnFavoritesUpdateListener() {
            @Override
            public void onFavoritesUpdated(List<G9DiscoverObject> updated, boolean favorite) {
            }

            @Override
            public void onFavoritesUpdateFailed(ServerResponse response, List<G9DiscoverObject> updated, boolean favorite) {
            }
        });
        // The host's favourite lists receive file paths only; folders and machines are skipped.
        ArrayList<String> paths = new ArrayList<>();
        for (G9DiscoverObject item : items) {
            if (isFile(item))
                paths.add(item.getFilePath());
        }
        if (mOnUpdateFavoriteStatusInActivityListener != null) {
            if (isFavorite)
                mOnUpdateFavoriteStatusInActivityListener.OnFavoriteItems(paths);
            else
                mOnUpdateFavoriteStatusInActivityListener.OnUnFavoriteItems(paths);
        }
        showToast(getString(isFavorite ? R.string.discover_added_to_favorites : R.string.discover_removed_from_favorites));
        // The toast and the host update run even without a view; only the grid and pager redraw
        // need one.
        if (getView() == null)
            return;
        mAdapter.notifyDataSetChanged();
        updatePagerBar();
        // On the favourites screen an unfavourited item no longer belongs in the listing, so each
        // one is removed; a copy of the list is iterated.
        if (!isFavorite && mDiscoverListingManager.isFavorites()) {
            for (G9DiscoverObject item : new ArrayList<>(items))
                deleteFavFromRecycler(item);
        }
    }

    private void confirmDelete(final List<G9DiscoverObject> items) {
        // The message includes the number of items; a copy of the list is deleted, so later
        // changes to the caller's list do not affect it.
        ShowDialog(getString(R.string.menu_delete), getString(R.string.discover_delete_confirm, items.size()),
                getString(R.string.menu_delete), getString(R.string.general_Cancel), new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(com.rey.material.app.DialogFragment fragment) {
                        super.onPositiveClickListener(fragment);
                        fragment.dismiss();
                        deleteItems(new ArrayList<>(items));
                    }

                    @Override
                    public void onNegativeClickListener(com.rey.material.app.DialogFragment fragment) {
                        super.onNegativeClickListener(fragment);
                        fragment.dismiss();
                    }
                });
    }

    private void deleteItems(final ArrayList<G9DiscoverObject> items) {
        // The action mode ends first; the items are marked as being deleted so the grid redraws
        // them that way and taps on them are ignored until the result arrives.
        finishActionMode();
        for (G9DiscoverObject item : items)
            item.setBeingDeleted(true);
        mAdapter.notifyDataSetChanged();
        mTracker.registerActionPerformed(getAnalyticsCurrentPageCategory(), "Delete");
        mDiscoverActionManager.deleteFiles(items, new DeleteFilesManager.OnDeleteFilesListener() {
            @Override
            public void onDeletingFilesStart() {
            }

            @Override
            public void onDeleteFilesSuccess(List<String> deletedFilesHashes) {
                // The delete callbacks are moved to the UI thread, and they are dropped if the
                // fragment has no activity by then.
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        onItemsDeleted(items);
                    }
                });
            }

            @Override
            public void onDeleteFilesFailed(final ServerResponse response) {
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        // Other failures are queued and sent again later, so the files go.
                        if (response != null && response.getState() == ServerResponse.ResponseState.ServiceError) {
                            // On a service error the items are unmarked and kept, and the server's
                            // message (or the general one) is shown.
                            for (G9DiscoverObject item : items)
                                item.setBeingDeleted(false);
                            if (getView() != null)
                                mAdapter.notifyDataSetChanged();
                            showToast(AppUtil.isNullOrEmpty(response.getErrorMsg()) ? getString(R.string.general_GeneralError_msg) : response.getErrorMsg());
                        } else {
                            onItemsDeleted(items);
                        }
                    }
                });
            }
        });
    }

    private void onItemsDeleted(ArrayList<G9DiscoverObject> items) {
        if (mOnAddOrDeleteItemsToDeleteListInActivityListener != null)
            mOnAddOrDeleteItemsToDeleteListInActivityListener.OnAddOrDeleteItemsToDeleteListInActivity(items, true);
        // When the open pager may lose all of its pages (its page count is not above the number
        // deleted), the pager animates out first and the removal waits for onPagerClosed; for
        // example, a 2-page pager and 2 deleted items.
        if (getView() != null && mGalleryView.isPagerOpened() && !mGalleryView.getAnimator().isLeaving()
                && mGalleryView.getPagerAdapter().getCount() <= items.size()) {
            pendingDeleteItems = items;
            mGalleryView.animationExit();
        } else {
            notifyFilesDeleted(items);
        }
    }

    private void postToUi(Runnable runnable) {
        Activity activity = getActivity();
        // Dropped when the fragment has no activity.
        if (activity != null)
            activity.runOnUiThread(runnable);
    }

    private static List<G9DiscoverObject> singleList(G9DiscoverObject item) {
        List<G9DiscoverObject> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    // endregion

    // region pager

    private void updatePagerDataSet() {
        // The page shown is remembered before the data is replaced and then found again by item,
        // so after earlier items are removed the pager stays on the same file at its new index.
        G9DiscoverObject current = mGalleryView.isPagerOpened() ? getCurrentPagerItem() : null;
        ArrayList<G9DiscoverObject> media = new ArrayList<>();
        for (Object object : mAdapter.getDataSet()) {
            if (object instanceof G9DiscoverObject && isMedia((G9DiscoverObject) object))
                media.add((G9DiscoverObject) object);
        }
        GalleryPagerAdapter pagerAdapter = mGalleryView.getPagerAdapter();
        pagerAdapter.setDataSet(media);
        if (current != null) {
            int index = pagerAdapter.indexOf(current);
            if (index >= 0)
                mGalleryView.setCurrentPage(index, false);
            updatePagerBar();
        }
    }

    private G9DiscoverObject getCurrentPagerItem() {
        GalleryPagerAdapter pagerAdapter = mGalleryView.getPagerAdapter();
        int position = pagerAdapter.getCurrentPage();
        // Null when the pager's current page is outside its data, as when it has no pages.
        if (position < 0 || position >= pagerAdapter.getCount())
            return null;
        return (G9DiscoverObject) pagerAdapter.getItem(position);
    }

    private void updatePagerBar() {
        G9DiscoverObject item = getCurrentPagerItem();
        if (item == null || mPagerOverlay == null)
            return;
        // The display name, or the file name when the display name is empty.
        mPagerTitle.setText(AppUtil.isNullOrEmpty(item.getDisplayName()) ? item.getFileName() : item.getDisplayName());
        mPagerFavorite.setImageResource(Boolean.TRUE.equals(item.getIsFavoriteFile()) ? R.drawable.discover_ic_favorite : R.drawable.discover_ic_favorite_border);
        // Descriptions are for photos, where the account may use A.I.
        mPagerDescribe.setVisibility(item.getFileTypeEnum() == Enumeration.FileType.Photos && new ResellerInfoUtil(mContext).isAi_enabled(mContext)
                && !mPlanInfoUtil.IsAILabelsDisabled(mContext) ? View.VISIBLE : View.GONE);
        // The details panel, when open, follows the page shown.
        if (isDetailsViewShown())
            showDetails(item);
    }

    @Override
    public void onBindPage(final GalleryPagerAdapter.PageViewHolder holder, int position, Object object) {
        final G9DiscoverObject item = (G9DiscoverObject) object;
        // Recorded for the stale checks in loadLarge; a tap on a photo shows or hides the bar, and
        // a tap on other media plays it.
        mBoundPages.put(holder, item);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getFileTypeEnum() == Enumeration.FileType.Photos)
                    mPagerOverlay.setVisibility(mPagerOverlay.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                else
                    openMedia(item);
            }
        });
        if (item.getFileTypeEnum() != Enumeration.FileType.Photos) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMedia(item);
                }
            });
        }
        int iconRes = DiscoverGalleryRecyclerAdapter.getIconRes(item);
        // Only photos, and videos with a content URI, have a thumbnail; other files, or ones with
        // no medium URL, show their type icon.
        boolean hasThumb = item.getFileTypeEnum() == Enumeration.FileType.Photos
                || (item.getFileTypeEnum() == Enumeration.FileType.Video && item.isContentUri());
        if (!hasThumb || AppUtil.isNullOrEmpty(item.getMeduimThumbURL())) {
            holder.image.setImageResource(iconRes);
            return;
        }
        final int failRes = iconRes;
        holder.progress.setVisibility(View.VISIBLE);
        // The large-image options are picked by connectivity at bind time.
        final DisplayImageOptions largeOptions = ImageLoadingUtility.getDiscoverLargeThumbOptions(!AppUtil.isInternetConnectionsAvailble(mContext));
        ImageLoadingUtility.getLoaderInstance(mContext).displayImage(item.getMeduimThumbURL(), holder.image,
                ImageLoadingUtility.getDiscoverOptions(mContext), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // The medium image is loaded into the view first; when it finishes, fails
                        // or not, the large one is tried next, and a failed medium load is
                        // remembered so the icon can stand in.
                        loadLarge(holder, item, largeOptions, failRes, true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        loadLarge(holder, item, largeOptions, failRes, false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        holder.progress.setVisibility(View.GONE);
                    }
                });
    }

    private void loadLarge(final GalleryPagerAdapter.PageViewHolder holder, final G9DiscoverObject item, DisplayImageOptions options,
                           final int failRes, final boolean mediumFailed) {
        // Non-photos, and photos with no large URL, stop after the medium image; when the medium
        // one also failed, the type icon is shown.
        if (item.getFileTypeEnum() != Enumeration.FileType.Photos || AppUtil.isNullOrEmpty(item.getLargeThumbURL())) {
            holder.progress.setVisibility(View.GONE);
            if (mediumFailed)
                holder.image.setImageResource(failRes);
            return;
        }
        // The large picture goes through a view-less target, so the medium one stays until it
        // arrives.
        ImageLoadingUtility.getLoaderInstance(mContext).loadImage(item.getLargeThumbURL(), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The page may have been recycled or rebound to another item while loading, and
                // then the result is dropped.
                if (mBoundPages.get(holder) != item)
                    return;
                holder.progress.setVisibility(View.GONE);
                if (mediumFailed)
                    holder.image.setImageResource(failRes);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (mBoundPages.get(holder) != item)
                    return;
                holder.progress.setVisibility(View.GONE);
                if (loadedImage != null)
                    holder.image.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (mBoundPages.get(holder) != item)
                    return;
                holder.progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRecyclePage(GalleryPagerAdapter.PageViewHolder holder) {
        // Removing the holder makes late callbacks from loadLarge drop their result; the display
        // task is cancelled and the image cleared before the page is reused.
        mBoundPages.remove(holder);
        ImageLoadingUtility.getLoaderInstance(mContext).cancelDisplayTask(holder.image);
        holder.image.setImageDrawable(null);
    }

    @Override
    public void onPagerOpened(int position) {
        // Opening the pager ends any selection, shows its bar, hides the bottom filters and
        // darkens the host's banner.
        finishActionMode();
        mPagerOverlay.setVisibility(View.VISIBLE);
        BottomFiltersMenu filtersMenu = viewsListener.getBottomFiltersMenu();
        if (filtersMenu != null)
            filtersMenu.setVisibility(View.GONE);
        viewsListener.setBannerBackgroundBlack(true);
        onViewPagerOpened();
    }

    @Override
    public void onPageSelected(int position) {
        onItemInPagerSelected(position);
    }

    @Override
    public void onPagerClosed() {
        hideDetailsView();
        viewsListener.setBannerBackgroundBlack(false);
        // Deletions deferred while the exit animation ran are applied now; the field is cleared
        // first, so they are applied once.
        if (pendingDeleteItems != null) {
            List<G9DiscoverObject> deleted = pendingDeleteItems;
            pendingDeleteItems = null;
            notifyFilesDeleted(deleted);
        }
        BottomFiltersMenu filtersMenu = viewsListener.getBottomFiltersMenu();
        // The bottom filters come back only if this screen has filters and is still the host's
        // current screen.
        if (filtersMenu != null && mFilters != null && !mFilters.isEmpty() && viewsListener.getCurrentFragment() == this)
            filtersMenu.setVisibility(View.VISIBLE);
    }

    /**
     * The pager was opened at its current page.
     */
    public void onViewPagerOpened() {
        updatePagerBar();
        G9DiscoverObject item = getCurrentPagerItem();
        if (item != null)
            handleDownloadButtonView(item);
        mTracker.registerActionPerformed(getAnalyticsCurrentPageCategory(), "Full view opened");
    }

    /**
     * The pager moved to another page.
     */
    public void onItemInPagerSelected(int position) {
        updatePagerBar();
        GalleryPagerAdapter pagerAdapter = mGalleryView.getPagerAdapter();
        // Positions outside the pager's data are ignored.
        if (position >= 0 && position < pagerAdapter.getCount())
            handleDownloadButtonView((G9DiscoverObject) pagerAdapter.getItem(position));
    }

    // endregion

    // region details

    private boolean isDetailsViewShown() {
        // The panel is the host's view, so it is shown when that view is visible, whichever screen
        // showed it.
        View detailsView = viewsListener == null ? null : viewsListener.getDetailsView();
        return detailsView != null && detailsView.getVisibility() == View.VISIBLE;
    }

    private void toggleDetailsView(G9DiscoverObject item) {
        if (isDetailsViewShown())
            hideDetailsView();
        else if (item != null)
            showDetails(item);
    }

    private void showDetails(G9DiscoverObject item) {
        View detailsView = viewsListener.getDetailsView();
        // The content is inflated into the host's container the first time and reused afterwards;
        // only the adapter's data changes per item.
        if (!(detailsView instanceof ViewGroup))
            return;
        ViewGroup container = (ViewGroup) detailsView;
        RecyclerView recycler = (RecyclerView) container.findViewById(R.id.discover_details_recycler);
        if (recycler == null) {
            container.removeAllViews();
            View content = LayoutInflater.from(mContext).inflate(R.layout.discover_details_view, container, false);
            container.addView(content);
            recycler = (RecyclerView) content.findViewById(R.id.discover_details_recycler);
            recycler.setLayoutManager(new LinearLayoutManager(mContext));
            recycler.setAdapter(new DetailsViewRecyclerAdapter(mContext));
            content.findViewById(R.id.discover_details_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDetailsView();
                }
            });
        }
        ((DetailsViewRecyclerAdapter) recycler.getAdapter()).refreshDataSet(buildDetails(item));
        container.setVisibility(View.VISIBLE);
        // Raised above the pager and its bar, which share the host's layout.
        container.bringToFront();
    }

    private void hideDetailsView() {
        View detailsView = viewsListener == null ? null : viewsListener.getDetailsView();
        if (detailsView != null)
            detailsView.setVisibility(View.GONE);
    }

    private ArrayList<DetailsItemModel> buildDetails(G9DiscoverObject item) {
        ArrayList<DetailsItemModel> details = new ArrayList<>();
        details.add(new DetailsItemModel(getString(R.string.details_name), item.getFileName()));
        details.add(new DetailsItemModel(getString(R.string.details_path), item.getFilePath()));
        // Size appears only when known, the modification and backup dates only when above 0, the
        // device only when named, and the resolution only when both sides are known and the width
        // is above 0.
        if (item.getFileSize() != null)
            details.add(new DetailsItemModel(getString(R.string.discover_details_size), AppUtil.formatSize(item.getFileSize())));
        if (item.getModificationDate() != null && item.getModificationDate() > 0)
            details.add(new DetailsItemModel(getString(R.string.discover_details_modified), AppDateAndTimeUtil.getFormattedDateAndTime(item.getModificationDate())));
        if (item.getBackupDate() > 0)
            details.add(new DetailsItemModel(getString(R.string.discover_details_backed_up), AppDateAndTimeUtil.getFormattedDateAndTime(item.getBackupDate())));
        if (!AppUtil.isNullOrEmpty(item.getDeviceName()))
            details.add(new DetailsItemModel(getString(R.string.discover_details_device), item.getDeviceName()));
        if (item.getWidthResolution() != null && item.getHieghtResolution() != null && item.getWidthResolution() > 0)
            details.add(new DetailsItemModel(getString(R.string.discover_details_resolution), item.getWidthResolution() + " x " + item.getHieghtResolution()));
        return details;
    }

    // endregion

    // region menu and sort

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.discover_fragment_menu, menu);
        // Kept so that onListingSuccess can show the sort item.
        mMenuSortItem = menu.findItem(R.id.action_discover_sort);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            viewsListener.searchClicked();
            return true;
        } else if (id == R.id.action_discover_sort) {
            // Sorting by machine is offered only at the top level, with no folder opened.
            handleSortClick(mDiscoverListingManager.getNavigationStack().isEmpty());
            return true;
        } else if (id == R.id.action_discover_refresh) {
            fullRefresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the sort dialog (with the "show folders" choice where folders can be listed).
     */
    protected void handleSortClick(boolean showSortByMachines) {
        // A subclass that implements SortClickListener gets the sort taps itself; otherwise
        // onBaseSortItemClick handles them.
        final SortClickListener sortClickListener = this instanceof SortClickListener ? (SortClickListener) this : new SortClickListener() {
            @Override
            public void onSortItemClick(View view) {
                onBaseSortItemClick(view);
            }
        };
        mBaseSortAdapter = new SortDialogAdapter(sortClickListener, mContext);
        mBaseSortAdapter.setSelectedState(mDiscoverListingManager.getSortType());
        // The show-folders box appears at the top level when machines are offered, inside an
        // opened folder during a search, or whenever the listing does not use the search API;
        // never on favourites.
        final boolean showFolders = (showSortByMachines && mDiscoverListingManager.getNavigationStack().isEmpty())
                || (mDiscoverListingManager.isSearchAPI() && !mDiscoverListingManager.getNavigationStack().isEmpty()
                && !(mDiscoverListingManager.getNavigationStack().peek() instanceof G9DiscoverMachineObject))
                || !mDiscoverListingManager.isSearchAPI();
        // The box's choice is held in an AtomicBoolean because the anonymous listeners change it,
        // and it is applied only when the dialog is dismissed.
        final AtomicBoolean dontShowFolderManual = new AtomicBoolean(mDiscoverListingManager.dontShowFolders());
        ShowDialog(new onDialogListener() {
            @Override
            public void onBuildDoneListener(Dialog dialog) {
                super.onBuildDoneListener(dialog);
                try {
                    dialog.contentMargin(0);
                    dialog.setTitle(R.string.sort_title);
                    mSortRecycler = (RecyclerView) dialog.findViewById(R.id.sort_recycler_view);
                    mSortRecycler.setAdapter(mBaseSortAdapter);
                    mSortRecycler.setLayoutManager(new GridLayoutManager(mContext, 3));
                    CheckBox showFolderCB = (CheckBox) dialog.findViewById(R.id.sort_dialog_show_folders_cb);
                    View divider = dialog.findViewById(R.id.sort_divider);
                    if (showFolders && !mDiscoverListingManager.isFavorites()) {
                        showFolderCB.setChecked(!dontShowFolderManual.get());
                        showFolderCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                dontShowFolderManual.set(!isChecked);
                            }
                        });
                    } else {
                        divider.setVisibility(View.GONE);
                        showFolderCB.setVisibility(View.GONE);
                    }
                    mSortDialog = dialog;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelListener(DialogInterface dialogInterface) {
                super.onCancelListener(dialogInterface);
                // A reload is requested only when the choice differs from the manager's current
                // one.
                if (mDiscoverListingManager.dontShowFolders() != dontShowFolderManual.get()) {
                    mDiscoverListingManager.setDontShowFolders(dontShowFolderManual.get());
                    requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
                }
            }
        }, true, R.layout.sort_grid_view);
    }

    private void onBaseSortItemClick(View view) {
        // The tapped view's parent is the row, which gives the sort entry; NO_POSITION (-1) is
        // ignored.
        int position = mSortRecycler.getChildAdapterPosition((View) view.getParent());
        if (position < 0)
            return;
        SortItem sortItem = mBaseSortAdapter.getDataSet().get(position);
        // Each sort entry has two states, and the state-1 view picks the first; for example, a tap
        // on the other view of the date entry picks its second state.
        Enumeration.SortType type = view.getId() == R.id.item_state_1_view ? sortItem.getStateList().get(0) : sortItem.getStateList().get(1);
        // Picking the sort already in use changes nothing and leaves the dialog open.
        if (type == mDiscoverListingManager.getSortType())
            return;
        mBaseSortAdapter.setSelectedState(type);
        mBaseSortAdapter.notifyDataSetChanged();
        // Stored here as well, so the choice is kept across view rebuilds.
        mCurrentSortType = type;
        mDiscoverListingManager.setSortFilter(type);
        requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
        if (mSortDialog != null) {
            mSortDialog.dismiss();
            mSortDialog = null;
        }
        mTracker.registerActionPerformed(getAnalyticsCurrentPageCategory(), getString(type.getmResourceText()));
    }

    // endregion

    // region back

    /**
     * Back inside the screen: details, pager, selection, search, filters, then the subclass and
     * the opened folders. False when the host should handle it.
     */
    @Override
    public boolean onBackPressed() {
        // The panels that need a view are checked only while it exists; one back press closes a
        // single layer and returns true.
        if (getView() != null) {
            if (isDetailsViewShown()) {
                hideDetailsView();
                return true;
            }
            if (mGalleryView.isPagerOpened()) {
                mGalleryView.animationExit();
                return true;
            }
            if (mAdapter.isSelectionMode()) {
                finishActionMode();
                return true;
            }
        }
        // Closing the search bar also drops the search when the screen asked for that on back.
        if (searchView != null && searchView.isSearchOpen()) {
            searchView.closeSearch();
            if (mDiscoverListingManager.isSearching() && shouldClearSearchOnBack)
                clearSearch();
            return true;
        }
        if (mDiscoverListingManager.isSearching() && shouldClearSearchOnBack) {
            clearSearch();
            return true;
        }
        BottomFiltersMenu filtersMenu = viewsListener == null ? null : viewsListener.getBottomFiltersMenu();
        if (filtersMenu != null && filtersMenu.getOpenedFilter() != null) {
            filtersMenu.hideSubFilters();
            return true;
        }
        // The subclass hook runs first; the result is then the manager's, which returns false once
        // there is no opened folder to go back from.
        handleBackPressed();
        return mDiscoverListingManager.handleBackPress();
    }

    // endregion

    // region UIBroadcastReceiverStatus

    @Override
    public void OnBackupStatusUpdate(BackupStatus status, Enumeration.FileType fileType, String operationDesc, long statusSize) {
    }

    @Override
    public void OnForceAuthUserCalled() {
    }

    @Override
    public void OnDashboardStatusUpdate() {
        // Dashboard and connectivity changes update the offline banner.
        updateConnectionBanner();
    }

    @Override
    public void OnRestoreProgressUpdate() {
    }

    @Override
    public void OnRestoreSendStats(int restoreProgressProcessed, int totalRestoreFiles, int restoreFilesSendSuccess, long totalRestoreStatusSize) {
    }

    @Override
    public void onChangeConnectivityType(int connectivity_status) {
        updateConnectionBanner();
    }

    @Override
    public void onImportProgress(Enumeration.FileType fileType, int importedFiles, int totalFiles) {
    }

    // endregion

    /**
     * Grid columns: about one per 120 dp of width, at least three.
     */
    protected int getGridSpanCount() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Example: 1080 px at density 2.625 is 411 dp, and 411 / 120 = 3 columns; 1600 px at
        // density 2.0 is 800 dp, giving 6; any width under 480 dp still gets 3.
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return Math.max(3, widthDp / 120);
    }
}
