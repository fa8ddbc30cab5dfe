package com.obrono.intelli.utility;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages user consent for ad personalization
 */
public class ConsentManager {
    private static final String TAG = "ConsentManager";
    private static ConsentManager instance;
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    /**
     * Guards MobileAds initialization across the several consent paths that may each request it.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    // Callback interface for consent result
    public interface OnConsentUpdateListener {
        void onConsentUpdated(boolean canRequestAds);
        void onConsentFormDismissed();
        void onConsentError(String errorMessage);
    }

    private ConsentManager() {
        // Private constructor for singleton
    }

    /**
     * Synchronized lazy singleton; consent state is shared process-wide.
     */
    public static synchronized ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    /**
     * Initialize consent information and check if consent form needs to be shown
     *
     * @param activity Activity context
     * @param listener Callback for consent updates
     */
    public void initializeConsent(Activity activity, OnConsentUpdateListener listener) {
        Log.d(TAG, "Initializing consent management");
        
        // Get ConsentInformation instance
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        // Set up consent parameters
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // Request consent information update
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    Log.d(TAG, "Consent info update success");
                    if (consentInformation.isConsentFormAvailable()) {
                        Log.d(TAG, "Consent form is available");
                        loadAndShowConsentFormIfRequired(activity, listener);
                    } else {
                        Log.d(TAG, "Consent form not available");
                        initializeMobileAdsSdk(activity, listener);
                    }
                },
                e -> {
                    Log.e(TAG, "Consent info update failed: " + e.getMessage());
                    // Fallback to initializing the SDK
                    initializeMobileAdsSdk(activity, listener);
                    if (listener != null) {
                        listener.onConsentError(e.getMessage());
                    }
                });

        // Also initialize the Mobile Ads SDK immediately if we can request ads
        // This ensures ads can load while we wait for consent form data
        if (consentInformation.canRequestAds()) {
            Log.d(TAG, "Can request ads with current consent status");
            initializeMobileAdsSdk(activity, listener);
        }
    }

    /**
     * Loads the consent form and shows it if required
     */
    private void loadAndShowConsentFormIfRequired(Activity activity, OnConsentUpdateListener listener) {
        Log.d(TAG, "Loading consent form");

        UserMessagingPlatform.loadConsentForm(
                activity,
                consentForm -> {
                    Log.d(TAG, "Consent form loaded successfully");
                    this.consentForm = consentForm;

                    int consentStatus = consentInformation.getConsentStatus();
                    Log.d(TAG, "Current consent status: " + consentStatus);

                    // The form is shown only when status is REQUIRED; every other status goes
                    // straight to SDK initialization.
                    if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                        Log.d(TAG, "Consent required, showing form");
                        showConsentForm(activity, listener);
                    } else if (consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                        Log.d(TAG, "Consent already obtained");
                        initializeMobileAdsSdk(activity, listener);
                    } else {
                        Log.d(TAG, "Consent not required");
                        initializeMobileAdsSdk(activity, listener);
                    }
                },
                e -> {
                    Log.e(TAG, "Failed to load consent form: " + e.getMessage());
                    initializeMobileAdsSdk(activity, listener);
                    if (listener != null) {
                        listener.onConsentError(e.getMessage());
                    }
                }
        );
    }
    /**
     * Shows the consent form to the user
     */
    private void showConsentForm(Activity activity, OnConsentUpdateListener listener) {
        if (consentForm != null) {
            Log.d(TAG, "Showing consent form");
            consentForm.show(
                    activity,
                    e -> {
                        if (e != null) {
                            Log.e(TAG, "Error showing consent form: " + e.getMessage());
                            initializeMobileAdsSdk(activity, listener);
                            if (listener != null) {
                                listener.onConsentError(e.getMessage());
                            }
                            this.consentForm = null;
                            return;
                        } else {
                            Log.d(TAG, "Consent form dismissed");
                            // After form is shown and dismissed, check if we can initialize ads
                            if (consentInformation.canRequestAds()) {
                                Log.d(TAG, "Can request ads after form dismissal");
                                initializeMobileAdsSdk(activity, listener);
                            }
                            if (listener != null) {
                                listener.onConsentFormDismissed();
                            }
                        }
                        
                        // Always clear consentForm
                        this.consentForm = null;
                        
                        // Check for required forms after dismissal
                        if (consentInformation.isConsentFormAvailable()) {
                            loadAndShowConsentFormIfRequired(activity, listener);
                        }
                    }
            );
        } else {
            Log.w(TAG, "Consent form is null, cannot show");
        }
    }
    /**
     * Initialize the Mobile Ads SDK with appropriate settings based on consent
     */
    private void initializeMobileAdsSdk(Context context, OnConsentUpdateListener listener) {
        // Make sure SDK is only initialized once
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            Log.d(TAG, "Mobile Ads SDK already initialized");
            return;
        }

        Log.d(TAG, "Initializing Mobile Ads SDK");
        // The personalization state is captured at init time and passed to the listener, not
        // re-read when initialization completes.
        boolean canRequestAds = canShowPersonalizedAds();
        Log.d(TAG, "Can show personalized ads: " + canRequestAds);
        List<String> testDeviceIds = Arrays.asList("95aaa3c8ba0f308d","ea4bbb194a727fbe");

        RequestConfiguration.Builder configurationBuilder =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds);
        // Configure ads based on consent status
        if (!canRequestAds) {
            // User has NOT given consent for personalized ads
            Log.d(TAG, "Setting non-personalized ads flag");
        }
        MobileAds.setRequestConfiguration(configurationBuilder.build());
        MobileAds.initialize(context, initializationStatus -> {
            // Initialization complete
            Log.d(TAG, "Mobile Ads SDK initialized");
            
            // Log initialization status
            Log.d(TAG, "Initialization status: " + initializationStatus.toString());
            
            // Notify listener that consent is processed
            if (listener != null) {
                listener.onConsentUpdated(canRequestAds);
            }
        });
    }

    /**
     * Check if you can show personalized ads based on consent status
     */
    public boolean canShowPersonalizedAds() {
        if (consentInformation == null) {
            Log.w(TAG, "Consent information not initialized");
            return false;
        }

        // Log the current status for debugging
        int status = consentInformation.getConsentStatus();
        boolean canRequestAds = consentInformation.canRequestAds();
        Log.d(TAG, "Consent status: " + status + ", Can request ads: " + canRequestAds);

        // Only return true if we have valid consent
        return status == ConsentInformation.ConsentStatus.OBTAINED && canRequestAds;
    }

    /**
     * Check if you can request ads at all
     */
    public boolean canRequestAds() {
        if (consentInformation == null) {
            Log.w(TAG, "Consent information not initialized");
            return false;
        }
        
        return consentInformation.canRequestAds();
    }

    /**
     * Simple utility method for working with AdRequest to respect consent
     */
    public AdRequest createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        
        // Both branches build the same plain request; only the log message differs.
        if (!canShowPersonalizedAds()) {
            Log.d(TAG, "Creating non-personalized ad request");
        } else {
            Log.d(TAG, "Creating personalized ad request");
        }
        
        return builder.build();
    }

    /**
     * Reset consent information
     */
    public void resetConsent() {
        if (consentInformation != null) {
            Log.d(TAG, "Resetting consent information");
            consentInformation.reset();
            // Clearing the flag lets a later initializeConsent re-run SDK initialization. Nothing
            // happens if consent was never initialized.
            isMobileAdsInitializeCalled.set(false);
        }
    }

    /**
     * Handles showing the privacy options form if required
     */
    public void showPrivacyOptionsForm(Activity activity, OnConsentUpdateListener listener) {
        Log.d(TAG, "Attempting to show privacy options form");
        
        UserMessagingPlatform.showPrivacyOptionsForm(activity, e -> {
            if (e != null) {
                Log.e(TAG, "Error showing privacy options: " + e.getMessage());
                if (listener != null) {
                    listener.onConsentError(e.getMessage());
                }
            } else {
                Log.d(TAG, "Privacy options form closed");
                if (listener != null) {
                    listener.onConsentFormDismissed();
                    // The listener receives the dismiss event first, then the freshly re-read
                    // personalization state.
                    listener.onConsentUpdated(canShowPersonalizedAds());
                }
            }
        });
    }

    /**
     * Checks if privacy options are required for the current user
     */
    public boolean isPrivacyOptionsRequired() {
        if (consentInformation == null) {
            // Returns false until initializeConsent has set consent information.
            return false;
        }
        
        return consentInformation.getPrivacyOptionsRequirementStatus() == 
               ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
