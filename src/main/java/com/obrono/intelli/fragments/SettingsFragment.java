/*
 * Builds the app's settings screen from an XML preference resource and sends each tapped
 * preference to a sub-screen, a confirmation dialog, a web page or a direct action. onCreate
 * inflates the preferences and creates the info helpers. onActivityCreated runs one init method
 * per item; each looks up its preference by key, registers this fragment as the click listener,
 * and removes or disables the item based on resource flags or account state. onPreferenceClick
 * then dispatches on the key. The About and account-info dialogs share one visibility flag, the
 * sign-out dialog uses a click guard, and the debug-log action packs log files into an archive and
 * hands it to an email chooser.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obrono.intelli.R;
import com.obrono.intelli.activities.EasterEggActivity;
import com.obrono.intelli.activities.SettingsActivity;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.base.BasePreferenceFragment;
import com.obrono.intelli.customviews.AboutDialog;
import com.obrono.intelli.customviews.CustomSwitchPreference;
import com.obrono.intelli.customviews.materialabout.builder.AboutBuilder;
import com.obrono.intelli.customviews.materialabout.views.AboutView;
import com.obrono.intelli.customviews.materialabout.views.AutoFitGridLayout;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.LogArchiveUtil;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MultiTenantInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.WebViewUtil;
import com.rey.material.app.DialogFragment;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the click, change and item-click callbacks so that one fragment instance can serve as
 * the listener for every preference it wires up.
 */
public class SettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, AdapterView.OnItemClickListener {
    private final String TAG = "SettingsFrag";
    /**
     * Request code for launching EasterEggActivity; onActivityResult also passes it back to the
     * host activity as a result code.
     */
    private static final int REQUEST_CLAIM_EASTER_EGG = 155;
    /**
     * Result code set on the host activity when a Home-plan user taps the upgrade action, just
     * before the host is finished; public so the caller of the settings activity can compare
     * against it.
     */
    public static final int REQUEST_OPEN_SOTRE = 200;
    /**
     * Result code set on the host activity when the sync action in the account-info dialog is
     * tapped; the host is finished about three seconds later.
     */
    public static final int REQUEST_SYNC_ACC = 201;
    /**
     * Each key constant must match a key in R.xml.settings_options, otherwise findPreference
     * returns null for it.
     */
    private final String CATEGORY_GENERAL_KEY = "CATEGORY_GENERAL_KEY";
    private PreferenceCategory category_general;
    private final String AUTO_UPLOAD_SETTINGS_KEY = "AUTO_UPLOAD_SETTINGS_KEY";
    private final String NOTIFICATION_KEY = "NOTIFICATION_KEY";
    private final String FAVORITES_KEY = "FAVORITES_KEY";
    private final String SIGNOUT_OPTION = "SIGNOUT_OPTION_KEY";
    private final String CLEAR_CACHE_KEY = "CLEAR_CACHE_KEY";
    private final String OCR_KEY = "OCR_KEY";
    private final String WHATS_NEW_KEY = "WHATS_NEW_KEY";
    private final String AUTO_DELETE_OPTION = "AUTO_DELETE_OPTION";
    /**
     * Parallel arrays read only by MyAdapter; getCount uses the length of titleResId, so summary
     * must be at least as long or getView fails at the higher positions.
     */
    private int[] titleResId;
    private String[] summary;
    private final String ABOUT_OPTION = "ABOUT_OPTION_KEY";
    private final String ACCOUNT_INFO_OPTION = "ACCOUNT_INFO_OPTION_KEY";
    private final String DELETE_ACCOUNT_OPTION = "DELETE_ACCOUNT_OPTION_KEY";
    /**
     * Guards the sign-out item against double taps: it is cleared when the dialog opens and set
     * again on cancel or negative. The positive path leaves it false because sign-out restarts the
     * app.
     */
    boolean allowClick = true;
    /**
     * Shared by showAboutScreen and showAccountInfoScreen so that only one of those dialogs is
     * open at a time; the dialogs' close buttons reset it.
     */
    private boolean isAboutDialogVisible = false;
    /**
     * Filled in by showAccountInfoScreen, from the multi-tenant, reseller or default resource in
     * that order of precedence.
     */
    private String mFeedBackURL;
    private MultiTenantInfoUtil mMultiTenantInfoUtil;
    private MachineInfoUtil mMachineInfo;
    private ResellerInfoUtil mResellerUtil;
    /**
     * Holds the account-info dialog so that the sync action's click listener, created before the
     * dialog, can dismiss it when tapped.
     */
    AlertDialog dialog;
    
    // Log archive functionality
    private final String SEND_LOGS_OPTION = "SEND_LOGS_OPTION_KEY";
    
    // For auto-opening AutoUpload settings
    private Boolean openAutoUpload = false;

