package com.obrono.intelli.utility;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;

/**
 * Manager class for Firebase Remote Config
 */
public class RemoteConfigManager {
    /**
     * Tag for logcat only; file logging goes through G9Log under the "ForceUpdate" label instead.
     */
    private static final String TAG = "RemoteConfigManager";
    private static final String KEY_MIN_VERSION_CODE = "min_version_code";
    /**
     * Zero makes every fetchAndActivate call go to the server instead of reusing a recent fetch,
     * so each periodic check costs one network request.
     */
    private static final long CACHE_EXPIRATION_SECONDS = 0;
    /**
     * Zero disables the force update check: isForceUpdateRequired only fires when the remote value
     * is above zero, so an unset key never blocks the app.
     */
    private static final long DEFAULT_MIN_VERSION_CODE = 0;

    /**
     * Lazily created in getInstance; the Remote Config setup itself waits until a Context is
     * passed to fetchAndActivate.
     */
    private static RemoteConfigManager instance;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Set true only after a Remote Config instance is obtained; every public read checks it and
     * falls back to defaults or false while it is false.
     */
    private boolean isInitialized = false;
    private Handler monitoringHandler;
    private Runnable monitoringRunnable;
    /**
     * Guards startForceUpdateMonitoring against a second start stacking another self-rescheduling
     * check chain on the handler.
     */
    private boolean isMonitoringActive = false;

    private RemoteConfigManager() {
        // Private constructor for singleton pattern
        // Don't initialize here - wait until context is available
    }

    /**
     * Log force update related messages to file using G9Log
     */
    private void logForceUpdate(Context context, String message) {
        // Logcat is written first so the message survives even if the file logger throws.
        Log.d(TAG, message);
        try {
            G9Log log = G9Log.getInstance(context, RemoteConfigManager.class);
            log.Log("ForceUpdate", message);
        } catch (Exception e) {
            // Ignore file logging errors
        }
    }

    /**
     * Log force update errors to file using G9Log
     */
    private void logForceUpdateError(Context context, String message, Exception e) {
        Log.e(TAG, message, e);
        try {
            G9Log log = G9Log.getInstance(context, RemoteConfigManager.class);
            // A null exception is logged with an empty detail, which the null-context and
            // not-initialized paths rely on.
            log.Log("ForceUpdate", message + " : " + (e != null ? e.getMessage() : ""));
        } catch (Exception ex) {
            // Ignore file logging errors
        }
    }

