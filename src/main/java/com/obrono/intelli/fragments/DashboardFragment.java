/*
 * Drives the backup dashboard screen. It shows hot and cold storage usage, counts of backed-up and
 * pending files, a status line, and one action button whose label and effect depend on account,
 * machine, user and backup-service state. handleUI is the central redraw: it resets the views to a
 * baseline, re-evaluates storage status and storage dialogs, redraws the stats, then lets
 * refreshDashboardElement pick one state handler in priority order. Server refreshes from
 * pull-to-refresh, the purchase broadcast, a forced auth or the initial load all end in
 * mUserStatsRefreshResponseListener, which calls handleUI again. Backup-service progress arrives
 * through OnBackupStatusUpdate. The auto-delete switch, its confirmation dialog and the
 * asynchronous size callback share autoDeleteSize and containsExternalData.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.obrono.intelli.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.DynamicOfferActivity;
import com.obrono.intelli.activities.EarnFreeSpaceActivity;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.adapters.DashboardStatsGridLayoutAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.constants.AppConstants;
import com.obrono.intelli.customviews.IntelliShowCaseSequense;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.entities.DailyGiftManagerListener;
import com.obrono.intelli.entities.DashboardStatProgressItem;
import com.obrono.intelli.entities.DashboardStatus;
import com.obrono.intelli.entities.G9Application;
import com.obrono.intelli.entities.G9UIObject;
import com.obrono.intelli.entities.PendingRequestListener;
import com.obrono.intelli.entities.SelectionObjects.G9SelectionObject;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.updateAutoDeleteText;
import com.obrono.intelli.managers.DailyGiftManager;
import com.obrono.intelli.managers.PendingRequestsManager;
import com.obrono.intelli.purchase.IabResult;
import com.obrono.intelli.purchase.SkuDetails;
import com.obrono.intelli.services.AutoDeleteService;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.StorePlans;
import com.obrono.intelli.zoolz_inteli_apis.GetAndroidPurchases_API;
import com.obrono.intelli.zoolz_inteli_apis.GetGeneralStatistics_API;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.mikepenz.actionitembadge.library.utils.BadgeStyle;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.yalantis.phoenix.PullToRefreshView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import me.grantland.widget.AutofitTextView;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class DashboardFragment extends BaseFragment implements View.OnClickListener, UIBroadcastReceiverStatus, DailyGiftManagerListener, CompoundButton.OnCheckedChangeListener, updateAutoDeleteText {
    @BindView(R.id.dashboard_root_view)
    View dashboard_root_view;
    @BindView(R.id.no_permission_error)
    View no_permission_error;
    @BindView(R.id.dashboard_not_activated_view)
    View dashboard_not_activated_view;
    @BindView(R.id.dashboard_no_mobiles_view)
    View dashboard_no_mobiles_view;
    @BindView(R.id.errorView)
    View errorView;
    /**
     * dashboardProgressInstant and its label and percentage views are driven from the non-cold
     * capacity values in refreshAccountStats; the cold trio below is driven from the cold values
     * in the same way.
     */
    @BindView(R.id.dashboard_progress_instant)
    CircularProgressBar dashboardProgressInstant;
    @BindView(R.id.dashboard_progress_cold)
    CircularProgressBar dashboardProgressCold;
    /**
     * Hidden with GONE by refreshAccountStats when the cold capacity is unavailable;
     * startAnimations checks this visibility before sliding the panel in.
     */
    @BindView(R.id.cold_storage_progress_view)
    View coldStorageProgressView;
    @BindView(R.id.hot_storage_progress_view)
    View hotStorageProgressView;
    @BindView(R.id.dashboard_progress_instant_label_textView)
    MaterialTextView dashboard_progress_instant_label_textview;
    @BindView(R.id.dashboard_progress_cold_label_textView)
    MaterialTextView dashboard_progress_cold_label_textview;
    @BindView(R.id.dashboard_status_text_label)
    AutofitTextView dashboard_status_text_label;
    @BindView(R.id.dashboard_status_txt)
    AutofitTextView dashboard_status_txt;
    @BindView(R.id.dashboard_status_header)
    View dashboard_status_header;
    @BindView(R.id.dashboard_backedup_files_count)
    TextView dashboard_backedup_files_count;
    @BindView(R.id.backed_up_title)
    TextView backed_up_title;
    /**
     * Despite its field name, this title switches in refreshAccountStats between the pending-files
     * title, when any upload is pending, and the last-backup title otherwise; handleBackupStatus
     * resets it to last-backup when a backup finishes.
     */
    @BindView(R.id.backup_date_title_text)
    TextView pendning_backup_title;
    /**
     * Shows either the pending-file count or the formatted last backup time, matching whichever
     * title pendning_backup_title currently shows.
     */
    @BindView(R.id.dashboard_last_backup_date)
    TextView dashboard_last_backup_date;
    /**
     * Kept INVISIBLE rather than GONE outside upload progress so the layout keeps its space; it is
     * only made visible when an upload status arrives with a progress other than -1.
     */
    @BindView(R.id.horizontal_progressBar)
    NumberProgressBar horizontal_progressBar;
    @BindView(R.id.dashboard_cold_percentage)
    MaterialTextView dashboard_cold_percentage;
    @BindView(R.id.dashboard_instant_percentage)
    MaterialTextView dashboard_instant_percentage;
    @BindView(R.id.dashboard_pull_to_refresh)
    PullToRefreshView mPullToRefreshView;
    @BindView(R.id.dashboard_activate_text_title_nomobile)
    TextView tv_NoMobileTitle;
    @BindView(R.id.tv_protect_this_device_desc_nomobile)
    TextView tv_NoMobileText;
    /**
     * Hidden in tablet landscape and shown in tablet portrait by resetLayoutForTablet;
     * initUIElements applies the landscape case once at bind time.
     */
    @BindView(R.id.v_emptyFooter)
    TextView v_emptyFooter;
    /**
     * The single action button: its label, colour and enabled state are rewritten by each status
     * handler, and onClick compares its current label against general_upgrade_now to decide
     * whether to play the bounce animation.
     */
    @BindView(R.id.btn_dashboard_backupNow)
    MaterialButton btnBackupNow;
    @BindView(R.id.btn_dashboard_Upgrade)
    MaterialButton btnUpgrade;
    /**
     * Its checked state mirrors the stored auto-delete preference; the account and machine
     * handlers disable it for expired, suspended or deleted states and handleNormalCases
     * re-enables it.
     */
    @BindView(R.id.dashboard_auto_delete_switch)
    SwitchCompat switch_Auto_Delete;
    @BindView(R.id.save_space)
    ConstraintLayout mSaveSpaceRelativeLayout;
    @BindView(R.id.tv_auto_delete_text)
    TextView tv_AutoDeleteText;
    @BindView(R.id.dashboard_fragment_root)
    View dashboardFragmentRoot;
    @BindView(R.id.main_cardView)
    View mainCardView;
    protected ResellerInfoUtil mResellerInfoUtil;

    /**
     * Supplies the pending-upload count and the current data selections whose enabled entries
     * decide which runtime permissions the dashboard requires.
     */
    DataStorage oDataStorage;
    LinkedHashMap<Enumeration.FileType, DashboardStatProgressItem> mStatsValues;
    DashboardStatsGridLayoutAdapter mStatsGridAdapter;
    /**
     * Remembers the special status last applied (offline, permissions denied, or Not_SET), so
     * OnUpdateView handles going offline only once per transition and handleBackupBtnClick can
     * choose between a retry refresh and a shake; handleNormalCases resets it to Not_SET on each
     * pass.
     */
    private DashboardStatus currentDashboardStatus;
    private ReadWriteLock rwl;
    /**
     * The host activity, cast in onAttach; OnUpdateView uses it to hide the bottom filter menu,
     * end any discover action mode and reset the toolbar home button.
     */
    private BaseDiscoverFragment.RetrievingViewsListener viewsListener;
    /**
     * Matches the purchase-complete broadcast; onResume registers PurchaseReceiver with it.
     */
    private IntentFilter PurchaseFilter;
    protected IntelliShowCaseSequense sequence;
    /**
     * Captured when the special-offer or full-storage dialog finishes building, so
     * PurchaseReceiver can dismiss that dialog after a successful purchase.
     */
    private DialogFragment currentDialog;
    private Animation fadeIn;
    private Animation bounce;
    private Animation slideIn;

    int mUserFlags = 0;
    /**
     * Set true by mUserStatsRefreshResponseListener and cleared by handleUI and
     * requestUserInfoFromServer; OnUpdateView redraws when it is still true.
     */
    private boolean shouldUpdateUI = false;
    public boolean shouldForceSync = false;
    /**
     * True only from onCreate until the first initUIElements that finds the backup service idle.
     * Because the instance is retained, later view rebuilds redraw from cached data instead of
     * fetching statistics again.
     */
    private boolean shouldLoadData = false;
    /**
     * Name of the file last shown for UPLOAD_FILE_UPDATED; the flip animation plays only when the
     * name differs, so ten updates in a row for the same file animate once.
     */
    private String currentFileName = "";
    /**
     * Guards handelDialogs so storage dialogs are evaluated once until something re-arms it: the
     * activity's reset flag, or OnBackupStatusUpdate when the service stops under STORAGE_FULL
     * while the dashboard is not the current fragment.
     */
    private boolean isStorageDialogShown = false;
    private Animation scaleInAnim;

    private Animation scaleUpAnim;

    /**
     * Reports true whatever the app bar's actual state is.
     */
    public boolean getWasAppbarExpanded() {
        return true;
    }

    /**
     * Last values delivered by updateAutoDeleteSizeText; the confirmation dialog uses the size for
     * its title and the flag to decide whether storage access must be granted before auto-delete
     * starts.
     */
    private long autoDeleteSize = 0;
    private boolean containsExternalData = false;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment; it is
     * handed to AppUtil.calculateAutoDeleteSize for delivering the size result.
     */
    private Handler mHandler = new Handler();

    /**
     * Fails fast with an IllegalStateException naming the host if the activity does not implement
     * RetrievingViewsListener, because OnUpdateView dereferences viewsListener without checks.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            viewsListener = (BaseDiscoverFragment.RetrievingViewsListener) getActivity();
        } catch (ClassCastException e) {
            throw new IllegalStateException(getActivity().toString() + " must implement RetrievingViewsListener");
        }

    }

    /**
     * Creates only non-view state, because setRetainInstance(true) keeps this instance across
     * configuration changes: onCreate, and with it the one-time shouldLoadData request, runs once
     * while views are rebuilt on each change.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in);
        bounce = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
        setRetainInstance(true);
        shouldLoadData = true;
        oDataStorage = new DataStorage(mContext);
        rwl = new ReentrantReadWriteLock();
        PurchaseFilter = new IntentFilter("com.obrono.intelli.PurchaseDone");
        mStatsValues = new LinkedHashMap<Enumeration.FileType, DashboardStatProgressItem>();
        mStatsGridAdapter = new DashboardStatsGridLayoutAdapter(mContext, new ArrayList<Enumeration.FileType>(mStatsValues.keySet()));
        scaleInAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_scale_in);
        scaleUpAnim = AnimationUtils.loadAnimation(mContext, R.anim.scale_up);
        sequence = new IntelliShowCaseSequense(getActivity());
        mResellerInfoUtil = new ResellerInfoUtil(mContext);
        // The permission prompt appears only while the stored flag is set, and both outcomes clear
        // the flag, so the user is asked at most once per time the flag is raised; a grant
        // immediately redraws through handleUI.
        if (SharedPrefUtil.getCheckPermissionOnDashboard(mContext)) {
            // The required set is the union of the permissions of every enabled data selection,
            // built by getSelectedTypesPermissions.
            if (!mPermissionUtil.checkIfAllPermissionsGranted(getSelectedTypesPermissions())) {
                mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), true, new PermissionUtil.onPermissionResultListener() {
                    @Override
                    public void onPermissionGranted() {
                        SharedPrefUtil.setCheckPermissionOnDashboard(mContext, false);
                        handleUI();
                    }

                    @Override
                    public void onPermissionDenied() {
                        SharedPrefUtil.setCheckPermissionOnDashboard(mContext, false);
                    }
                }, getSelectedTypesPermissions());
            }
        }
    }

    /**
     * Inflates without a parent and fills the not-activated description with the app name;
     * setHasOptionsMenu makes the host call onCreateOptionsMenu for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, null);

        TextView tvProtectDeviceDesc = view.findViewById(R.id.tv_protect_this_device_desc);

        tvProtectDeviceDesc.setText(String.format(getString(R.string.not_activated_text), AppResUtil.getAppName(mContext)));

        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Binding and the first data load happen before the entrance animations, so startAnimations
     * sees the visibilities that handleUI chose; tablets then adjust the footer for the current
     * orientation.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUIElements(view);
        startAnimations();
        if (AppUtil.bIsTablet(mContext)) {
            resetLayoutForTablet(mContext.getResources().getConfiguration());
        }
    }

    /**
     * The runnable runs 100 ms later on a new Handler; the two slide-in checks read panel
     * visibility at that moment, so a cold panel hidden by refreshAccountStats does not animate.
     * The try/catch covers only the posting, not the animation code.
     */
    public void startAnimations() {
        try {
            new Handler().postDelayed(() -> {
                mainCardView.startAnimation(fadeIn);
                dashboardProgressInstant.startAnimation(fadeIn);
                dashboardProgressCold.startAnimation(fadeIn);
                if (hotStorageProgressView.getVisibility() == View.VISIBLE)
                    hotStorageProgressView.startAnimation(slideIn);
                if (coldStorageProgressView.getVisibility() == View.VISIBLE)
                    coldStorageProgressView.startAnimation(slideIn);
            }, 100);
        } catch (Exception ignored) {
        }

    }

    /**
     * Besides binding views, this picks the first data path: with the service idle and no load
     * done yet it fetches statistics from the server, otherwise it redraws from cached account
     * data.
     */
    private void initUIElements(View v) {
        ButterKnife.bind(this, v);
        mUserFlags = mUserInfoUtil.getUsrUserFlags();

        ViewCompat.setNestedScrollingEnabled(dashboard_root_view, false);

        mPullToRefreshView.setOnRefreshListener(mPullToRefreshListener);
        btnBackupNow.setOnClickListener(this);
        btnUpgrade.setOnClickListener(this);
        // An activated device starts with the switch disabled; handleNormalCases enables it again
        // once it has confirmed the active state.
        if (SharedPrefUtil.isCurrentDeviceBackupActivated(mContext))
            switch_Auto_Delete.setEnabled(false);
        // The checked state is restored before the listener is attached, so restoring a saved "on"
        // does not fire onCheckedChanged and open the confirmation dialog.
        switch_Auto_Delete.setChecked(SharedPrefUtil.isAutoDeleteEnabled(mContext));
        switch_Auto_Delete.setOnCheckedChangeListener(this);

        if (AppUtil.bIsTablet(mContext)) {

            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                v_emptyFooter.setVisibility(View.GONE);
            }
        }

        // Three cases: idle service on first load fetches from the server and handleUI runs on the
        // response; idle service afterwards redraws at once; a running service always redraws at
        // once so live progress appears.
        if (!BackupService.isServiceRunning()) {
            if (shouldLoadData) {
                shouldLoadData = false;
                requestUserInfoFromServer();
            } else {
                handleUI();
            }
        } else
            handleUI();

        // With auto-delete off this starts an asynchronous size calculation whose result returns
        // through updateAutoDeleteSizeText.
        handleAutoDeleteText(SharedPrefUtil.isAutoDeleteEnabled(mContext));

        // The save-space panel is removed for these two build flavors.
        if (AppUtil.isAOSBoxHomeFlavor() || AppUtil.isAOSBoxHomeTestFlavor())
            mSaveSpaceRelativeLayout.setVisibility(View.GONE);

    }

    /**
     * Appends a rectangle-shaped showcase step for the given view that dismisses on touch; despite
     * the parameter names, both texts are passed to the builder as literal strings.
     */
    private void addViewToReqtangleSequence(View view, String ContentTextResourceID, String DismissTextResourceID) {
        this.sequence.addSequenceItem(new MaterialShowcaseView.Builder((Activity) mContext)
                .setTarget(view)
                .withRectangleShape()
                .setDismissText(DismissTextResourceID)
                .setContentText(ContentTextResourceID)
                .setDismissOnTouch(true)
                .build());
    }

    /**
     * Hides the action button and shows a syncing message until the response arrives;
     * mUserStatsRefreshResponseListener then runs handleUI, which shows the button again.
     */
    private void requestUserInfoFromServer() {
        btnBackupNow.setVisibility(View.GONE);
        dashboard_status_txt.setText(getString(R.string.syncing_stats));

        // One timestamp feeds both the encrypted password and the request headers, so the two must
        // come from this same value.
        String currentTime = AppUtil.sGetFileTime32CurrentTimeStamp();
        String encryptPassword = mUserInfoUtil.sGetUserEncryptedPassword(mUserInfoUtil.getUsrEmail(), mUserInfoUtil.getUserPassword(), currentTime);
        GetGeneralStatistics_API api = new GetGeneralStatistics_API(mContext);
        api.setHeaderParameters(mUserInfoUtil.getUsrEmail(), encryptPassword, currentTime);
        api.setListener(mUserStatsRefreshResponseListener).sendRequest();
        // Cleared so OnUpdateView does not redraw stale data while the request is outstanding.
        this.shouldUpdateUI = false;
    }

    /**
     * Runs when the dashboard becomes the visible page again: refreshes a running backup's
     * display, applies any queued redraw, detects a switch to offline, resets toolbar and action
     * mode, hides the keyboard and applies a pending update.
     */
    @Override
    public void OnUpdateView() {
        super.OnUpdateView();

        if (BackupService.isServiceRunning()) {
            refreshDashboardElement();
            ((DashboardActivity) getActivity()).enableOrDisableDrawerOptions();
        }

        // The flag is consumed after one redraw; handleActivateButtonClick raises it so returning
        // from the setup wizard redraws the dashboard.
        if (SharedPrefUtil.shouldRefreshDashboard(mContext)) {
            this.handleUI();
            SharedPrefUtil.setshouldRefreshDashboard(mContext, false);
        }

        // Offline handling runs only on the transition into NO_INTERNET_CONNECTION and, while a
        // backup is running, is left to the backup status callbacks.
        if (!AppUtil.isInternetConnectionsAvailble(mContext))
            if (currentDashboardStatus != DashboardStatus.NO_INTERNET_CONNECTION) {
                this.currentDashboardStatus = DashboardStatus.NO_INTERNET_CONNECTION;
                if (!BackupService.isServiceRunning())
                    handleNoInternetStatus(this.currentDashboardStatus);
            }
        viewsListener.getBottomFiltersMenu().setVisibility(View.GONE);
        // An action mode left active by another page is ended here, with its callback cleared
        // before finishing.
        if (viewsListener.getDiscoverActionMode().isActionsModStarted) {
            viewsListener.getDiscoverActionMode().setCallBack(null);
            viewsListener.getDiscoverActionMode().finish();
        }

        viewsListener.setToolbarHomeAsBack(false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        mTracker.registerScreen("Dashboard Page");

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requires the fragment's view to exist, since getView() is dereferenced for the window
        // token.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        if (shouldUpdateUI) {
            handleUI();
        }

        ((BaseFragmentActivity) mContext).showToolbar();

        if (!SharedPrefUtil.wasAutoDeleteShowCaseShown(mContext) && SharedPrefUtil.isCurrentDeviceBackupActivated(mContext)) {
            SharedPrefUtil.setAutoDeleteShowCaseShown(mContext, true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 200);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * On Android 13 and later the receiver is registered as not exported, so only broadcasts from
     * this app are delivered; older versions use the plain overload.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            mContext.registerReceiver(PurchaseReceiver, PurchaseFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            mContext.registerReceiver(PurchaseReceiver, PurchaseFilter);

        // A stored force-sync request triggers a full user-info fetch; OnForceAuthUserCalled
        // clears the flag so it does not repeat on the next resume.
        if (SharedPrefUtil.shouldForceSyncInfo(mContext))
            OnForceAuthUserCalled();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The purchase receiver is unregistered only when the fragment is being removed; any exception
     * from unregisterReceiver is swallowed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.isRemoving()) {
            try {
                mContext.unregisterReceiver(PurchaseReceiver);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Resets every view to the baseline active look (refresh disabled, button visible and enabled
     * with the accent colour and backup-now label, error, progress and alternate panels hidden),
     * after which the state handlers override only what their state needs.
     */
    private void handleUI() {
        mPullToRefreshView.setEnabled(false);
        mPullToRefreshView.setRefreshing(false);
        dashboard_root_view.setVisibility(View.VISIBLE);
        btnUpgrade.setVisibility(View.GONE);
        // Pins the current height as the minimum so the container keeps its size while its
        // contents change.
        dashboard_root_view.setMinimumHeight(dashboard_root_view.getHeight());
        dashboard_root_view.setAlpha((float) 1.0);

        btnBackupNow.setVisibility(View.VISIBLE);
        btnBackupNow.setEnabled(true);

        btnBackupNow.setBackgroundColor(AppResUtil.getAccentColor(mContext));

        btnBackupNow.setText(getString(R.string.general_backupNow));

        dashboard_status_txt.setTextColor(mContext.getResources().getColor(R.color.text_black));

        errorView.setVisibility(View.GONE);

        horizontal_progressBar.setVisibility(View.INVISIBLE);
        horizontal_progressBar.setProgress(0);
        this.dashboard_status_text_label.setText(mContext.getString(R.string.general_status));
        this.dashboard_status_header.setVisibility(View.VISIBLE);
        dashboard_not_activated_view.setVisibility(View.GONE);
        dashboard_no_mobiles_view.setVisibility(View.GONE);
        // Storage status must be evaluated first: it may set STORAGE_FULL or
        // INSTANT_STORAGE_UPDATE on the account, which refreshDashboardElement then reads to pick
        // the handler.
        handleStorageStatusIfNeeded();
        refreshAccountStats();
        refreshDashboardElement();
        this.shouldUpdateUI = false;
        ((DashboardActivity) getActivity()).updateDrawerHeaderInfo();
        ((DashboardActivity) getActivity()).enableOrDisableDrawerOptions();
    }


    private void refreshAccountStats() {
        refreshAccountStats(true);
    }

    /**
     * Recomputes both storage gauges and the file counters from cached user info. A value of -1
     * for either plan figure is shown as unlimited, any other value of zero or below as
     * unavailable.
     */
    private void refreshAccountStats(boolean shouldAnimate) {
        /**
         * Handle account sizes
         */
        float plan_used_space = this.mUserInfoUtil.getUsrAllowedCapacity();
        float plan_used_cold_space = this.mUserInfoUtil.getUsrAllowedColdCapacity();

        float allowed_capacity = this.mUserInfoUtil.getUsedCapacity();
        float allowed_cold_capacity = this.mUserInfoUtil.getUsedColdCapacity();

        hotStorageProgressView.setVisibility(View.VISIBLE);

        float progress = 0;
        float coldStorageProgress = 0;
        // Progress is the percentage allowed_capacity / plan_used_space, e.g. 3e9 and 4e9 give 75;
        // both must be positive or it stays 0.
        if (allowed_capacity > 0 && plan_used_space > 0) {
            progress = allowed_capacity * 100 / plan_used_space;
        }
        if (allowed_cold_capacity > 0 && plan_used_cold_space > 0) {
            coldStorageProgress = allowed_cold_capacity * 100 / plan_used_cold_space;
        }


        // With plan_used_space 0 the gauge shows unavailable; with -1 the label reads "used /
        // unlimited" and the percentage text is the unlimited string; otherwise a value such as 5
        // over 4 gives 125 and is capped to 100.
        if (plan_used_space <= 0 && plan_used_space != -1) {
            dashboardProgressInstant.setProgress(0);
            dashboard_progress_instant_label_textview.setText(getString(R.string.not_available));
            dashboard_progress_instant_label_textview.setText(getString(R.string.nowNotAvailable));
        } else {
            String templimit = (plan_used_space == -1) ? getString(R.string.unlimeted_storage) : AppUtil.formatSizeToTowDicimal(plan_used_space, true);
            String readable = AppUtil.formatSizeToTowDicimal(allowed_capacity, true) + " / " + templimit;

            if (progress > 100) {
                progress = 100;
            }
            dashboardProgressInstant.setProgress(Math.round(progress));
            dashboard_progress_instant_label_textview.setText(readable);
            if (plan_used_space == -1)
                dashboard_instant_percentage.setText(getString(R.string.unlimeted_storage));
            else
                dashboard_instant_percentage.setText(String.format(Locale.US, "%d%%", Math.round(progress)));
            dashboardProgressInstant.setAlpha(1.0f);
            dashboard_instant_percentage.setAlpha(1.0f);
            hotStorageProgressView.setVisibility(View.VISIBLE);
        }
        // The cold gauge follows the same rules, but the unavailable case also dims it to half
        // alpha and hides the whole cold panel, leaving a generic storage label.
        if (plan_used_cold_space <= 0 && plan_used_cold_space != -1) {
            dashboardProgressCold.setAlpha(0.5f);
            dashboard_cold_percentage.setAlpha(0.5f);
            dashboardProgressCold.setProgress(0);
            dashboard_progress_cold_label_textview.setText(getString(R.string.not_available));
            dashboard_cold_percentage.setText(getString(R.string.nowNotAvailable));

            coldStorageProgressView.setVisibility(View.GONE);
            dashboard_progress_cold_label_textview.setText(getString(R.string.general_text_storage));
        } else {
            String templimitcold = (plan_used_cold_space == -1) ? getString(R.string.unlimeted_storage) : AppUtil.formatSizeToTowDicimal(plan_used_cold_space, true);
            String readablecold = AppUtil.formatSizeToTowDicimal(allowed_cold_capacity, true) + " / " + templimitcold;

            if (coldStorageProgress > 100) coldStorageProgress = 100;
            if (plan_used_cold_space == -1) {
                dashboard_cold_percentage.setText(getString(R.string.unlimeted_storage));
            } else {
                dashboard_cold_percentage.setText(String.format(Locale.US, "%d%%", Math.round(coldStorageProgress)));
            }

            dashboardProgressCold.setProgress(Math.round(coldStorageProgress));
            dashboard_progress_cold_label_textview.setText(readablecold);
            dashboardProgressCold.setAlpha(1.0f);
            dashboard_cold_percentage.setAlpha(1.0f);

            coldStorageProgressView.setVisibility(View.VISIBLE);
        }
        // Progress updates during a backup pass false through refreshDashboardElement, so frequent
        // callbacks do not restart the scale-in animation.
        if (shouldAnimate) {
            dashboardProgressInstant.startAnimation(scaleInAnim);
            dashboardProgressCold.startAnimation(scaleInAnim);
        }

        long lastBackupTime = DBManager.getInstance(mContext).getLastBackupDate();
        String countStr = String.format(Locale.US, "%d", DataStorage.getUploadedFilesCount(mContext));
        dashboard_backedup_files_count.setText(countStr);


        // Pending uploads take priority: any count above 0 replaces the last-backup date with the
        // number of pending files.
        long countPending = oDataStorage.getUploadPendingFilesCount();
        if (countPending > 0) {
            String PendingFiles = String.format(Locale.US, "%d", countPending);
            pendning_backup_title.setText(getString(R.string.pending_files_title) + "\n" + getString(R.string.general_files));
            dashboard_last_backup_date.setText(PendingFiles);
        } else {
            pendning_backup_title.setText(getString(R.string.last_backup));
            dashboard_last_backup_date.setText(AppUtil.sGetLastBackupTime(mContext, lastBackupTime));
        }
    }

    /**
     * Picks exactly one state handler in priority order: a running backup with a real status, then
     * a set account status (only for activated, non-search-only devices), then a set user status,
     * and otherwise the normal cases.
     */
    private void refreshDashboardElement(String filename, long progress) {
        BackupStatus status = SharedPrefUtil.getBackupStatus(mContext);
        if (BackupService.isServiceRunning() && (status != BackupStatus.SERVICE_STOPPED && status != BackupStatus.NOT_SET)) {
            handleBackupStatus(status, filename, progress);
            // During a backup the gauges are refreshed without animation so progress callbacks
            // keep the counters current.
            refreshAccountStats(false);
        } else if (mAccountInfoUtil.getAccountStatus() != AccountStatus.NOT_SET) {
            if (!mUserInfoUtil.getIsSearchOnly() && SharedPrefUtil.isCurrentDeviceBackupActivated(mContext))
                handleAccountStatus();
            else
                handleNormalCases();
        } else if (mUserInfoUtil.getUserStatus() != UserInfoUtil.UserStatus.NOT_SET) {
            handleUserStatus();
        } else {
            handleNormalCases();
        }
    }

    private void refreshDashboardElement() {
        // A null filename and progress -1 mean there is no file update; handleBackupStatus skips
        // the text and progress bar changes for those values.
        refreshDashboardElement(null, -1);
    }

    /**
     * The menu is cleared and rebuilt only for users who are not backup-only. The daily gift shows
     * for free users when the resource enables it, with a red badge until the gift has been
     * requested.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();

        if (!mUserInfoUtil.getIsBackupOnly()) {
            inflater.inflate(R.menu.dashboard_action_menu, menu);
            MenuItem dgd = menu.findItem(R.id.action_daily_gift);
            MenuItem gift = menu.findItem(R.id.action_dynamic_gift);
            if (AppUtil.isFreeUser(mContext) && getResources().getBoolean(R.bool.enable_DailyGift)) {
                dgd.setVisible(true);
                if (!SharedPrefUtil.wasDailyGiftRequested(mContext))
                    ActionItemBadge.update(getActivity(), dgd, getResources().getDrawable(R.drawable.ic_gift), new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.custom_badge, Color.RED, Color.RED, Color.WHITE), " ");
            } else {
                ActionItemBadge.hide(dgd);
                dgd.setVisible(false);
            }

            // A dynamic offer whose stored end time has not yet passed replaces the daily gift
            // icon with the dynamic gift icon.
            if (SharedPrefUtil.isDynamicOfferAvailable(mContext) && SharedPrefUtil.getDynamicOfferTimePeriod(mContext) >= System.currentTimeMillis()) {
                dgd.setVisible(false);
                gift.setVisible(true);
            }
        }
    }

    /**
     * Search and daily gift record a tracker action named after their string; the dynamic gift
     * leaves screenName null, so no action is recorded for it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String screenName = null;
        switch (item.getItemId()) {
            case R.id.action_search:
                viewsListener.searchClicked();
                screenName = getString(R.string.search_hint);
                break;
            case R.id.action_daily_gift:
                DailyGiftManager dgdm = new DailyGiftManager((BaseFragmentActivity) getActivity(), this);
                dgdm.showDialog();
                screenName = getString(R.string.dgd_subtitle_amount_text);
                break;
            case R.id.action_dynamic_gift:

                Intent intent = new Intent(mContext, DynamicOfferActivity.class);
                // Launched through the host activity, so the result is delivered to the activity
                // rather than to this fragment.
                getActivity().startActivityForResult(intent, 55);
                break;
        }
        if (screenName != null) {
            mTracker.registerActionPerformed("DashBoard", screenName);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the status line from the account status resource, then adjusts the button and switch
     * per status; statuses without a case keep only the text and the baseline from handleUI.
     */
    private void handleAccountStatus() {
        if (mAccountInfoUtil.getAccountStatus() != AccountStatus.NOT_SET)
            this.dashboard_status_txt.setText(getString(mAccountInfoUtil.getAccountStatus().getResText()));
        switch (mAccountInfoUtil.getAccountStatus()) {

            // Expired keeps the button enabled with the upgrade label; onClick sees
            // ACCOUNT_EXPIRED and opens the upgrade flow instead of starting a backup.
            case ACCOUNT_EXPIRED:

                dashboard_root_view.setAlpha((float) 0.5);
                btnBackupNow.setEnabled(true);
                mPullToRefreshView.setRefreshing(false);
                btnBackupNow.setBackgroundColor(getResources().getColor(R.color.background_red_color));
                btnBackupNow.setText(getString(R.string.general_upgrade_now));
                switch_Auto_Delete.setEnabled(false);
                break;
            // Suspended disables the button entirely and shows the suspension text on it.
            case Account_Suspended:
                dashboard_root_view.setAlpha((float) 0.5);
                btnBackupNow.setEnabled(false);
                mPullToRefreshView.setRefreshing(false);
                btnBackupNow.setBackgroundColor(getResources().getColor(R.color.grey_light));
                btnBackupNow.setText(getString(R.string.account_suspended));
                switch_Auto_Delete.setEnabled(false);
                break;
            // Rebuilds the status line as the current bold dark text followed by an underlined,
            // accent-coloured "get more space" link, and shows the upgrade button.
            case STORAGE_FULL:
                SpannableStringBuilder builder = new SpannableStringBuilder();
                Spannable firstText = new SpannableString(dashboard_status_txt.getText());
                firstText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.raisin_black)), 0, firstText.length(), 0);
                firstText.setSpan(new StyleSpan(Typeface.BOLD), 0, firstText.length(), 0);
                builder.append(firstText);
                builder.append(" ");
                Spannable getMoreTextSpan = new SpannableString(getString(R.string.Get_more_Space));
                getMoreTextSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.defaultAccentColor)), 0, getMoreTextSpan.length(), 0);
                getMoreTextSpan.setSpan(new UnderlineSpan(), 0, getMoreTextSpan.length(), 0);
                getMoreTextSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, getMoreTextSpan.length(), 0);
                builder.append(getMoreTextSpan);
                this.dashboard_status_txt.setText(builder);
                btnUpgrade.setVisibility(View.VISIBLE);
                this.dashboard_status_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The status is checked again at click time because this listener stays
                        // attached after the account leaves STORAGE_FULL.
                        if (mAccountInfoUtil.getAccountStatus() == AccountStatus.STORAGE_FULL) {
                            AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) getActivity(), mG9Log);
                        }

                    }
                });
                break;
            case INSTANT_STORAGE_UPDATE:
                btnBackupNow.setText(getString(R.string.general_upgrade_now));
                break;
            // A suspended machine hides the button, so no action is offered from the dashboard.
            case MACHINE_SUSPENDED:
                dashboard_root_view.setAlpha((float) 0.5);
                mPullToRefreshView.setRefreshing(false);
                btnBackupNow.setVisibility(View.GONE);
                switch_Auto_Delete.setEnabled(false);
                break;

            // For a deleted machine, onClick's activated branch excludes MACHINE_DELETED, so the
            // button leads to activation or upgrade depending on free mobile slots.
            case MACHINE_DELETED:
                dashboard_root_view.setAlpha((float) 0.5);
                mPullToRefreshView.setRefreshing(false);
                btnBackupNow.setBackgroundColor(getResources().getColor(R.color.background_red_color));
                btnBackupNow.setText(getString(R.string.start_new_backup));
                switch_Auto_Delete.setEnabled(false);
                break;
        }
    }

    /**
     * Shows the user status text; the three quota-exceeded statuses also turn it red and keep the
     * backup-now label.
     */
    private void handleUserStatus() {
        this.dashboard_status_txt.setText(getString(mUserInfoUtil.getUserStatus().getResText()));
        switch (mUserInfoUtil.getUserStatus()) {
            case UserColdQuotaExceeded:
            case UserQuotaExceeded:
            case UserOCRQuotaExceeded:
                this.dashboard_status_txt.setTextColor(mContext.getResources().getColor(R.color.background_red_color));
                btnBackupNow.setText(getString(R.string.general_backupNow));
                break;
        }
    }

    /**
     * Handles every state without a higher-priority account, user or backup status. Search-only
     * users get the no-permission error with a refresh button, archived or suspended machines get
     * dimmed views, non-activated devices get the activate or no-mobiles panel, and active devices
     * get a computed status.
     */
    private void handleNormalCases() {
        this.currentDashboardStatus = DashboardStatus.Not_SET;

        switch_Auto_Delete.setEnabled(true);
        if (mUserInfoUtil.getIsSearchOnly()) {
            dashboard_status_header.setVisibility(View.GONE);
            no_permission_error.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.VISIBLE);
            dashboard_root_view.setVisibility(View.GONE);
            dashboard_not_activated_view.setVisibility(View.GONE);
            dashboard_no_mobiles_view.setVisibility(View.GONE);
            // A search-only user's button is labelled refresh; handleBackupBtnClick maps it to the
            // pull-to-refresh sync.
            btnBackupNow.setText(mContext.getString(R.string.general_refresh));
        } else {
            if (mMachineInfoUtil.getMchStatus() == Enumeration.MachineStatus.Archive) {
                dashboard_root_view.setAlpha((float) 0.5);
                mPullToRefreshView.setRefreshing(false);
                this.dashboard_status_txt.setText(getString(R.string.device_archived_status));
                btnBackupNow.setText(getString(R.string.start_new_backup));
            } else if (mMachineInfoUtil.getMchStatus() == Enumeration.MachineStatus.Suspend) {
                dashboard_root_view.setAlpha((float) 0.5);
                mPullToRefreshView.setRefreshing(false);
                btnBackupNow.setBackgroundColor(getResources().getColor(R.color.background_red_color));
                this.dashboard_status_txt.setText(mContext.getString(R.string.suspended_machine_status));
                btnBackupNow.setVisibility(View.GONE);
            } else if (!SharedPrefUtil.isCurrentDeviceBackupActivated(mContext) && mAccountInfoUtil.getAccountStatus() != AccountStatus.Account_Suspended) {
                // -1 allowed mobiles means no limit and 0 means none. With 3 allowed and 2 used
                // the activate panel appears; with 3 and 3, or with 0, the no-mobiles panel and
                // upgrade label appear.
                if (mPlanInfoUtil.getPlanAllowedMobiles() != 0 && (mPlanInfoUtil.getPlanAllowedMobiles() == -1 || mPlanInfoUtil.getPlanAllowedMobiles() > mAccountInfoUtil.getUsedMobilesCount())) {
                    mPullToRefreshView.setEnabled(false);
                    dashboard_status_header.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    dashboard_root_view.setVisibility(View.GONE);
                    dashboard_not_activated_view.setVisibility(View.VISIBLE);
                    btnBackupNow.setText(mContext.getString(R.string.btn_activate_backup));
                } else {
                    mPullToRefreshView.setEnabled(false);
                    dashboard_status_header.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    dashboard_root_view.setVisibility(View.GONE);
                    dashboard_no_mobiles_view.setVisibility(View.VISIBLE);
                    btnBackupNow.setText(getString(R.string.general_upgrade_now));
                    // A plan with no mobile slots at all gets its own title and text in place of
                    // the default no-mobiles wording.
                    if (mPlanInfoUtil.getPlanAllowedMobiles() == 0) {
                        tv_NoMobileTitle.setText(R.string.no_mobile_in_plan_title);
                        tv_NoMobileText.setText(R.string.no_mobile_in_plan_text);
                    }
                }
            } else {
                mPullToRefreshView.setEnabled(true);
                dashboard_status_header.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                dashboard_root_view.setVisibility(View.VISIBLE);
                dashboard_not_activated_view.setVisibility(View.GONE);
                dashboard_no_mobiles_view.setVisibility(View.GONE);

                // In the active state, offline wins over everything, then missing permissions (the
                // selected types plus storage); only with all granted is the backup status
                // computed.
                if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
                    currentDashboardStatus = DashboardStatus.NO_INTERNET_CONNECTION;
                    handleNoInternetStatus(currentDashboardStatus);
                } else if (mPermissionUtil.checkIfAllPermissionsGranted(getSelectedTypesPermissions())
                        && mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION)) {
                    String statusText;
                    // Auto-upload off gives schedule-disabled, nothing pending gives
                    // fully-protected; pending files on a charging-only schedule give plug-charger
                    // or waiting-to-protect, unless an upload window is set and has not started,
                    // which gives next-schedule time; otherwise low battery or next-schedule time.
                    if (BackupControlUtil.isAutoUploadEnabled(mContext)) {
                        if (oDataStorage.getUploadPendingFilesCount() > 0) {
                            if (BackupControlUtil.getAutoUploadStatus(mContext) == Enumeration.AutoUploadStatus.On_Charging) {
                                if (BackupControlUtil.isUploadIntervalEnabled(mContext)) {
                                    if (BackupControlUtil.isCurrentTimeWithinUploadIntervalTime(mContext)) {
                                        if (!AppUtil.isDevicePluggedIn(mContext)) {
                                            statusText = getString(DashboardStatus.PLUG_CHARGER.getResText());
                                        } else {
                                            statusText = getString(DashboardStatus.WAITING_TO_PROTECT.getResText());
                                        }
                                    } else {
                                        statusText = getString(DashboardStatus.WAITING_FOR_NEXT_SCHEDULE.getResText()) + AppUtil.sGetScheduleRunningTime(mContext);
                                    }
                                } else {
                                    if (!AppUtil.isDevicePluggedIn(mContext)) {
                                        statusText = getString(DashboardStatus.PLUG_CHARGER.getResText());
                                    } else {
                                        statusText = getString(DashboardStatus.WAITING_TO_PROTECT.getResText());
                                    }
                                }
                            } else if (AppUtil.getBatteryLevel(mContext) < BackupControlUtil.getMinimumBatteryLevel(mContext) && !AppUtil.isDevicePluggedIn(mContext)
                                    && BackupControlUtil.shouldResumeBackup(mContext)

                            ) {
                                statusText = getString(DashboardStatus.LOW_BATTERY.getResText());
                            } else {
                                statusText = getString(DashboardStatus.WAITING_FOR_NEXT_SCHEDULE.getResText()) + AppUtil.sGetScheduleRunningTime(mContext);

                            }
                        } else {
                            statusText = getString(DashboardStatus.FULLY_PROTECTED.getResText());
                        }
                    } else {
                        statusText = getString(DashboardStatus.SCHEDULE_DISABLED.getResText());
                    }
                    this.dashboard_status_txt.setText(statusText);
                    // A last backup date of 0 means no backup has completed, which overrides any
                    // computed status with the first-backup message.
                    if (DBManager.getInstance(mContext).getLastBackupDate() == 0) {
                        dashboard_status_txt.setText(R.string.first_backup_not_ran_yet);
                    }
                    btnBackupNow.setText(R.string.general_backupNow);
                } else {
                    this.currentDashboardStatus = DashboardStatus.SOME_PERMISSIONS_DENIED;
                    handlePermissionDeniedStatus();
                }
            }
        }
    }

    private void copyDbToExternal() {
        try {
            File currentDB = mContext.getDatabasePath("/data/user/0/com.obrono.intelli/databases/zoolzInteli.db");
            File backupDB = new File(Environment.getExternalStorageDirectory(), "test111.db");
            backupDB.createNewFile();
            InputStream in = new FileInputStream(currentDB);
            OutputStream out = new FileOutputStream(backupDB);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }

    /**
     * Pending requests are processed first, with the button hidden meanwhile. When resync is
     * requested, purchases are fetched synchronously and user info follows whether that succeeds
     * or fails; otherwise user info is fetched directly. The listener may be null.
     */
    public void syncAccount(boolean shouldForceSyncInfo, boolean shouldResyncOnSuccess, ResponseListener listener) {
        PendingRequestsManager pendingRequestsManager = new PendingRequestsManager(mContext);
        pendingRequestsManager.handlePendingRequests(new PendingRequestListener() {
            @Override
            public void onProcessStarted() {
                btnBackupNow.setVisibility(View.GONE);
            }

            @Override
            public void onProcessFinished() {
                if (shouldResyncOnSuccess) {
                    GetAndroidPurchases_API api = new GetAndroidPurchases_API(mContext);
                    api.useSyncHTTPClient();
                    api.setListener(new ResponseListener() {
                        @Override
                        public void onSuccessResponse(ServerResponse response) {
                            checkGooglePurchases(shouldForceSyncInfo, listener);
                        }

                        @Override
                        public void onFailedResponse(ServerResponse response) {
                            super.onFailedResponse(response);
                            checkGooglePurchases(shouldForceSyncInfo, listener);
                        }
                    }).sendRequest();
                } else {
                    getUserInfoAndForceSync(shouldForceSyncInfo, listener);
                }

            }
        });


    }

    /**
     * The theme colour is captured before the fetch; if the reseller's theme changes in the
     * response, the app restarts to apply it.
     */
    private void getUserInfoAndForceSync(boolean shouldForceSyncInfo, ResponseListener listener) {
        final int themeColor = mResellerInfoUtil.getAppThemeColor().ordinal();
        // Posted to the UI thread because both branches end up changing views and the
        // pending-request callback's thread is not fixed here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A full user-info fetch runs when forced or when any account, machine or user
                // status is not in its default state; otherwise the lighter statistics request is
                // enough.
                if (shouldForceSyncInfo || mAccountInfoUtil.getAccountStatus() != AccountStatus.NOT_SET || mMachineInfoUtil.getMchStatus() != Enumeration.MachineStatus.Active || mUserInfoUtil.getUserStatus() != UserInfoUtil.UserStatus.NOT_SET) {

                    AppUtil.sGetUserInfo(mContext, false, new ResponseListener() {
                        @Override
                        public void onSuccessResponse(ServerResponse response) {

                            if (themeColor != mResellerInfoUtil.getAppThemeColor().ordinal())
                                AppUtil.restartApp(mContext);
                            if (listener != null)
                                listener.onSuccessResponse(response);
                            // The caller's listener is notified before the dashboard redraw; on
                            // failure only the dashboard listener runs, so a caller's listener
                            // hears only about success.
                            mUserStatsRefreshResponseListener.onSuccessResponse(response);

                        }

                        @Override
                        public void onFailedResponse(ServerResponse response) {
                            super.onFailedResponse(response);

                            mUserStatsRefreshResponseListener.onFailedResponse(response);
                        }
                    });
                } else {
                    requestUserInfoFromServer();
                }
            }
        });

    }

    /**
     * Only delegates to getUserInfoAndForceSync with the same arguments.
     */
    private void checkGooglePurchases(boolean shouldForceSyncInfo, ResponseListener listener) {
        getUserInfoAndForceSync(shouldForceSyncInfo, listener);
    }

    /**
     * Shows the backup status name in the label slot and relabels the button as stop; the status
     * line and progress bar depend on the phase.
     */
    private void handleBackupStatus(BackupStatus status, String filename, long progress) {
        this.dashboard_status_txt.setTextColor(mContext.getResources().getColor(R.color.text_black));
        this.dashboard_status_text_label.setText(mContext.getString(status.getResText()));
        mPullToRefreshView.setEnabled(false);
        btnBackupNow.setText(mContext.getString(R.string.general_stopNow));


        switch (status) {
            case BACKUP_FINISHED:
                // The maximum-file-size alert shows once: the flag is cleared before the dialog is
                // built, so later finish events do not repeat it.
                if (SharedPrefUtil.isFileMaxSizeFound(mContext)) {
                    SharedPrefUtil.setFileMaxSizeFound(requireActivity(), false);
                    new AlertDialog.Builder(requireActivity())
                            .setMessage(getResources().getString(R.string.maximum_file_size, AppUtil.humanReadableByteCountSI(mPlanInfoUtil.getMaximumFileSize())))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }

                pendning_backup_title.setText(getString(R.string.last_backup));

                horizontal_progressBar.setVisibility(View.INVISIBLE);
                horizontal_progressBar.setProgress(0);
                this.dashboard_status_txt.setText("");
                // The button is greyed and disabled with a finalizing label until the service
                // stops and OnBackupStatusUpdate redraws everything.
                btnBackupNow.setEnabled(false);
                btnBackupNow.setBackgroundColor(getResources().getColor(R.color.grey_light));
                btnBackupNow.setText(mContext.getString(R.string.finalizing));

                // With auto-delete off, the freed-space estimate is recalculated after a backup
                // and returned through updateAutoDeleteSizeText.
                if (!this.switch_Auto_Delete.isChecked())
                    AppUtil.calculateAutoDeleteSize(mContext, this, mHandler);

                break;
            case UPLOAD_PROGRESS:

                if (filename != null)
                    this.dashboard_status_txt.setText(filename);

                // A progress of -1 leaves the bar as it was; any other value is cast to int and
                // shown.
                if (progress != -1) {
                    horizontal_progressBar.setVisibility(View.VISIBLE);
                    horizontal_progressBar.setProgress((int) progress);
                }

                break;

            case UPLOAD_FILE_UPDATED:
                if (filename != null) {
                    this.dashboard_status_txt.setText(filename);

                    if (!this.currentFileName.equals(filename)) {
                        this.currentFileName = filename;
                        YoYo.with(Techniques.FlipInX)
                                .duration(650)
                                .repeat(0)
                                .playOn(this.dashboard_status_txt);
                    }

                    if (progress != -1) {
                        horizontal_progressBar.setVisibility(View.VISIBLE);
                        horizontal_progressBar.setProgress((int) progress);
                    }
                }

                break;
            case BACKUP_STARTED:
                this.dashboard_status_txt.setText("");
                break;
            case SCANNER_STARTED:
                this.dashboard_status_txt.setText("");
                break;
        }
    }

    /**
     * A stopped service resets the progress bar, redraws at once from cached data and fetches
     * fresh info, which redraws again on response; any other status goes to
     * refreshDashboardElement with the file and percentage.
     */
    @Override
    public void OnBackupStatusUpdate(BackupStatus status, Enumeration.FileType fileType, String filename, long progressInPercentage) {

        if (status == BackupStatus.SERVICE_STOPPED) {
            //here we shoud get latest user info and then update UI
            horizontal_progressBar.setVisibility(View.INVISIBLE);
            horizontal_progressBar.setProgress(0);
            this.dashboard_status_text_label.setText(mContext.getString(R.string.general_status));
            requestUserInfoFromServer();
            handleUI();
            // Under STORAGE_FULL the dialog flag is marked shown if the dashboard is the current
            // fragment, and cleared otherwise so the next handleStorageStatusIfNeeded evaluates
            // the dialogs again.
            if (mAccountInfoUtil.getAccountStatus() == AccountStatus.STORAGE_FULL) {
                if (((DashboardActivity) getActivity()).getCurrentFragment() instanceof DashboardFragment) {
                    isStorageDialogShown = true;
                } else
                    isStorageDialogShown = false;
            }
        } else
            refreshDashboardElement(filename, progressInPercentage);
    }

    @Override
    public void OnDashboardStatusUpdate() {
        handleUI();
    }

    /**
     * The account status is reset before the fetch so the response alone decides it, and the
     * stored force flag is cleared so onResume does not trigger again.
     */
    @Override
    public void OnForceAuthUserCalled() {
        mAccountInfoUtil.setAccountStatus(AccountStatus.NOT_SET);
        SharedPrefUtil.setShouldForceSyncInfo(mContext, false);
        AppUtil.sGetUserInfo(mContext, false, mUserStatsRefreshResponseListener);
    }

    @Override
    public void OnRestoreProgressUpdate() {

    }

    /**
     * The backup-now branch stops a running backup first. Otherwise, for an activated or
     * search-only device that is not deleted or archived, expired and instant-storage states open
     * upgrade and the rest go to handleBackupBtnClick; other devices activate when a mobile slot
     * is free or upgrade when none is.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dashboard_Upgrade:
                AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) getActivity(), mG9Log);
                ((DashboardActivity) mContext).refreshFragmentsOnResume();
                break;
            case R.id.btn_dashboard_backupNow:
                String btnText = btnBackupNow.getText().toString();
                // The label text is compared, so the bounce is skipped whenever the button
                // currently reads upgrade now, whatever state set it.
                if (!btnText.equals(getString(R.string.general_upgrade_now)))
                    v.startAnimation(bounce);
                if (BackupService.isServiceRunning()) {
                    BackupControlUtil.stopBackupService(mContext, this.getClass());
                } else {
                    if ((mUserInfoUtil.getIsSearchOnly() || SharedPrefUtil.isCurrentDeviceBackupActivated(mContext))
                            && mAccountInfoUtil.getAccountStatus() != AccountStatus.MACHINE_DELETED
                            && mMachineInfoUtil.getMchStatus() != Enumeration.MachineStatus.Archive) {
                        if (mAccountInfoUtil.getAccountStatus() != AccountStatus.ACCOUNT_EXPIRED && mAccountInfoUtil.getAccountStatus() != AccountStatus.INSTANT_STORAGE_UPDATE) {
                            ((DashboardActivity) mContext).refreshFragmentsOnResume();
                            handleBackupBtnClick();
                        } else {
                            AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) getActivity(), mG9Log);
                            ((DashboardActivity) mContext).refreshFragmentsOnResume();
                        }
                    } else {
                        if (mPlanInfoUtil.getPlanAllowedMobiles() != 0 && (mPlanInfoUtil.getPlanAllowedMobiles() == -1 || mPlanInfoUtil.getPlanAllowedMobiles() > mAccountInfoUtil.getUsedMobilesCount())) {
                            handleActivateButtonClick();
                        } else {
                            AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) getActivity(), mG9Log);
                            ((DashboardActivity) mContext).refreshFragmentsOnResume();
                        }

                    }
                }
                break;
        }
    }

    /**
     * Marks the device as not activated and the user as still in the wizard, then opens the
     * wizard; the refresh flag makes OnUpdateView redraw on return.
     */
    private void handleActivateButtonClick() {
        SharedPrefUtil.setshouldRefreshDashboard(mContext, true);
        SharedPrefUtil.setUserRegistrationStatus(mContext, Enumeration.UserRegistrationStatus.StillAtInitialWizard);
        SharedPrefUtil.setIsCurrentDeviceBackupActivated(mContext, false);
        startActivity(new Intent(mContext, InitialWizardActivity.class));
    }

    /**
     * Search-only and offline states retry through the same sync as pull-to-refresh; missing
     * permissions shake the status header, whose click handler re-requests them; otherwise the
     * button starts or stops the backup.
     */
    private void handleBackupBtnClick() {
        if (mUserInfoUtil.getIsSearchOnly() || currentDashboardStatus == DashboardStatus.NO_INTERNET_CONNECTION) {
            mPullToRefreshListener.onRefresh();
        } else if (mMachineInfoUtil.getMchStatus() == Enumeration.MachineStatus.Archive) {
            if (BackupService.isServiceRunning()) {
                BackupControlUtil.stopBackupService(mContext, this.getClass());
            } else {
                handleActivateButtonClick();
            }

        } else if (this.currentDashboardStatus == DashboardStatus.SOME_PERMISSIONS_DENIED) {
            Animation shakeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.shake);
            this.dashboard_status_header.startAnimation(shakeAnimation);
        } else {
            if (BackupService.isServiceRunning()) {
                BackupControlUtil.stopBackupService(mContext, this.getClass());
            } else {
                final Enumeration.Connection connectionType = AppUtil.getInternetConnectionType(mContext);
                // On mobile data with Wi-Fi-only upload set, a confirmation dialog appears and
                // only its positive button starts the backup; cancel and neutral just close it.
                if (connectionType == Enumeration.Connection.Mobile && BackupControlUtil.uploadOnWifiOnly(mContext)) {
                    onDialogListener wifiWarningListener = new onDialogListener() {
                        @Override
                        public void onPositiveClickListener(DialogFragment dialog) {
                            super.onPositiveClickListener(dialog);
                            dialog.dismiss();
                            BackupControlUtil.setBackupStartupMode(mContext, true);
                            BackupControlUtil.startBackupService(mContext, false, this.getClass());
                        }

                        @Override
                        public void onNegativeClickListener(DialogFragment dialog) {
                            super.onNegativeClickListener(dialog);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNeutralClickListener(DialogFragment dialog) {
                            super.onNeutralClickListener(dialog);
                            dialog.dismiss();
                        }
                    };
                    ShowDialog(getString(R.string.warning_3g_detected_title), getString(R.string.warning_uploading_on_mobile), getString(R.string.continue_anyway), getString(R.string.general_Cancel), wifiWarningListener);
                } else {
                    BackupControlUtil.setBackupStartupMode(mContext, true);
                    BackupControlUtil.startBackupService(mContext, false, this.getClass());
                }
            }

        }
    }

    /**
     * Dims the dashboard and turns the button into a red retry; handleBackupBtnClick treats the
     * offline status as a refresh request.
     */
    private void handleNoInternetStatus(DashboardStatus status) {
        dashboard_root_view.setAlpha((float) 0.5);
        this.dashboard_status_txt.setText(getString(status.getResText()));
        btnBackupNow.setBackgroundColor(getResources().getColor(R.color.background_red_color));
        btnBackupNow.setText(getString(R.string.general_retry));
    }

    /**
     * Collects the permissions of every enabled data selection; overlapping selections may add the
     * same permission more than once, and no enabled selection yields an empty list.
     */
    private ArrayList<PermissionUtil.GPermissions> getSelectedTypesPermissions() {
        ArrayList<PermissionUtil.GPermissions> requestedPermissions = new ArrayList<>();
        for (G9SelectionObject selectionObject : oDataStorage.getCurrentDataSelections().values()) {
            if (selectionObject.getSelectionStatus())
                requestedPermissions.addAll(selectionObject.getObjectPermissions());
        }

        return requestedPermissions;
    }

    /**
     * Tapping the status header re-requests permissions, and both outcomes redraw so the status
     * reflects what is now granted; the listener stays on the header afterwards.
     */
    private void handlePermissionDeniedStatus() {
        this.dashboard_status_txt.setTextColor(mContext.getResources().getColor(R.color.background_red_color));
        this.dashboard_status_txt.setText(getString(DashboardStatus.SOME_PERMISSIONS_DENIED.getResText()));

        this.dashboard_status_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), true, new PermissionUtil.onPermissionResultListener() {
                    @Override
                    public void onPermissionGranted() {
                        handleUI();
                    }

                    @Override
                    public void onPermissionDenied() {
                        handleUI();
                    }
                }, getSelectedTypesPermissions());
            }
        });
    }

    /**
     * Orders objects whose status is not NO_CHANGE before NO_CHANGE ones, then by ascending
     * getObjectOrder; e.g. a changed object with order 5 sorts before an unchanged one with order
     * 1, and two changed ones with orders 2 and 7 stay 2 then 7.
     */
    public static class CustomComparator implements Comparator<G9UIObject> {

        @Override
        public int compare(G9UIObject lhs, G9UIObject rhs) {
            if (lhs.getObjectStatus() == Enumeration.UploadObjectStatus.NO_CHANGE && rhs.getObjectStatus() != Enumeration.UploadObjectStatus.NO_CHANGE) {
                return 1;
            } else if (lhs.getObjectStatus() != Enumeration.UploadObjectStatus.NO_CHANGE && rhs.getObjectStatus() == Enumeration.UploadObjectStatus.NO_CHANGE) {
                return -1;
            }
            if (lhs.getObjectOrder() > rhs.getObjectOrder()) {
                return 1;
            } else if (lhs.getObjectOrder() < rhs.getObjectOrder()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public void onChangeConnectivityType(int typeConnection) {

    }

    @Override
    public void OnRestoreSendStats(int TotalFilesCount, int SuccessRestores, int FailedRestores, long StartingTime) {

    }

    /**
     * A gift that changes the account to a state needing sync triggers a full re-auth; otherwise a
     * redraw from cached data suffices.
     */
    @Override
    public void onGiftGiven() {
        if (mAccountInfoUtil.accountStatusRequireSync())
            OnForceAuthUserCalled();
        else
            handleUI();
    }

    /**
     * Removes any progress dialog for every broadcast. On a successful result it dismisses the
     * tracked offer or full-storage dialog and runs a forced sync without the purchase resync
     * step.
     */
    BroadcastReceiver PurchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing ResponseCode extra falls back to the default code, which IabResult then
            // interprets.
            int intentResultCode = intent.getIntExtra("ResponseCode", 6);
            IabResult iabRes = new IabResult(intentResultCode);

            vRemoveProgressDialog();

            if (!iabRes.isFailure() && iabRes.isSuccess()) {

                if (currentDialog != null) {
                    currentDialog.dismiss();
                }

                final boolean forceSync = true;
                final boolean resyncOnSuccess = false;
                syncAccount(forceSync, resyncOnSuccess, null);
            }
        }
    };

    /**
     * Performs a non-forced sync with no caller listener; handleBackupBtnClick also calls it
     * directly for retry and refresh.
     */
    public PullToRefreshView.OnRefreshListener mPullToRefreshListener = new PullToRefreshView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            final boolean forceSync = false;
            final boolean resyncOnSuccess = false;
            syncAccount(forceSync, resyncOnSuccess, null);
        }
    };

    /**
     * Success and failure both redraw from whatever account data is cached; the isAdded check
     * drops responses that arrive after the fragment is detached. The flag set here is cleared
     * again by handleUI.
     */
    ResponseListener mUserStatsRefreshResponseListener = new ResponseListener() {
        @Override
        public void onSuccessResponse(ServerResponse response) {
            if (isAdded() && getActivity() != null) {

                shouldUpdateUI = true;
                handleUI();
            }
        }

        @Override
        public void onFailedResponse(ServerResponse response) {
            if (isAdded() && getActivity() != null) {

                shouldUpdateUI = true;
                handleUI();
            }
        }
    };

    /**
     * Turning the switch on only opens the confirmation dialog; the preference is written on
     * confirm. Cancel unchecks the switch, which re-enters here with false, storing false and
     * recalculating the size text.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.dashboard_auto_delete_switch:
                if (b) {
                    showAutoDeleteConfirmationDialog();
                    mTracker.registerSettingChanged("Auto Delete Setting", 1L);
                } else {
                    handleAutoDeleteText(b);
                    SharedPrefUtil.setAutoDeleteEnabled(mContext, b);
                    mTracker.registerSettingChanged("Auto Delete Setting", 0L);

                }
                break;
        }
    }

    @Override
    public void onImportProgress(final Enumeration.FileType currentType, final int progress, final int max) {

    }

    /**
     * Callback from AppUtil.calculateAutoDeleteSize. The values are stored even when the fragment
     * is detached, so a later confirmation dialog can use them, but the text is only updated while
     * the fragment is added.
     */
    @Override
    public void updateAutoDeleteSizeText(Context mContext, long autoDeleteSize, boolean containsExternalData) {
        this.autoDeleteSize = autoDeleteSize;
        this.containsExternalData = containsExternalData;
        if (isAdded()) {

            // At or above 50 times _1_MB_In_Bytes the text names the formatted size; smaller
            // amounts use the generic wording.
            if (autoDeleteSize >= AppConstants._1_MB_In_Bytes * 50)
                tv_AutoDeleteText.setText(String.format(getActivity().getString(R.string.auto_delete_text),
                        AppUtil.formatSize(autoDeleteSize, false, true, 1)));
            else
                tv_AutoDeleteText.setText(String.format(getActivity().getString(R.string.auto_delete_text),
                        getString(R.string.auto_delete_text_space)));

        }

    }

    /**
     * Derives STORAGE_FULL or INSTANT_STORAGE_UPDATE from cached capacities before the handlers
     * run, then evaluates storage dialogs unless they were already handled. All arithmetic is on
     * longs, so percentages are truncated.
     */
    private void handleStorageStatusIfNeeded() {
        long plan_used_space = this.mUserInfoUtil.getUsrAllowedCapacity();
        long plan_used_cold_space = this.mUserInfoUtil.getUsrAllowedColdCapacity();
        long allowed_space = this.mUserInfoUtil.getUsedCapacity();
        long allowed_cold_space = this.mUserInfoUtil.getUsedColdCapacity();

        // A zero plan_used_space marks instant-storage-update and returns before the dialog logic
        // and before any percentage is computed.
        if (plan_used_space == 0.0f) {
            mAccountInfoUtil.setAccountStatus(AccountStatus.INSTANT_STORAGE_UPDATE);
            return;
        }

        long remaining_space = Math.max(plan_used_space - allowed_space, 0);
        long remaining_cold_space = Math.max(plan_used_cold_space - allowed_cold_space, 0);

        float progress = 0;
        float coldStorageProgress = 0;
        // Integer division truncates: allowed_space 995 over plan_used_space 1000 gives 99, and
        // 989 over 1000 gives 98.
        if (allowed_space > 0 && plan_used_space > 0) {
            progress = allowed_space * 100 / plan_used_space;
        }
        if (allowed_cold_space > 0 && plan_used_cold_space > 0) {
            coldStorageProgress = allowed_cold_space * 100 / plan_used_cold_space;
        }

        if (progress > 90 && progress < 99) {
            if (mAccountInfoUtil.getAccountStatus() != AccountStatus.NOT_SET) {

            } else {

            }
        } else if (!(coldStorageProgress > 90 && coldStorageProgress < 99) && (progress >= 99 || coldStorageProgress >= 99) && remaining_space <= 8388608f) {
            mAccountInfoUtil.setAccountStatus(AccountStatus.STORAGE_FULL);
        }
        // The activity's reset flag is consumed here and re-arms the dialog check once.
        if (((DashboardActivity) getActivity()).shouldResetStorageDialogFlag) {
            ((DashboardActivity) getActivity()).shouldResetStorageDialogFlag = false;
            isStorageDialogShown = false;
        }
        if (!isStorageDialogShown) {
            handelDialogs();
        }

    }

    /**
     * Tablets re-lay out the footer for the new orientation before the superclass handles the
     * change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (AppUtil.bIsTablet(mContext)) {
            resetLayoutForTablet(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Does nothing unless purchases or earn-free-space are enabled. A NOT_SET account clears both
     * stored dialog dates to -1, so the next storage-full period starts its timing afresh; the
     * later branches set isStorageDialogShown.
     */
    private void handelDialogs() {
        if (!getResources().getBoolean(R.bool.enable_Google_Purchase) && !getResources().getBoolean(R.bool.enable_EarnFreeSpace))
            return;
        //in case account is not set, reset the shown dates of the storage dialogs
        if (mAccountInfoUtil.getAccountStatus() == AccountStatus.NOT_SET) {
            SharedPrefUtil.setLastSpecialOfferDialogShownDate(mContext, -1);
            SharedPrefUtil.setLastFullSpaceDialogShownDate(mContext, -1);
            return;
        }
        if (mAccountInfoUtil.getAccountStatus() == AccountStatus.INSTANT_STORAGE_ALMOST_FULL && !getActivity().getResources().getBoolean(R.bool.IsUnderAOS)) {
            ShowAlmostFullStorageDialog();
            isStorageDialogShown = true;
        } else if (mAccountInfoUtil.getAccountStatus() == AccountStatus.COLD_STORAGE_ALMOST_FULL) {
            isStorageDialogShown = true;
        } else if (mAccountInfoUtil.getAccountStatus() == AccountStatus.STORAGE_FULL) {
            // The first time storage is seen full, that moment is recorded; the 24-hour
            // special-offer delay is measured from it.
            if (SharedPrefUtil.getLastFullSpaceDialogShownDate(mContext) == -1) {
                SharedPrefUtil.setLastFullSpaceDialogShownDate(mContext, System.currentTimeMillis());
            }
            if (mPlanInfoUtil.getPlanType() == Enumeration.AccountType.Home && (mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Trial || mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Free) && getResources().getBoolean(R.bool.enable_StorageFull_SpecialOffer))//user has non paid account
            {
                // The first offer waits until 86,400,000 ms (24 hours) have passed since storage
                // was first seen full, then records the offer time, schedules a four-hour alarm
                // and shows the dialog.
                if (SharedPrefUtil.getLastSpecialOfferDialogShownDate(mContext) == -1)//first time user see special offer after storage full dialog
                {
                    long diff = System.currentTimeMillis() - SharedPrefUtil.getLastFullSpaceDialogShownDate(mContext);
                    if (diff >= 1000 * 60 * 60 * 24)//24 hours
                    {
                        SharedPrefUtil.setLastSpecialOfferDialogShownDate(mContext, System.currentTimeMillis());
                        ScheduleTimeUtil.setSpecialOfferAlarm(mContext, Enumeration.AlarmType.SpecialOffer, SharedPrefUtil.getLastSpecialOfferDialogShownDate(mContext), AlarmManager.INTERVAL_HOUR * 4, "4Hours");
                        ShowSpecialOfferDialog();
                        isStorageDialogShown = true;
                    }

                } else //check if the 24 hours have not passed yet
                {
                    // After the first offer the dialog shows again only within 24 hours of it:
                    // shown at T, reopening at T+23h shows it with about an hour left, while at
                    // T+25h nothing appears.
                    long diff = System.currentTimeMillis() - SharedPrefUtil.getLastSpecialOfferDialogShownDate(mContext);
                    if (diff <= 1000 * 60 * 60 * 24)//24 hours
                    {
                        ShowSpecialOfferDialog();
                        isStorageDialogShown = true;
                    }
                }
            }
            isStorageDialogShown = true;
        }
    }

    /**
     * Builds the special-offer dialog from its layout: a dismiss icon, a price line, a styled
     * offer button and a countdown to the end of the 24-hour offer window.
     */
    public void ShowSpecialOfferDialog() {
        ShowDialog(null, null, new onDialogListener() {
            @Override
            public void onBuildDoneListener(Dialog dialog) {
                super.onBuildDoneListener(dialog);

                mTracker.registerScreen("Special Offer Dialog");

                dialog.contentMargin(0, 0, 0, 0);

                // Stored so PurchaseReceiver can dismiss this dialog once a purchase succeeds.
                currentDialog = ((BaseFragmentActivity) mContext).getDialogFragment();
                //TextViews
                TextView btnPrice = (TextView) dialog.findViewById(R.id.Special_Offer_Price_TextView);
                //Buttons
                Button btnHighOffer = (Button) dialog.findViewById(R.id.Special_Offer_BuyMore_Button);
                //Tickers
                TickerView mTimerView = dialog.findViewById(R.id.Special_Offer_dgd_timer);
                ImageView btnDismiss = (ImageView) dialog.findViewById(R.id.SpecialOffer_Dismiss_Icon);
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // the offer is priced with the first store plan other than NOT_SET
                StorePlans.Plans currentPlan = null;
                for (StorePlans.Plans plan : StorePlans.Plans.values()) {
                    if (plan != StorePlans.Plans.NOT_SET) {
                        currentPlan = plan;
                        break;
                    }
                }

                // The plan's own yearly price is used unless the store's SKU details have loaded
                // and include this plan's yearly SKU, in which case the store's price string
                // replaces it.
                String price = "0.0";
                if (currentPlan != null) {
                    String sku = currentPlan.getYearlySKU();
                    price = currentPlan.getPlanYearlyPrice();
                    if (G9Application.isRequestSkuDetailsFinished && G9Application.skuDetailsList.size() > 0) {
                        SkuDetails details = G9Application.skuDetailsList.get(sku);
                        if (details != null) {
                            price = details.getPrice();
                        }
                    }
                }

                String skuDetailsCharge;

                SpannableStringBuilder builder2 = new SpannableStringBuilder();

                Spannable spannableTitle = new SpannableString(getString(R.string.Special_Offer_Dialog_ButtonText1));
                Spannable spannableSubTitle = new SpannableString(getString(R.string.Special_Offer_Dialog_ButtonText2));
                Spannable spannableSecondTitle = new SpannableString(getString(R.string.Special_Offer_Dialog_ButtonText3));
                spannableTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableTitle.length(), 0);
                builder2.append(spannableTitle);
                spannableSubTitle.setSpan(new RelativeSizeSpan(0.6f), 0, spannableSubTitle.length(), 0);
                builder2.append(spannableSubTitle);
                spannableSecondTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableSecondTitle.length(), 0);
                builder2.append(spannableSecondTitle);

                btnHighOffer.setText(builder2);

                // The price is formatted into the charge text and coloured from where it first
                // appears in that text.
                skuDetailsCharge = String.format(getString(R.string.Charge_With_Normal_Price2), price);
                Spannable wordtoSpan = new SpannableString(skuDetailsCharge);
                wordtoSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.light_blue)), skuDetailsCharge.indexOf(price), skuDetailsCharge.indexOf(price) + price.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                btnPrice.setText(wordtoSpan);

                //set characters for the timer
                mTimerView.setCharacterList(TickerUtils.getDefaultListForUSCurrency());

                //set Tickers timers
                long timerLeft = 1000 * 60 * 60 * 24 - (System.currentTimeMillis() - SharedPrefUtil.getLastSpecialOfferDialogShownDate(mContext));
                CountDownTimer specialofferTimer = new CountDownTimer(timerLeft, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        String time = AppUtil.getMillisInTime(millisUntilFinished);
                        mTimerView.setText(time);
                    }

                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                    }
                }.start();

                // The buy button shows a blocking progress dialog and records the action;
                // PurchaseReceiver removes that progress dialog when the purchase broadcast
                // arrives.
                btnHighOffer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vShowProgressDialog(getString(R.string.general_please_wait), false);
                        mTracker.registerActionPerformed("Purchase", "Special Offer");
                    }
                });
            }
        }, false, R.layout.special_offer_dialog);
    }

    /**
     * Builds the almost-full dialog: each button text is a bold title, a line break and a subtitle
     * at 60% size. Buy-more opens the upgrade flow and get-free opens the earn-free-space screen
     * with a slide transition.
     */
    public void ShowAlmostFullStorageDialog() {

        ShowDialog(null, null, new onDialogListener() {
            @Override
            public void onBuildDoneListener(Dialog dialog) {
                super.onBuildDoneListener(dialog);

                mTracker.registerScreen("Almost Full Storage Dialog");

                dialog.contentMargin(0, 0, 0, 0);
                //Buttons
                MaterialButton btnBuyMore = dialog.findViewById(R.id.Almost_Full_Space_BuyMore_Button);
                Button btnGetFree = (Button) dialog.findViewById(R.id.Almost_Full_Space_GetFree_Button);
                ImageView btnDismiss = (ImageView) dialog.findViewById(R.id.AlmostFullStorage_Dismiss_Icon);

                SpannableStringBuilder builder1 = new SpannableStringBuilder();

                Spannable spannableTitle = new SpannableString(getString(R.string.Storage_Dialog_Buy_More_Space));
                Spannable spannableSubTitle = new SpannableString(getString(R.string.Storage_Dialog_Amazing_Low_Price));
                spannableTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableTitle.length(), 0);
                builder1.append(spannableTitle);
                builder1.append(System.getProperty("line.separator"));
                spannableSubTitle.setSpan(new RelativeSizeSpan(0.6f), 0, spannableSubTitle.length(), 0);
                builder1.append(spannableSubTitle);
                btnBuyMore.setText(builder1);

                SpannableStringBuilder builder2 = new SpannableStringBuilder();

                spannableTitle = new SpannableString(getString(R.string.Storage_Dialog_Get_FREE_Space));
                spannableSubTitle = new SpannableString(getString(R.string.Storage_Dialog_invite));
                spannableTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableTitle.length(), 0);
                builder2.append(spannableTitle);
                builder2.append(System.getProperty("line.separator"));
                spannableSubTitle.setSpan(new RelativeSizeSpan(0.6f), 0, spannableSubTitle.length(), 0);
                builder2.append(spannableSubTitle);
                btnGetFree.setText(builder2);

                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnBuyMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) mContext, mG9Log);
                    }
                });

                btnGetFree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                        mContext.startActivity(new Intent(mContext, EarnFreeSpaceActivity.class));
                    }
                });

            }
        }, false, R.layout.almost_full_dialog);
    }

    /**
     * Cold-storage variant of the almost-full dialog on its own layout; only dismiss and buy-more
     * get click handlers, and buy-more opens the upgrade flow.
     */
    public void ShowColdStorageAlmostFullDialog() {

        ShowDialog(null, null, new onDialogListener() {
            @Override
            public void onBuildDoneListener(Dialog dialog) {
                super.onBuildDoneListener(dialog);

                mTracker.registerScreen("Almost Full Storage Dialog");

                dialog.contentMargin(0, 0, 0, 0);
                //Buttons
                Button btnBuyMore = (Button) dialog.findViewById(R.id.Almost_Full_Space_BuyMore_Button);
                ImageView btnDismiss = (ImageView) dialog.findViewById(R.id.AlmostFullStorage_Dismiss_Icon);

                SpannableStringBuilder builder1 = new SpannableStringBuilder();

                Spannable spannableTitle = new SpannableString(getString(R.string.Storage_Dialog_Buy_More_Space));
                Spannable spannableSubTitle = new SpannableString(getString(R.string.Storage_Dialog_Amazing_Low_Price));
                spannableTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableTitle.length(), 0);
                builder1.append(spannableTitle);
                builder1.append(System.getProperty("line.separator"));
                spannableSubTitle.setSpan(new RelativeSizeSpan(0.6f), 0, spannableSubTitle.length(), 0);
                builder1.append(spannableSubTitle);
                btnBuyMore.setText(builder1);

                SpannableStringBuilder builder2 = new SpannableStringBuilder();

                spannableTitle = new SpannableString(getString(R.string.Storage_Dialog_Get_FREE_Space));
                spannableSubTitle = new SpannableString(getString(R.string.Storage_Dialog_invite));
                spannableTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableTitle.length(), 0);
                builder2.append(spannableTitle);
                builder2.append(System.getProperty("line.separator"));
                spannableSubTitle.setSpan(new RelativeSizeSpan(0.6f), 0, spannableSubTitle.length(), 0);
                builder2.append(spannableSubTitle);

                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnBuyMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) mContext, mG9Log);
                    }
                });
            }
        }, false, R.layout.cold_storage_almost_full_dialog);
    }

    /**
     * Full-storage dialog with buy-more and get-free actions; it is stored in currentDialog so a
     * completed purchase can close it.
     */
    public void ShowFullStorageDialog() {

        ShowDialog(null, null, new onDialogListener() {
            @Override
            public void onBuildDoneListener(Dialog dialog) {
                super.onBuildDoneListener(dialog);
                currentDialog = ((BaseFragmentActivity) mContext).getDialogFragment();

                mTracker.registerScreen("Full Storage Dialog");

                dialog.contentMargin(0, 0, 0, 0);
                //Buttons
                Button btnBuyMore = (Button) dialog.findViewById(R.id.Full_Space_BuyMore_Button);
                Button btnGetFree = (Button) dialog.findViewById(R.id.Full_Space_GetFree_Button);
                ImageView btnDismiss = (ImageView) dialog.findViewById(R.id.FullStorage_Dismiss_Icon);

                SpannableStringBuilder builder1 = new SpannableStringBuilder();

                Spannable spannableTitle = new SpannableString(getString(R.string.Storage_Dialog_Buy_More_Space));
                Spannable spannableSubTitle = new SpannableString(getString(R.string.Storage_Dialog_Amazing_Low_Price));
                spannableTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableTitle.length(), 0);
                builder1.append(spannableTitle);
                builder1.append(System.getProperty("line.separator"));
                spannableSubTitle.setSpan(new RelativeSizeSpan(0.6f), 0, spannableSubTitle.length(), 0);
                builder1.append(spannableSubTitle);
                btnBuyMore.setText(builder1);

                SpannableStringBuilder builder2 = new SpannableStringBuilder();

                spannableTitle = new SpannableString(getString(R.string.Storage_Dialog_Get_FREE_Space));
                spannableSubTitle = new SpannableString(getString(R.string.Storage_Dialog_invite));
                spannableTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableTitle.length(), 0);
                builder2.append(spannableTitle);
                builder2.append(System.getProperty("line.separator"));
                spannableSubTitle.setSpan(new RelativeSizeSpan(0.6f), 0, spannableSubTitle.length(), 0);
                builder2.append(spannableSubTitle);
                btnGetFree.setText(builder2);

                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnBuyMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) mContext, mG9Log);
                    }
                });

                btnGetFree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                        mContext.startActivity(new Intent(mContext, EarnFreeSpaceActivity.class));
                    }
                });
            }
        }, false, R.layout.full_space_dialog);
    }

    /**
     * The title names the estimated space only when the last computed size is at least 50 times
     * _1_MB_In_Bytes; otherwise the generic title is used.
     */
    private void showAutoDeleteConfirmationDialog() {

        String titleString = autoDeleteSize >= AppConstants._1_MB_In_Bytes * 50 ? String.format(getString(R.string.auto_delete_confirm_title), AppUtil.formatSize(autoDeleteSize, false, true, 1)) :
                getString(R.string.auto_delete_confirm_title_with_no_space);
        final String title = titleString;
        ShowDialog(getString(R.string.auto_delete_confirm_title_with_no_space), getString(R.string.cancel_label), new onDialogListener() {
            @Override
            public void onBuildDoneListener(Dialog dialog) {
                super.onBuildDoneListener(dialog);
                dialog.contentMargin(0, 0, 0, 0);
                TextView mAutoDeleteInfo = (TextView) dialog.findViewById(R.id.tv_save_space_text);
                TextView titleTv = (TextView) dialog.findViewById(R.id.Save_Space_Title_TextView);
                titleTv.setText(title);
                mAutoDeleteInfo.setText(String.format(getResources().getString(R.string.auto_delete_confirm_dialog), getString(R.string.app_name)));

            }

            @Override
            public void onPositiveClickListener(DialogFragment dialog) {
                super.onPositiveClickListener(dialog);
                // Confirming stores the preference and updates the text before any permission
                // step, so a denied storage-access request unchecks the switch, and
                // onCheckedChanged then stores false again.
                SharedPrefUtil.setAutoDeleteEnabled(mContext, true);
                mTracker.registerSettingChanged("Auto Delete Dialog confirmed", 1L);
                handleAutoDeleteText(true);
                // Data outside app storage needs storage-access permission first; in every path
                // auto-delete starts only when no backup is running.
                if (containsExternalData) {
                    if (!AppUtil.hasExternalPermission(mContext)) {
                        documentPikerUtil.triggerStorageAccessFramework(new PermissionUtil.onPermissionResultListener() {
                            @Override
                            public void onPermissionGranted() {

                                if (!BackupService.isServiceRunning())
                                    AutoDeleteService.startAutoDelete(mContext);

                            }

                            @Override
                            public void onPermissionDenied() {
                                switch_Auto_Delete.setChecked(false);
                            }
                        });

                    } else {
                        if (!BackupService.isServiceRunning())
                            AutoDeleteService.startAutoDelete(mContext);
                    }
                } else {
                    if (!BackupService.isServiceRunning())
                        AutoDeleteService.startAutoDelete(mContext);
                }

                dialog.dismiss();
            }


            @Override
            public void onNegativeClickListener(DialogFragment dialog) {
                super.onNegativeClickListener(dialog);
                // Cancelling unchecks the switch, which runs onCheckedChanged with false and
                // leaves the preference off.
                switch_Auto_Delete.setChecked(false);
                dialog.dismiss();
            }

        }, false, R.layout.save_space_dialog);
    }

    /**
     * Enabled shows the fixed auto-delete wording at once; disabled starts an asynchronous size
     * calculation that updates the text through updateAutoDeleteSizeText.
     */
    private void handleAutoDeleteText(boolean isAutoDeleteEnabled) {
        if (isAutoDeleteEnabled)
            tv_AutoDeleteText.setText(String.format(getString(R.string.auto_delete_text), getString(R.string.auto_delete_text_space)));
        else
            AppUtil.calculateAutoDeleteSize(mContext, this, mHandler);
    }

    private void resetLayoutForTablet(Configuration newConfig) {

        // Only landscape and portrait change the footer; other orientation values leave it as it
        // was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            v_emptyFooter.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            v_emptyFooter.setVisibility(View.VISIBLE);

        }
        // The refresh style is reset 200 ms later, and only if the fragment is still attached when
        // the runnable runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    mPullToRefreshView.setRefreshStyle(0);
            }
        }, 200);


    }
}
