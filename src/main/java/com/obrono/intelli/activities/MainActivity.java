/*
 * Acts as the launch screen that decides which activity comes next. It keeps the system splash
 * screen up and, for a logged-in user, waits three seconds and may show an app-open ad before
 * navigating; other users navigate at once. Navigation first sends Android 11+ users without
 * all-files access to ScopePermissionActivity. It then routes not-logged-in users to
 * LoginActivity, and wizard or logged-in users through switchUserStatus. For three flavors it also
 * fetches remote config after two seconds and may show a force-update dialog that opens the store
 * listing.
 */
package com.obrono.intelli.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.WindowCompat;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.G9Application;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.RemoteConfigManager;
import com.obrono.intelli.utility.RestoreUtility;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.rey.material.app.DialogFragment;

public class MainActivity extends BaseFragmentActivity {
    Enumeration.UserRegistrationStatus currentUserStatus;
    /**
     * Set only on the UI thread just before the dialog is shown, and reset if showing fails, so at
     * most one force-update dialog is raised per activity.
     */
    private boolean forceUpdateDialogShown = false;
    /**
     * Set once by proceedToNextScreen, so whichever comes first of ad completion, ad dismissal or
     * the watchdog starts navigation, and later calls are ignored.
     */
    private boolean navigationStarted = false;
    /**
     * Carries the delayed navigation and the watchdog, so onDestroy can cancel both. The
     * force-update check uses a separate Handler.
     */
    private final Handler navigationHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen is installed before super.onCreate, as the splash screen library
        // requires. The keep condition always returns true, so the splash stays while this
        // activity is alive.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        splashScreen.setKeepOnScreenCondition(() -> true);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The per-run permissions flag is reset to false on every launch that reaches this point.
        SharedPrefUtil.SET_PERMISSIONS_THIS_RUN(mContext, false);

        // When the base class has set shouldStopActivity, nothing below runs, including
        // navigation.
        if (shouldStopActivity) {
            return;
        }

