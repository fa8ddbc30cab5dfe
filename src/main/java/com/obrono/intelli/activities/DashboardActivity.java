package com.obrono.intelli.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.myapp.base.utils.MySharedPreferences;
import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.base.BaseViewPagerAdapter;
import com.obrono.intelli.customviews.CustomPrimaryDrawerItem;
import com.obrono.intelli.customviews.CustomSectionDrawerItem;
import com.obrono.intelli.customviews.CustomViewPager;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.CustomServiceDrawerItem;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.G9Application;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.entities.onUserFlagsChangedReceiver;
import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
import com.obrono.intelli.entities.ServicesSDK.BoxUtil;
import com.obrono.intelli.entities.ServicesSDK.DropboxUtil;
import com.obrono.intelli.entities.ServicesSDK.FacebookUtil;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.AIFragment;
import com.obrono.intelli.fragments.BaseDiscoverFragment;
import com.obrono.intelli.fragments.DashboardFragment;
import com.obrono.intelli.fragments.DiscoverFragment;
import com.obrono.intelli.fragments.SettingsFragment;
import com.obrono.intelli.fragments.StoreContainerFragment;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.receivers.UserFlagsReceiver;
import com.obrono.intelli.services.AutoDeleteService;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.ConsentManager;
import com.obrono.intelli.utility.DiscoverActionMode;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.WebViewUtil;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The hub of the app for a logged-in user: tabs for the dashboard, the discover browser, the AI
 * features and the store, and a drawer with the rest of the app. It hands the tabs the views they
 * share (app bar, bottom filters, details view, action mode, search) and collects what the
 * screens it opens report back.
 * <p>
 * Other screens reach it with the extras "selected_tab_name" (DashboardFragment, DiscoverFragment,
 * AIFragment or StoreContainerFragment), "should_reset_dialog_flag", "External_Permission_needed"
 * (1) and "show_services_dialog", usually with SINGLE_TOP|REORDER_TO_FRONT, so they arrive either
 * at creation or through onNewIntent.
 */