    /**
     * Reads the launch arguments, inflates the preference hierarchy and creates the helper objects
     * that the account-info dialog uses later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Check if we should open AutoUpload settings immediately
        Bundle args = getArguments();
        // The key is checked before reading it, so a missing argument leaves the default false
        // instead of depending on getBoolean's fallback.
        if (args != null && args.containsKey("openAutoUpload")) {
            openAutoUpload = args.getBoolean("openAutoUpload", false);
        }
        
        // Must run before any findPreference call, since the category and every keyed item come
        // from this resource.
        addPreferencesFromResource(R.xml.settings_options);
        category_general = (PreferenceCategory) findPreference(CATEGORY_GENERAL_KEY);
        category_general.setTitle(getString(R.string.settings_category_general_title).toUpperCase());
        mResellerUtil = new ResellerInfoUtil(mContext);
        mMachineInfo = new MachineInfoUtil(mContext);
        mMultiTenantInfoUtil = new MultiTenantInfoUtil(mContext);
    }


    /**
     * Every item is wired here, once the host activity exists. initAutoUploadSettingsPref runs
     * again on each resume and view update, while the others run only once per creation.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAutoUploadSettingsPref();
        // Forces the debug-log setting on every time the screen opens; onPause repeats the write.
        initDebugLogsAlwaysEnabled();
        initSignoutOption();
        initNotificationsOption();
        initFavoritesOption();
        initClearCacheOption();
        initOCROption();
        initWhatsNewOption();
        initDeleteAccountOption();
        initAccountInfoPref();
        initAboutOption();
        initSendLogsOption();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Refreshes the auto-upload item and user info each time the screen returns to the foreground,
     * then opens the auto-upload sub-screen if the arguments asked for it.
     */
    @Override
    public void onResume() {
        super.onResume();
        handleOnResume();
        AppUtil.sGetUserInfo(mContext, true);
        
        // Open AutoUpload settings if requested through the arguments
        if (openAutoUpload) {
            openAutoUpload = false;
            startFrag(new AutoUploadSettingsFrag());
        }
    }

    /**
     * Shared by onResume and OnUpdateView so that both refresh paths recheck the auto-upload
     * item's enabled state.
     */
    private void handleOnResume() {
        initAutoUploadSettingsPref();
    }

    /**
     * Ensures the auto-upload item is a plain tappable preference and disables it for accounts
     * that cannot back up.
     */
    private void initAutoUploadSettingsPref() {
        Preference p = findPreference(AUTO_UPLOAD_SETTINGS_KEY);
        if (p == null) return;
        p.setOnPreferenceClickListener(this);
        // When the XML declares the item as a switch, it is swapped for a plain Preference with
        // the same key, title and summary, so a tap opens the sub-screen instead of toggling. The
        // replacement gets this fragment as click listener on the next call (onResume makes one),
        // because the listener above was set on the removed switch.
        if (p instanceof CustomSwitchPreference) {
            String key = p.getTitle().toString();
            String summaryOn = p.getSummary().toString();
            category_general.removePreference(p);
            p = new Preference(mContext);
            // Non-persistent, so the plain replacement writes no value under the shared key.
            p.setPersistent(false);
            p.setKey(AUTO_UPLOAD_SETTINGS_KEY);
            p.setTitle(key);
            p.setSummary(summaryOn);
            category_general.addPreference(p);
        }

        // Search-only accounts, and devices where backup is not activated, see the item greyed
        // out; setShouldDisableView also makes the view render as disabled.
        if (mUserInfoUtil.getIsSearchOnly() || !SharedPrefUtil.isCurrentDeviceBackupActivated(mContext)) {
            p.setShouldDisableView(true);
            p.setEnabled(false);
        }
    }

    private void initSignoutOption() {
        Preference p = findPreference(SIGNOUT_OPTION);
        // The summary resource holds a format placeholder that is filled with the app name.
        p.setSummary(String.format(mContext.getString(R.string.signout_description), AppResUtil.getAppName(mContext)));
        if (p == null) return;
        p.setOnPreferenceClickListener(this);
    }

    private void initAboutOption() {
        Preference p = findPreference(ABOUT_OPTION);
        if (p == null) return;
        p.setOnPreferenceClickListener(this);
    }

    private void initClearCacheOption() {
        Preference p = findPreference(CLEAR_CACHE_KEY);
        // The summary is formatted with the app name, as with the sign-out item.
        p.setSummary(String.format(mContext.getString(R.string.Clear_Cache_Summary), AppResUtil.getAppName(mContext)));

        if (p == null) return;

        p.setOnPreferenceClickListener(this);
    }

    private void initWhatsNewOption() {
        Preference p = findPreference(WHATS_NEW_KEY);
        p.setSummary(mContext.getString(R.string.Whats_New_Summary));

        if (p == null)
            return;

        p.setOnPreferenceClickListener(this);

        // Builds with the enable_whats_new flag off drop the item from the root screen entirely.
        if (!getResources().getBoolean(R.bool.enable_whats_new)) {
            getPreferenceScreen().removePreference(p);
        }
    }

    private void initDeleteAccountOption() {
        Preference p = findPreference(DELETE_ACCOUNT_OPTION);

        if (p == null) return;

        p.setOnPreferenceClickListener(this);

        // The deletion entry appears only when the EnableDeleteAccount resource flag is true.
        if (!getResources().getBoolean(R.bool.EnableDeleteAccount)) {
            getPreferenceScreen().removePreference(p);
        }
    }

    private void initNotificationsOption() {
        Preference p = findPreference(NOTIFICATION_KEY);
        if (p == null) return;
        p.setOnPreferenceClickListener(this);
    }

    private void initFavoritesOption() {
        Preference p = findPreference(FAVORITES_KEY);
        if (p == null) return;
        p.setOnPreferenceClickListener(this);
    }

    /**
     * Also called from the OCR dialog's finish callback, so the summary follows the new enabled
     * state after the user changes it.
     */
    private void initOCROption() {
        Preference p = findPreference(OCR_KEY);

        // When OCR is unavailable to the app, the item is removed from the root screen. Otherwise
        // its summary offers the opposite of the current photo-text-search setting.
        if (AppUtil.isOCREnabled(mContext)) {
            if (!SharedPrefUtil.isEnablePhotoTextSearch(mContext)) {
                // If OCR is not active in the user's account, set the summary to "Enable OCR".
                p.setSummary(mContext.getString(R.string.setting_Enable_OCR));
            } else {
                // If OCR is active, set the summary to "Disable OCR".
                p.setSummary(mContext.getString(R.string.setting_disable_OCR));
            }

            if (p == null) return;
            p.setOnPreferenceClickListener(this);
        } else {
            getPreferenceScreen().removePreference(p);
        }
    }

