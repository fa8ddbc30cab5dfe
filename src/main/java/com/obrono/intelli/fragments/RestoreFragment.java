/*
 * Drives the restore browser: it lists backed-up machines, lets the user open a machine's folders,
 * select files or versions, and start a restore. A navigation stack of restore objects holds the
 * current location. refreshPath and refreshMachineList show a loading view and ask
 * RestoreListingManager for a listing. The manager answers through onListingSuccess or
 * onListingFailed, which fill RestoreAdapter and the header. Selection runs through
 * BaseActionMode. The restore button then passes through an optional interstitial ad, network and
 * confirmation dialogs, a download-location choice, permission checks and, when SMS items are
 * selected, a default SMS app switch before RestoreUtility.startRestore is called.
 */
package com.obrono.intelli.fragments;

import android.app.role.RoleManager;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowMetrics;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.intelli.BuildConfig;
import com.obrono.intelli.R;
import com.obrono.intelli.activities.MediaPlayerActivity;
import com.obrono.intelli.activities.RestoreActivity;
import com.obrono.intelli.adapters.CategorizedGridAdapter;
import com.obrono.intelli.adapters.RestoreAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.ActionModeCallBack;
import com.obrono.intelli.entities.G9Application;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.entities.RestoreListingListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.RestoreObjects.MachineRB;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.RestoreListingManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.BaseActionMode;
import com.obrono.intelli.utility.ChangeSmsApp;
import com.obrono.intelli.utility.ConsentManager;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.RestoreUtility;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.button.MaterialButton;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.DialogFragment;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

import org.apache.commons.io.FilenameUtils;

/**
 * Receives taps from both the linear list and the categorized grid, the default-SMS-app prompt
 * callbacks and the listing results, so nearly every flow re-enters through one of these interface
 * methods.
 */
public class RestoreFragment extends BaseFragment implements RecyclerViewClickListener, View.OnClickListener, ChangeSmsApp.ChangeSmsAppCallBack, RestoreListingListener {


    //region Butterknife Bindings
    @BindView(R.id.restore_button)
    View restore_button;
    @BindView(R.id.ll_restore_footer_buttons)
    View ll_restore_footer_buttons;
    @BindView(R.id.rl_general_error_layout)
    View mErrorView;
    @BindView(R.id.btn_general_Err_retry)
    MaterialButton btn_general_Err_retry;
    @BindView(R.id.restore_empty_layout)
    TextView mEmptyView;
    @BindView(R.id.restore_header_Path)
    TextView restore_header_Path;
    @BindView(R.id.restore_header_count)
    TextView restore_header_count;
    @BindView(R.id.restore_fragment_loading_view)
    View restore_fragment_loading_view;
    @BindView(R.id.tvRestore_click_hint)
    TextView tvLongClickHint;
    //endregion

    @BindView(R.id.rv_restore_list)
    public RecyclerView mRestoreRecyclerView;
    /**
     * Path from the machine list to the current location. The bottom entry is the opened machine
     * and the top is the folder being shown, or briefly the exported file whose versions are being
     * fetched. An empty stack means the machine list is showing, and refresh, retry and back
     * handling all branch on that.
     */
    private Stack<G9RestoreObject> mNavigationStack = new Stack<>();
    /**
     * Server path stamped onto a machine when it is opened; handleFileListingSuccess compares a
     * listing source against it to recognise the machine's root listing.
     */
    private String Root_Path = "";
    private RestoreListingManager mListingManager;

    private RestoreAdapter mRestoreAdapter;