public class DashboardActivity extends BaseFragmentActivity implements
        BaseDiscoverFragment.RetrievingViewsListener,
        DiscoverActionMode.ActionModeControlsListener,
        AIFragment.HideAITabHighlight,
        onUserFlagsChangedReceiver {

    private static final String TAG = "DashboardActivity";

    public static final String EXTRA_SELECTED_TAB_NAME = "selected_tab_name";
    public static final String EXTRA_SHOULD_RESET_DIALOG_FLAG = "should_reset_dialog_flag";
    public static final String EXTRA_EXTERNAL_PERMISSION_NEEDED = "External_Permission_needed";
    public static final String EXTRA_SHOW_SERVICES_DIALOG = "show_services_dialog";

    /**
     * DynamicOfferActivity is started with 55 by the tab fragments; 54 is its "offer expired"
     * result. 189 is the AI screen, started by AIFragment and by the drawer.
     */
    public static final int REQUEST_DYNAMIC_OFFER = 55;
    public static final int RESULT_DYNAMIC_OFFER_EXPIRED = 54;
    public static final int REQUEST_AI_ACTIVITY = 189;
    public static final int REQUEST_FAVORITES = 190;
    public static final int REQUEST_SETTINGS = 191;
    public static final int REQUEST_EARN_FREE_SPACE = 192;

    /**
     * Identifiers of the drawer rows under "Services"; far above the DrawerItemsInHashMap ids.
     */
    private static final long SERVICE_ITEM_ID_BASE = 100;
    private static final long ABOUT_SERVICES_ITEM_ID = 120;

    /**
     * The services that have a connect flow in this app.
     */
    private static final BasesServicesUtils.ServiceType[] CONNECTABLE_SERVICES = {
            BasesServicesUtils.ServiceType.DropBox,
            BasesServicesUtils.ServiceType.Box,
            BasesServicesUtils.ServiceType.Facebook};

    /**
     * Drawer rows marked as not opened yet until the user opens them once.
     */
    private static final Enumeration.DrawerItemsInHashMap[] NEW_FEATURE_ITEMS = {
            Enumeration.DrawerItemsInHashMap.FacesAndThings,
            Enumeration.DrawerItemsInHashMap.Favorites};
    private static final String DRAWER_ITEM_OPEN_COUNT_KEY = "DashboardDrawerItemOpenCount_";

    /**
     * True from creation until destruction, so screens that finish can tell whether the user has
     * a dashboard to return to.
     */
    public static boolean isActivityRunning = false;

    /**
     * Read and cleared by DashboardFragment: when true it offers the storage dialogs again.
     */
    public boolean shouldResetStorageDialogFlag = false;

    private CoordinatorLayout mRootCoordinatorLayout;
    private AppBarLayout mAppBar;
    private TabLayout tabLayout;
    private CustomViewPager mViewPager;
    private View viewPagerContainer;
    private View detailsView;
    private View blurOverlayView;
    private MaterialSearchView searchView;
    private BottomFiltersMenu mBottomFiltersMenu;
    private ProgressBar mDiscoverIndicator;

    private BaseViewPagerAdapter mPagerAdapter;
    private DiscoverActionMode discoverActionMode;
    private Drawer mDrawer;
    private View mDrawerHeader;
    private final HashMap<Long, CustomPrimaryDrawerItem> mPrimaryItems = new HashMap<>();
    private final HashMap<BasesServicesUtils.ServiceType, CustomServiceDrawerItem> mServiceItems = new HashMap<>();

    private DropboxUtil mDropboxUtil;
    private FacebookUtil mFacebookUtil;
    private boolean isWaitingForDropboxAuth = false;

    private boolean isRunningFlagOwner = false;
    private boolean shouldRefreshFragments = false;
    private boolean isDiscoverLoading = false;
    private boolean shouldRefreshTabs = false;
    private BaseFragment mLastCurrentFragment;

    // collects the files deleted from the discover tab during this session
    public ArrayList<String> deletedFilesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The reseller's theme colour applies to the hub; DashboardFragment restarts the app when
        // it changes.
        setTheme(AppResUtil.getAppTheme(this));
        super.onCreate(savedInstanceState);
        if (shouldStopActivity) {
            return;
        }
        isActivityRunning = true;
        isRunningFlagOwner = true;

        setContentView(R.layout.activity_dashboard);
        initViews();
        addToolbar(R.id.toolbar, "", true);
        discoverActionMode = new DiscoverActionMode(this);

        // The AI tab is highlighted until the user opens it once (AIFragment moves it to Clicked).
        if (SharedPrefUtil.getAITabHighlightedStatus(mContext) == Enumeration.AITabHighlightStatus.notHighlighted.ordinal()) {
            SharedPrefUtil.setAITabHighlightedStatus(mContext, Enumeration.AITabHighlightStatus.Highlighted.ordinal());
        }

        initViewPager();
        initDrawer(savedInstanceState);
        handleIntent(getIntent());
        UserFlagsReceiver.getInstance(getApplicationContext()).start(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void initViews() {
        mRootCoordinatorLayout = findViewById(R.id.root_coordinator);
        mAppBar = findViewById(R.id.appbar);
        tabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.pager);
        viewPagerContainer = findViewById(R.id.discover_view_pager_container);
        detailsView = findViewById(R.id.discover_details_view);
        blurOverlayView = findViewById(R.id.blured_view);
        searchView = findViewById(R.id.search_view);
        mBottomFiltersMenu = findViewById(R.id.dashboard_bottom_filters_menu);
        mDiscoverIndicator = findViewById(R.id.dashboard_discover_indicator);

        blurOverlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBluredView();
            }
        });
    }

    // region Tabs

    /**
     * The dashboard tab is always there. Backup-only users get no discover or AI tab, the AI tab
     * needs the feature in this build and the plan, and the store tab needs a plan that can be
     * bought in the app.
     */
    private void initViewPager() {
        // Swiping is off: the discover tab uses horizontal gestures of its own.
        mViewPager.setPagingEnabled(false);
        mPagerAdapter = new BaseViewPagerAdapter(mContext, getSupportFragmentManager());

        mPagerAdapter.addFrag(new DashboardFragment(), getString(R.string.dashboard_tab_dashboard));
        if (!mUserInfoUtil.getIsBackupOnly()) {
            mPagerAdapter.addFrag(new DiscoverFragment(), getString(R.string.dashboard_tab_discover));
            if (isAIAvailable()) {
                mPagerAdapter.addFrag(new AIFragment(), getString(R.string.dashboard_tab_ai));
            }
        }
        if (AppUtil.canPurchase(mContext)) {
            mPagerAdapter.addFrag(new StoreContainerFragment(), getString(R.string.store_title));
        }

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabChanged(position);
            }
        });

        // All pages stay alive, so the dashboard keeps receiving status updates from any tab.
        mPagerAdapter.setupAdapter(mViewPager, tabLayout, 0, 3);
        updateTabsDecorations();
    }

    private boolean isAIAvailable() {
        return new ResellerInfoUtil(mContext).isAi_enabled(mContext)
                && !(mPlanInfoUtil.IsAIFacesDisabled(mContext) && mPlanInfoUtil.IsAILabelsDisabled(mContext));
    }

    /**
     * The page of the given class, or -1 when this user has no such tab.
     */
    private int getTabIndex(Class<? extends BaseFragment> fragmentClass) {
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            if (fragmentClass.isInstance(mPagerAdapter.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    private TabLayout.Tab getTab(Class<? extends BaseFragment> fragmentClass) {
        int index = getTabIndex(fragmentClass);
        return index >= 0 ? tabLayout.getTabAt(index) : null;
    }

    /**
     * Opens the tab named like its fragment class. A store tab this plan does not have opens the
     * store screen instead.
     */
    private void selectTab(String tabName) {
        if (tabName == null) {
            return;
        }
        Class<? extends BaseFragment> fragmentClass;
        switch (tabName) {
            case "DashboardFragment":
                fragmentClass = DashboardFragment.class;
                break;
            case "DiscoverFragment":
                fragmentClass = DiscoverFragment.class;
                break;
            case "AIFragment":
                fragmentClass = AIFragment.class;
                break;
            case "StoreContainerFragment":
                fragmentClass = StoreContainerFragment.class;
                break;
            default:
                return;
        }
        int index = getTabIndex(fragmentClass);
        if (index >= 0) {
            mViewPager.setCurrentItem(index, false);
        } else if (fragmentClass == StoreContainerFragment.class) {
            startActivity(new Intent(mContext, StoreActivity.class));
        }
    }

    /**
     * The page that was left is told so, the new one refreshes itself and becomes the receiver of
     * the backup status broadcasts.
     */
    private void onTabChanged(int position) {
        hideBluredView();
        closeSearchIfOpened();
        if (mLastCurrentFragment != null && mLastCurrentFragment.isAdded()) {
            mLastCurrentFragment.OnViewRemoved();
        }
        BaseFragment fragment = (BaseFragment) mPagerAdapter.getItem(position);
        if (fragment.isAdded() && fragment.getView() != null) {
            fragment.OnUpdateView();
        }
        mLastCurrentFragment = fragment;
        registerUIReceiver(fragment);
        updateDiscoverIndicator();
        invalidateOptionsMenu();
    }

    private void refreshCurrentFragment() {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null && fragment.isAdded() && fragment.getView() != null) {
            fragment.OnUpdateView();
            mLastCurrentFragment = fragment;
        }
        registerUIReceiver(fragment);
        updateDiscoverIndicator();
    }

    /**
     * The current page gets the backup and restore status broadcasts; pages that do not listen
     * leave them to the dashboard page, which keeps its figures up to date in the background.
     */
    private void registerUIReceiver(BaseFragment fragment) {
        UIBroadcastReceiverStatus listener = null;
        if (fragment instanceof UIBroadcastReceiverStatus) {
            listener = (UIBroadcastReceiverStatus) fragment;
        } else {
            BaseFragment dashboard = mPagerAdapter.getFragment(DashboardFragment.class);
            if (dashboard instanceof UIBroadcastReceiverStatus) {
                listener = (UIBroadcastReceiverStatus) dashboard;
            }
        }
        if (listener != null) {
            UIBroadcastReceiver.getInstance(getApplicationContext()).start(listener);
        }
    }

    /**
     * Marks the AI tab while it has not been visited, and the discover tab while there is no
     * connection. The tabs are rebuilt when the pager's adapter changes, so this is applied again
     * on every resume.
     */
    private void updateTabsDecorations() {
        TabLayout.Tab aiTab = getTab(AIFragment.class);
        if (aiTab != null) {
            if (SharedPrefUtil.getAITabHighlightedStatus(mContext) == Enumeration.AITabHighlightStatus.Highlighted.ordinal()) {
                aiTab.getOrCreateBadge().setBackgroundColor(AppResUtil.getAccentColor(mContext));
            } else {
                aiTab.removeBadge();
            }
        }
        showHideTabNoConnectionIcon();
    }

    private BaseDiscoverFragment getDiscoverFragment() {
        return (BaseDiscoverFragment) mPagerAdapter.getFragment(DiscoverFragment.class);
    }

    // endregion

    // region Drawer

    private void initDrawer(Bundle savedInstanceState) {
        mDrawerHeader = LayoutInflater.from(mContext).inflate(R.layout.dashboard_drawer_header, null, false);

        ArrayList<IDrawerItem> items = new ArrayList<>();
        items.add(newDrawerItem(Enumeration.DrawerItemsInHashMap.DashBoard, R.string.dashboard_drawer_dashboard, R.drawable.ic_drawer_dashboard));
        if (!mUserInfoUtil.getIsSearchOnly()) {
            items.add(newDrawerItem(Enumeration.DrawerItemsInHashMap.DataSelections, R.string.name_data_selections_fragment, R.drawable.ic_cloud_upload_white_24dp));
        }
        items.add(newDrawerItem(Enumeration.DrawerItemsInHashMap.Restore, R.string.general_restore, R.drawable.ic_cloud_download_white_24dp));
        if (!mUserInfoUtil.getIsBackupOnly()) {
            items.add(newDrawerItem(Enumeration.DrawerItemsInHashMap.Favorites, R.string.general_favorites, R.drawable.ic_drawer_favorites));
            if (isAIAvailable()) {
                items.add(newDrawerItem(Enumeration.DrawerItemsInHashMap.FacesAndThings, R.string.dashboard_drawer_faces_and_things, R.drawable.full_faces_black_24px));
            }
        }
        if (AppUtil.canPurchase(mContext)) {
            items.add(newDrawerItem(Enumeration.DrawerItemsInHashMap.Store, R.string.store_title, R.drawable.ic_shopping_cart_black_24dp));
        }
        if (getResources().getBoolean(R.bool.enable_EarnFreeSpace)) {
            items.add(newDrawerItem(Enumeration.DrawerItemsInHashMap.EarnFreeSpace, R.string.earn_free_space_title, R.drawable.ic_gift));
        }
        if (mPlanInfoUtil.IsCloudServicesEnabled(mContext)) {
            items.add(newServicesItem());
        }

        items.add(new CustomSectionDrawerItem().withDivider(true));
        items.add(newDrawerItem(Enumeration.DrawerItemsInHashMap.Settings, R.string.settings_title, R.drawable.ic_settings_white_24dp));
        items.add(newDrawerItem(Enumeration.DrawerItemsInHashMap.Help, R.string.dashboard_drawer_help, R.drawable.ic_drawer_help));
        items.add(newDrawerItem(Enumeration.DrawerItemsInHashMap.WebConsole, R.string.dashboard_drawer_web_console, R.drawable.ic_computer_colored));
        if (AppUtil.canShowingTheAds(mContext)) {
            items.add(newDrawerItem(Enumeration.DrawerItemsInHashMap.Privacy, R.string.dashboard_drawer_privacy, R.drawable.ic_drawer_privacy));
        }
        updateNotReadIcons();

        mDrawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(getToolBar())
                .withActionBarDrawerToggle(true)
                .withActionBarDrawerToggleAnimated(true)
                .withHeader(mDrawerHeader)
                .withDrawerItems(items)
                .withSelectedItem(-1)
                .withSavedInstance(savedInstanceState)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        return onDrawerItemClicked(drawerItem);
                    }
                })
                // Only asked while the toolbar shows a back arrow instead of the drawer icon.
                .withOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
                    @Override
                    public boolean onNavigationClickListener(View clickedView) {
                        onBackPressed();
                        return true;
                    }
                })
                .build();

        updateDrawerHeaderInfo();
        enableOrDisableDrawerOptions();
    }

    private CustomPrimaryDrawerItem newDrawerItem(Enumeration.DrawerItemsInHashMap type, int nameRes, int iconRes) {
        CustomPrimaryDrawerItem item = new CustomPrimaryDrawerItem().setIdentifier(type.getItemId());
        item.withName(nameRes).withIcon(iconRes).withIconTintingEnabled(true).withSelectable(false);
        mPrimaryItems.put(type.getItemId(), item);
        return item;
    }

    /**
     * "Services" opens to one row per service with a check mark once it is connected, and a row
     * that explains the services.
     */
    private IDrawerItem newServicesItem() {
        ArrayList<IDrawerItem> subItems = new ArrayList<>();
        for (BasesServicesUtils.ServiceType type : CONNECTABLE_SERVICES) {
            CustomServiceDrawerItem serviceItem = new CustomServiceDrawerItem(mContext, type);
            serviceItem.withName(AppUtil.getServiceNameByType(this, type))
                    .withIcon(getServiceIcon(type))
                    .withIdentifier(SERVICE_ITEM_ID_BASE + type.ordinal())
                    .withLevel(2)
                    .withSelectable(false);
            mServiceItems.put(type, serviceItem);
            subItems.add(serviceItem);
        }
        subItems.add(new SecondaryDrawerItem()
                .withName(R.string.dashboard_drawer_about_services)
                .withIcon(R.drawable.ic_drawer_help)
                .withIconTintingEnabled(true)
                .withIdentifier(ABOUT_SERVICES_ITEM_ID)
                .withLevel(2)
                .withSelectable(false));

        return new ExpandableDrawerItem()
                .withName(R.string.dashboard_drawer_services)
                .withIcon(R.drawable.cloud_drive_icon)
                .withIdentifier(Enumeration.DrawerItemsInHashMap.Services.getItemId())
                .withSelectable(false)
                .withSubItems(subItems);
    }

    private int getServiceIcon(BasesServicesUtils.ServiceType type) {
        switch (type) {
            case DropBox:
                return R.drawable.dropbox_icon;
            case Box:
                return R.drawable.side_menu_box_icon;
            case Facebook:
                return R.drawable.facebook_box;
            default:
                return R.drawable.cloud_drive_icon;
        }
    }

    /**
     * Returns false so the drawer closes after the click, except for rows that stay in the drawer.
     */
    private boolean onDrawerItemClicked(IDrawerItem drawerItem) {
        long id = drawerItem.getIdentifier();
        countDrawerItemOpened(id);

        if (id >= SERVICE_ITEM_ID_BASE && id < SERVICE_ITEM_ID_BASE + BasesServicesUtils.ServiceType.values().length) {
            connectService(BasesServicesUtils.ServiceType.values()[(int) (id - SERVICE_ITEM_ID_BASE)]);
            return false;
        }
        if (id == ABOUT_SERVICES_ITEM_ID) {
            startActivity(new Intent(mContext, AboutServicesActivity.class));
            return false;
        }

        Enumeration.DrawerItemsInHashMap type = null;
        for (Enumeration.DrawerItemsInHashMap value : Enumeration.DrawerItemsInHashMap.values()) {
            if (value.getItemId() == id) {
                type = value;
                break;
            }
        }
        if (type == null) {
            return false;
        }
        mTracker.registerActionPerformed("Side Menu", type.name());
        switch (type) {
            case DashBoard:
                selectTab("DashboardFragment");
                break;
            case DataSelections:
                startActivity(new Intent(mContext, DataSelectionsActivity.class));
                break;
            case Restore:
                startActivity(new Intent(mContext, RestoreActivity.class));
                break;
            case Store:
                selectTab("StoreContainerFragment");
                break;
            case Settings:
                startActivityForResult(new Intent(mContext, SettingsActivity.class), REQUEST_SETTINGS);
                break;
            case Services:
                // The row only opens its sub rows; the drawer stays open for them.
                return false;
            case Help:
                WebViewUtil.show(this, getHelpUrl());
                break;
            case FacesAndThings:
                AIActivity.startActivityWithResult(this, REQUEST_AI_ACTIVITY, Enumeration.AItypes.Faces);
                break;
            case WebConsole:
                WebViewUtil.show(this, AppUtil.getServerDomainforWebURLs(mContext) + "/signin");
                break;
            case Favorites:
                FavoritesActivity.startActivityForResult(this, REQUEST_FAVORITES);
                break;
            case EarnFreeSpace:
                startActivityForResult(new Intent(mContext, EarnFreeSpaceActivity.class), REQUEST_EARN_FREE_SPACE);
                break;
            case Privacy:
                showPrivacyOptions();
                break;
        }
        return false;
    }

    private String getHelpUrl() {
        if (getResources().getBoolean(R.bool.IsResellerHasData)) {
            String resellerHelp = new ResellerInfoUtil(mContext).getOnlineHelp();
            if (!AppUtil.isNullOrEmpty(resellerHelp)) {
                return resellerHelp;
            }
        }
        return AppUtil.getServerDomainforWebURLs(mContext) + "/help";
    }

    private void showPrivacyOptions() {
        ConsentManager.getInstance().showPrivacyOptionsForm(this, new ConsentManager.OnConsentUpdateListener() {
            @Override
            public void onConsentUpdated(boolean canRequestAds) {
                Log.d(TAG, "Privacy options updated - personalized ads: " + canRequestAds);
            }

            @Override
            public void onConsentFormDismissed() {
                Log.d(TAG, "Privacy options form dismissed");
            }

            @Override
            public void onConsentError(String errorMessage) {
                Log.e(TAG, "Privacy options error: " + errorMessage);
            }
        });
    }

    /**
     * Rows that lead to a new feature keep a mark until they have been opened once; the counts are
     * kept in the preferences.
     */
    private void updateNotReadIcons() {
        MySharedPreferences preferences = MySharedPreferences.getInstance(mContext);
        HashMap<Long, Integer> openCounts = new HashMap<>();
        for (Enumeration.DrawerItemsInHashMap type : NEW_FEATURE_ITEMS) {
            openCounts.put(type.getItemId(), preferences.GetIntPreferences(DRAWER_ITEM_OPEN_COUNT_KEY + type.getItemId(), 0));
        }
        for (CustomPrimaryDrawerItem item : mPrimaryItems.values()) {
            item.setIsNotReadIconVisibility(openCounts);
        }
    }

    private void countDrawerItemOpened(long id) {
        for (Enumeration.DrawerItemsInHashMap type : NEW_FEATURE_ITEMS) {
            if (type.getItemId() == id) {
                MySharedPreferences preferences = MySharedPreferences.getInstance(mContext);
                String key = DRAWER_ITEM_OPEN_COUNT_KEY + id;
                preferences.SetIntPreferences(key, preferences.GetIntPreferences(key, 0) + 1);
                updateNotReadIcons();
                CustomPrimaryDrawerItem item = mPrimaryItems.get(id);
                if (item != null && mDrawer != null) {
                    mDrawer.updateItem(item);
                }
                return;
            }
        }
    }

    /**
     * Enables the drawer rows the account and the backup state allow: what to back up cannot be
     * changed while a backup runs or on a device that is not backed up, and a blocked or expired
     * account cannot browse its files or connect services.
     */
    public void enableOrDisableDrawerOptions() {
        if (mDrawer == null) {
            return;
        }
        AccountStatus status = mAccountInfoUtil.getAccountStatus();
        boolean isBlocked = status == AccountStatus.Account_Suspended
                || status == AccountStatus.MACHINE_SUSPENDED
                || status == AccountStatus.MACHINE_DELETED;
        boolean isExpired = status == AccountStatus.ACCOUNT_EXPIRED;

        setDrawerItemEnabled(Enumeration.DrawerItemsInHashMap.DataSelections,
                SharedPrefUtil.isCurrentDeviceBackupActivated(mContext) && !BackupService.isServiceRunning()
                        && !isBlocked && !isExpired);
        setDrawerItemEnabled(Enumeration.DrawerItemsInHashMap.Restore, status != AccountStatus.Account_Suspended);
        setDrawerItemEnabled(Enumeration.DrawerItemsInHashMap.Favorites, !isExpired && status != AccountStatus.Account_Suspended);
        setDrawerItemEnabled(Enumeration.DrawerItemsInHashMap.FacesAndThings, !isExpired && status != AccountStatus.Account_Suspended);
        setDrawerItemEnabled(Enumeration.DrawerItemsInHashMap.EarnFreeSpace, status != AccountStatus.Account_Suspended);
    }

    private void setDrawerItemEnabled(Enumeration.DrawerItemsInHashMap type, boolean enabled) {
        CustomPrimaryDrawerItem item = mPrimaryItems.get(type.getItemId());
        if (item != null && item.isEnabled() != enabled) {
            item.withEnabled(enabled);
            mDrawer.updateItem(item);
        }
    }

    /**
     * Shows the account in the drawer header: name, e-mail and how much of the storage is used.
     */
    public void updateDrawerHeaderInfo() {
        if (mDrawerHeader == null) {
            return;
        }
        ImageView logo = mDrawerHeader.findViewById(R.id.dashboard_drawer_header_logo);
        TextView name = mDrawerHeader.findViewById(R.id.dashboard_drawer_header_name);
        TextView email = mDrawerHeader.findViewById(R.id.dashboard_drawer_header_email);
        TextView storage = mDrawerHeader.findViewById(R.id.dashboard_drawer_header_storage);
        ProgressBar storageProgress = mDrawerHeader.findViewById(R.id.dashboard_drawer_header_storage_progress);

        mDrawerHeader.setBackgroundColor(AppResUtil.getPrimaryColor(mContext));
        logo.setImageDrawable(AppResUtil.getAppLogo(mContext));
        String fullName = mUserInfoUtil.getUsrUserFullName();
        name.setText(AppUtil.isNullOrEmpty(fullName) ? AppResUtil.getAppName(mContext) : fullName);
        // as in Settings, a Google or Facebook account shows its social e-mail
        email.setText(mUserInfoUtil.isUsrLoggedWithSocialMedia() ? mUserInfoUtil.getUsrSocialEmail() : mUserInfoUtil.getUsrEmail());

        long used = mUserInfoUtil.getUsedCapacity();
        long allowed = mUserInfoUtil.getUsrAllowedCapacity();
        if (allowed == -1) {
            storage.setText(getString(R.string.dashboard_drawer_storage_unlimited, AppUtil.formatSize(used)));
            storageProgress.setVisibility(View.GONE);
        } else {
            storage.setText(getString(R.string.dashboard_drawer_storage_used, AppUtil.formatSize(used), AppUtil.formatSize(allowed)));
            storageProgress.setVisibility(View.VISIBLE);
            storageProgress.setProgress(allowed > 0 ? (int) Math.min(100, used * 100 / allowed) : 0);
        }
    }

    // endregion

    // region Services

    private void connectService(BasesServicesUtils.ServiceType type) {
        switch (type) {
            case DropBox:
                mDropboxUtil = new DropboxUtil(this);
                // The Dropbox login screen returns to onResume, where the result is read.
                isWaitingForDropboxAuth = true;
                mDropboxUtil.Authenticate();
                break;
            case Box:
                new BoxUtil(this).Authenticate();
                break;
            case Facebook:
                mFacebookUtil = new FacebookUtil(this);
                mFacebookUtil.Authenticate();
                break;
            default:
                break;
        }
    }

    /**
     * Called once a service was connected: its row gets its check mark.
     */
    public void serviceAdded(BasesServicesUtils.ServiceType type) {
        CustomServiceDrawerItem item = mServiceItems.get(type);
        if (item != null && mDrawer != null) {
            mDrawer.updateItem(item);
        }
    }

    /**
     * The "connect your services" notification (extra show_services_dialog) opens the drawer with
     * its services row expanded, where each service can be connected.
     */
    private void openServicesInDrawer() {
        if (mDrawer == null || !mPlanInfoUtil.IsCloudServicesEnabled(mContext)) {
            return;
        }
        mDrawer.openDrawer();
        int position = mDrawer.getPosition(Enumeration.DrawerItemsInHashMap.Services.getItemId());
        if (position >= 0) {
            mDrawer.getExpandableExtension().expand(position);
        }
    }

    // endregion

    // region Intent extras

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String tabName = intent.getStringExtra(EXTRA_SELECTED_TAB_NAME);
        if (tabName != null) {
            selectTab(tabName);
        }
        if (intent.getBooleanExtra(EXTRA_SHOULD_RESET_DIALOG_FLAG, false)) {
            shouldResetStorageDialogFlag = true;
            // DashboardFragment reads the flag when it redraws.
            SharedPrefUtil.setshouldRefreshDashboard(mContext, true);
        }
        if (intent.getIntExtra(EXTRA_EXTERNAL_PERMISSION_NEEDED, 0) == 1) {
            requestExternalPermission();
        }
        if (intent.hasExtra(EXTRA_SHOW_SERVICES_DIALOG)) {
            openServicesInDrawer();
        }
        // Consumed once, so a recreated activity does not act on them again.
        intent.removeExtra(EXTRA_SELECTED_TAB_NAME);
        intent.removeExtra(EXTRA_SHOULD_RESET_DIALOG_FLAG);
        intent.removeExtra(EXTRA_EXTERNAL_PERMISSION_NEEDED);
        intent.removeExtra(EXTRA_SHOW_SERVICES_DIALOG);
    }

    /**
     * Auto delete found backed-up files on the SD card it may not delete: ask for access to it and
     * run auto delete again once granted.
     */
    private void requestExternalPermission() {
        if (AppUtil.hasExternalPermission(mContext)) {
            return;
        }
        documentPikerUtil.triggerStorageAccessFramework(new PermissionUtil.onPermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                if (!BackupService.isServiceRunning()) {
                    AutoDeleteService.startAutoDelete(mContext);
                }
            }

            @Override
            public void onPermissionDenied() {
            }
        });
    }

    // endregion

    // region Lifecycle

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mNetworkStateReciever, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mNetworkStateReciever, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        // The consent form needs a started activity; G9Application runs it once per process.
        if (getApplication() instanceof G9Application) {
            ((G9Application) getApplication()).initializeConsentAfterLogin();
        }

        if (isWaitingForDropboxAuth && mDropboxUtil != null) {
            isWaitingForDropboxAuth = false;
            mDropboxUtil.onResume();
        }

        if (shouldRefreshFragments) {
            shouldRefreshFragments = false;
            SharedPrefUtil.setshouldRefreshDashboard(mContext, true);
        }
        // The menu follows what changed while the dashboard was behind, such as a new offer.
        invalidateOptionsMenu();

        updateDrawerHeaderInfo();
        enableOrDisableDrawerOptions();
        updateTabsDecorations();

        // The pages are laid out after the first resume, so the refresh waits a little.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActivityResumed()) {
                    refreshCurrentFragment();
                }
            }
        }, 300);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(mNetworkStateReciever);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        UIBroadcastReceiver.getInstance(getApplicationContext()).stop();
    }

    @Override
    protected void onDestroy() {
        if (isRunningFlagOwner) {
            isActivityRunning = false;
            UserFlagsReceiver.getInstance(getApplicationContext()).stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (mDrawer != null) {
            outState = mDrawer.saveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawer != null && mDrawer.getActionBarDrawerToggle() != null) {
            mDrawer.getActionBarDrawerToggle().onConfigurationChanged(newConfig);
        }
    }

    BroadcastReceiver mNetworkStateReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UIBroadcastReceiver.getInstance(mContext).sendDashboardStatus();
            showHideTabNoConnectionIcon();
        }
    };

    /**
     * Marks the current pages to be refreshed when the user comes back, for actions that leave the
     * dashboard for a while (upgrade, activation, backup start).
     */
    public void refreshFragmentsOnResume() {
        shouldRefreshFragments = true;
    }

    @Override
    public void onBackPressed() {
        if (mDrawer != null && mDrawer.isDrawerOpen()) {
            mDrawer.closeDrawer();
            return;
        }
        if (blurOverlayView.getVisibility() == View.VISIBLE) {
            hideBluredView();
            return;
        }
        if (searchView != null && searchView.isSearchOpen()) {
            closeSearchIfOpened();
            return;
        }

        // The current tab may go back inside itself first.
        BaseFragment current = getCurrentFragment();
        boolean handled = false;
        if (current instanceof BaseDiscoverFragment) {
            handled = ((BaseDiscoverFragment) current).onBackPressed();
        } else if (current instanceof StoreContainerFragment) {
            handled = ((StoreContainerFragment) current).onBackPressed();
        } else if (current instanceof AIFragment) {
            handled = ((AIFragment) current).onBackPressed();
        }
        if (handled) {
            return;
        }

        // Back from another tab returns to the dashboard tab before leaving.
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0, false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFacebookUtil != null) {
            mFacebookUtil.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case REQUEST_DYNAMIC_OFFER:
                // The offer icon may have to go.
                invalidateOptionsMenu();
                if (resultCode == RESULT_DYNAMIC_OFFER_EXPIRED && data != null) {
                    selectTab(data.getStringExtra(EXTRA_SELECTED_TAB_NAME));
                }
                break;
            case REQUEST_AI_ACTIVITY:
            case REQUEST_FAVORITES:
                // Files deleted or (un)favorited there are updated in the discover tab.
                if (resultCode == RESULT_OK && data != null) {
                    BaseDiscoverFragment discover = getDiscoverFragment();
                    if (discover != null) {
                        discover.onActivityResult(requestCode, resultCode, data);
                    }
                }
                if (requestCode == REQUEST_AI_ACTIVITY) {
                    BaseFragment aiFragment = mPagerAdapter.getFragment(AIFragment.class);
                    if (aiFragment != null) {
                        aiFragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            case MaterialSearchView.REQUEST_VOICE:
                if (resultCode == RESULT_OK) {
                    BaseDiscoverFragment discover = getDiscoverFragment();
                    if (discover != null) {
                        discover.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            case REQUEST_SETTINGS:
                handleSettingsResult(resultCode);
                break;
            case REQUEST_EARN_FREE_SPACE:
                // A bonus was claimed there: refreshed as the Easter egg's bonus is.
                if (resultCode == RESULT_OK) handleSettingsResult(155);
                break;
            default:
                break;
        }
        // The restore progress screen was closed: what was restored shows on return.
        if (requestCode == RestoreProgressActivity.RequestCode) {
            refreshFragmentsOnResume();
        }
    }

    private void handleSettingsResult(int resultCode) {
        if (resultCode == SettingsFragment.REQUEST_OPEN_SOTRE) {
            selectTab("StoreContainerFragment");
        } else if (resultCode == SettingsFragment.REQUEST_SYNC_ACC) {
            selectTab("DashboardFragment");
            BaseFragment dashboard = mPagerAdapter.getFragment(DashboardFragment.class);
            if (dashboard != null && dashboard.getView() != null) {
                ((DashboardFragment) dashboard).syncAccount(true, true, null);
            } else {
                SharedPrefUtil.setShouldForceSyncInfo(mContext, true);
            }
        } else if (resultCode == 155) {
            // The Easter egg bonus was added; the account figures are fetched again, like after
            // the daily gift.
            if (mAccountInfoUtil.accountStatusRequireSync()) {
                SharedPrefUtil.setShouldForceSyncInfo(mContext, true);
            } else {
                SharedPrefUtil.setshouldRefreshDashboard(mContext, true);
            }
        }
    }

    // endregion

    /** The server flagged a mandatory update (GetUserFlags_API): told as BackupService tells it. */
    @Override
    public void onUpdateAvailable() {
        new G9NotificationManager(mContext).vShowAppNeedsUpdateNotification();
    }

    // region implements RetrievingViewsListener

    @Override
    public BottomFiltersMenu getBottomFiltersMenu() {
        return mBottomFiltersMenu;
    }

    /**
     * The discover tab shows it while it loads; it is on screen only while that tab is current.
     */
    @Override
    public void switchDiscoverAVIndicator(boolean visible) {
        isDiscoverLoading = visible;
        updateDiscoverIndicator();
    }

    private void updateDiscoverIndicator() {
        if (mDiscoverIndicator != null) {
            boolean show = isDiscoverLoading && getCurrentFragment() instanceof BaseDiscoverFragment;
            mDiscoverIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View getViewPagerContainer() {
        return viewPagerContainer;
    }

    @Override
    public void setSearchSuggestions(String[] reccomendedSearches) {
        MaterialSearchView view = getSearchView();
        if (view != null) {
            view.setSuggestions(reccomendedSearches);
        }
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

    /**
     * The tab on screen; before the pager has laid out its first page, the page it is set to.
     */
    @Override
    public BaseFragment getCurrentFragment() {
        if (mPagerAdapter == null) {
            return null;
        }
        BaseFragment fragment = mPagerAdapter.getCurrentFragment();
        if (fragment == null && mPagerAdapter.getCount() > 0) {
            fragment = (BaseFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem());
        }
        return fragment;
    }

    @Override
    public DiscoverActionMode getDiscoverActionMode() {
        return discoverActionMode;
    }

    @Override
    public void openMediaPlayer(G9DiscoverObject selectedFile) {
        Intent openMediaPlayerIntent = new Intent(mContext, MediaPlayerActivity.class);
        openMediaPlayerIntent.putExtra("mediaObject", selectedFile);
        startActivity(openMediaPlayerIntent);
    }

    /**
     * Search runs in the discover tab, whichever tab asked for it.
     */
    @Override
    public void searchClicked() {
        int index = getTabIndex(DiscoverFragment.class);
        if (index < 0) {
            return;
        }
        mViewPager.setCurrentItem(index, false);
        MaterialSearchView view = getSearchView();
        if (view != null) {
            view.showSearch(true);
        }
    }

    /**
     * The discover tab's search bar, or the one over the toolbar when the tab has none of its own.
     */
    private MaterialSearchView getSearchView() {
        BaseDiscoverFragment discover = getDiscoverFragment();
        if (discover != null && discover.getSearchView() != null) {
            return discover.getSearchView();
        }
        return searchView;
    }

    @Override
    public void updateFilesAfterDelete(boolean shouldRefreshTabs) {
        // Stores a flag that fragments read later through shouldUpdateTab.
        this.shouldRefreshTabs = shouldRefreshTabs;
    }

    @Override
    public ArrayList<String> getDeletedFilesList() {
        return deletedFilesList;
    }

    @Override
    public void fillDeletedFilesList(ArrayList<String> deleteList) {
        deletedFilesList.addAll(deleteList);
    }

    @Override
    public boolean shouldUpdateTab() {
        return shouldRefreshTabs;
    }

    @Override
    public void closeSearchIfOpened() {
        MaterialSearchView view = getSearchView();
        if (view != null && view.isSearchOpen()) {
            view.closeSearch();
            view.clearFocus();
        }
    }

    /**
     * Black bars around a full-screen item, the theme's colours otherwise.
     */
    @Override
    public void setBannerBackgroundBlack(boolean doBlack) {
        int color = doBlack ? Color.BLACK : AppResUtil.getPrimaryColor(mContext);
        mAppBar.setBackgroundColor(color);
        if (getToolBar() != null) {
            getToolBar().setBackgroundColor(color);
        }
        tabLayout.setBackgroundColor(color);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(doBlack ? Color.BLACK : AppResUtil.getPrimaryDarkColor(mContext));
        }
    }

    /**
     * With asBack the toolbar's drawer icon becomes a back arrow that goes back inside the tab, and
     * the drawer cannot be swiped open.
     */
    @Override
    public void setToolbarHomeAsBack(boolean asBack) {
        if (mDrawer == null) {
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (mDrawer.getActionBarDrawerToggle() != null) {
            mDrawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(!asBack);
        }
        mDrawer.getDrawerLayout().setDrawerLockMode(asBack ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * The discover tab shows an offline icon while there is no connection.
     */
    @Override
    public void showHideTabNoConnectionIcon() {
        TabLayout.Tab discoverTab = getTab(DiscoverFragment.class);
        if (discoverTab == null) {
            return;
        }
        if (AppUtil.isInternetConnectionsAvailble(mContext)) {
            discoverTab.setIcon(null);
        } else {
            discoverTab.setIcon(R.drawable.ic_offline_mode);
        }
    }

    // endregion

    // region ActionMode

    @Override
    public void startActionMode() {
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
        if (discoverActionMode.isActionsModStarted) {
            discoverActionMode.finish();
        }
    }

    // endregion

    @Override
    public void onHideAiTabHighlight() {
        TabLayout.Tab aiTab = getTab(AIFragment.class);
        if (aiTab != null) {
            aiTab.removeBadge();
        }
    }

    public void hideBluredView() {
        if (blurOverlayView.getVisibility() != View.VISIBLE) {
            return;
        }
        blurOverlayView.animate().alpha(0.0f).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                blurOverlayView.setVisibility(View.GONE);
            }
        }).start();
    }
}