    private void initDebugLogsAlwaysEnabled() {
        // Always keep debug logs enabled - no user option to disable
        SharedPrefUtil.setLogsEnabled(mContext, true);
    }

    /**
     * Writes the debug-log flag again when leaving, so it stays on even if something else changed
     * it while the screen was open.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Always ensure debug logs are enabled when leaving settings
        SharedPrefUtil.setLogsEnabled(mContext, true);
    }

    private void initAccountInfoPref() {
        Preference p = findPreference(ACCOUNT_INFO_OPTION);
        if (p == null) return;
        p.setOnPreferenceClickListener(this);
    }

    private void initSendLogsOption() {
        Preference p = findPreference(SEND_LOGS_OPTION);
        if (p == null) return;
        p.setOnPreferenceClickListener(this);
    }

    /**
     * Handles a toggle of the auto-upload switch: it records the change, stores it, reschedules
     * alarms and opens the detail screen.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        // newValue is cast to boolean, so this only works for two-state preferences. The tracker
        // label is 1 for on and 0 for off.
        long label = ((boolean) newValue)? 1 : 0;
        if (key.equals(AUTO_UPLOAD_SETTINGS_KEY)){
            mTracker.registerSettingChanged("AutoUpload Toggle", label);
            SharedPrefUtil.setAutoUploadenabled(mContext, (boolean) newValue);
            // Runs after the new value is stored, so the alarm reset sees the updated auto-upload
            // setting.
            ScheduleTimeUtil.resetScheduleAlarmsIfNeeded(mContext);
            startFrag(new AutoUploadSettingsFrag());
        }
        return true;
    }

    /**
     * Dispatches on the preference key and always returns true, which marks the click as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key.equals(AUTO_UPLOAD_SETTINGS_KEY)) {
            startFrag(new AutoUploadSettingsFrag());
        } else if (key.equals(ACCOUNT_INFO_OPTION)) {
            showAccountInfoScreen();
        } else if (key.equals(SEND_LOGS_OPTION)) {
            sendLogsByEmail();
        } else if (key.equals(ABOUT_OPTION)) {
            // The Intelligent flavor uses its own AboutDialog and clears the shared visibility
            // flag on dismiss; the other flavors build the About view with AboutBuilder.
            if (AppUtil.isIntelligentFlavor()) {
                AboutDialog about = new AboutDialog(getActivity());
                about.setOnDismissListener(dialog -> isAboutDialogVisible = false);
                about.show();
            } else
                showAboutScreen();
        } else if (key.equals(NOTIFICATION_KEY)) {
            startFrag(new NotificationsSettingsFragment());
        } else if (key.equals(FAVORITES_KEY)) {

            startFrag(new FavoritesSettingsFragment());
        } else if (key.equals(SIGNOUT_OPTION)) {
            // Only the first tap opens the dialog; later taps are ignored until the dialog resets
            // allowClick.
            if (allowClick) {
                allowClick = false;
                showSignOutConfirmationDialog();
            }
        } else if (key.equals(CLEAR_CACHE_KEY)) {
            showClearCacheConfirmationDialog();
        } else if (key.equals(OCR_KEY)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isSignUp", false);

            OCRFragment fragment = new OCRFragment();
            fragment.setArguments(bundle);

            // Any OCRFragment already registered under the same tag is removed first, so repeated
            // taps do not stack dialogs.
            FragmentManager mgr = getFragmentManager();
            Fragment frag = mgr.findFragmentByTag(fragment.getClass().getName());
            if (frag != null) {
                mgr.beginTransaction().remove(frag).commit();
            }

            fragment.show(mgr, fragment.getClass().getName());
            // The callback is set after show(); it re-runs initOCROption when the dialog finishes
            // so the summary shows the new state.
            fragment.setOCRDialogCallbacks(new OCRFragment.OCRDialogCallbacks() {
                @Override
                public void onDialogFinished() {
                    initOCROption(); // Update OCR summary after the dialog is closed.
                }
            });
        } else if (key.equals(WHATS_NEW_KEY)) {
            // Casts mContext, so the host must be a BaseFragmentActivity or this throws
            // ClassCastException.
            AppUtil.ShowWhatIsNewDialog((BaseFragmentActivity) mContext);
        } else if (key.equals(DELETE_ACCOUNT_OPTION)) {
            showConfirmAccountDeletionDialog();
        }
        return true;
    }

    /**
     * Confirms account deletion. The positive button opens the deletion URL in a web view and
     * performs no deletion locally. Negative and cancel reset allowClick.
     */
    public void showConfirmAccountDeletionDialog(){
        ShowDialog("Confirm Account Deletion", "Are you sure you want to delete your account? Deleting your account will permanently erase all your data. After deletion, your account will no longer be accessible and you won't be able to recover any information or data. This action cannot be undone.", "Delete Account", getString(R.string.general_Cancel), new onDialogListener() {
            @Override
            public void onPositiveClickListener(DialogFragment dialogFragment) {
                super.onPositiveClickListener(dialogFragment);
                dialogFragment.dismiss();
                WebViewUtil.show(mContext, mContext.getString(R.string.deleteAccountUrl));

            }

            @Override
            public void onNegativeClickListener(DialogFragment dialogFragment) {
                super.onNegativeClickListener(dialogFragment);
                allowClick = true;
                dialogFragment.dismiss();
            }

            @Override
            public void onCancelListener(DialogInterface dialog) {
                allowClick = true;
            }
        });
    }