        // Finish when this launch only brought an existing task to the front
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_main);

        // Captured by the delayed ad runnable below.
        G9Application application = (G9Application) getApplication();

        currentUserStatus = SharedPrefUtil.getUserRegistrationStatus(mContext);
        
        // Check for force update on app launch
        Log.d("ForceUpdate", "Checking flavors - isIntelligent: " + AppUtil.isIntelligentFlavor() + 
              ", isAOSBox: " + AppUtil.isAOSBoxHomeFlavor());
        
        // Only check force update for intelligent, AOSBox, and cosmic flavors
        if (AppUtil.isIntelligentFlavor() || AppUtil.isAOSBoxHomeFlavor() || AppUtil.isCosmicFlavor()) {
            Log.d("ForceUpdate", "Force update check enabled for this flavor");
            // This Handler is separate from navigationHandler, so onDestroy does not cancel the
            // check.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("ForceUpdate", "Starting force update check after delay");
                    checkForceUpdate();
                }
            }, 2000); // Check after 2 seconds
        } else {
            Log.d("ForceUpdate", "Force update check not needed for this flavor");
        }

        // Only logged-in users wait three seconds and may see an ad; every other status goes on at
        // once.
        if (currentUserStatus == Enumeration.UserRegistrationStatus.LoggedIn) {
            navigationHandler.postDelayed(new Runnable() { public void run() {
                Log.d("AppOpenAds", "[MAIN] 3-second delay completed, BigMind: " + AppUtil.isIntelligentFlavor() + ", AOSBox: " + AppUtil.isAOSBoxHomeFlavor());
                // canShowingTheAds gives the default. AOSBox then forces false, and the
                // intelligent flavor replaces it with its own setting; other flavors keep the
                // default.
                boolean adsEnabled = AppUtil.canShowingTheAds(getApplication());
                
                // AOSBox never shows ads; BigMind has its own switch
                
                if (AppUtil.isAOSBoxHomeFlavor()) {
                    Log.d("AppOpenAds", "[MAIN] AOSBoxHome - disabled");
                    adsEnabled = false;
                } else if (AppUtil.isIntelligentFlavor()) {
                    adsEnabled = AppUtil.isAdsEnabledForBigMind(MainActivity.this);
                    Log.d("AppOpenAds", "[MAIN] BigMind - enabled: " + adsEnabled);
                }
                Log.d("AppOpenAds", "[MAIN] Should show ad: " + adsEnabled);
                
                if (adsEnabled) {
                    Log.d("AppOpenAds", "[MAIN] Requesting ad display");
                    // Both completion and dismissal lead to proceedToNextScreen, which ignores
                    // every call after the first.
                    application.showAdIfAvailable(MainActivity.this, new G9Application.OnShowAdCompleteListener() { public void onShowAdComplete() {
                            Log.d("AppOpenAds", "[MAIN] Ad complete - starting next screen");
                            proceedToNextScreen();
                        }

                        public void onShowAdDismiss() {
                            Log.d("AppOpenAds", "[MAIN] Ad dismissed - starting next screen");
                            proceedToNextScreen();
                        }
                    });
                    // Watchdog in case callbacks don't fire in some edge cases
                    navigationHandler.postDelayed(new Runnable() { public void run() {
                        if (!navigationStarted) {
                            Log.w("AppOpenAds", "[MAIN] Watchdog fired - ad never completed, starting next screen");
                            proceedToNextScreen();
                        }
                    }}, 10_000);
                } else {
                    Log.d("AppOpenAds", "[MAIN] No ads - starting next screen");
                    proceedToNextScreen();
                }
            }}, 3000);
        } else {
            // Not-logged-in and wizard statuses skip the delay and the ad and navigate
            // immediately.
            startNextScreen();
        }
    }

    private void proceedToNextScreen() {
        if (navigationStarted) return;
        navigationStarted = true;
        startNextScreen();
    }

    private void startNextScreen() {
        // The status is read again rather than reused from onCreate.
        currentUserStatus = SharedPrefUtil.getUserRegistrationStatus(mContext);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11+
            // All-files access is needed first; ScopePermissionActivity asks for it
            if (!Environment.isExternalStorageManager()) {
                // Finishing means Back from the permission screen does not return to this launch
                // screen.
                startActivity(new Intent(MainActivity.this, ScopePermissionActivity.class));
                finish();
            } else {
                if (currentUserStatus == Enumeration.UserRegistrationStatus.NotLoggedIn) {
                    G9Application.setIsAppUpdated(false);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    // CLEAR_TOP with NEW_TASK clears any activities above an existing
                    // LoginActivity in its task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    switchUserStatus();
                }
            }
        } else { // Below Android 11
            if (currentUserStatus == Enumeration.UserRegistrationStatus.NotLoggedIn) {
                G9Application.setIsAppUpdated(false);
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                switchUserStatus();
            }
        }
    }

    /**
     * Results are forwarded unchanged; this class makes no permission requests of its own.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks cancels pending navigation and the watchdog, so a destroyed
        // activity starts no screen.
        navigationHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void switchUserStatus() {
        // Called before routing on every path that reaches this method.
        RestoreUtility.resumeIfNeeded(mContext);
        
        // Only StillAtInitialWizard and LoggedIn are handled here, and the caller has already
        // routed NotLoggedIn. Any other status starts nothing and leaves this activity open.
        switch (currentUserStatus) {
            case StillAtInitialWizard:
                Intent intent = new Intent(mContext, InitialWizardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The stored logout reason is cleared before leaving, so LoginActivity later finds
                // NOT_SET and shows no forced-logout dialog.
                SharedPrefUtil.setLogoutReason(mContext, Enumeration.ForceLogoutReason.NOT_SET);
                finish();
                break;
            case LoggedIn:
                Intent myIntent = new Intent(mContext, DashboardActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                SharedPrefUtil.setLogoutReason(mContext, Enumeration.ForceLogoutReason.NOT_SET);
                finish();
                break;
        }
    }

    private void checkForceUpdate() {
        Log.d("ForceUpdate", "checkForceUpdate() method called in MainActivity!");
        RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
        
        // Skip when this flavor needs no force update check
        if (!remoteConfigManager.shouldCheckForceUpdate(mContext)) {
            Log.d("ForceUpdate", "Force update check skipped for this flavor");
            return;
        }
        
        // Force immediate fetch to ensure we have latest values
        Log.d("ForceUpdate", "Performing immediate force update check in MainActivity...");
        // The dialog is shown only when the fetched config requires an update. A failed fetch is
        // only logged, and navigation is unaffected.
        remoteConfigManager.fetchAndActivate(mContext, new RemoteConfigManager.OnConfigFetchListener() {
            @Override
            public void onFetchSuccess(boolean configUpdated) {
                Log.d("ForceUpdate", "Immediate fetch success in MainActivity. Config updated: " + configUpdated);
                if (remoteConfigManager.isForceUpdateRequired()) {
                    Log.d("ForceUpdate", "Force update required! Showing dialog from MainActivity...");
                    // showForceUpdateDialog posts to the UI thread again. Because runOnUiThread
                    // runs immediately when already on that thread, the inner post adds no extra
                    // delay.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showForceUpdateDialog();
                        }
                    });
                } else {
                    Log.d("ForceUpdate", "No force update needed at app launch");
                }
            }

            @Override
            public void onFetchFailure(Exception exception) {
                Log.w("ForceUpdate", "Immediate fetch failed in MainActivity", exception);
            }
        });
    }

    private void showForceUpdateDialog() {
        Log.d("ForceUpdate", "showForceUpdateDialog() called, already shown: " + forceUpdateDialogShown);
        // A quick exit when the flag is already set. The check inside the runnable, which runs on
        // the UI thread, is the one that decides.
        if (forceUpdateDialogShown) {
            Log.d("ForceUpdate", "Dialog already shown, skipping");
            return;
        }
        
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!forceUpdateDialogShown) {
                    Log.d("ForceUpdate", "Attempting to show dialog on UI thread");
                    try {
                        // The flag is set before ShowDialog so a second request finds it set. The
                        // catch resets it so a later request can try again.
                        forceUpdateDialogShown = true;
                        ShowDialog(
                                getString(R.string.force_update_title),
                                getString(R.string.force_update_message),
                                getString(R.string.force_update_button),
                                new onDialogListener() {
                                    @Override
                                    public void onPositiveClickListener(DialogFragment dialog) {
                                        Log.d("ForceUpdate", "Update button clicked");
                                        // Open Play Store/app listing
                                        openAppInPlayStore();
                                    }
                                },
                                false
                        );
                        Log.d("ForceUpdate", "ShowDialog called successfully");
                    } catch (Exception e) {
                        Log.e("ForceUpdate", "Error showing dialog", e);
                        forceUpdateDialogShown = false; // Reset so we can try again
                    }
                }
            }
        });
    }

    private void openAppInPlayStore() {
        final String appPackageName = getPackageName();
        try {
            // The market scheme is tried first. If no app handles it, ActivityNotFoundException
            // leads to the web listing for the same package name.
            startActivity(new Intent(Intent.ACTION_VIEW, 
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, 
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