    /**
     * False while machines are listed, so taps and long presses open a machine instead of
     * selecting it; file and version listings set it back to true.
     */
    private boolean shouldAllowSelection = true;
    /**
     * Replaced by every switchAdapterLayoutView call; only LinearLayoutManager instances are ever
     * assigned, which the casts in updateAdapterPosition and onCreateView rely on.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    private MenuItem menuSelectAll;
    private BaseActionMode mActionMode;
    /**
     * Set only by a successful interstitial load and cleared when loading or showing fails;
     * onClick shows it only while it is non-null.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBannerAdView;

    /**
     * Creates the listing manager before reading saved state, because the saved machine GUID is
     * written into that manager.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListingManager = new RestoreListingManager(mContext, this);
        // After recreation, refills the navigation path and the selected machine so onViewCreated
        // re-lists the same folder instead of the machine list.
        if (savedInstanceState != null) {
            ArrayList<G9RestoreObject> previousStack = ((ArrayList<G9RestoreObject>) savedInstanceState.getSerializable("previousNavigationStack"));
            mNavigationStack.addAll(previousStack);

            String machineGUID = savedInstanceState.getString("machineGUID");
            mListingManager.setCurrentMachineGUID(machineGUID);

        }
        // A retained instance keeps the stack, adapter and manager across configuration changes;
        // the bundle written in onSaveInstanceState covers full recreation.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        if (AppUtil.canShowingTheAds(getContext())) {
            if (AppUtil.isAOSBoxHomeFlavor()) {
                AppUtil.isAdsEnabledForAOSBoxHome(getContext());
            } else if (AppUtil.isIntelligentFlavor()) {
                AppUtil.isFreeUser(mContext);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match the ones read in onCreate; the machine GUID comes from the manager
        // because it is not stored in the stack entries.
        outState.putSerializable("previousNavigationStack", mNavigationStack);
        outState.putString("machineGUID", mListingManager.getSelectedMachineGUID());
        super.onSaveInstanceState(outState);
    }


    /**
     * Inflates and binds the layout, then creates a new adapter, layout manager and action mode
     * for each view, so selection state does not outlive the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_restore, container, false);
        ButterKnife.bind(this, rootView);
        // The adapter gets this fragment as its click listener, so list taps arrive in
        // onItemClicked and onItemLongClicked, and grid taps arrive in the overloads that take an
        // adapter.
        mRestoreAdapter = new RestoreAdapter(mContext, this);

        mLayoutManager = new LinearLayoutManager(mContext);
        ((LinearLayoutManager) mLayoutManager).setAutoMeasureEnabled(false);

        mRestoreRecyclerView.setLayoutManager(mLayoutManager);
        mRestoreRecyclerView.setAdapter(mRestoreAdapter);
        btn_general_Err_retry.setOnClickListener(this);
        // The footer and the restore button share onClick, which funnels both into the same
        // restore flow.
        ll_restore_footer_buttons.setOnClickListener(this);


        restore_button.setOnClickListener(this);

        // The action mode owns multi-selection; its callback resets the adapter and hides the
        // footer when it ends.
        mActionMode = new BaseActionMode((BaseFragmentActivity) mContext, R.menu.restore_action_mode_menu);
        mActionMode.setCallBack(actionModeCallBack);

        return rootView;
    }


    /**
     * Ads and the first listing start here rather than in onCreate because loadBannerAd looks up
     * its container through getView().
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRestoreRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Load ads based on build flavor and current plan
        boolean isAdsEnabled = false;

        if (AppUtil.canShowingTheAds(getContext())) {
            if (AppUtil.isAOSBoxHomeFlavor()) {
                isAdsEnabled = AppUtil.isAdsEnabledForAOSBoxHome(mContext);
            } else if (AppUtil.isIntelligentFlavor()) {
                isAdsEnabled = AppUtil.isAdsEnabledForBigMind(mContext);
                Log.d("AdMob", "BigMIND flavor - isAdsEnabled: " + isAdsEnabled);
            }
        }

        // Only load ads if they are enabled for this flavor/plan
        if (isAdsEnabled) {
            Log.d("AdMob", "Ads are enabled for this flavor/plan, loading banner ad");
            loadBannerAd();
        } else {
            Log.d("AdMob", "Ads are disabled for this flavor or user has active plan");
        }

        // With no machine chosen, the machine list is requested; otherwise the restored path is
        // listed again.
        if (AppUtil.isNullOrEmpty(mListingManager.getSelectedMachineGUID()))
            refreshMachineList();
        else
            refreshPath();

        // Only show permission for flavors other than AlbumSaver
        final String flavorName = BuildConfig.FLAVOR;
        // When the adapter flags SMS content, this app is already the default SMS app and SMS
        // permission is missing, it asks for the permission. Granting continues to the
        // download-location choice, and denying drops the SMS items and restores the rest.
        if (!flavorName.equals("AlbumSaver")) {
            if (mRestoreAdapter.shouldRequestSmsDefaultAppDialog)
                if (Telephony.Sms.getDefaultSmsPackage(mContext).
                        equals(AppUtil.getCurrentAppPackageName())) {
                    if (!mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.SMS_PERMISSION)) {
                        mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), true, new PermissionUtil.onPermissionResultListener() {
                            @Override
                            public void onPermissionGranted() {
                                handleTargetDownloadLocationPick();
                            }

                            @Override
                            public void onPermissionDenied() {
                                cancelSMSRestoreAndResumeTheRest();
                            }
                        }, PermissionUtil.GPermissions.SMS_PERMISSION);
                    }
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the screen name through mTracker each time the fragment resumes.
        mTracker.registerScreen("Restore BROWSE Screen");

        AppUtil.canShowingTheAds(getContext());
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the menu first so items from earlier inflations do not pile up alongside
        // restore_menu.
        menu.clear();
        inflater.inflate(R.menu.restore_menu, menu);
        // Kept as a field so listing callbacks can show or hide select-all as the visible list
        // changes between machines and files.
        menuSelectAll = menu.findItem(R.id.menu_restore_selectAll);

        // overwrite action bar color
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's colorPrimary for the action bar; getColor falls back to 0, a fully
        // transparent color, if the attribute cannot be read.
        TypedArray a = mContext.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorPrimary});

        int color = a.getColor(0, 0);
        a.recycle();

        ((BaseFragmentActivity) mContext).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // An offline refresh shows the error view instead of sending a request. Online, an
            // empty stack re-lists the machines and anything else re-lists the current path.
            case R.id.menu_restore_refresh:
                if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
                    handleErrorView();
                    return true;
                }
                if (mNavigationStack.isEmpty())
                    refreshMachineList();
                else refreshPath();
                return true;
            // Opens multi-selection only when the list has items and selection is not already
            // active. With an empty list, the toast tells an offline device apart from a folder
            // that simply has no files.
            case R.id.menu_restore_selectAll:
                if (getFilesList().size() > 0) {
                    if (!mActionMode.isActionModeEnable()) {
                        // For all flavors: regular selection behavior
                        mActionMode.start();
                        ll_restore_footer_buttons.setVisibility(View.VISIBLE);
                        mRestoreAdapter.setSelectionStatus(true);
                        mRestoreAdapter.setMutltiSelectionOpened(true);
                        mActionMode.setTitle(String.valueOf(mRestoreAdapter.getSelectedItemsCount()));
                    }
                } else if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
                    showToast(getString(R.string.connection_NoInternetConnection));
                } else {
                    showToast(getString(R.string.no_files_listed));
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Scrolls to the position, then hands that item's thumbnail view to RestoreActivity's mThumb.
     * If the holder is not laid out yet or is not a media grid holder, the resulting exception is
     * caught and mThumb keeps its previous value.
     */
    public void updateAdapterPosition(int position) {
        ((LinearLayoutManager) mLayoutManager).scrollToPosition(position);
        try {
            ((RestoreActivity) getActivity()).mThumb = ((RestoreAdapter.MediaGridItemViewHolder) mRestoreRecyclerView.findViewHolderForAdapterPosition(position)).iv_restore_itemIcon;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the adapter's data set itself; select-all uses its size to decide whether selection
     * can start.
     */
    public ArrayList<G9RestoreObject> getFilesList() {
        return mRestoreAdapter.getDataSet();
    }

    /**
     * Picks the categorized grid only for a photo path that has at least one file; for example, a
     * photo path with a count of 0 stays linear. A new LinearLayoutManager is installed and stored
     * in mLayoutManager on every call.
     */
    private void switchAdapterLayoutView(String path, int count) {
        if (isPhotosPath(path) && count > 0)
            mRestoreAdapter.setCurrentViewType(RestoreAdapter.ViewType.categorizedGrid);
        else
            mRestoreAdapter.setCurrentViewType(RestoreAdapter.ViewType.LinearView);

        mLayoutManager = new LinearLayoutManager(mContext);
        ((LinearLayoutManager) mLayoutManager).setAutoMeasureEnabled(false);
        mRestoreRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Treats a server path as a photo folder when it starts with either of the two prefixes.
     */
    private boolean isPhotosPath(String path) {
        return path.startsWith("1/50") || path.startsWith("2/50");
    }

    /**
     * Makes sure storage permission is in the adapter's list of required permissions, then asks
     * only for what is still missing. A denial shows a warning toast and still continues to the
     * storage check, so the restore goes ahead with whatever access was granted.
     */
    private void checkAndRestore(final boolean toDownloadsFolder) {
        // Add STORAGE_PERMISSION to the list of required permissions
        ArrayList<PermissionUtil.GPermissions> requiredPermissions = mRestoreAdapter.getRequiredPermissions();
        if (!requiredPermissions.contains(PermissionUtil.GPermissions.STORAGE_PERMISSION)) {
            requiredPermissions.add(PermissionUtil.GPermissions.STORAGE_PERMISSION);
        }
        
        if (mPermissionUtil.checkIfAllPermissionsGranted(requiredPermissions)) {
            checkStoragePermission(toDownloadsFolder);
        } else {
            mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), false, new PermissionUtil.onPermissionResultListener() {
                @Override
                public void onPermissionGranted() {
                    checkStoragePermission(toDownloadsFolder);
                }

                @Override
                public void onPermissionDenied() {
                    showToast(getString(R.string.files_with_denied_permissions_restore), true);
                    checkStoragePermission(toDownloadsFolder);
                }
            }, requiredPermissions);
        }
    }

    /**
     * Proceeds only when storage permission is granted; otherwise the flow ends here without a
     * message. When restoring to original locations with an SD card present, no external access
     * and at least one selected external file, the Storage Access Framework picker opens first,
     * and either outcome continues to restoreSelectedFiles.
     */
    private void checkStoragePermission(final boolean toDowloadsFolder) {
        if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION)) {
            if (!AppUtil.isNullOrEmpty(DataStorage.getExternalSdcardPath(mContext)) && !toDowloadsFolder) {
                if (!AppUtil.hasExternalPermission(mContext) && mRestoreAdapter.getExternalFilesCount() > 0) {
                    documentPikerUtil.triggerStorageAccessFramework(new PermissionUtil.onPermissionResultListener() {
                        @Override
                        public void onPermissionGranted() {
                            restoreSelectedFiles(toDowloadsFolder);
                        }

                        @Override
                        public void onPermissionDenied() {
                            restoreSelectedFiles(toDowloadsFolder);
                        }
                    });
                    return;
                }
            }
            restoreSelectedFiles(toDowloadsFolder);
        }
    }

    /**
     * Shows the default-SMS-app prompt when the device reports an IMEI, the selection needs the
     * SMS role and this app does not hold it; otherwise restores at once. The prompt resumes the
     * flow through onChangeSmsApp or onCancelChangeSmsApp.
     */
    private void restoreSelectedFiles(boolean toDownloads) {
        if (AppUtil.bDeviceHasIMEICode(mContext) && mRestoreAdapter.shouldRequestSmsDefaultAppDialog &&
                !Telephony.Sms.getDefaultSmsPackage(mContext).equals(AppUtil.getCurrentAppPackageName())) {
            setZoolzAsDefaultSMSApp();
        } else {
            restore(toDownloads);
        }
    }

    // Restore Handling
    private void restore(boolean toDownloads) {
        // Passes the adapter's whole data set, the chosen machine GUID and the destination flag to
        // RestoreUtility, then closes selection mode. When offline it only shows a toast, and the
        // selection stays as it is.
        if (AppUtil.isInternetConnectionsAvailble(mContext)) {
            RestoreUtility.startRestore(getContext(), mRestoreAdapter.getDataSet(), true, mListingManager.getSelectedMachineGUID(), toDownloads, true);
            mActionMode.finish();
        } else
            showToast(getString(R.string.connection_NoInternetConnection));
    }

    private void setZoolzAsDefaultSMSApp() {
        ChangeSmsApp.showInstance(getActivity(), this);
    }

    /**
     * Used whenever the SMS switch or permission is refused. It strips SMS items from the
     * selection and restores the rest to original locations, or shows a toast when nothing is
     * left, for example when only SMS backups were selected.
     */
    public void cancelSMSRestoreAndResumeTheRest() {
        mRestoreAdapter.removeSMSSelection();
        if (mRestoreAdapter.getSelectedItemsCount() == 0)
            showToast(getString(R.string.toast_no_items_selected));
        else restore(false);
    }

    /**
     * Shows the shared error layout with a message chosen by connectivity. The retry listener is
     * attached again on each call; on click it shows the error again when offline and then tries
     * the refresh anyway, choosing the machine list or the path according to the stack.
     */
    private void handleErrorView() {

        mErrorView.setVisibility(View.VISIBLE);
        TextView errorMessage = mErrorView.findViewById(R.id.tv_general_ErrMessage);
        MaterialButton button = mErrorView.findViewById(R.id.btn_general_Err_retry);

        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            errorMessage.setText(mContext.getString(R.string.connection_NoInternetConnection));
        } else {
            errorMessage.setText(mContext.getString(R.string.general_GeneralError_msg));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
                    handleErrorView();
                }
                if (mNavigationStack.isEmpty())
                    refreshMachineList();
                else
                    refreshPath();
            }
        });
    }

    /**
     * Hides the empty and error views and shows loading, then asks for the object's versions; the
     * answer arrives in onListingSuccess with the VERSIONS type.
     */
    private void getVersions(G9RestoreObject object) {
        mEmptyView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        restore_fragment_loading_view.setVisibility(View.VISIBLE);
        mListingManager.listVersions(object);
    }

    /**
     * Lists the top of the stack and also passes the entry just below it. For example, the stack
     * [machine, Work, Reports] lists Reports with Work as previous, and a one-entry stack passes
     * null. An empty stack restarts RestoreActivity and finishes the current one.
     */
    public void refreshPath() {
        if (mNavigationStack != null && mNavigationStack.size() > 0) {

            mEmptyView.setVisibility(View.GONE);
            mErrorView.setVisibility(View.GONE);
            restore_fragment_loading_view.setVisibility(View.VISIBLE);
            tvLongClickHint.setVisibility(View.VISIBLE);

            RestoreListingManager lm = mListingManager;
            G9RestoreObject previous = null;
            if (mNavigationStack.size() > 1)
                previous = mNavigationStack.get(mNavigationStack.size() - 2);
            lm.listFilesForObject(previous, mNavigationStack.peek());

        } else {
            // Nothing left to list: restart the restore screen
            startActivity(new Intent(mContext, RestoreActivity.class));
            getActivity().finish();
        }
    }

    /**
     * Hides select-all and the long-click hint, because machines cannot be multi-selected, before
     * requesting the machine list.
     */
    private void refreshMachineList() {
        mEmptyView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        if (menuSelectAll != null)
            menuSelectAll.setVisible(false);
        restore_fragment_loading_view.setVisibility(View.VISIBLE);
        tvLongClickHint.setVisibility(View.GONE);
        mListingManager.listMachines();
    }

    /**
     * Returns true when the back press was consumed. While selecting, back is consumed without
     * navigating. Otherwise one level is popped and the new top, or the machine list, is listed
     * again. It returns false only for an empty stack, leaving back to the activity.
     */
    public boolean handleBackPressed() {
        if (mActionMode.isActionModeEnable())
            return true;

        if (mNavigationStack.size() > 0) {
            mNavigationStack.pop();
            if (mNavigationStack.isEmpty()) {
                refreshMachineList();
            } else {
                refreshPath();
            }
            return true;
        }
        return false;
    }

    /**
     * Shows the loaded interstitial when ads are currently allowed; the ad's dismiss or
     * show-failure callback then calls handleRestoreConfirmation(true). Without an ad, the
     * confirmation flow starts immediately. One flavor also needs its own ads-enabled check to
     * pass.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_restore_footer_buttons:
            case R.id.restore_button:
                if (AppUtil.isAOSBoxHomeFlavor()) {
                    // Check if ads are enabled for AOSBoxHome flavor
                    if (AppUtil.isAdsEnabledForAOSBoxHome(getContext()) && mInterstitialAd != null 
                            && AppUtil.canShowingTheAds(getContext())) {
                        mInterstitialAd.show(getActivity());
                    } else {
                        // If AOSBoxHome ads are disabled or not available, proceed directly
                        handleRestoreConfirmation(true);
                    }
                } else {
                    if (mInterstitialAd != null && AppUtil.canShowingTheAds(getContext())) {
                        mInterstitialAd.show(getActivity());
                    } else {
                        Log.d("TAG", "The interstitial ad wasn't ready yet.");
                        handleRestoreConfirmation(true);
                    }
                }
            break;
        }
    }

    @Override
    public void onItemClicked(View view) {

        // cancel action if the listing is still ongoing
        if (restore_fragment_loading_view.getVisibility() == View.VISIBLE)
            return;

        // NO_POSITION is returned for a view that has no bound adapter position, so such taps are
        // dropped.
        int position = mRestoreRecyclerView.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION)
            return;

        final G9RestoreObject clickedObject = mRestoreAdapter.getItemAtPosition(position);


        // In selection mode a tap only toggles the item, then refreshes the select-all icon and
        // the count shown as the title.
        if (mActionMode.isActionModeEnable()) {

            mRestoreAdapter.toggleItemSelection(clickedObject, (RestoreAdapter.ViewHolder) mRestoreRecyclerView.findViewHolderForAdapterPosition(position), position);
            updateCheckAllIcon();
            mActionMode.setTitle(String.valueOf(mRestoreAdapter.getSelectedItemsCount()));
        } else {
            switch (clickedObject.getFileType()) {
                // Opening a machine records its GUID for later listings and restores, stamps it
                // with Root_Path and pushes it, so its first listing is treated as the machine
                // root. The adapter is told the current machine after the request is sent.
                case MACHINE:
                    MachineRB rb = ((MachineRB) clickedObject);
                    mListingManager.setCurrentMachineGUID(rb.getMachineGUID());
                    clickedObject.setServerPath(Root_Path);
                    mNavigationStack.push(clickedObject);

                    refreshPath();

                    mRestoreAdapter.setCurrentMachine(rb);

                    break;
                case FOLDER:
                    mNavigationStack.push(clickedObject);
                    refreshPath();
                    break;
                // Photos open RestoreActivity's full image viewer, using the tapped row's view and
                // its position in the linear list.
                case Photos:
                    ((RestoreActivity) getActivity()).displayFullViewImage(mRestoreRecyclerView.findViewHolderForAdapterPosition(position).itemView, position, false, null);
                    break;
                case Video:
                    Intent intent = new Intent(mContext, MediaPlayerActivity.class);
                    intent.putExtra("mediaObjectRestore", mRestoreAdapter.getItemAtPosition(position));
                    startActivity(intent);
                    break;
                // Any other type starts selection with the tapped item. The toggle is posted 200
                // ms later, so it runs after the action mode has started and the adapter has
                // entered selection state. On the machine list, where selection is disallowed, the
                // tap opens the item instead.
                default:
                    if (shouldAllowSelection) {
                        if (!mActionMode.isActionModeEnable()) {
                            mActionMode.start();
                            mRestoreAdapter.setSelectionStatus(true);
                            updateCheckAllIcon();
                            mActionMode.setTitle(String.valueOf(mRestoreAdapter.getSelectedItemsCount()));
                            ll_restore_footer_buttons.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mRestoreAdapter.toggleItemSelection(clickedObject, (RestoreAdapter.ViewHolder) mRestoreRecyclerView.findViewHolderForAdapterPosition(position), position);
                                    mActionMode.setTitle(String.valueOf(mRestoreAdapter.getSelectedItemsCount()));
                                }
                            }, 200);
                        }
                    } else {
                        mNavigationStack.push(clickedObject);
                        refreshPath();
                    }
                    break;
            }
        }
    }

    /**
     * A long press starts selection if needed, shows the footer and toggles the item 200 ms later.
     * Where selection is disallowed, it behaves like a tap. It always returns true so no further
     * click fires.
     */
    @Override
    public boolean onItemLongClicked(View view) {


        int position = mRestoreRecyclerView.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION)
            return true;

        final G9RestoreObject clickedObject = mRestoreAdapter.getItemAtPosition(position);

        if (shouldAllowSelection) {
            if (!mActionMode.isActionModeEnable()) {
                mActionMode.start();
                mRestoreAdapter.setSelectionStatus(true);
                updateCheckAllIcon();
            }
            ll_restore_footer_buttons.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRestoreAdapter.toggleItemSelection(clickedObject, (RestoreAdapter.ViewHolder) mRestoreRecyclerView.findViewHolderForAdapterPosition(position), position);
                    mActionMode.setTitle(String.valueOf(mRestoreAdapter.getSelectedItemsCount()));
                }
            }, 200);
        } else
            onItemClicked(view);

        return true;
    }

    /**
     * Handles taps on items inside the categorized grid and does nothing unless that view type is
     * active. position indexes the grid adapter, while viewPosition and the sorted data set go to
     * the image viewer.
     */
    @Override
    public void onItemCliked(View view, RecyclerView.Adapter adapter, int position, int viewPosition) {
        if (mRestoreAdapter.getCurrentViewType() == RestoreAdapter.ViewType.categorizedGrid) {

            final CategorizedGridAdapter categorizedGridAdapter = (CategorizedGridAdapter) adapter;
            final G9RestoreObject clickedObject = categorizedGridAdapter.getItemAtPosition(position);

            if (mActionMode.isActionModeEnable()) {
                // Toggles the item in the grid adapter, then copies its flag into
                // mRestoreAdapter's data set, found through indexOf, because the count title and
                // the restore both read that set.
                categorizedGridAdapter.toggleItemSelection(clickedObject, (CategorizedGridAdapter.ViewHolder) categorizedGridAdapter.getCatgorizedRecyclerView().findViewHolderForAdapterPosition(position), position);
                updateCheckAllIconInCategorizedGrid(categorizedGridAdapter);
                mActionMode.setTitle(String.valueOf(mRestoreAdapter.getSelectedItemsCount()));
                //update bool value in normal data set
                mRestoreAdapter.getDataSet().get(mRestoreAdapter.getDataSet().indexOf(clickedObject)).setIsSelected(clickedObject.getIsSelected());
            } else {
                switch (clickedObject.getFileType()) {
                    case FOLDER:
                        mNavigationStack.push(clickedObject);
                        refreshPath();
                        break;
                    case Photos:
                        ((RestoreActivity) getActivity()).displayFullViewImage(categorizedGridAdapter.getCatgorizedRecyclerView().findViewHolderForAdapterPosition(position).itemView, viewPosition, true, mRestoreAdapter.getmSortedDataSet());
                        break;
                    // Videos in the grid only show an informational dialog and do not open the
                    // player as they do in the linear list.
                    case Video:

                        ShowDialog(getString(R.string.restore_video_clicked_dialog_title), getString(R.string.restore_video_clicked_dialog_message), getString(R.string.general_OK));
                        break;
                    default:
                        // Starts selection through the grid adapter, then toggles the item 200 ms
                        // later and mirrors its flag into the main data set, as the selection-mode
                        // branch above does.
                        if (shouldAllowSelection) {
                            if (!mActionMode.isActionModeEnable()) {
                                mActionMode.start();
                                categorizedGridAdapter.setSelectionStatus(true);
                                updateCheckAllIconInCategorizedGrid(categorizedGridAdapter);
                                mActionMode.setTitle(String.valueOf(categorizedGridAdapter.getSelectedItemsCount()));
                                ll_restore_footer_buttons.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        categorizedGridAdapter.toggleItemSelection(clickedObject, (CategorizedGridAdapter.ViewHolder) categorizedGridAdapter.getCatgorizedRecyclerView().findViewHolderForAdapterPosition(position), position);
                                        mActionMode.setTitle(String.valueOf(mRestoreAdapter.getSelectedItemsCount()));
                                        //update bool value in normal data set
                                        mRestoreAdapter.getDataSet().get(mRestoreAdapter.getDataSet().indexOf(clickedObject)).setIsSelected(clickedObject.getIsSelected());
                                    }
                                }, 200);
                            }
                        } else {
                            mNavigationStack.push(clickedObject);
                            refreshPath();
                        }
                        break;
                }
            }
        }
    }

    /**
     * A long press in the grid marks multi-selection as open, starts selection if needed and
     * toggles the item after 200 ms, mirroring its flag into the main data set. Where selection is
     * disallowed, it falls back to onItemClicked. Outside grid mode it does nothing.
     */
    @Override
    public void onItemLongClicked(View view, RecyclerView.Adapter adapter, int position) {
        if (mRestoreAdapter.getCurrentViewType() == RestoreAdapter.ViewType.categorizedGrid) {

            mRestoreAdapter.setMutltiSelectionOpened(true);
            final CategorizedGridAdapter categorizedGridAdapter = (CategorizedGridAdapter) adapter;
            final G9RestoreObject clickedObject = categorizedGridAdapter.getItemAtPosition(position);


            if (shouldAllowSelection) {
                if (!mActionMode.isActionModeEnable()) {
                    mActionMode.start();
                    mRestoreAdapter.setSelectionStatus(true);
                    updateCheckAllIconInCategorizedGrid(categorizedGridAdapter);
                }
                ll_restore_footer_buttons.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        categorizedGridAdapter.toggleItemSelection(clickedObject, (CategorizedGridAdapter.ViewHolder) categorizedGridAdapter.getCatgorizedRecyclerView().findViewHolderForAdapterPosition(position), position);
                        mActionMode.setTitle(String.valueOf(mRestoreAdapter.getSelectedItemsCount()));
                        //update bool value in normal data set
                        mRestoreAdapter.getDataSet().get(mRestoreAdapter.getDataSet().indexOf(clickedObject)).setIsSelected(clickedObject.getIsSelected());
                    }
                }, 200);
            } else
                onItemClicked(view);

        }
    }

    /**
     * Looks up the select-all item in the action mode's menu; it can be null before that menu
     * exists, which the overload skips.
     */
    private void updateCheckAllIcon() {
        MenuItem item = mActionMode.findMenuItemById(R.id.action_selectAll);

        updateCheckAllIcon(item);
    }

    private void updateCheckAllIconInCategorizedGrid(CategorizedGridAdapter adapter) {
        MenuItem item = mActionMode.findMenuItemById(R.id.action_selectAll);
        updateCheckAllIconInCategorizedGrid(item, adapter);
    }

    /**
     * Same rule as updateCheckAllIcon, but counted against the grid adapter, whose item count can
     * differ from the main list.
     */
    private void updateCheckAllIconInCategorizedGrid(MenuItem item, CategorizedGridAdapter adapter) {
        if (item != null) {
            if (adapter.getSelectedItemsCount() < adapter.getItemCount()) {
                item.setIcon(R.drawable.checkbox_marked_outline);
            } else {
                item.setIcon(R.drawable.checkbox_marked);
            }
        }
    }

    /**
     * Shows the outline icon while any item remains unselected and the filled one once all are
     * selected; for example, 3 of 5 shows the outline and 5 of 5 the filled box.
     */
    private void updateCheckAllIcon(MenuItem item) {
        if (item != null) {
            if (mRestoreAdapter.getSelectedItemsCount() < mRestoreAdapter.getItemCount()) {
                item.setIcon(R.drawable.checkbox_marked_outline);
            } else {
                item.setIcon(R.drawable.checkbox_marked);
            }
        }
    }

    /**
     * Gate for every restore: it needs a connection and at least one selected item. On mobile data
     * with Wi-Fi-only transfers set, a warning dialog comes first, and its continue button always
     * leads to the confirmation dialog. Otherwise the flag chooses between that dialog and going
     * straight to the location choice; onActivityResult passes false.
     */
    private void handleRestoreConfirmation(boolean shouldShowRestoreConfirmationDialog) {

        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            showToast(getString(R.string.connection_NoInternetConnection));
            return;
        }
        if (mRestoreAdapter.getSelectedItemsCount() == 0) {
            showToast(getString(R.string.toast_no_items_selected));
            return;
        }

        //check for showing warning dialog when device is on data connection and upload only on wifi is enabled.
        if (AppUtil.getInternetConnectionType(mContext) == Enumeration.Connection.Mobile
                && BackupControlUtil.uploadOnWifiOnly(mContext)) {

            onDialogListener wifiOnlyListener = new onDialogListener() {
                @Override
                public void onPositiveClickListener(DialogFragment fragment) {
                    super.onPositiveClickListener(fragment);
                    fragment.dismiss();
                    showRestoreConfirmationDialog();
                }

                @Override
                public void onNegativeClickListener(DialogFragment fragment) {
                    super.onNegativeClickListener(fragment);
                    fragment.dismiss();
                }
            };

            ((BaseFragmentActivity) mContext).ShowDialog(mContext.getString(R.string.warning_3g_detected_title),
                    mContext.getString(R.string.warning_downloading_on_mobile),
                    mContext.getString(R.string.continue_anyway),
                    mContext.getString(R.string.general_Cancel), wifiOnlyListener);
            return;
        }

        if (shouldShowRestoreConfirmationDialog) {
            showRestoreConfirmationDialog();
        } else {
            handleTargetDownloadLocationPick();
        }
    }

    /**
     * Service machines skip the usual question and can only be restored into the Downloads folder
     * through handleDownloadServices.
     */
    private void showRestoreConfirmationDialog() {
        if (mRestoreAdapter.getCurrentMachine() != null && mRestoreAdapter.getCurrentMachine().isService()) {
            handleDownloadServices();
            return;
        }

        ShowDialog(getString(R.string.restore_confirmation_title), getString(R.string.restore_confirmation_message), getString(R.string.general_yes), getString(R.string.general_no), new onDialogListener() {
            @Override
            public void onPositiveClickListener(DialogFragment fragment) {
                super.onPositiveClickListener(fragment);
                fragment.dismiss();
                handleTargetDownloadLocationPick();
            }

            @Override
            public void onNegativeClickListener(DialogFragment fragment) {
                super.onNegativeClickListener(fragment);
                fragment.dismiss();
            }
        });
    }

    /**
     * Offers Downloads or the original location only when no folder is selected and not every
     * selected item is an exported type. For example, 3 selected items that are all exported, or
     * any selection that includes a folder, go straight to the original location. Positive picks
     * Downloads (true) and negative picks the original location (false).
     */
    private void handleTargetDownloadLocationPick() {
        boolean containsFoldersOnly = mRestoreAdapter.getSelectedFoldersCount() > 0;
        boolean containExportedTypesOnly = mRestoreAdapter.getSelectedItemsCount() == mRestoreAdapter.getSelectedExportedTypesCount();
        if (!containsFoldersOnly && !containExportedTypesOnly) {
            String message = getString(R.string.pick_download_location_message);
            ShowDialog(getString(R.string.pick_download_location_title), Html.fromHtml(message).toString(),
                    getString(R.string.general_downloads_folder), getString(R.string.general_original_location),
                    new onDialogListener() {
                        @Override
                        public void onPositiveClickListener(DialogFragment fragment) {
                            super.onPositiveClickListener(fragment);
                            fragment.dismiss();
                            checkAndRestore(true);
                        }

                        @Override
                        public void onNegativeClickListener(DialogFragment fragment) {
                            super.onNegativeClickListener(fragment);
                            fragment.dismiss();
                            checkAndRestore(false);
                        }
                    });
        } else {
            checkAndRestore(false);
        }
    }

    /**
     * Yes restores into Downloads; no only dismisses, so this dialog never restores service data
     * to an original location.
     */
    private void handleDownloadServices() {
        ShowDialog(getString(R.string.restore_confirmation_title), getString(R.string.download_to_downloads_folder), getString(R.string.general_yes), getString(R.string.general_no), new onDialogListener() {
            @Override
            public void onPositiveClickListener(DialogFragment fragment) {
                super.onPositiveClickListener(fragment);
                fragment.dismiss();
                checkAndRestore(true);
            }

            @Override
            public void onNegativeClickListener(DialogFragment fragment) {
                super.onNegativeClickListener(fragment);
                fragment.dismiss();
            }
        });
    }


    //callback received from refresh & dispatch events
    @Override
    public void onListingSuccess(G9RestoreObject source, ArrayList<G9RestoreObject> files, RestoreListingManager.RestoreListType listType, int filesCount, int folderCount) {
        // Routes by list type. The lists are read from
        // RestoreListingManager.getLastRequestedFileList() instead of the files argument, while
        // the counts come from the parameters.
        switch (listType) {
            case MACHINES:
                handleMachineListingSuccess(RestoreListingManager.getLastRequestedFileList());
                break;
            case FILES:
                handleFileListingSuccess(source, RestoreListingManager.getLastRequestedFileList(), filesCount, folderCount);
                break;
            case VERSIONS:
                handleVersionsListingSuccess(source, RestoreListingManager.getLastRequestedFileList(), filesCount, folderCount);
                break;
        }
    }

    @Override
    public void onListingFailed(ServerResponse response, RestoreListingManager.RestoreListType listType) {
        // Every failure type hides loading and shows the error view; the response itself is not
        // inspected.
        switch (listType) {
            case MACHINES:
                handleMachineListingFailed(response);
                break;
            case FILES:
                handleFileListingFailed(response);
                break;
            case VERSIONS:
                handleVersionsListingFailed();
                break;
        }
    }

    /**
     * Shows machines in single-selection mode and writes the account usage into the header. Free
     * space appears only with a positive quota; for example, a 10 GB quota with 4 GB used shows 6
     * GB free. Selection is turned off so taps open machines.
     */
    private void handleMachineListingSuccess(ArrayList<G9RestoreObject> machines) {


        // An empty machine list shows the empty view
        if (machines.size() == 0) {
            restore_fragment_loading_view.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        }

        restore_fragment_loading_view.setVisibility(View.GONE);
        if (machines.size() > 0) {
            switchAdapterLayoutView("", 0);
            mRestoreAdapter.setSingleSelectionOnly(true);
            mRestoreAdapter.refreshDataSet(machines);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }

        StringBuilder message = new StringBuilder();

        message.append(getString(R.string.general_used)).append(AppUtil.formatSize(mUserInfoUtil.getUsedCapacity()));
        if (mUserInfoUtil.getUsrAllowedCapacity() > 0) {
            long freeSizeInBytes = mUserInfoUtil.getUsrAllowedCapacity() - mUserInfoUtil.getUsedCapacity();
            message.append(" ").append(getString(R.string.general_Free)).append(AppUtil.formatSize(freeSizeInBytes));
        }

        restore_header_Path.setText(message.toString());

        // Uses the singular word only for exactly one machine; for example, 1 gives general_Device
        // and 3 gives general_Devices.
        String itemsCount = machines.size() + " " + getString((machines.size() == 1) ? R.string.general_Device : R.string.general_Devices);
        restore_header_count.setText(itemsCount);

        shouldAllowSelection = false;

        if (menuSelectAll != null)
            menuSelectAll.setVisible(false);
    }

    /**
     * Resolves a folder listing in one of four ways: show the empty view, descend automatically,
     * jump to a file's versions, or display the files.
     */
    private void handleFileListingSuccess(G9RestoreObject source, ArrayList<G9RestoreObject> files, int totalFilesCount, int totalFoldersCount) {

        mG9Log.Log("ListedFilesCount = ", String.valueOf((files != null) ? files.size() : 0));
        boolean respectBestFileType = false;
        if (files.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else if (source.getServerPath().equals(Root_Path) && files.size() == 1) {
            mNavigationStack.pop();
            mNavigationStack.push(files.get(0));
            refreshPath();
            return;
        } else if (AppUtil.isExportedServerPath(source.getServerPath()) && files.size() >= 1) {
            G9RestoreObject preferredFile = files.get(0);

            // Prefer the file whose extension matches its exported type
            for (G9RestoreObject file : files) {
                switch (file.getFileType()) {
                    case Messages:
                        if (FilenameUtils.getExtension(file.getObjectName())
                                .toLowerCase(Locale.getDefault())
                                .equals("messages")) {
                            preferredFile = file;
                            respectBestFileType = true;
                        }
                        break;
                    case CallLog:
                        if (FilenameUtils.getExtension(file.getObjectName())
                                .toLowerCase(Locale.getDefault())
                                .equals("calllogs")) {
                            preferredFile = file;
                            respectBestFileType = true;
                        }
                        break;
                    case Contacts:
                        if (FilenameUtils.getExtension(file.getObjectName())
                                .toLowerCase(Locale.getDefault())
                                .equals("contacts")) {
                            preferredFile = file;
                            respectBestFileType = true;
                        }
                        break;
                    case Calendars:
                        break;
                }

                if (respectBestFileType)
                    break;

            }

            mNavigationStack.push(preferredFile);
            getVersions(preferredFile);
            return;
        }

        // Normal listing: grid or linear according to the path and file count, with
        // multi-selection allowed.
        mErrorView.setVisibility(View.GONE);
        switchAdapterLayoutView(source.getServerPath(), totalFilesCount);
        mRestoreAdapter.setSingleSelectionOnly(respectBestFileType);
        mRestoreAdapter.refreshDataSet(files);

        restore_fragment_loading_view.setVisibility(View.GONE);

        // The header shows the machine nickname at a machine root and the object's display name
        // elsewhere.
        if (source instanceof MachineRB)
            restore_header_Path.setText(((MachineRB) source).getMachineNickName());
        else
            restore_header_Path.setText(source.getDisplayName());

        // Locale.US fixes the digits; for example, 2 folders and 5 files read as 2, the folders
        // word, a comma, 5 and the files word.
        String itemsCount = String.format(Locale.US, "%d %s , %d %s", totalFoldersCount, getString(R.string.general_folders), totalFilesCount, getString(R.string.general_files));
        restore_header_count.setText(itemsCount);

        shouldAllowSelection = true;

        menuSelectAll.setVisible(true);
    }

    /**
     * Displays the versions of the file that handleFileListingSuccess pushed before calling
     * getVersions.
     */
    private void handleVersionsListingSuccess(G9RestoreObject source, ArrayList<G9RestoreObject> files, int totalFilesCount, int totalFoldersCount) {

        mG9Log.Log("ListedVersionsCount = ", String.valueOf(files.size()));


        //cancel versions result if already refreshing
        if (!mNavigationStack.isEmpty() && !mNavigationStack.peek().getFileIDOnServer().equals(source.getFileIDOnServer()))
            return;


        // Removing the pushed file leaves the exported folder on top. A refresh then repeats the
        // file choice, and back leaves the exported folder altogether.
        mNavigationStack.pop();

        if (files.size() == 0)
            mEmptyView.setVisibility(View.VISIBLE);

        mErrorView.setVisibility(View.GONE);
        switchAdapterLayoutView(source.getServerPath(), totalFilesCount);
        // The version list is always shown with single selection, and its header uses the file's
        // display name.
        mRestoreAdapter.setSingleSelectionOnly(true);
        mRestoreAdapter.refreshDataSet(files);

        restore_fragment_loading_view.setVisibility(View.GONE);

        restore_header_Path.setText(source.getDisplayName());

        String itemsCount = String.format(Locale.US, "%d %s , %d %s", totalFoldersCount, getString(R.string.general_folders), totalFilesCount, getString(R.string.general_files));
        restore_header_count.setText(itemsCount);

        shouldAllowSelection = true;

        menuSelectAll.setVisible(true);
    }

    /**
     * All three failure handlers behave the same: hide loading and show the error view with its
     * retry action.
     */
    private void handleMachineListingFailed(ServerResponse response) {
        restore_fragment_loading_view.setVisibility(View.GONE);
        handleErrorView();
    }

    private void handleFileListingFailed(ServerResponse response) {
        restore_fragment_loading_view.setVisibility(View.GONE);
        handleErrorView();
    }

    private void handleVersionsListingFailed() {
        restore_fragment_loading_view.setVisibility(View.GONE);
        handleErrorView();
    }


    /**
     * Runs when the user agrees to switch the default SMS app. From Android 10 the SMS role is
     * requested through RoleManager; if the role is already held, only a log line is written and
     * the flow does not continue from here. Earlier versions save the current default SMS package
     * to preferences and open the system change-default dialog. Both paths report back to
     * onActivityResult with the same request code.
     */
    @Override
    public void onChangeSmsApp() {

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
            RoleManager roleManager;
            roleManager = mContext.getSystemService(RoleManager.class);
            if (roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {
                if (roleManager.isRoleHeld(RoleManager.ROLE_SMS)) {
                    Log.d("role","role");
                } else {
                    Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
                    startActivityForResult(roleRequestIntent, SMS_APP_CHANGED_TO_ZOOLZ);

                }
            }
        }else {
            String smsApp = Telephony.Sms.getDefaultSmsPackage(mContext);
            SharedPrefUtil.setCurrentDefaultSMSApp(mContext, smsApp);

            Intent intent
                    = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                    mContext.getPackageName());


            startActivityForResult(intent, SMS_APP_CHANGED_TO_ZOOLZ);
        }



    }

    /**
     * Declining the switch restores everything except the SMS items.
     */
    @Override
    public void onCancelChangeSmsApp() {
        cancelSMSRestoreAndResumeTheRest();
    }


    /**
     * Request code shared by the role request and the change-default intent; onActivityResult
     * matches on it.
     */
    private int SMS_APP_CHANGED_TO_ZOOLZ = 552;

    /**
     * After the SMS dialog, if no app is the default SMS app at all, the flow restarts at
     * handleRestoreConfirmation without the confirmation dialog. Otherwise checkIfSMSAppHasChange
     * decides what to restore.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SMS_APP_CHANGED_TO_ZOOLZ) {
            if (Telephony.Sms.getDefaultSmsPackage(mContext) == null) {
                handleRestoreConfirmation(false);
            } else
                checkIfSMSAppHasChange();
        }
    }

    /**
     * Restores everything when this app is now the default SMS app and the flavor is not the
     * excluded one; otherwise it restores without SMS items. It then requests SMS permission if it
     * is missing, using callbacks that take no action.
     */
    private void checkIfSMSAppHasChange() {
        String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(mContext);
        if (defaultSmsPackage != null && defaultSmsPackage.equals(AppUtil.getCurrentAppPackageName()) && !BuildConfig.FLAVOR.equals("AlbumSaver")) {
            restore(false);
        } else {
            cancelSMSRestoreAndResumeTheRest();
        }

        // Only show permission for flavors other than AlbumSaver
        if (!BuildConfig.FLAVOR.equals("AlbumSaver")) {
            if (!mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.SMS_PERMISSION)) {
                mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), true, new PermissionUtil.onPermissionResultListener() {
                    @Override
                    public void onPermissionGranted() {

                    }

                    @Override
                    public void onPermissionDenied() {

                    }
                }, PermissionUtil.GPermissions.SMS_PERMISSION);
            }
        }
    }

    /**
     * Select-all toggles every item in the main adapter, then updates the icon and the count
     * title. When the action mode ends, the adapter leaves multi-selection, clears all selections
     * and the footer is hidden.
     */
    ActionModeCallBack actionModeCallBack = new ActionModeCallBack() {

        @Override
        public void onActionItemClicked(ActionMode mode, MenuItem item) {


            switch (item.getItemId()) {

                case R.id.action_selectAll:

                    mRestoreAdapter.toggleSelectAllItems();
                    updateCheckAllIcon(item);
                    mActionMode.setTitle(String.valueOf(mRestoreAdapter.getSelectedItemsCount()));
                    break;


                default:
                    break;

            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            super.onDestroyActionMode(mode);
            mRestoreAdapter.setMutltiSelectionOpened(false);
            mRestoreAdapter.setSelectionStatus(false);
            mRestoreAdapter.clearSelectedItems();
            ll_restore_footer_buttons.setVisibility(View.GONE);
        }
    };

    /**
     * Loads the restore interstitial only when consent allows. A null consent manager counts as
     * allowed and gets a plain request. The ad unit ID is read from R.string.restore.
     */
    private void loadInterstitialAd() {
        // Get the consent manager from the application
        ConsentManager consentManager = ((G9Application) getActivity().getApplication()).getConsentManager();

        // Only load ads if we can request them
        if (consentManager != null && !consentManager.canRequestAds()) {
            Log.d("AdMob", "Cannot request interstitial ad - consent not obtained");
            return;
        }

        AdRequest adRequest = consentManager != null ? consentManager.createAdRequest() : new AdRequest.Builder().build();

        InterstitialAd.load(getActivity(), getString(R.string.restore), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        RestoreFragment.this.mInterstitialAd = interstitialAd;
                        // Dismissal and failure to show both continue with
                        // handleRestoreConfirmation(true), so showing the ad in onClick always
                        // leads on to the restore flow.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                                super.onAdClicked();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                super.onAdDismissedFullScreenContent();
                                RestoreFragment.this.handleRestoreConfirmation(true);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                RestoreFragment.this.mInterstitialAd = null;
                                RestoreFragment.this.handleRestoreConfirmation(true);
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                super.onAdShowedFullScreenContent();
                            }
                        });
                        Log.i("TAG", "onAdLoaded");
                    }

                    // Clearing the reference makes onClick go straight to the confirmation flow
                    // instead of waiting for an ad.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        mInterstitialAd = null;
                        Log.i("TAG", loadAdError.getMessage());
                    }
                });
    }

    /**
     * Adaptive banner width in dp is the window width (Android 11 and up) or the display width in
     * pixels, divided by density. For example, 1080 px at density 2.625 gives 411 dp after
     * truncation.
     */
    public AdSize getAdSize() {

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        int adWidth;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getActivity().getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            adWidth = (int) (bounds.width() / density);
        } else {
            // For Android 10 and below, use the display metrics width
            adWidth = (int) (displayMetrics.widthPixels / density);
        }

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    /**
     * Builds the banner only after the consent check passes, and ad SDK initialization is deferred
     * until that point. On load, the container is rebuilt as a 1 dp divider followed by a white
     * FrameLayout with a 24 dp top margin that centres the ad; at density 3 these are 3 px and 72
     * px. A load failure or any exception empties and hides the container.
     */
    private void loadBannerAd() {
        try {
            // Get the consent manager from the application
            ConsentManager consentManager = ((G9Application) getActivity().getApplication()).getConsentManager();

            // Only load ads if we can request them
            if (consentManager != null && !consentManager.canRequestAds()) {
                Log.d("AdMob", "Cannot request banner ad - consent not obtained");
                View bannerContainer = getView().findViewById(R.id.banner_ad_container);
                if (bannerContainer != null) {
                    bannerContainer.setVisibility(View.GONE);
                }
                return;
            }

            // Initialize mobile ads if needed (only after consent)
            ((G9Application) getActivity().getApplication()).initializeAdMobWhenNeeded();

            // Find the banner ad container
            LinearLayout bannerAdContainer = getView().findViewById(R.id.banner_ad_container);
            if (bannerAdContainer == null) {
                Log.e("AdMob", "Banner ad container not found!");
                return;
            }

            // Create adView with adaptive banner size
            AdView adView = new AdView(getActivity());
            adView.setAdUnitId(getString(R.string.ads_banner_id_grid));
            // The size comes from getAdSize, so the banner spans the current window width in dp.
            adView.setAdSize(getAdSize());

            // Set up ad listener to handle success/failure
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d("AdMob", "Banner ad loaded successfully - creating divider and showing ad");

                    // Clear the ad container before adding new views
                    bannerAdContainer.removeAllViews();

                    // Create and add the divider first
                    View divider = new View(getActivity());
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) (1 * getResources().getDisplayMetrics().density) // 1dp height
                    );
                    divider.setLayoutParams(dividerParams);
                    divider.setBackgroundColor(getResources().getColor(R.color.Divider_Color));
                    bannerAdContainer.addView(divider);

                    // Create a FrameLayout container for centering, this will hold the adView
                    FrameLayout adContainer = new FrameLayout(getActivity());
                    LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    // Add top margin to move the ad down
                    int topMargin = (int) (24 * getResources().getDisplayMetrics().density); // 24dp top margin
                    containerParams.topMargin = topMargin;
                    adContainer.setLayoutParams(containerParams);
                    adContainer.setBackgroundColor(getResources().getColor(R.color.white));

                    // Center the adView within the FrameLayout
                    FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    adViewParams.gravity = Gravity.CENTER;
                    adView.setLayoutParams(adViewParams);

                    // Add the adView to the container and then to the main container
                    adContainer.addView(adView);
                    bannerAdContainer.addView(adContainer);

                    bannerAdContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.e("AdMob", "Failed to load banner ad: " + loadAdError.getMessage());
                    // Remove all views and hide the container if ad fails to load
                    bannerAdContainer.removeAllViews();
                    bannerAdContainer.setVisibility(View.GONE);
                }
            });

            // Load the ad with consent preferences
            AdRequest adRequest = consentManager != null ? consentManager.createAdRequest() : new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        } catch (Exception e) {
            Log.e("AdMob", "Error loading banner ad: " + e.getMessage(), e);
            // Hide the container if there's an error
            if (getView() != null) {
                LinearLayout bannerAdContainer = getView().findViewById(R.id.banner_ad_container);
                if (bannerAdContainer != null) {
                    bannerAdContainer.removeAllViews();
                    bannerAdContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
