/*
 * Sends screen views, button and setting events, purchases and exception reports to Google
 * Analytics through the application's default tracker. The constructor fetches the tracker once,
 * and each public method builds a hit with HitBuilders and sends it. The string constants are the
 * category, screen and label values that callers pass in, so reports group by these exact texts.
 * Purchases are reported as a transaction hit followed by an item hit that share the order id.
 */
package com.obrono.intelli.entities;

import android.content.Context;

import com.obrono.intelli.purchase.Purchase;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.StorePlans;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.NumberFormat;
import java.util.Locale;

public class AnalyticsTracker {

    /**
     * Obtained in the constructor and possibly null. Each register method checks it before
     * sending.
     */
    Tracker tracker;

    public AnalyticsTracker(Context context) {
        // The application context must be a G9Application, or the cast throws ClassCastException.
        tracker = ((G9Application) context.getApplicationContext()).getDefaultTracker();
    }

    //Categories
    public static final String category_DashBoard = "DashBoard";
    public static final String category_settings = "Settings";
    public static final String category_purchase = "Purchase";
    public static final String category_EarnFreeSpace = "Earn Free Space";
    public static final String Category_Invite_Friends = "Invite Friends";
    public static final String CATEGORY_FULL_STORAGE_DIALOG = "Full Storage Dialog";
    public static final String CATEGORY_SPECIAL_OFFER_DIALOG = "Special Offer Dialog";
    public static final String CATEGORY_ALMOST_FULL_STORAGE_DIALOG = "Almost Full Storage Dialog";
    public static final String category_Discover = "Discover";
    public static final String category_BottomFiltersMenu = "Bottom Filters Menu";
    public static final String category_Faces = "Faces";
    public static final String category_AI_Descriptions = "A.I. Descriptions";
    public static final String category_AI = "A.I.";
    public static final String category_Things = "Things Browse";
    public static final String category_Faces_Browse = "Faces Browse";
    public static final String category_Possible_Matches = "Possible Matches";



    //Screens
    public static final String screen_Dashboard = "Dashboard Page";
    /**
     * Screen names passed to registerScreen. Each string becomes the screen name shown in reports.
     */
    public static final String screen_AutoUpload = "Auto Upload Screen";
    public static final String screen_DataSelections = "Data Selections Screen";
    public static final String screen_DataSelections_initial_wizard = "Data Selections - InitialWizard Screen";
    public static final String screen_Restore_download = "Restore DOWNLOADING Screen";
    public static final String screen_Restore_browse = "Restore BROWSE Screen";
    public static final String screen_Favorites = "Favorites Screen";
    public static final String screen_Dynamic_Offer = "Dynamic Offer Screen";
    public static final String screen_replace_or_add_device = "Replace OR Add Device Screen";
    public static final String screen_replace_device_list = "Replace Device List Screen";
    public static final String screen_activate_device = "Activate Device Screen";
    public static final String screen_resume_device = "Resuming Device Screen";
    public static final String screen_restore_completed = "Restore Complete Screen";
    public static final String screen_Easter_Egg = "Easter Egg Screen";
    public static final String screen_store_frequency = "Store Subscription Frequency Screen";
    public static final String screen_schedule_dialog = "Schedule Dialog Screen";
    public static final String screen_EarnFreeSpace = "Earn Free Space Screen";
    public static final String screen_Settings = "Settings Screen";
    public static final String screen_DiscoverPage = "Discover Page";
    public static final String screen_Signup = "Sign Up Screen";
    public static final String screen_SignIn = "Sign In Screen";
    public static final String screen_Ai_Faces = "AI Faces Screen";
    public static final String screen_Ai_Faces_Browse = "AI Faces Browse Screen";
    public static final String screen_AIThings = "AI Things Screen ";
    public static final String screen_Ai_Things_Browse = "AI Things Browse Screen";
    public static final String screen_Possible_Matches = "Possible Matches Screen";

    public static final String screen_SearchEmojis = "SearchEmojis Screen";
    /**
     * Has the same value as screen_Favorites, so hits sent with either constant cannot be told
     * apart in reports.
     */
    public static final String Favorites_Screen = "Favorites Screen";
    public static final String AI_Image_Descriptions_Screen = "Ai Image Descriptions Screen";
    public static final String Favorites_Settings_Screen = "Favorites Settings Screen";
    public static final String screen_account_settings = "Account Settings Screen";
    public static final String screen_Store = "Store Screen";
    public static final String screen_full_image_view = "Full Image View Screen";
    //Settings screens actions
    public static final String Settings_Help = "Help Center Option";
    public static final String Settings_RateUs = "Rate Us Option";
    public static final String Settings_Charging = "IsCharging Setting";
    public static final String Settings_Notifications = "Notifications Setting";
    public static final String Settings_AutoUpload = "AutoUpload Toggle";
    public static final String Settings_OnlyWifi = "Only Wifi Setting";
    public static final String Settings_AnyConnection = "Use Any Connection Type Setting";
    public static final String Settings_AutoDelete = "Auto Delete Setting";
    public static final String Settings_EnableLogs = "Debug Logs Setting";
    public static final String Settings_AboutApp = "About Zoolz Intelligent Option";
    public static final String Settings_AutoDeleteDialogConfirmed = "Auto Delete Dialog confirmed";
    public static final String Settings_AutoDeleteDialogCanceled = "Auto Delete Dialog canceled";
    public static final String Setting_onChargeSchedule = "Charging With Schedule Toggle";
    public static final String Settings_Schedule_Toggle = "On Schedule Setting";
    //Rate US action
    public static final String Earn_RateUs = "Rate Us";
    //Invite Friends action
    public static final String Invite_Friends_Screen = "Invite Friends Screen";
    //Facebook action
    public static final String Earn_Facebook_Like = "Facebook Like";
    //Twitter action
    public static final String Earn_Twitter_follow = "Twitter Follow";
    //Favorites Screen Actions
    public static final String Action_Change_Favorites_Path = "Change Favorites Path";
    public static final String Action_Change_Favorites_Size = "Change Favorites Size";
    public static final String Action_Unfavorite = "Unfavorite";

