/*
 * Opens a web page, or a store listing built from a package name, by sending an ACTION_VIEW intent
 * through a FragmentActivity. It shows a dialog when the intent cannot be started.
 */
package com.obrono.intelli.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.obrono.intelli.fragments.MaterialDialog;

public class WebViewUtil {
    public static final String PLAY_GOOGLE_URL = "http://play.google.com/store/apps/details?id=";
    public static final String AMAZON_URL = "http://www.amazon.com/gp/mas/dl/android?p=";

    public static void showGooglePlayPage(Context context, String packageName) {
        show(context, PLAY_GOOGLE_URL + packageName);
    }

    public static void showGooglePlayPage(FragmentActivity activity, String packageName) {
        show(activity, PLAY_GOOGLE_URL + packageName);
    }

    public static void showAmazonPage(FragmentActivity activity, String packageName) {
        show(activity, AMAZON_URL + packageName);
    }

    public static void rate(FragmentActivity activity) {
        WebViewUtil.showGooglePlayPage(activity, AppUtil.getCurrentAppPackageName());
    }

    public static void rate(FragmentActivity activity, String packageName) {
        WebViewUtil.showGooglePlayPage(activity, packageName);
    }

    public static void show(Context context, String url) {
        // The cast happens before any try block, so a context that is not a FragmentActivity
        // throws ClassCastException to the caller.
        show((FragmentActivity) context, url);
    }

    public static void show(FragmentActivity activity, String url) {
        try {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            Intent browserIntent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse(url));
            browserIntent
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(browserIntent);

        } catch (Exception ex) {
            // Any exception from building or starting the intent, such as when no app handles the
            // URL, shows the app-not-found dialog instead.
            MaterialDialog.showAppNotFoundForBrowser(activity);
        }
    }
}
