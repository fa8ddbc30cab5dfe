/*
 * Serves as the process-wide Application object. On creation it registers a connectivity receiver,
 * clears backup flags left from an earlier session, and sets up analytics, crash reporting and
 * SDKs; it also records whether the app was updated and starts a store-price query and a favorites
 * download service. Two activity-lifecycle listeners run alongside: the application itself
 * remembers the last started activity, and BackgroundTracker stores whether any activity is still
 * visible. App open ads go through AppOpenAdManager, which is created at startup only for the
 * Intelligent flavor and otherwise after a ConsentManager reports that ads may be requested.
 * Consent setup runs at most once, guarded by isConsentInitialized, and needs an activity to have
 * started first.
 */
package com.obrono.intelli.entities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.obrono.intelli.R;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.purchase.PurchaseCheck;
import com.obrono.intelli.purchase.SkuDetails;
import com.obrono.intelli.receivers.ConnectivityReceiver;
import com.obrono.intelli.services.DownloadMissingFavoritesService;
import com.obrono.intelli.utility.AnalyticsExceptionParser;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.ConsentManager;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.StorePlans;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class G9Application extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Holds the application context, not an activity, so keeping it in a static field does not
     * keep any screen alive; it is set first in onCreate so every later step can use it.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context mContext;
    /**
     * True only when a stored version exists and differs from the version string written in
     * onCreate; a fresh install leaves it false.
     */
    public static boolean isAppUpdated;
    private Tracker mTracker;

    /**
     * Filled by the SKU query in getItemsDetails. It stays the initial empty map when the query
     * fails, and is replaced with a new empty map when no plan has any SKU.
     */
    public static Map<String, SkuDetails> skuDetailsList = new HashMap<>();
    private PurchaseCheck mPurchaseCheck;
    /**
     * Set to true on every outcome of getItemsDetails (no SKUs, success or failure), just before
     * the "SKUDetails" broadcast, so readers can tell that waiting is over even when no prices
     * arrived.
     */
    public static boolean isRequestSkuDetailsFinished = false;
    private UserInfoUtil mUserInfoUtil;
    private ConnectivityReceiver receiver;

    /**
     * Holds only CONNECTIVITY_ACTION. It is built in onCreate before the first
     * registerConnectivityReceiver call, which needs it non-null.
     */
    private IntentFilter intentFilter;


    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; catching it
     * lets callers invoke this without tracking whether registration happened.
     */
    public void unregisterConnectivityReceiver() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From API 33 the overload with an export flag is used, and RECEIVER_NOT_EXPORTED keeps other
     * apps from sending to this receiver; older releases lack that overload. Calling this before
     * onCreate has built receiver and intentFilter would pass nulls.
     */
    public void registerConnectivityReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(receiver, intentFilter);
        }
    }

    
    // App Open Ads
    private AppOpenAdManager appOpenAdManager;
    /**
     * The last activity seen in onActivityStarted. Both consent methods need it to show a form and
     * do nothing while it is null.
     */
    private Activity currentActivity;
    
    // Consent Management
    private ConsentManager consentManager;
    /**
     * Guards both consent entry points so consent starts at most once per process. It is set
     * before the asynchronous consent call, so a second call made while that call is running
     * already sees true.
     */
    private boolean isConsentInitialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // Registers this object for activity callbacks so onActivityStarted can track
        // currentActivity; a second listener, BackgroundTracker, is added at the end of onCreate.
        G9Application.this.registerActivityLifecycleCallbacks(this); 
        
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new ConnectivityReceiver();
        registerConnectivityReceiver();

        // ===== STARTUP DIAGNOSTIC LOGGING =====
        try {
            // Each value is read and logged before resetStuckBackupFlags runs, so the log records
            // the flags as the previous session left them; any failure here is logged and startup
            // continues.
            G9Log logger = G9Log.getInstance(this, G9Application.class);
            logger.Log("[APP_STARTUP] ========================================");
            logger.Log("[APP_STARTUP] Application onCreate() called");
            logger.Log("[APP_STARTUP] Manual backup flag: " + BackupControlUtil.wasBackupRanManually(this));
            logger.Log("[APP_STARTUP] isBackupRunning (SharedPref): " + SharedPrefUtil.isBackupRunning(this));
            logger.Log("[APP_STARTUP] uploadOnWifiOnly setting: " + BackupControlUtil.uploadOnWifiOnly(this));
            logger.Log("[APP_STARTUP] Connection type: " + AppUtil.getInternetConnectionType(this));
            logger.Log("[APP_STARTUP] ========================================");
        } catch (Exception e) {
            android.util.Log.e("G9Application", "[APP_STARTUP] Error logging startup state: " + e.getMessage());
        }

        // Clean up any stuck backup flags from previous app session
        try {
            // Runs during startup, where no backup is assumed to be running, and clears either
            // flag whenever it is found set; an exception is logged and does not stop onCreate.
            resetStuckBackupFlags();
        } catch (Exception e) {
            android.util.Log.e("G9Application", "[APP_STARTUP] Error in startup cleanup: " + e.getMessage());
        }

        // Initialize Glide with proper configuration
        Glide.init(this, new GlideBuilder()
                .setMemoryCache(new LruResourceCache(50 * 1024 * 1024)) // 50MB memory cache
                .setDiskCache(new InternalCacheDiskCacheFactory(this, 250 * 1024 * 1024)) // 250MB disk cache
        );

        // Set up consent handling when ads can be shown
        Log.d("AppOpenAds", "[INIT] Flavor: ZoolzIntelligent, CanShowAds: " + AppUtil.canShowingTheAds(this));
        
        // consentManager is created only when ads can be shown. A null consentManager makes loadAd
        // and the outer showAdIfAvailable skip their consent checks, while the
        // consent-initialization methods treat it as a reason not to proceed.
        if (AppUtil.canShowingTheAds(this)) {
            Log.d("AppOpenAds", "[INIT] Ads enabled - initializing consent");
            // Initialize consent manager (doesn't initialize AdMob yet)
            consentManager = ConsentManager.getInstance();
        } else {
            Log.d("AppOpenAds", "[INIT] Ads disabled - skipping initialization");
        }

        // Initialize Firebase with error handling
        try {
            try {
                // getInstance throws IllegalStateException when the default FirebaseApp does not
                // exist yet, and that is the only path that initializes it here; initializeApp
                // returns null when no Firebase options are found in resources. The outer catch
                // keeps any other failure from stopping startup.
                FirebaseApp.getInstance();
                Log.d("Firebase", "Firebase already initialized");
            } catch (IllegalStateException e) {
                Log.d("Firebase", "Initializing Firebase in Application onCreate");
                FirebaseApp firebaseApp = FirebaseApp.initializeApp(getApplicationContext());
                if (firebaseApp != null) {
                    Log.d("Firebase", "Firebase initialized successfully");
                } else {
                    Log.e("Firebase", "Firebase initialization returned null");
                }
            }
        } catch (Exception e) {
            Log.e("Firebase", "Failed to initialize Firebase", e);
        }

        // The SDK is initialized before activateApp, which logs an app activation event through
        // it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        try {
            StrictMode.class.getMethod("disableDeathOnFileUriExposure")
                    .invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Initialize App Open Ad Manager for BigMind only if ads are enabled
        if (AppUtil.isIntelligentFlavor() && AppUtil.canShowingTheAds(this)) {
            // Only the Intelligent flavor gets its ad manager here, and the constructor starts an
            // ad load at once. Other flavors get one later, through
            // initializeAppOpenAdManagerAfterConsent or the consent callback in
            // initializeConsentAfterLogin.
            Log.d("AppOpenAds", "[INIT] Creating AppOpenAdManager for BigMind");
            appOpenAdManager = new AppOpenAdManager();
        } else {
            Log.d("AppOpenAds", "[INIT] Waiting for consent");
        }

        // Initialize ExceptionReporter for unhandled exceptions
        ExceptionReporter exceptionReporter = new ExceptionReporter(
                getDefaultTracker(),
                Thread.getDefaultUncaughtExceptionHandler(),
                mContext);
        // The reporter wraps the handler that was the default before it, so an uncaught exception
        // is sent to the Analytics tracker and then passed on to that earlier handler;
        // getDefaultTracker creates the tracker here if needed.
        exceptionReporter.setExceptionParser(new AnalyticsExceptionParser());
        Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);

        mUserInfoUtil = new UserInfoUtil(mContext);
        String appVersion = SharedPrefUtil.getAppVersion(mContext);
        // An empty stored version means nothing was saved before, which is treated as a fresh
        // install. Any other stored value that differs from the current string, for example an
        // older "3.0.9.8.9", marks this run as an update.
        if (appVersion.isEmpty()) {
            //it means it's fresh install
            isAppUpdated = false;
        } else {
            isAppUpdated = !appVersion.equals("3.0.9.8.10");
        }
        //if it's an update so we don't need to force update
        if(isAppUpdated && mUserInfoUtil.getIsMandatoryUpdate()) {
            // AND with the complement clears only the IsMandatoryUpdate bit and keeps the others;
            // for example, flags 0b1011 with a bit value of 0b0010 become 0b1001.
            mUserInfoUtil.setCustomUserFlags(mUserInfoUtil.getCustomUserFlags() & (~Enumeration.userFlags.IsMandatoryUpdate.getFlagValue()));
        }
        // Written after the comparison above, so the next launch reads an equal version and
        // reports isAppUpdated false.
        SharedPrefUtil.setAppVersion(mContext, "3.0.9.8.10");

        // The purchase check and price query run only when the enable_Google_Purchase resource is
        // true; otherwise mPurchaseCheck stays null and the SKU fields keep their defaults.
        if (getResources().getBoolean(R.bool.enable_Google_Purchase)) {
            mPurchaseCheck = new PurchaseCheck(mContext);
            getItemsDetails();
        }
        
        
        // Start DownloadMissingFavoritesService if enabled
        if (SharedPrefUtil.isDownloadFavoritesEnabled(mContext)) {
            // The isServiceRunning check avoids starting a second copy. startForegroundService can
            // throw an IllegalStateException subclass when the platform refuses a foreground start
            // from the background, and that case is logged so startup does not fail.
            if (!DownloadMissingFavoritesService.isServiceRunning()) {
                Intent downloadMissFavService = new Intent(mContext, DownloadMissingFavoritesService.class);
                try {
                    startForegroundService(downloadMissFavService);
                } catch (IllegalStateException e) {
                    Log.e("G9Application", "Could not start DownloadMissingFavoritesService: " + e.getMessage());
                }
            }
        }

        registerActivityLifecycleCallbacks(new BackgroundTracker());
    }

    public static void setIsAppUpdated(boolean isAppUpdated) {
        G9Application.isAppUpdated = isAppUpdated;
    }

    /**
     * Lazily creates one tracker from the analytics_config XML with advertising-ID collection on.
     * The method is synchronized so concurrent first calls still create only one tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.analytics_config);
            mTracker.enableAdvertisingIdCollection(true);
        }
        return mTracker;
    }

    private void getItemsDetails() {
        // Builds the SKU list from every StorePlans plan, adding the monthly and yearly SKU only
        // when non-empty. A plan with only a yearly SKU contributes one entry; a plan with neither
        // contributes none.
        List<String> skuList = new ArrayList<>();
        List<StorePlans.Plans> plansList = new ArrayList<>(Arrays.asList(StorePlans.Plans.values()));
        for (StorePlans.Plans plan : plansList) {
            if (!plan.getMonthlySKU().equals("")) skuList.add(plan.getMonthlySKU());
            if (!plan.getYearlySKU().equals("")) skuList.add(plan.getYearlySKU());
        }

        // With no SKUs there is nothing to query, so this path sets the same finished flag and
        // sends the same broadcast as the query paths, and listeners are not left waiting.
        if (skuList.size() == 0) {
            isRequestSkuDetailsFinished = true;
            skuDetailsList = new HashMap<>();
            sendSKUBroadCast();
            return;
        }

        mPurchaseCheck.QueryItemsDetails(null, skuList, new SKUDetailsListener() {

            @Override
            public void onDetailsSuccess(Map<String, SkuDetails> skuDetails) {
                // The flag and map are set before the plan-price update and the broadcast, so
                // anything reacting to the broadcast sees the new map.
                isRequestSkuDetailsFinished = true;
                skuDetailsList = skuDetails;

                //Save skuDetailsList prices into Enum
                StorePlans.updatePlanPricesFromGooglePlay();

                sendSKUBroadCast();
            }

            @Override
            public void onDetailsFailed() {
                // On failure the previous map stays: the initial empty one, unless an earlier
                // query succeeded. Listeners still get the broadcast and must cope with missing
                // prices.
                isRequestSkuDetailsFinished = true;
                sendSKUBroadCast();
            }
        });
    }

    private void sendSKUBroadCast() {
        // The broadcast has the action "SKUDetails" and no extras; the results themselves are left
        // in the static fields.
        Intent intent = new Intent("SKUDetails");
        sendBroadcast(intent);
    }

    /**
     * onShowAdComplete fires when no ad is shown or showing fails; onShowAdDismiss fires only
     * after a shown ad is closed, so a caller that continues after an ad must handle both.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
        void onShowAdDismiss();
    }

    /**
     * Tracks activities between onStart and onStop to store an in-background flag. When the last
     * started activity stops, the flag becomes true, and a later resume sets it back to false. A
     * new activity starts before the old one stops, so moving between screens never empties the
     * list: [A], then B starts giving [A, B], then A stops giving [B], flag false.
     */
    class BackgroundTracker implements ActivityLifecycleCallbacks {

        /**
         * Started activities not yet stopped. An activity is added only if it is not already
         * present, so each appears at most once.
         */
        private ArrayList<Activity> activitiesArrayList = new ArrayList();

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityStarted(Activity activity) {
            int size = this.activitiesArrayList.size();
            if (!this.activitiesArrayList.contains(activity)) {
                this.activitiesArrayList.add(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Writes only when the stored flag is true, which avoids a preference write on every
            // resume.
            if (SharedPrefUtil.getIsAppInBackground(mContext)) {
                SharedPrefUtil.setIsAppInBackground(mContext, false);

            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        /**
         * Finds the stopped activity by equality and removes it by index; an activity that was
         * never recorded leaves the list unchanged. The flag is then written on every stop, and it
         * is true only when no started activity remains.
         */
        public void onActivityStopped(Activity activity) {
            if (this.activitiesArrayList.size() > 0) {
                int indexOfActivityToRemove = -1;
                Iterator it = this.activitiesArrayList.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Activity childActivity = (Activity) it.next();
                    if (childActivity.equals(activity)) {
                        indexOfActivityToRemove = this.activitiesArrayList.indexOf(childActivity);
                        break;
                    }
                }
                if (indexOfActivityToRemove != -1) {
                    this.activitiesArrayList.remove(indexOfActivityToRemove);
                }
            }
            if (this.activitiesArrayList.size() == 0) {
                SharedPrefUtil.setIsAppInBackground(G9Application.this, true);

            } else {
                SharedPrefUtil.setIsAppInBackground(G9Application.this, false);
            }
        }
    }

    /**
     * Holds at most one app open ad, with its load time and its loading and showing flags. The
     * constructor starts a load, and each dismissal or failed show drops the ad and loads the
     * next.
     */
    private class AppOpenAdManager {
        private static final String LOG_TAG = "AppOpenAds";
        private AppOpenAd appOpenAd = null;
        /**
         * True from just before AppOpenAd.load until either load callback or the catch block
         * resets it. While it is set, loadAd returns at once, so only one request is in flight.
         */
        private boolean isLoadingAd = false;
        private boolean isShowingAd = false;
        /**
         * Milliseconds since the epoch at which the current ad arrived. It is 0 before any load,
         * but isAdAvailable then fails anyway because appOpenAd is null.
         */
        private long loadTime = 0;

        /** Constructor. */
        public AppOpenAdManager() {
            Log.d(LOG_TAG, "[CONSTRUCTOR] Creating AppOpenAdManager");
            // Uses the application context, since requesting an ad needs no activity.
            loadAd(getApplicationContext());
        }

        /**
         * Load an ad.
         * @param context the context of the activity that loads the ad
         */
        public void loadAd(Context context) {
            Log.d(LOG_TAG, "[LOAD] Loading: " + isLoadingAd + ", Available: " + isAdAvailable() + ", BigMind: " + AppUtil.isIntelligentFlavor());
            
            // A cached ad younger than four hours also stops the load, so repeated calls from
            // dismissal paths or consent callbacks do not replace a usable ad.
            if (isLoadingAd || isAdAvailable()) {
                Log.d(LOG_TAG, "[LOAD] Skip - already loading/available");
                return;
            }
            
            // Check if ads should be shown for this flavor
            boolean adsEnabled = false;
            // The flavor gate matches the one in the outer showAdIfAvailable. The flavor
            // isAOSBoxHomeFlavor reports never loads, the Intelligent flavor follows AppUtil's
            // per-flavor ads setting, and any other flavor loads whenever ads can be shown.
            if (AppUtil.canShowingTheAds(context)) {
                if (AppUtil.isAOSBoxHomeFlavor()) {
                    Log.d(LOG_TAG, "[LOAD] AOSBoxHome - disabled");
                    adsEnabled = false;
                } else if (AppUtil.isIntelligentFlavor()) {
                    adsEnabled = AppUtil.isAdsEnabledForBigMind(context);
                    Log.d(LOG_TAG, "[LOAD] BigMind - enabled: " + adsEnabled);
                } else {
                    Log.d(LOG_TAG, "[LOAD] Other - enabled");
                    adsEnabled = true;
                }
            } else {
                Log.d(LOG_TAG, "[LOAD] Ads disabled for flavor");
            }
            
            if (!adsEnabled) {
                Log.d(LOG_TAG, "[LOAD] Skip - disabled");
                return;
            }
            
            // For non-Intelligent flavors, check consent
            if (!AppUtil.isIntelligentFlavor() && consentManager != null && !consentManager.canRequestAds()) {
                Log.d(LOG_TAG, "[LOAD] Skip - no consent");
                return;
            }
            
            Log.d(LOG_TAG, "[LOAD] Loading ad...");
            
            try {
                String appOpenId = getString(R.string.appOpenId);
                Log.d(LOG_TAG, "App Open ID: " + appOpenId);

                // Set before the request is built, so a synchronous exception from here on reaches
                // the catch, which clears it again.
                isLoadingAd = true;
                // With a consent manager the request comes from it; otherwise a default request is
                // used.
                AdRequest request =
                        consentManager != null ? consentManager.createAdRequest() : new AdRequest.Builder().build();
                Log.d(LOG_TAG, "Created AdRequest, calling AppOpenAd.load()");

                AppOpenAd.load(
                        context,
                        appOpenId,
                        request,
                        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                        new AppOpenAd.AppOpenAdLoadCallback() {
                            @Override
                            public void onAdLoaded(AppOpenAd ad) {
                                Log.d(LOG_TAG, "[LOAD] SUCCESS - Ad loaded");
                                appOpenAd = ad;
                                isLoadingAd = false;
                                // Stamps the load time that the four-hour freshness check in
                                // isAdAvailable reads.
                                loadTime = (new Date()).getTime();
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.e(LOG_TAG, "❌ Failed to load ad - Error code: " + loadAdError.getCode());
                                Log.e(LOG_TAG, "❌ Error message: " + loadAdError.getMessage());
                                Log.e(LOG_TAG, "❌ Error domain: " + loadAdError.getDomain());
                                isLoadingAd = false;
                            }
                        });
            } catch (Exception e) {
                Log.e(LOG_TAG, "❌ Exception while loading ad: " + e.getMessage(), e);
                isLoadingAd = false;
            }
        }

        /** Check if ad exists and can be shown. */
        private boolean isAdAvailable() {
            // Needs both an ad and a load under four hours old; an ad loaded 3 h 59 min ago
            // counts, one loaded 4 h ago does not, and loadAd may then fetch a replacement.
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }

        /**
         * Invalidate cached ad (e.g., when app task is removed).
         */
        public void invalidate() {
            Log.d(LOG_TAG, "Invalidating cached app open ad (app task removed)");
            // Only the ad and the showing flag are cleared; loadTime and isLoadingAd stay as they
            // are, and no new load starts until loadAd is called.
            this.appOpenAd = null;
            this.isShowingAd = false;
        }

        /**
         * Check if ad was loaded less than n hours ago.
         * @param numHours the number of hours since the ad was loaded
         */
        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            // For numHours 4 the limit is 3,600,000 × 4 = 14,400,000 ms. The comparison is strict,
            // so exactly four hours counts as expired.
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        /**
         * Show the ad if one isn't already showing.
         * @param activity the activity that shows the app open ad
         */
        public void showAdIfAvailable(@NonNull final Activity activity,
                                      @NonNull final OnShowAdCompleteListener onShowAdCompleteListener) {
            Log.d(LOG_TAG, "🎯 AppOpenAdManager.showAdIfAvailable() called");
            Log.d(LOG_TAG, "isShowingAd: " + isShowingAd);
            Log.d(LOG_TAG, "isAdAvailable(): " + isAdAvailable());
            Log.d(LOG_TAG, "appOpenAd != null: " + (appOpenAd != null));
            if (appOpenAd != null) {
                Log.d(LOG_TAG, "wasLoadTimeLessThanNHoursAgo(4): " + wasLoadTimeLessThanNHoursAgo(4));
                Log.d(LOG_TAG, "loadTime: " + loadTime);
                Log.d(LOG_TAG, "Current time: " + (new Date()).getTime());
            }
            
            // While an ad is on screen, the call returns without invoking either listener method.
            if (isShowingAd) {
                Log.d(LOG_TAG, "⚠️ The app open ad is already showing.");
                return;
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable()) {
                // When no fresh ad exists, the caller is released at once through onShowAdComplete
                // and a load is started for next time, with the activity as context.
                Log.d(LOG_TAG, "⚠️ The app open ad is not ready yet.");
                Log.d(LOG_TAG, "Calling onShowAdComplete() and attempting to load new ad");
                onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);
                return;
            }
            
            Log.d(LOG_TAG, "✅ App open ad is available, proceeding to show it");

            // The callback is attached just before show, so it captures this call's activity and
            // listener; the dismiss and failure paths both drop the used ad and start loading the
            // next one.
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d(LOG_TAG, "✅ Ad dismissed fullscreen content.");
                            appOpenAd = null;
                            isShowingAd = false;
                            // Dismissal reports onShowAdDismiss, not onShowAdComplete.
                            onShowAdCompleteListener.onShowAdDismiss();

                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.e(LOG_TAG, "[DISPLAY] FAILED - " + adError.getMessage() + " (Code: " + adError.getCode() + ")");
                            appOpenAd = null;
                            isShowingAd = false;
                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d(LOG_TAG, "✅ Ad showed fullscreen content successfully!");
                        }
                    });
            Log.d(LOG_TAG, "Setting isShowingAd = true and calling appOpenAd.show()");
            // Set before show, so a second request that arrives while the ad is opening is turned
            // away by the isShowingAd check.
            isShowingAd = true;
            appOpenAd.show(activity);
        }
    }
    
    // ActivityLifecycleCallbacks methods
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Every start overwrites the field, so it holds the most recently started activity, even
        // after that activity has stopped.
        currentActivity = activity;
        
        // Don't handle consent here - let DashboardActivity handle it
        Log.d("ConsentManager", "onActivityStarted - consent will be handled by DashboardActivity only");
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
    
    /**
     * Shows an app open ad if appropriate
     * @param activity the activity that shows the app open ad
     * @param onShowAdCompleteListener the callback to invoke when the ad is dismissed
     */
    public void showAdIfAvailable(final Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
        Log.d("AppOpenAds", "[SHOW] Activity: " + (activity != null ? activity.getClass().getSimpleName() : "null") + 
              ", AdManager: " + (appOpenAdManager != null) + 
              ", BigMind: " + AppUtil.isIntelligentFlavor() + 
              ", AOSBox: " + AppUtil.isAOSBoxHomeFlavor());
        
        // Allow showing ads for all flavors if consent is obtained
        boolean canShowAd;
        // Each path that does not reach appOpenAdManager.showAdIfAvailable calls onShowAdComplete
        // itself, so the caller always gets a callback there. A manager not yet created, for
        // example while consent is pending, counts as not able to show.
        if (!AppUtil.isIntelligentFlavor() && consentManager != null && !consentManager.canRequestAds()) {
            // No consent for non-BigMind
            canShowAd = false;
            Log.d("AppOpenAds", "[SHOW] Cannot show - no consent");
            onShowAdCompleteListener.onShowAdComplete();
            return;
        }
        
        // Check flavor-specific settings
        if (appOpenAdManager != null && AppUtil.canShowingTheAds(this)) {
            if (AppUtil.isAOSBoxHomeFlavor()) {
                canShowAd = false;
                Log.d("AppOpenAds", "[SHOW] AOSBoxHome - ads disabled");
            } else if (AppUtil.isIntelligentFlavor()) {
                canShowAd = AppUtil.isAdsEnabledForBigMind(this);
                Log.d("AppOpenAds", "[SHOW] BigMind - ads enabled: " + canShowAd);
            } else {
                canShowAd = true;
                Log.d("AppOpenAds", "[SHOW] Other flavor - ads enabled");
            }
        } else {
            canShowAd = false;
        }

        if (canShowAd) {
            Log.d("AppOpenAds", "[SHOW] Calling showAdIfAvailable()");
            appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
        } else {
            Log.d("AppOpenAds", "[SHOW] Ads disabled - skipping");
            onShowAdCompleteListener.onShowAdComplete();
        }
    }
    
    /**
     * Invalidate cached app open ad when app task is removed
     */
    public void invalidateAppOpenAd() {
        if (appOpenAdManager != null) {
            appOpenAdManager.invalidate();
        }
    }

    /**
     * Initialize app open ad manager after consent is obtained
     */
    public void initializeAppOpenAdManagerAfterConsent() {
        Log.d("AppOpenAds", "[CONSENT] Initializing after consent, AdManager exists: " + (appOpenAdManager != null));
        
        // With no manager, one is created only when consent allows ads, and its constructor loads
        // an ad. An existing manager just gets loadAd, which returns early if an ad is loading or
        // still fresh. A constructor failure returns before the final check.
        if (appOpenAdManager == null) {
            if (consentManager != null && consentManager.canRequestAds()) {
                Log.d("AppOpenAds", "[CONSENT] Creating AppOpenAdManager");
                try {
                    appOpenAdManager = new AppOpenAdManager();
                    Log.d("AppOpenAds", "[CONSENT] AppOpenAdManager created");
                } catch (Exception e) {
                    Log.e("AppOpenAds", "[CONSENT] Failed to create: " + e.getMessage(), e);
                    return;
                }
            }
        } else {
            if (consentManager != null && consentManager.canRequestAds()) {
                Log.d("AppOpenAds", "[CONSENT] Triggering ad load");
                appOpenAdManager.loadAd(getApplicationContext());
            }
        }
        
        // This check only logs; nothing is undone when the conditions are not met.
        if (appOpenAdManager == null || consentManager == null || !consentManager.canRequestAds()) {
            Log.d("AppOpenAds", "[CONSENT] Cannot initialize - conditions not met");
        }
    }
    
    /**
     * Start consent handling for AdMob once an activity is available
     */
    public void initializeAdMobWhenNeeded() {
        // Runs consent at most once, and only after an activity has started and when a consent
        // manager exists. The listener here only logs, so unlike initializeConsentAfterLogin this
        // path never creates the ad manager.
        if (AppUtil.canShowingTheAds(this) && currentActivity != null && consentManager != null && !isConsentInitialized) {
            Log.d("AdMob", "Initializing AdMob with consent");
            isConsentInitialized = true;
            
            consentManager.initializeConsent(currentActivity, new ConsentManager.OnConsentUpdateListener() {
                @Override
                public void onConsentUpdated(boolean canRequestAds) {
                    Log.d("AdMob", "Consent obtained - personalized ads: " + canRequestAds);
                }
                
                @Override
                public void onConsentFormDismissed() {
                    Log.d("AdMob", "Consent form dismissed");
                }
                
                @Override
                public void onConsentError(String error) {
                    Log.e("AdMob", "Consent error: " + error);
                }
            });
        }
    }
    
    /**
     * Get ConsentManager instance for use in activities
     */
    public ConsentManager getConsentManager() {
        // Null when ads cannot be shown, since onCreate creates it only in that case.
        return consentManager;
    }
    
    /**
     * Initialize consent after user login
     */
    public void initializeConsentAfterLogin() {
        Log.d("ConsentManager", "initializeConsentAfterLogin() called");
        
        // Check if user is logged in
        UserInfoUtil userInfoUtil = new UserInfoUtil(this);
        String userEmail = userInfoUtil.getUsrEmail();
        // A user counts as logged in when the stored email is non-null and non-empty.
        boolean isUserLoggedIn = (userEmail != null && !userEmail.isEmpty());
        
        // Shares isConsentInitialized with initializeAdMobWhenNeeded, so whichever runs first
        // proceeds and the other only logs its conditions.
        if (!isConsentInitialized && 
            AppUtil.canShowingTheAds(this) && 
            consentManager != null && 
            isUserLoggedIn &&
            currentActivity != null) {
            
            Log.d("ConsentManager", "Initializing consent after login for user: " + userEmail);
            isConsentInitialized = true;
            
            consentManager.initializeConsent(currentActivity, new ConsentManager.OnConsentUpdateListener() {
                @Override
                public void onConsentUpdated(boolean canRequestAds) {
                    Log.d("ConsentManager", "🔥 CONSENT UPDATE - Consent updated after login - personalized ads: " + canRequestAds);
                    Log.d("ConsentManager", "🔥 CONSENT UPDATE - appOpenAdManager == null: " + (appOpenAdManager == null));
                    Log.d("ConsentManager", "🔥 CONSENT UPDATE - consentManager.canRequestAds(): " + consentManager.canRequestAds());
                    Log.d("ConsentManager", "🔥 CONSENT UPDATE - isIntelligentFlavor(): " + AppUtil.isIntelligentFlavor());
                    Log.d("ConsentManager", "🔥 CONSENT UPDATE - isAOSBoxHomeFlavor(): " + AppUtil.isAOSBoxHomeFlavor());
                    
                    // Initialize AppOpenAdManager for all flavors now that consent is obtained
                    if (appOpenAdManager == null && consentManager.canRequestAds()) {
                        Log.d("AppOpenAdManager", "🚀 CREATING AppOpenAdManager after consent - THIS IS WHERE APP OPEN ADS INITIALIZE");
                        appOpenAdManager = new AppOpenAdManager();
                    } else {
                        Log.d("AppOpenAdManager", "❌ NOT CREATING AppOpenAdManager - appOpenAdManager null: " + (appOpenAdManager == null) + ", canRequestAds: " + consentManager.canRequestAds());
                    }
                }
                
                @Override
                public void onConsentFormDismissed() {
                    Log.d("ConsentManager", "Consent form dismissed after login");
                }
                
                @Override
                public void onConsentError(String error) {
                    Log.e("ConsentManager", "Consent error after login: " + error);
                }
            });
        } else {
            Log.d("ConsentManager", "Consent initialization conditions not met after login check");
            Log.d("ConsentManager", "isConsentInitialized: " + isConsentInitialized);
            Log.d("ConsentManager", "canShowingTheAds: " + AppUtil.canShowingTheAds(this));
            Log.d("ConsentManager", "consentManager != null: " + (consentManager != null));
            Log.d("ConsentManager", "isUserLoggedIn: " + isUserLoggedIn);
            Log.d("ConsentManager", "currentActivity != null: " + (currentActivity != null));
        }
    }

    /**
     * Resets backup flags still set from a previous session, since no backup
     * can be running at app startup.
     */
    private void resetStuckBackupFlags() {
        G9Log logger = G9Log.getInstance(this, G9Application.class);
        boolean hasStuckFlags = false;

        // Both flags are read before either is reset, so the log lines below show the state as it
        // was found.
        boolean manualFlagSet = BackupControlUtil.wasBackupRanManually(this);
        boolean isBackupRunning = SharedPrefUtil.isBackupRunning(this);

        logger.Log("[STARTUP_CLEANUP] ========================================");
        logger.Log("[STARTUP_CLEANUP] Checking for stuck backup flags (BGMD-11893)");
        logger.Log("[STARTUP_CLEANUP] Manual flag set: " + manualFlagSet);
        logger.Log("[STARTUP_CLEANUP] Backup running (pref): " + isBackupRunning);

        // Check if any backup flags are set at app startup
        // At app startup, NO backup should be running, so these flags should be false
        if (manualFlagSet) {
            logger.Log("[STARTUP_CLEANUP] WARNING: Manual flag is stuck! Resetting...");
            // The manual-run flag is cleared through setBackupStartupMode(false), and the running
            // flag below through its own setter; each is written only when it was found set.
            BackupControlUtil.setBackupStartupMode(this, false);
            hasStuckFlags = true;
        }

        if (isBackupRunning) {
            logger.Log("[STARTUP_CLEANUP] WARNING: Backup running flag is stuck! Resetting...");
            SharedPrefUtil.setBackupRunning(this, false);
            hasStuckFlags = true;
        }

        if (hasStuckFlags) {
            logger.Log("[STARTUP_CLEANUP] Stuck flags have been reset");
        } else {
            logger.Log("[STARTUP_CLEANUP] No stuck flags found");
        }

        logger.Log("[STARTUP_CLEANUP] ========================================");
    }
}
