package com.obrono.intelli.utility;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.obrono.intelli.R;
import com.google.android.material.snackbar.Snackbar;

public class ToastUtil {

    /**
     * Resolves the resource id through the given context, so an invalid id throws before any toast
     * is created.
     */
    public static void show(Context context, int messageResourceId) {
        show(context, context.getString(messageResourceId));
    }

    public static void show(Context context, int messageResourceId, int length) {
        show(context, context.getString(messageResourceId), length);
    }

    /**
     * Plain-string overload always uses Toast.LENGTH_LONG; use the length overload for a short
     * toast.
     */
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, String message, int length) {
        Toast.makeText(context, message, length).show();
    }

    public static void showLoginFailed(Context context) {
        ToastUtil.show(context, R.string.Login_Failed);
    }

    public static void showNoInternet(Context context) {
        ToastUtil.show(context, R.string.connection_NoInternetConnection);
    }

    public static void showGeneralEmpty(Context context) {
        ToastUtil.show(context, R.string.general_empty);
    }

    public static void showNoItemsSelected(Context context) {
        ToastUtil.show(context, R.string.toast_no_items_selected);
    }

    /**
     *      Shows a Snackbar with the "no items selected" message
     *
     *      @param context  need to pass an Activity context<br>
     *      @param view             The view to find a parent from.
     */
    public static void showSnack(Context context , View view){
        try {
            // The context argument is never read; the Snackbar attaches to a parent found from the
            // given view, and any exception from make or show is printed and swallowed.
            Snackbar.make(view, R.string.toast_no_items_selected, Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a Snackbar of given message resource.
     *
     * @param context       need to pass an Activity context<br>
     * @param view          The view to find a parent from.
     * @param message       The text resource to show.
     */
    public static void showSnack(Context context, View view, int message){
        try {
            // Here message is a string resource id, not text; failures are printed and swallowed
            // so callers never see them.
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