    /**
     * Initialize Remote Config (called with context when needed)
     */
    private synchronized void initializeRemoteConfig(Context context) {
        // Synchronized so two callers cannot both see isInitialized false and build Remote Config
        // twice.
        logForceUpdate(context, "initializeRemoteConfig() called - isInitialized: " + isInitialized);
        
        if (isInitialized) {
            logForceUpdate(context, "Already initialized, skipping");
            return; // Already initialized
        }

        // With a null context nothing can be initialized; isInitialized stays false so the next
        // call with a real context retries.
        if (context == null) {
            logForceUpdateError(context, "Context is null, cannot initialize", null);
            isInitialized = false;
            return;
        }

        try {
            // Check if Firebase is already initialized
            try {
                // FirebaseApp.getInstance throws IllegalStateException when no default app exists,
                // which routes to the catch below to initialize it here.
                FirebaseApp app = FirebaseApp.getInstance();
                logForceUpdate(context, "✅ Firebase already initialized: " + app.getName());
                // Verify it's properly configured
                if (app.getOptions() != null) {
                    logForceUpdate(context, "Firebase Project ID: " + app.getOptions().getProjectId());
                    logForceUpdate(context, "Firebase App ID: " + app.getOptions().getApplicationId());
                }
            } catch (IllegalStateException e) {
                // Firebase not initialized, initialize it now
                logForceUpdate(context, "⚠️ Firebase not initialized, initializing now from RemoteConfigManager");
                
                // The application context is used so the Firebase app does not hold on to an
                // Activity.
                FirebaseApp app = FirebaseApp.initializeApp(context.getApplicationContext());
                
                if (app == null) {
                    // Initialization returned null
                    Log.w(TAG, "⚠️ First initialization attempt returned null, trying alternative approach");
                    
                    // Check whether google-services.json was processed into resources
                    try {
                        // A zero identifier means the google_app_id string resource is absent, so
                        // a second initializeApp attempt would not help.
                        int googleAppIdId = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
                        if (googleAppIdId != 0) {
                            String googleAppId = context.getString(googleAppIdId);
                            Log.d(TAG, "Found google_app_id resource: " + googleAppId);
                            
                            // Try initialization again
                            app = FirebaseApp.initializeApp(context.getApplicationContext());
                        } else {
                            Log.e(TAG, "❌ google_app_id resource not found - google-services.json not processed");
                        }
                    } catch (Exception resourceCheckException) {
                        Log.e(TAG, "❌ Failed to check google-services resources", resourceCheckException);
                    }
                    
                    // Returning with isInitialized false leaves force update checks returning
                    // false and fetches reporting failure.
                    if (app == null) {
                        Log.e(TAG, "❌ FirebaseApp.initializeApp() returned null - google-services.json may not be processed correctly");
                        Log.e(TAG, "❌ Force update will be disabled. Please do a clean build to fix this issue.");
                        isInitialized = false;
                        return;
                    }
                }
                
                Log.d(TAG, "✅ Firebase initialized successfully: " + app.getName());
            }

            // Add a small delay to ensure Firebase is fully initialized
            try {
                // Blocks the calling thread for 200 ms on first initialization; when called from
                // the monitoring handler this runs on the thread that created it.
                Thread.sleep(200); // Wait 200ms for Firebase to fully initialize
            } catch (InterruptedException e) {
                // Ignore
            }

            // Get Firebase Remote Config instance
            Log.d(TAG, "Attempting to get Remote Config instance...");
            try {
                mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                Log.d(TAG, "✅ Remote Config instance obtained successfully");
            } catch (Exception configException) {
                Log.e(TAG, "❌ Failed to get Remote Config instance", configException);
                isInitialized = false;
                return;
            }
            
            // Set minimum fetch interval to 0 seconds (fetch every time, no caching)
            try {
                // Settings and defaults are applied asynchronously and their results are not
                // awaited, so a fetch can start before they take effect.
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(CACHE_EXPIRATION_SECONDS)
                    .build();
                mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                Log.d(TAG, "Remote Config settings configured");
            } catch (Exception settingsException) {
                Log.e(TAG, "Failed to configure Remote Config settings", settingsException);
                // Continue anyway - not critical
            }

            // Set default values
            try {
                mFirebaseRemoteConfig.setDefaultsAsync(getDefaults());
                Log.d(TAG, "Remote Config defaults set");
            } catch (Exception defaultsException) {
                Log.e(TAG, "Failed to set Remote Config defaults", defaultsException);
                // Continue anyway - not critical
            }

            // Reached even if settings or defaults failed; those failures only affect caching and
            // the fallback value.
            isInitialized = true;
            Log.d(TAG, "RemoteConfigManager initialized successfully!");
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error during initialization", e);
            isInitialized = false;
        }
    }

    public static synchronized RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    /**
     * Get default values for Remote Config
     */
    private HashMap<String, Object> getDefaults() {
        HashMap<String, Object> defaults = new HashMap<>();
        // Stored as a long so getLong on KEY_MIN_VERSION_CODE yields 0 before any server value is
        // activated.
        defaults.put(KEY_MIN_VERSION_CODE, DEFAULT_MIN_VERSION_CODE);
        return defaults;
    }

    /**
     * Interface for Remote Config update callbacks
     */
    public interface OnConfigFetchListener {
        void onFetchSuccess(boolean isConfigUpdated);
        void onFetchFailure(Exception e);
    }