    /**
     * Asks before signing out. Only the positive button proceeds to handleSignout; negative or
     * cancel re-enable the sign-out item through allowClick.
     */
    private void showSignOutConfirmationDialog() {
        ShowDialog(mContext.getString(R.string.signout), String.format(mContext.getString(R.string.are_you_sure_signout), AppResUtil.getAppName(mContext)), getString(R.string.signout), getString(R.string.general_Cancel), new onDialogListener() {
            @Override
            public void onPositiveClickListener(DialogFragment dialogFragment) {
                super.onPositiveClickListener(dialogFragment);
                dialogFragment.dismiss();
                handleSignout();
            }

            @Override
            public void onNegativeClickListener(DialogFragment dialogFragment) {
                super.onNegativeClickListener(dialogFragment);
                allowClick = true;
                dialogFragment.dismiss();
            }

            @Override
            public void onCancelListener(DialogInterface dialog) {
                allowClick = true;
            }
        });
    }

    /**
     * Confirmation for clearing the cache. It uses no click guard, so repeated taps can each open
     * a dialog.
     */
    private void showClearCacheConfirmationDialog() {
        ShowDialog(mContext.getString(R.string.Clear_Cache_Settings), String.format(mContext.getString(R.string.Clear_cache_confirmation_msg), AppResUtil.getAppName(mContext)), getString(R.string.Clear_Cache_Settings), getString(R.string.general_Cancel), new onDialogListener() {
            @Override
            public void onPositiveClickListener(DialogFragment dialogFragment) {
                super.onPositiveClickListener(dialogFragment);
                dialogFragment.dismiss();
                handleClearCache();
            }

            @Override
            public void onNegativeClickListener(DialogFragment dialogFragment) {
                super.onNegativeClickListener(dialogFragment);
                dialogFragment.dismiss();
            }
        });
    }


    /**
     * Signs out by stopping background transfers, wiping app data with the manual-logout reason
     * and restarting the app; the progress dialog covers the work.
     */
    private void handleSignout() {
        try {
            mG9Log.Log("Signout Requested");
            vShowProgressDialog(getString(R.string.signing_out_title), getString(R.string.signing_out_message), false);
            // Backup and restore services are stopped before clearAppData, so neither keeps
            // working against data that is being wiped.
            if (BackupService.isServiceRunning()) {
                BackupControlUtil.stopBackupService(mContext, getClass());
            }
            if (RestoreService.isServiceRunning()) {
                RestoreService.StopService(mContext);
            }
            AppUtil.clearAppData(mContext, mG9Log, Enumeration.ForceLogoutReason.MANUAL_LOGUT);
            vRemoveProgressDialog();
            mG9Log.Log("Signout Completed, Restarting App");
            AppUtil.restartApp(mContext);
        } catch (Exception ex) {
            mG9Log.Log("Signout Error: " + ex.getMessage());
        }
    }

    /**
     * Clears only the image-loader cache, then confirms with a short toast. Failures are logged
     * and produce no toast.
     */
    private void handleClearCache() {
        try {
            mG9Log.Log("Clear Cache  Requested");
            AppUtil.clearImageLoaderCache(mContext);
            Toast.makeText(mContext, R.string.Cache_Cleared_massage, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            mG9Log.Log("Clear cache Error: " + ex.getMessage());
        }
    }

    /**
     * Casts mContext to SettingsActivity, so every sub-screen navigation requires that host; any
     * other host throws ClassCastException.
     */
    private void startFrag(BaseFragment frag) {
        ((SettingsActivity) mContext).replaceFragment(frag, true);
    }

    /**
     * Callback from the base class; it rechecks the auto-upload item in the same way onResume
     * does.
     */
    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        handleOnResume();
    }

