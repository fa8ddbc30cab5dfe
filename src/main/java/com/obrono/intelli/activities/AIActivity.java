/*
 * A screen that hosts up to two tabs, faces and labels, in a pager that can't be swiped, and adds
 * each tab only if the plan does not disable it. It is also the listener those tab fragments call
 * back into: it hands them shared views and the action mode, and collects favorite, unfavorite and
 * deleted file paths, which onBackPressed puts into the result intent. A translucent overlay view
 * is dismissed on any touch, page change or back press. While resumed it listens for connectivity
 * broadcasts and forwards each one as a dashboard status; 300 ms after each resume it asks the
 * current tab to refresh.
 */
package com.obrono.intelli.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.base.BaseViewPagerAdapter;
import com.obrono.intelli.customviews.CustomViewPager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.AIBrowseFragment;
import com.obrono.intelli.fragments.AIFacesBrowseFragment;
import com.obrono.intelli.fragments.AIFacesTabFragment;
import com.obrono.intelli.fragments.AITabFragment;
import com.obrono.intelli.fragments.BaseDiscoverFragment;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DiscoverActionMode;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;

import java.util.ArrayList;

public class AIActivity extends BaseFragmentActivity implements
        DiscoverActionMode.ActionModeControlsListener,
        BaseDiscoverFragment.RetrievingViewsListener, BaseDiscoverFragment.OnUpdateFavoriteStatusInActivityListener {
    public static final int REQUEST_SEARCH_THINGS = 1220;
    /**
     * Request code whose OK results onActivityResult forwards to the faces tab fragment, and only
     * when that tab exists.
     */
    public static final int POSSIBLE_MATCHES_REQUEST = 1000;

    /**
     * Extra key under which onBackPressed puts deletedFilesList in the result intent.
     */
    public String DELETE_FILES_LIST = "deleteFilesList";

    @BindView(R.id.root_coordinator)
    CoordinatorLayout mRootCoordinatorLayout;
    @BindView(R.id.blured_view)
    View blurOverlayView;
    @BindView(R.id.discover_view_pager_container)
    View viewPagerCotnainer;
    @BindView(R.id.appbar)
    AppBarLayout mAppBar;
    @BindView(R.id.discover_details_view)
    View detailsView;
    @BindView(R.id.pager)
    CustomViewPager mViewPager;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    private BaseViewPagerAdapter mPagerAdapter;

    /**
     * Paths the tab fragments report through OnFavoriteItems; they are only appended, so
     * duplicates across calls stay in the list and are all returned on back.
     */
    private ArrayList<String> favoritesFiles;
    private ArrayList<String> unFavoritesFiles;

    private DiscoverActionMode discoverActionMode;

    /**
     * Set by updateFilesAfterDelete and read back by shouldUpdateTab; the activity itself does not
     * act on it.
     */
    public boolean shouldRefreshTabs = false;

    // collects deleted files so they can be returned to the caller in the result intent
    public ArrayList<String> deletedFilesList = new ArrayList<>();

    /**
     * The enum is passed as its ordinal under "type"; onCreate reads it back and gives it to
     * setupAdapter as the starting page.
     */
    public static void startActivity(Context context, Enumeration.AItypes type) {
        Intent i = new Intent(context, AIActivity.class);
        i.putExtra("type", type.ordinal());
        context.startActivity(i);
    }

    /**
     * Also passes the face under "selectedFace". Its presence hides the tab layout at setup, and
     * on back while a faces browse fragment is current.
     */
    public static void startActivity(Context context, Enumeration.AItypes type, AiFace selectedFace) {
        Intent i = new Intent(context, AIActivity.class);
        i.putExtra("type", type.ordinal());
        i.putExtra("selectedFace", selectedFace);
        context.startActivity(i);
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException; the caller gets the
     * extras set in onBackPressed as the result.
     */
    public static void startActivityWithResult(Context context, int requestCode, Enumeration.AItypes type) {
        Intent i = new Intent(context, AIActivity.class);
        i.putExtra("type", type.ordinal());
        ((Activity) context).startActivityForResult(i, requestCode);
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aitags);
        // Must come after setContentView, because the bindings look the annotated views up in the
        // inflated content.
        ButterKnife.bind(this);

        addToolbar(R.id.toolbar, "", true);
        discoverActionMode = new DiscoverActionMode(this);
        // With no "type" extra this defaults to 0, the first tab added.
        int selected = getIntent().getIntExtra("type", 0);
        initViewPager(selected);

        blurOverlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBluredView();
            }
        });

        unFavoritesFiles = new ArrayList<>();
        favoritesFiles = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On API 33 and later the receiver is registered as not exported; the three-argument
        // overload with that flag does not exist on older versions.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mNetworkStateReciever, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mNetworkStateReciever, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // update the current fragment after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 300 ms later on the main looper; the adapter may still have no current
                // fragment then, and in that case the refresh is skipped.
                BaseFragment currentFragment = mPagerAdapter.getCurrentFragment();
                if (currentFragment != null) {
                    currentFragment.OnUpdateView();
                }
            }
        }, 300);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume; unregistering a receiver that isn't registered
        // throws IllegalArgumentException, so the two calls must stay symmetric.
        unregisterReceiver(mNetworkStateReciever);
    }

    /**
     * Every connectivity broadcast, whatever the new state, only triggers a dashboard status send.
     */
    BroadcastReceiver mNetworkStateReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UIBroadcastReceiver.getInstance(mContext).sendDashboardStatus();
        }
    };

    private void initViewPager(int page) {

        // disable swiping between pages
        mViewPager.setPagingEnabled(false);
        tabLayout = findViewById(R.id.tab_layout);
        //Create PagerAdapter
        mPagerAdapter = new BaseViewPagerAdapter(mContext, getSupportFragmentManager());
        tabLayout.setMinimumHeight(getToolBar().getHeight());
        if (!getIntent().hasExtra("selectedFace")) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        //Add FacesFrag if not disabled from plan
        if (!mPlanInfoUtil.IsAIFacesDisabled(mContext)) {
            // The order of addFrag calls sets the page indexes: with both tabs enabled, faces is
            // page 0 and labels page 1; if faces is disabled, labels becomes page 0.
            AIFacesTabFragment faces = new AIFacesTabFragment();
            // The fragment reports favorite changes back through OnFavoriteItems and
            // OnUnFavoriteItems.
            faces.setOnUpdateFavoriteStatusInActivityListener(this);
            mPagerAdapter.addFrag(faces, getString(R.string.faces_activity_title));
        }

        //Add LabelsFrag if not disabled from plan
        if (!mPlanInfoUtil.IsAILabelsDisabled(mContext)) {
            AITabFragment tags = new AITabFragment();
            tags.setOnUpdateFavoriteStatusInActivityListener(this);
            mPagerAdapter.addFrag(tags, getString(R.string.tags_activity_title));
        }


        // Any page change, including one made by selecting a tab, starts fading out the overlay.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                hideBluredView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //Init ViewPager
        mPagerAdapter.setupAdapter(mViewPager, tabLayout, page, 3);

    }

    /**
     * Runs before any child view sees the event, so a touch anywhere starts the overlay fade; the
     * event is still passed on, not consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (blurOverlayView.getVisibility() == View.VISIBLE) {
            hideBluredView();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        boolean shouldOverride = false;
        if (blurOverlayView.getVisibility() == View.VISIBLE) {
            hideBluredView();
            shouldOverride = true;
        }

        // When a tab fragment is current, its answer replaces the flag set by the overlay check
        // above, so that tab alone decides whether back is consumed.
        if (mPagerAdapter.getCurrentFragment() instanceof AIFacesTabFragment) {
            shouldOverride = ((AIFacesTabFragment) mPagerAdapter.getCurrentFragment()).onBackPressed();
        } else if (mPagerAdapter.getCurrentFragment() instanceof AITabFragment) {
            shouldOverride = ((AITabFragment) mPagerAdapter.getCurrentFragment()).onBackPressed();
        }

        // tabs types
        if (getCurrentFragment() instanceof AIBrowseFragment) {
            // Across these branches the tabs end up visible unless the nested fragment is an
            // AIFacesBrowseFragment and the activity was started with "selectedFace".
            tabLayout.setVisibility(View.VISIBLE);
        } else if (getCurrentFragment() instanceof AIFacesBrowseFragment) {
            if (!getIntent().hasExtra("selectedFace")) {
                tabLayout.setVisibility(View.VISIBLE);
            } else {
                tabLayout.setVisibility(View.GONE);
            }
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }

        // The result is set on every back press, even one that is consumed below, so the lists
        // gathered so far are in the intent whenever the activity finally finishes.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(DELETE_FILES_LIST, deletedFilesList);

        resultIntent.putExtra("unfavoritesFilesList", unFavoritesFiles);
        resultIntent.putExtra("favoritesFilesList", favoritesFiles);
        setResult(RESULT_OK, resultIntent);

        if (shouldOverride) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public BottomFiltersMenu getBottomFiltersMenu() {
        // This screen has no bottom filters menu, so callers receive null.
        return null;
    }

    @Override
    public void switchDiscoverAVIndicator(boolean visible) {
        
    }

    // region implements OnUpdateFavoriteStatusInActivityListener

    @Override
    public void OnUnFavoriteItems(ArrayList<String> selectedFiles) {
        // Appended without removing duplicates; a file unfavored twice appears twice in the
        // result.
        unFavoritesFiles.addAll(selectedFiles);
    }

    @Override
    public void OnFavoriteItems(ArrayList<String> selectedFiles) {
        favoritesFiles.addAll(selectedFiles);
    }

    // endregion

    // region implements RetrievingViewsListener

    @Override
    public View getViewPagerContainer() {
        return viewPagerCotnainer;
    }

    @Override
    public void setSearchSuggestions(String[] reccomendedSearches) {

    }

    @Override
    public AppBarLayout getAppBarLayout() {
        return mAppBar;
    }

    @Override
    public View getRootCoordinatorLayout() {
        return mRootCoordinatorLayout;
    }

    @Override
    public View getDetailsView() {
        return detailsView;
    }

    @Override
    public BaseFragment getCurrentFragment() {
        // Returns the fragment nested in the active tab, not the tab itself; it is null when the
        // active tab is neither tab type or the adapter has no current fragment.
        BaseFragment fragment = mPagerAdapter.getCurrentFragment();
        if (fragment instanceof AIFacesTabFragment) {
            return ((AIFacesTabFragment) fragment).getCurrentFragment();
        } else if (fragment instanceof AITabFragment) {
            return ((AITabFragment) fragment).getCurrentFragment();
        }
        return null;
    }

    // endregion

    @Override
    public DiscoverActionMode getDiscoverActionMode() {
        return discoverActionMode;
    }


    @Override
    public void openMediaPlayer(G9DiscoverObject selectedFile) {
        // The chosen file goes to the player as the "mediaObject" extra.
        Intent openMediaPlayerIntent = new Intent(mContext, MediaPlayerActivity.class);
        openMediaPlayerIntent.putExtra("mediaObject", selectedFile);
        startActivity(openMediaPlayerIntent);
    }

    // region Search
    @Override
    public void searchClicked() {
        ((AITabFragment) mPagerAdapter.getFragment(AITabFragment.class)).getSearchView();
        ((AITabFragment) mPagerAdapter.getFragment(AITabFragment.class)).getSearchView().showSearch(true);
    }

    @Override
    public void updateFilesAfterDelete(boolean shouldRefreshTabs) {
        // Only stores the flag; shouldUpdateTab returns it to whoever asks.
        this.shouldRefreshTabs = shouldRefreshTabs;
    }

    @Override
    public ArrayList<String> getDeletedFilesList() {
        return deletedFilesList;
    }

    @Override
    public void fillDeletedFilesList(ArrayList<String> deleteList) {
        // Adds to the same list that getDeletedFilesList returns and onBackPressed sends under
        // DELETE_FILES_LIST; nothing here removes entries.
        deletedFilesList.addAll(deleteList);
    }

    @Override
    public boolean shouldUpdateTab() {
        return shouldRefreshTabs;
    }

    @Override
    public void closeSearchIfOpened() {
        ((AITabFragment) mPagerAdapter.getFragment(AITabFragment.class)).getSearchView();
        ((AITabFragment) mPagerAdapter.getFragment(AITabFragment.class)).getSearchView().closeSearch();
        ((AITabFragment) mPagerAdapter.getFragment(AITabFragment.class)).getSearchView().clearFocus();
    }

    // endregion

    // region ActionMode
    @Override
    public void startActionMode() {
        // The guard keeps repeated selection callbacks from starting the action mode a second
        // time.
        if (!discoverActionMode.isActionsModStarted) {
            discoverActionMode.start();
        }
    }

    @Override
    public void updateActionModeText(String selectedFiles) {
        discoverActionMode.setTitle(selectedFiles);
    }

    @Override
    public void finishActionMode() {
        // The guard makes finishing idempotent when the action mode is already closed.
        if (discoverActionMode.isActionsModStarted) {
            discoverActionMode.finish();
        }
    }

    // endregion

    private void showBluredView() {
        // Alpha is reset to 0 before the view becomes visible, so the overlay fades from
        // transparent to 0.7 over 500 ms.
        blurOverlayView.animate().alpha(0.0f).start();
        blurOverlayView.setVisibility(View.VISIBLE);
        blurOverlayView.animate().alpha(0.7f).setDuration(500).start();
    }

    public void hideBluredView() {
        // The view becomes GONE only when the 500 ms fade ends, so it stays VISIBLE during the
        // fade, and a touch in that window calls this again.
        blurOverlayView.animate().alpha(0.0f).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                blurOverlayView.setVisibility(View.GONE);
            }
        }).start();
    }

    public void switchAppBarOnOff(final boolean switchOn) {
        // Acts only on phones or on tablets in portrait; landscape tablets are left unchanged.
        if (!AppUtil.bIsTablet(mContext) || AppUtil.isTabletProttait(mContext)) {
            if (mAppBar.getLayoutParams() != null) {
                CoordinatorLayout.LayoutParams params = null;
                if (AppUtil.bIsTablet(mContext) && !AppUtil.isTabletProttait(mContext)) {
                    params = (CoordinatorLayout.LayoutParams) ((LinearLayout) mAppBar.getParent()).getLayoutParams();
                } else {
                    params = (CoordinatorLayout.LayoutParams) mAppBar.getLayoutParams();
                }
                if (params != null) {
                    // A new Behavior replaces the one on the layout params; its drag callback lets
                    // the user drag the app bar only while switchOn is true.
                    AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
                    behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                        @Override
                        public boolean canDrag(AppBarLayout appBarLayout) {
                            return switchOn;
                        }
                    });
                    params.setBehavior(behavior);
                }
            }

        }

    }

    @Override
    public void setBannerBackgroundBlack(boolean doBlack) {

    }

    @Override
    public void setToolbarHomeAsBack(boolean asBack) {

    }

    @Override
    public void showHideTabNoConnectionIcon() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OK results for request 9999 go to the AITabFragment with no null check, so this path
        // requires that tab to be present.
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            Fragment fragment = mPagerAdapter.getFragment(AITabFragment.class);
            fragment.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == POSSIBLE_MATCHES_REQUEST && resultCode == RESULT_OK) {
            Fragment fragment = mPagerAdapter.getFragment(AIFacesTabFragment.class);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