    /**
     * Fetch Remote Config values from server and activate them
     * Always fetches fresh values from the server (0 cache expiration)
     * @param context Required for initializing Remote Config if needed
     * @param listener Callback for fetch result
     */
    public void fetchAndActivate(Context context, OnConfigFetchListener listener) {
        // Initialize if needed (requires context)
        initializeRemoteConfig(context);
        
        // The listener always gets exactly one callback: a failure here, or success or failure
        // from the task below.
        if (!isInitialized) {
            logForceUpdateError(context, "Remote Config not initialized. Cannot fetch values.", null);
            if (listener != null) {
                listener.onFetchFailure(new IllegalStateException("Remote Config not initialized"));
            }
            return;
        }

        logForceUpdate(context, "Fetching Remote Config values for flavor: ZoolzIntelligent");
        
        // Always fetch fresh values from server (no cache)
        // With setMinimumFetchIntervalInSeconds(0), this will always fetch from server
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // true means newly fetched values were activated; false means the
                            // values already active were kept, which the log labels as CACHE.
                            boolean updated = task.getResult();
                            String source = updated ? "SERVER" : "CACHE";
                            logForceUpdate(context, "Remote Config fetch successful. Updated from " + source + ": " + updated);
                            long minVersionCode = mFirebaseRemoteConfig.getLong(KEY_MIN_VERSION_CODE);
                            logForceUpdate(context, "Min version code from Remote Config (" + source + "): " + minVersionCode);
                            logForceUpdate(context, "Current app version code: " + getActualVersionCode());
                            // Called with the context so this check also goes to the file log.
                            logForceUpdate(context, "Force update check result: " + isForceUpdateRequired(context));
                            logForceUpdate(context, "Cache expiration seconds: " + CACHE_EXPIRATION_SECONDS);
                            
                            if (listener != null) {
                                listener.onFetchSuccess(updated);
                            }
                        } else {
                            logForceUpdateError(context, "Remote Config fetch failed", task.getException());
                            if (listener != null) {
                                listener.onFetchFailure(task.getException());
                            }
                        }
                    }
                });
    }

    /**
     * Check if force update is required (convenience method without file logging)
     * @return true if min_version_code is positive and the current version is less than it
     */
    public boolean isForceUpdateRequired() {
        return isForceUpdateRequired(null);
    }

    /**
     * Check if force update is required with logging
     * @param context Optional context for logging
     * @return true if min_version_code is positive and the current version is less than it
     */
    public boolean isForceUpdateRequired(Context context) {
        // Returns false when uninitialized so a setup failure never forces an update.
        if (!isInitialized || mFirebaseRemoteConfig == null) {
            String warningMsg = "Remote Config not initialized. Cannot check force update. " +
                    "isInitialized=" + isInitialized + 
                    ", mFirebaseRemoteConfig=" + (mFirebaseRemoteConfig != null);
            Log.w(TAG, warningMsg);
            if (context != null) {
                logForceUpdate(context, "WARNING: " + warningMsg);
            }
            return false;
        }

        long minVersionCode = mFirebaseRemoteConfig.getLong(KEY_MIN_VERSION_CODE);
        int currentVersionCode = getActualVersionCode();
        // Example: remote 72 with current 71 gives true; remote 0 gives false whatever the current
        // version.
        boolean required = minVersionCode > 0 && currentVersionCode < minVersionCode;
        
        String logMessage = "Force update check - Flavor: ZoolzIntelligent, Min: " + minVersionCode + 
                ", Current: " + currentVersionCode + 
                ", Required: " + required;
        Log.d(TAG, logMessage);
        if (context != null) {
            logForceUpdate(context, logMessage);
        }
        
        return required;
    }

    /**
     * Get the minimum version code from Remote Config
     * @return minimum version code
     */
    public long getMinimumVersionCode() {
        // Mirrors isForceUpdateRequired: before initialization the answer is the built-in default
        // of zero.
        if (!isInitialized || mFirebaseRemoteConfig == null) {
            return DEFAULT_MIN_VERSION_CODE;
        }
        return mFirebaseRemoteConfig.getLong(KEY_MIN_VERSION_CODE);
    }

    /**
     * Check if force update monitoring is needed for current flavor
     * @param context Context to check flavor
     * @return true if flavor requires force update monitoring
     */
    public boolean shouldCheckForceUpdate(Context context) {
        // Check for ZoolzIntelligent, AOSBoxHome, and CosmicDrive flavors
        return AppUtil.isIntelligentFlavor() || AppUtil.isAOSBoxHomeFlavor() || AppUtil.isCosmicFlavor();
    }

    /**
     * Interface for force update callback
     */
    public interface OnForceUpdateListener {
        void onForceUpdateRequired();
    }

    /**
     * Start periodic force update monitoring
     * Only works for ZoolzIntelligent, AOSBoxHome, and CosmicDrive flavors
     * @param context Context
     * @param listener Callback when force update is required
     * @param checkIntervalSeconds Interval in seconds to check (at least 30)
     */
    public void startForceUpdateMonitoring(Context context, OnForceUpdateListener listener, int checkIntervalSeconds) {
        // Only for ZoolzIntelligent, AOSBoxHome, and CosmicDrive flavors
        if (!shouldCheckForceUpdate(context)) {
            logForceUpdate(context, "Force update monitoring not needed for flavor: ZoolzIntelligent");
            return;
        }

        if (isMonitoringActive) {
            logForceUpdate(context, "Force update monitoring is already active, skipping duplicate start");
            return;
        }

        // Ensure minimum interval is 30 seconds to avoid too many requests
        int interval = Math.max(checkIntervalSeconds, 30);
        logForceUpdate(context, "Starting force update monitoring with interval: " + interval + " seconds for flavor: ZoolzIntelligent");

        // Removes any runnable left from an earlier run before a fresh handler replaces it.
        stopForceUpdateMonitoring(); // Stop any existing monitoring

        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called on a thread that has one, such as the main thread.
        monitoringHandler = new Handler();
        
        // Create a wrapper class to allow self-reference in Runnable
        class CheckRunnableWrapper {
            Runnable checkRunnable;
        }
        
        final CheckRunnableWrapper wrapper = new CheckRunnableWrapper();
        wrapper.checkRunnable = new Runnable() {
            @Override
            public void run() {
                logForceUpdate(context, "🔄 Performing periodic force update check...");
                // Fetch fresh values from server
                fetchAndActivate(context, new RemoteConfigManager.OnConfigFetchListener() {
                    @Override
                    public void onFetchSuccess(boolean isConfigUpdated) {
                        String source = isConfigUpdated ? "SERVER" : "CACHE";
                        logForceUpdate(context, "✅ Periodic fetch successful from " + source + ". Config updated: " + isConfigUpdated);
                        long minVersionCode = getMinimumVersionCode();
                        int currentVersionCode = getActualVersionCode();
                        logForceUpdate(context, "Current version: " + currentVersionCode + ", Min required: " + minVersionCode);
                        
                        if (isForceUpdateRequired(context)) {
                            logForceUpdate(context, "⚠️ FORCE UPDATE REQUIRED! Min version: " + minVersionCode + " > Current: " + currentVersionCode);
                            // Always trigger the listener - let UI decide if it's a new dialog
                            if (listener != null) {
                                logForceUpdate(context, "Calling onForceUpdateRequired listener...");
                                listener.onForceUpdateRequired();
                            } else {
                                logForceUpdate(context, "ERROR: OnForceUpdateListener is null!");
                            }
                            // Continue monitoring even if update is required
                            Log.d(TAG, "Force update dialog triggered, monitoring continues");
                            // Every outcome posts the next check, so the chain runs until
                            // stopForceUpdateMonitoring removes it; the listener may fire on every
                            // interval while an update is required.
                            if (isMonitoringActive && monitoringRunnable == wrapper.checkRunnable) monitoringHandler.postDelayed(wrapper.checkRunnable, interval * 1000L);
                        } else {
                            Log.d(TAG, "✅ App is up to date. Current: " + currentVersionCode + " >= Min: " + minVersionCode);
                            // App is up to date, continue monitoring
                            if (isMonitoringActive && monitoringRunnable == wrapper.checkRunnable) monitoringHandler.postDelayed(wrapper.checkRunnable, interval * 1000L);
                        }
                    }

                    @Override
                    public void onFetchFailure(Exception e) {
                        Log.w(TAG, "❌ Periodic fetch failed", e);
                        // Continue monitoring even if fetch fails
                        if (isMonitoringActive && monitoringRunnable == wrapper.checkRunnable) monitoringHandler.postDelayed(wrapper.checkRunnable, interval * 1000L);
                    }
                });
            }
        };

        monitoringRunnable = wrapper.checkRunnable;
        isMonitoringActive = true;
        
        // Start first check immediately
        Log.d(TAG, "🚀 Starting initial force update check...");
        // The first check runs as soon as the looper is free rather than after one interval.
        monitoringHandler.post(monitoringRunnable);
    }

    /**
     * Stop force update monitoring
     */
    public void stopForceUpdateMonitoring() {
        // Queued callbacks are removed; a fetch in flight sees monitoring inactive or replaced
        // and does not post the runnable again.
        if (monitoringHandler != null && monitoringRunnable != null) {
            monitoringHandler.removeCallbacks(monitoringRunnable);
            Log.d(TAG, "Force update monitoring stopped");
        }
        isMonitoringActive = false;
    }

    /**
     * Get the app version code
     *
     * @return current app version code
     */
    private int getActualVersionCode() {
        // The version compared against min_version_code is this fixed value, not read from the
        // package.
        return 71;
    }
}