    /**
     * Required by AdapterView.OnItemClickListener; it does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Builds and shows the About dialog unless it or the account-info dialog is already open. It
     * also wires a five-tap Easter egg on the profile photo when the resource flag allows it.
     */
    private void showAboutScreen() {
        if (!isAboutDialogVisible) {
            isAboutDialogVisible = true;
            // An AtomicInteger is used because the click lambda below needs a mutable counter that
            // it can capture as effectively final.
            AtomicInteger logoClickTimes = new AtomicInteger();
            AboutBuilder builder = AboutBuilder.with(getActivity())
                    .setCover(R.drawable.header)
                    .setName(AppResUtil.getAppName(mContext))
                    .setSubTitle("3.0.9.8.10")
                    .setBrief(AppResUtil.getAppDesc(mContext))
                    .setAppName(R.string.app_name)
                    .setAppCopyright(AppResUtil.getAppCopyrights(mContext))
                    .setLinksAnimated(true);
            // Cosmic flavors show the logo as a brand photo; all other flavors show it as the
            // profile photo.
            if (AppUtil.isCosmicFlavor() || AppUtil.isAOSCosmicFlavor() || AppUtil.isAOSCosmicFlavorTest())
                builder.setBrandPhoto(AppResUtil.getAppLogo(mContext));
            else
                builder.setProfilePhoto(AppResUtil.getAppLogo(mContext));

            // Each social link is added only when its resource string is non-empty.
            if (!AppUtil.isNullOrEmpty(getString(R.string.facebook_zoolzinteli_Page_id)))
                builder.addFacebookLink(getString(R.string.facebook_zoolzinteli_Page_id));

            if (!AppUtil.isNullOrEmpty(getString(R.string.twitter_account)))
                builder.addTwitterLink(getString(R.string.twitter_account));

            // Skip Google Play Store link for AOS flavors
            if (!AppUtil.isAOSFlavor())
                builder.addGooglePlayStoreLink();

            // The Google Plus link is also skipped for the Intelligent flavor, even when its
            // account string is set.
            if (!AppUtil.isNullOrEmpty(getString(R.string.google_plus_account)) &&  !AppUtil.isIntelligentFlavor())
                builder.addGooglePlusLink(getString(R.string.google_plus_account));

            // The built view's app icon, title and name rows are hidden, leaving the cover, name,
            // brief and links.
            View about = builder.build();
            about.findViewById(R.id.app_icon).setVisibility(View.GONE);
            about.findViewById(R.id.app_title).setVisibility(View.GONE);
            about.findViewById(R.id.app_name).setVisibility(View.GONE);
            ImageView closeAboutDialogButton = about.findViewById(R.id.about_holder_close_btn);
            closeAboutDialogButton.setImageDrawable(getActivity().getDrawable(R.drawable.ic_close_black_24dp));

            AlertDialog.Builder aboutDialogBuilder = new AlertDialog.Builder(mContext);
            aboutDialogBuilder.setView(about);
            // Not cancelable, so back or outside taps cannot close it; the close button and the
            // Easter-egg path are the only dismiss routes, and both reset isAboutDialogVisible.
            aboutDialogBuilder.setCancelable(false);
            AlertDialog dialog = aboutDialogBuilder.show();

            closeAboutDialogButton.setOnClickListener(view -> {
                isAboutDialogVisible = false;
                dialog.dismiss();

            });

            // Taps on the profile photo count up, and the fifth tap fires when the prize is
            // unclaimed. If the prize is already claimed, the counter is not reset and keeps
            // climbing past 5, so it never fires again in this dialog. The cast assumes build()
            // returns an AboutView.
            if (getResources().getBoolean(R.bool.enable_EasterEgg))
                ((AboutView) about).getIvProfilePhoto().setOnClickListener(logoView -> {
                    if (logoClickTimes.incrementAndGet() == 5) {
                        if (!SharedPrefUtil.isEasterEggClaimed(mContext)) {
                            isAboutDialogVisible = false;
                            dialog.dismiss();
                            claimPrize();
                            logoClickTimes.set(0);
                        }
                    }
                });
        }
    }