    /**
     * Lower-case labels, usually passed as the action argument of registerActionPerformed.
     */
    public static final String EMOJI_SELECTED = "emoji_selected";
    public static final String FACE_SELECTED = "face_selected";
    public static final String MACHINE_SELECTED = "machine_selected";
    public static final String ADD_SERVICES_SELECTED = "add_services_selected";
    public static final String MEDIA_SELECTED = "media_selected";
    public static final String SEARCH_EMOJI_SELECTED = "search_emoji_selected";
    public static final String Settings_Combine_Faces = "Combine Faces";
    public static final String Settings_Show_hidden_Faces = "Show Hidden Faces";
    public static final String Settings_Daily_Gift_Notifications = "Daily Gift Notifications Setting";
    public static final String MORE_FACES_SELECTED = "more_faces_selected";
    public static final String ACTION_CAST_OPENED = "Cast Opened";

    //Actions / Events
    public static final String DYNAMIC_OFFER_PURCHASED = "Dynamic Offer Purchased";
    /**
     * Has no space before the equals sign, unlike its neighbours, but the value is an ordinary
     * string like the rest.
     */
    public static final String SPECIAL_OFFER= "Special Offer";


    //PUBLIC METHODS
    public void registerScreen(String screen) {
        if (tracker != null) {
            tracker.setScreenName(screen);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Always uses the Settings category. The label is the setting constant, the action text is the
     * fixed "Setting_Checked", and value is the new state, for example 1 or 0.
     */
    public void registerSettingChanged(String action, Long value) {//action - Settings_Help etc
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category_settings)
                    .setAction("Setting_Checked")
                    .setLabel(action)
                    .setValue(value)
                    .build());
        }
    }

    /**
     * Same hit as the two-argument overload, but the caller supplies the category, such as
     * category_Faces for the faces settings.
     */
    public void registerSettingChanged(String category, String action, Long value) {//action - Settings_Help etc
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction("Setting_Checked")
                    .setLabel(action)
                    .setValue(value)
                    .build());
        }
    }

    /**
     * Every call records the fixed action "Button Tapped" with value 0, so individual buttons are
     * told apart only by category and label.
     */
    public void registerActionPerformed(String category, String action) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction("Button Tapped")
                    .setLabel(action)
                    .setValue(0)
                    .build());
        }
    }

    /**
     * Reports a completed purchase as revenue. purchase must be non-null and have a non-null order
     * id, since both are dereferenced.
     */
    public void registerItemPurchased(Context context, String category, Purchase purchase) {
        if (tracker != null) {
            // Fallback plan name and price come from StorePlans, keyed by the purchase SKU.
            String plan = StorePlans.getSkuName(context, purchase.getSku());
            String price = StorePlans.getSkuPrice(purchase.getSku());
            // Prefers the live store price once the SKU details request has finished and the list
            // is non-empty.
            if (G9Application.isRequestSkuDetailsFinished && G9Application.skuDetailsList != null && G9Application.skuDetailsList .size() > 0) {
                try {
                    // Any exception during this lookup is swallowed, so the StorePlans price is
                    // kept.
                    price = G9Application.skuDetailsList.get(purchase.getSku()).getPrice();
                } catch (Exception ignored) {
                }
            }

            // Only orders whose id starts with "GPA" are sent. Any other purchase is silently not
            // reported.
            if (purchase.getOrderId().startsWith("GPA")) {
                tracker.send(new HitBuilders.TransactionBuilder()
                        .setTransactionId(purchase.getOrderId())
                        .setAffiliation(category)
                        .setRevenue(getPriceAmount(price))
                        .setShipping(0)
                        .setTax(0)
                        .setCurrencyCode("USD")
                        .build());

                // Linked to the transaction above by the same order id. Quantity is 1, and the
                // item category is left empty.
                tracker.send(new HitBuilders.ItemBuilder()
                        .setTransactionId(purchase.getOrderId())
                        .setName(plan)
                        .setSku(purchase.getSku())
                        .setCategory("")
                        .setPrice(getPriceAmount(price))
                        .setQuantity(1)
                        .setCurrencyCode("USD")
                        .build());
            }
        }
    }

    /**
     * Parses a US-formatted currency string, e.g. "$4.99" gives 4.99. Any text the US currency
     * format cannot parse, such as "4.99" without the dollar sign or a price in another currency's
     * format, returns 0.
     */
    private double getPriceAmount(String price){
        try {
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setMinimumFractionDigits(2);
            Number number = format.parse(price);
            return number.doubleValue();
        }catch (Exception e){
            // A price that cannot be parsed is reported as 0 revenue rather than failing the
            // purchase report.
            return 0;
        }
    }

    /**
     * Sends the message built by AppUtil for the given class and exception, always marked as
     * fatal.
     */
    public void sendExceptionReport(Class<?> clazz, Exception e) {
        tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(AppUtil.getErrorMessage(clazz, e))
                .setFatal(true)
                .build());
    }
}