    /**
     * Shows the account summary (name, email, storage quota and device count) with feedback,
     * optional upgrade and sync actions.
     */
    private void showAccountInfoScreen() {
        if (isAboutDialogVisible)
            return;
        isAboutDialogVisible = true;

        // A capacity of -1 means unlimited and is shown with the unlimited-storage string instead
        // of a formatted size.
        float hotCapacity = mUserInfoUtil.getUsrAllowedCapacity();
        float coldCapacity = mUserInfoUtil.getUsrAllowedColdCapacity();
        float usedHotCapacity = mUserInfoUtil.getUsedCapacity();
        float usedColdCapacity = mUserInfoUtil.getUsedColdCapacity();
        long allowedMobiles = mPlanInfoUtil.getPlanAllowedMobiles();
        long usedMobiles = mUserInfoUtil.getUserUsedMobiles();

        String allowedHot = hotCapacity == -1 ? getString(R.string.unlimeted_storage) : AppUtil.formatSize(hotCapacity);
        String allowedCold = coldCapacity == -1 ? getString(R.string.unlimeted_storage) : AppUtil.formatSize(coldCapacity);
        String usedHotStr = AppUtil.formatSize(usedHotCapacity) + "/" + allowedHot;
        String usedColdStr = AppUtil.formatSize(usedColdCapacity) + "/" + allowedCold;

        // The first line's label is the hot-storage string when a cold tier exists (positive or
        // -1); otherwise it is the generic storage label. For example, 1 GB used of 5 GB with cold
        // -1 gives "1 GB/5 GB" plus the hot label, then a cold line ending in the unlimited
        // string.
        String userStorageQuota = usedHotStr + " " + ((coldCapacity > 0 || coldCapacity == -1) ? mContext.getString(R.string.hot_storage) : mContext.getString(R.string.general_text_storage));

        // A cold line is appended only for a positive or unlimited cold capacity; zero or other
        // negative values omit it.
        if(coldCapacity > 0)
            userStorageQuota += "\n" + usedColdStr + " " + mContext.getString(R.string.cold_storage);
        else if(coldCapacity == -1)
            userStorageQuota += "\n" + usedColdStr + " " + mContext.getString(R.string.cold_storage);

        // The device-count line appears only when the plan allows devices; for example, 2 used of
        // 3 allowed appends "2/3" and the mobiles label.
        if (allowedMobiles > 0)
            userStorageQuota += "\n" + usedMobiles + "/" + allowedMobiles + " " + mContext.getString(R.string.general_mobiles);

        String userEmailAddress = mUserInfoUtil.getUsrEmail();

        //if user has logged in with social network then show the network email address
        if (mUserInfoUtil.isUsrLoggedWithSocialMedia()) {
            if (!AppUtil.isNullOrEmpty(mUserInfoUtil.getUsrSocialEmail()))
                userEmailAddress = mUserInfoUtil.getUsrSocialEmail();
            else
                userEmailAddress = "-";
        }

        String userFullName = mUserInfoUtil.getUsrUserFullName();

        // A stored literal "null" string or an empty name falls back to the device model name.
        if (userFullName.equals("null") || userFullName.equals("")) //no username provide use brand and model
            userFullName = AppUtil.getDeviceModelName();

        // The feedback URL comes from multi-tenant data first, then reseller data, and otherwise
        // from the default resource.
        if (mContext.getResources().getBoolean(R.bool.IsMultiTenant)) {
            mFeedBackURL = mMultiTenantInfoUtil.getContactSupport();
        } else if (getResources().getBoolean(R.bool.IsResellerHasData)) {
            mFeedBackURL = mResellerUtil.getContactSupport();
        } else {
            mFeedBackURL = getString(R.string.feedback_url);
        }

        AlertDialog.Builder aboutDialogBuilder = new AlertDialog.Builder(mContext);
        AboutBuilder builder = AboutBuilder.with(getActivity())
                .setProfilePhoto(R.drawable.ic_user_profile)
                .setCover(R.drawable.header)
                .setName(userFullName)
                .setBrief(userStorageQuota)
                .setSubTitle(userEmailAddress)
                .setAppIcon(R.drawable.ic_icon)
                .setAppName(R.string.app_name)
                .setWrapScrollView(true)
                .setLinksAnimated(true)
                .addAction(R.mipmap.feedback, R.string.about_feedback_app, mFeedBackURL);

        // The upgrade action is offered only when purchasing is allowed and the build is not
        // multi-tenant.
        if (AppUtil.canPurchase(mContext) && !getResources().getBoolean(R.bool.IsMultiTenant))
            builder.addAction(R.drawable.ic_shopping_cart_black_24dp, R.string.general_upgrade_now, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Home plans return REQUEST_OPEN_SOTRE to the host and finish it; other plans
                    // open an upgrade page, either the reseller's URL or the server domain
                    // followed by /signin.
                    if (mPlanInfoUtil.getPlanType() == Enumeration.AccountType.Home) {
                        getActivity().setResult(REQUEST_OPEN_SOTRE);
                        getActivity().finish();
                    } else {

                        String url = getResources().getBoolean(R.bool.IsResellerHasData) ? mResellerUtil.getUpgrade() : AppUtil.getServerDomainforWebURLs(mContext) + "/signin";
                        WebViewUtil.show(mContext, url);
                    }
                }
            });

        // Sync marks the result for the caller, shows a spinner, dismisses the account dialog at
        // once and finishes the host after 3000 ms.
        builder.addAction(R.drawable.ic_sync_black_24dp, R.string.setting_SyncAcountTitle, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tell the calling activity that a sync was requested
                getActivity().setResult(REQUEST_SYNC_ACC);
                // displaying loader
                ProgressDialog progressDialog = new ProgressDialog(requireContext());
                progressDialog.setMessage(mContext.getString(R.string.syncing_message));
                progressDialog.show();
                try{
                    ProgressBar progressBar;
                    // The platform progress bar is looked up by its resource name to tint it. A
                    // null result or any exception leaves the default tint.
                    progressBar = progressDialog.findViewById(progressDialog.getContext().getResources().getIdentifier("android:id/progress", null, null));
                    if (progressBar != null) {
                        progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.defaultAccentColor)));
                    }
                }catch (Exception ex){
                    // tinting the loader is optional
                }

                // Creating Handler
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Cancel the Loader
                        progressDialog.cancel();
                        // The fragment may be detached within the three-second delay, so the host
                        // is finished only while it is still attached.
                        if(getActivity() != null) {
                            getActivity().finish();
                        }


                    }
                }, 3000);

                // Dismiss the previous dialog
                dialog.dismiss();
            }
        });

        View about = builder.build();
        about.findViewById(R.id.app_icon).setVisibility(View.GONE);
        about.findViewById(R.id.app_title).setVisibility(View.GONE);
        about.findViewById(R.id.app_name).setVisibility(View.GONE);
        ImageView closeAboutDialogButton = about.findViewById(R.id.about_holder_close_btn);
        AutoFitGridLayout gridLayout = about.findViewById(R.id.actions);
        closeAboutDialogButton.setImageDrawable(getActivity().getDrawable(R.drawable.ic_close_white_24dp));


        aboutDialogBuilder.setView(about);
        aboutDialogBuilder.setCancelable(false);
        // The dialog is created into the field before show, so the sync listener and the close
        // lambda both dismiss this instance.
        dialog = aboutDialogBuilder.create();

        closeAboutDialogButton.setOnClickListener(view -> {
            isAboutDialogVisible = false;
            dialog.dismiss();

        });
        dialog.show();
    }

    private void claimPrize() {
        startActivityForResult(new Intent(getActivity(), EasterEggActivity.class), REQUEST_CLAIM_EASTER_EGG);
    }

    /**
     * Only a successful Easter-egg claim is handled: the request code is forwarded as the host's
     * result and the host is finished.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
            if (requestCode == REQUEST_CLAIM_EASTER_EGG) {
                getActivity().setResult(REQUEST_CLAIM_EASTER_EGG);
                getActivity().finish();
            }
    }

    /**
     * Adapter over titleResId and summary; each position maps to one title resource and one
     * summary string.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return titleResId.length;
        }

        @Override
        public Integer getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call, and the recycled convertView is ignored.
            convertView = inflater.inflate(R.layout.preference_simple_item_view, parent, false);

            TextView title = (TextView) convertView.findViewById(android.R.id.title);
            TextView summ = (TextView) convertView.findViewById(android.R.id.summary);

            title.setText(titleResId[position]);
            summ.setText(summary[position]);

            return convertView;
        }
    }

    /**
     * Sends debug logs by creating an archive and sharing it via available email clients.
     * This method:
     * 1. Checks if there are any log files to send
     * 2. Creates an archive of all log files
     * 3. Opens an email chooser with the archive attached, showing error messages on failure
     */
    private void sendLogsByEmail() {
        // Any exception that the inner steps do not handle is caught by the outer catch and shown
        // as a long toast with its message.
        try {
            // Check if we have any log files to send
            List<File> logFiles = G9Log.getAllLogFilesStatic(mContext);
            // With no log files, the method stops before creating an archive.
            if (logFiles.isEmpty()) {
                Toast.makeText(mContext, "No log files found.", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Create the log archive
            LogArchiveUtil.ArchiveResult result = LogArchiveUtil.createLogArchive(mContext);
            
            // A failed result or a missing archive file stops the send, so buildEmailBody can rely
            // on archiveFile being non-null.
            if (!result.success || result.archiveFile == null) {
                Toast.makeText(mContext, "Error creating log archive: " + result.errorMessage, Toast.LENGTH_LONG).show();
                return;
            }
            
            // Prepare email content
            String emailAddress = getSupportEmailForFlavor();
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that accept email messages.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
            
            // Create appropriate email subject based on flavor
            String subject;
            if (AppUtil.isAOSBoxHomeFlavor()) {
                subject = "[" + AppResUtil.getAppName(mContext) + "] デバッグログ";
            } else {
                subject = "[" + AppResUtil.getAppName(mContext) + "] Debug Logs";
            }
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            
            // Create email body with system metadata and log information
            String emailBody = buildEmailBody(result);
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
            
            // Create a content URI for the archive file
            Uri zipUri = FileProvider.getUriForFile(
                mContext,
                mContext.getPackageName() + ".provider",
                result.archiveFile);
                
            // Add the archive file as attachment
            emailIntent.putExtra(Intent.EXTRA_STREAM, zipUri);
            // The read-grant flag lets the chosen email app open the content URI for the archive.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            
            try {
                // The chooser title and the no-client message use Japanese text for the AOSBoxHome
                // flavor and English otherwise, matching the email body.
                String chooserTitle = AppUtil.isAOSBoxHomeFlavor() ? "送信方法を選択..." : "Send logs via...";
                startActivity(Intent.createChooser(emailIntent, chooserTitle));
            } catch (android.content.ActivityNotFoundException ex) {
                String errorMsg = AppUtil.isAOSBoxHomeFlavor() ? "メールクライアントが見つかりません。" : "No email clients found.";
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
            
        } catch (Exception e) {
            Toast.makeText(mContext, "Error preparing logs: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Builds custom email body for debug logs in Japanese format for AOSBoxHome,
     * English format for other flavors
     */
    private String buildEmailBody(LogArchiveUtil.ArchiveResult result) {
        StringBuilder body = new StringBuilder();
        
        if (AppUtil.isAOSBoxHomeFlavor()) {
            // Japanese template
            body.append("こんにちは。\n\n");
            body.append("アプリの使用中に問題が発生しました。");
            body.append("問題解決のため、デバッグログを添付します。\n\n");
            
            // System Metadata section in Japanese
            body.append("========================================\n");
            body.append("システム情報\n");
            body.append("========================================\n\n");
            
            // Device Information
            body.append("【端末情報】\n");
            body.append("メーカー: ").append(Build.MANUFACTURER).append("\n");
            body.append("モデル: ").append(Build.MODEL).append("\n");
            body.append("ブランド: ").append(Build.BRAND).append("\n");
            body.append("デバイス: ").append(Build.DEVICE).append("\n");
            body.append("Android バージョン: ").append(Build.VERSION.RELEASE).append("\n");
            body.append("SDK: ").append(Build.VERSION.SDK_INT).append("\n\n");
            
            // App Information
            body.append("【アプリ情報】\n");
            body.append("アプリ名: ").append(AppResUtil.getAppName(mContext)).append("\n");
            body.append("バージョン: ").append("3.0.9.8.10").append("\n");
            body.append("ビルド番号: ").append("71").append("\n");
            body.append("パッケージ: ").append(mContext.getPackageName()).append("\n\n");
            
            // User Information
            appendUserInfo(body, true);
            
            // Backup Settings
            appendBackupSettings(body, true);
            
            // Log Archive Information
            body.append("【ログファイル情報】\n");
            body.append("ファイル数: ").append(result.fileCount).append("\n");
            body.append("合計サイズ: ").append(LogArchiveUtil.formatFileSize(result.totalSize)).append("\n");
            body.append("アーカイブ: ").append(result.archiveFile.getName()).append("\n\n");
            
            body.append("========================================\n\n");
            body.append("よろしくお願いします。");
        } else {
            // English template
            body.append("Hi,\n\n");
            body.append("I had an issue while using the app. ");
            body.append("Please find the debug logs attached to help with troubleshooting.\n\n");
            
            // System Metadata section
            body.append("========================================\n");
            body.append("SYSTEM METADATA\n");
            body.append("========================================\n\n");
            
            // Device Information
            body.append("[ DEVICE INFORMATION ]\n");
            body.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n");
            body.append("Model: ").append(Build.MODEL).append("\n");
            body.append("Brand: ").append(Build.BRAND).append("\n");
            body.append("Device: ").append(Build.DEVICE).append("\n");
            body.append("Android Version: ").append(Build.VERSION.RELEASE).append("\n");
            body.append("SDK: ").append(Build.VERSION.SDK_INT).append("\n\n");
            
            // App Information
            body.append("[ APP INFORMATION ]\n");
            body.append("App Name: ").append(AppResUtil.getAppName(mContext)).append("\n");
            body.append("Version: ").append("3.0.9.8.10").append("\n");
            body.append("Build: ").append("71").append("\n");
            body.append("Package: ").append(mContext.getPackageName()).append("\n\n");
            
            // User Information
            appendUserInfo(body, false);
            
            // Backup Settings
            appendBackupSettings(body, false);
            
            // Log Archive Information
            body.append("[ LOG FILES ]\n");
            body.append("File Count: ").append(result.fileCount).append("\n");
            body.append("Total Size: ").append(LogArchiveUtil.formatFileSize(result.totalSize)).append("\n");
            body.append("Archive: ").append(result.archiveFile.getName()).append("\n\n");
            
            body.append("========================================\n\n");
            body.append("Thanks!");
        }
        
        return body.toString();
    }
    
    
    /**
     * Appends the account email and device GUID. Both getters already return "N/A" on failure, so
     * the catch here only drops the section if appending itself fails.
     */
    private void appendUserInfo(StringBuilder body, boolean isJapanese) {
        try {
            String email = getUserEmail();
            String deviceId = getDeviceId();
            
            if (isJapanese) {
                body.append("【ユーザー情報】\n");
                body.append("メール: ").append(email).append("\n");
                body.append("デバイスID: ").append(deviceId).append("\n\n");
            } else {
                body.append("[ USER INFORMATION ]\n");
                body.append("Email: ").append(email).append("\n");
                body.append("Device ID: ").append(deviceId).append("\n\n");
            }
        } catch (Exception e) {
            // Skip user info if error occurs
        }
    }
    
    /**
     * The first four values are read before anything is appended, so a failure there drops the
     * whole section. wasBackupRanManually is called while appending, so a failure there leaves a
     * partial section in the body.
     */
    private void appendBackupSettings(StringBuilder body, boolean isJapanese) {
        try {
            Enumeration.AutoUploadStatus autoUploadStatus = BackupControlUtil.getAutoUploadStatus(mContext);
            boolean wifiOnly = BackupControlUtil.uploadOnWifiOnly(mContext);
            boolean isRunning = BackupControlUtil.isBackupRunning(mContext);
            Enumeration.Connection connectionType = AppUtil.getInternetConnectionType(mContext);
            
            String na = "N/A";
            
            if (isJapanese) {
                body.append("【バックアップ設定】\n");
                // Null enum values print "N/A" instead of throwing on name().
                body.append("自動アップロード: ").append(autoUploadStatus != null ? autoUploadStatus.name() : na).append("\n");
                body.append("Wi-Fiのみ: ").append(wifiOnly ? "はい" : "いいえ").append("\n");
                body.append("バックアップ実行中: ").append(isRunning ? "はい" : "いいえ").append("\n");
                body.append("接続タイプ: ").append(connectionType != null ? connectionType.name() : na).append("\n");
                body.append("手動バックアップフラグ: ").append(BackupControlUtil.wasBackupRanManually(mContext) ? "はい" : "いいえ").append("\n\n");
            } else {
                body.append("[ BACKUP SETTINGS ]\n");
                body.append("Auto Upload: ").append(autoUploadStatus != null ? autoUploadStatus.name() : na).append("\n");
                body.append("WiFi Only: ").append(wifiOnly ? "Yes" : "No").append("\n");
                body.append("Backup Running: ").append(isRunning ? "Yes" : "No").append("\n");
                body.append("Connection Type: ").append(connectionType != null ? connectionType.name() : na).append("\n");
                body.append("Manual Backup Flag: ").append(BackupControlUtil.wasBackupRanManually(mContext) ? "Yes" : "No").append("\n\n");
            }
        } catch (Exception e) {
            // Skip backup settings if error occurs
        }
    }
    
    /**
     * Returns "N/A" for a null or empty email or on any exception, so the email body never shows a
     * blank or null value.
     */
    private String getUserEmail() {
        try {
            UserInfoUtil userInfoUtil = new UserInfoUtil(mContext);
            String email = userInfoUtil.getUsrEmail();
            return (email != null && !email.isEmpty()) ? email : "N/A";
        } catch (Exception e) {
            return "N/A";
        }
    }
    
    /**
     * Reads the machine GUID from a fresh MachineInfoUtil, with the same "N/A" fallback as
     * getUserEmail.
     */
    private String getDeviceId() {
        try {
            MachineInfoUtil machineInfoUtil = new MachineInfoUtil(mContext);
            String guid = machineInfoUtil.getMchGUID();
            return (guid != null && !guid.isEmpty()) ? guid : "N/A";
        } catch (Exception e) {
            return "N/A";
        }
    }
    
    /**
     * Gets the appropriate support email address based on the current app flavor
     */
    private String getSupportEmailForFlavor() {
        if (AppUtil.isIntelligentFlavor()) {
            return "helpdesk@vendor.example";
        } else if (AppUtil.isCosmicFlavor() || AppUtil.isAOSCosmicFlavor() || AppUtil.isAOSCosmicFlavorTest()) {
            return "backup.help@mailhost.example";
        } else if (AppUtil.isAOSBoxHomeFlavor()) {
            return "helpdesk@partner.example";
        } else {
            // Default fallback
            return "helpdesk@vendor.example";
        }
    }
}
