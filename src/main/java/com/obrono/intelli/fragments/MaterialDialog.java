package com.obrono.intelli.fragments;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obrono.intelli.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;

/**
 * A reusable material dialog: set its title, message or custom layout and its actions, then
 * build() and show(). Subclasses override build() to set their content and call super.build().
 * Each build() makes a fresh dialog, so one instance can be built and shown again.
 */
public class MaterialDialog {

    /**
     * Called by build() once the custom layout is in the dialog, so its views can be looked up
     * with findViewById.
     */
    public interface MaterialDialogBuildDone {
        void onMaterialDialogBuildDone(Dialog dialog);
    }

    /**
     * Told which action button was pressed; the dialog is dismissed after the call.
     */
    public interface MaterialDialogCallBack {
        void onPositiveActionClicked();

        void onNegativeActionClicked();
    }

    protected Context mContext;
    private Dialog mDialog;
    private String mTitle;
    private String mMessage;
    private int mPositiveActionResId;
    private int mNegativeActionResId;
    private int mCustomViewResId;
    private MaterialDialogBuildDone mBuildDoneListener;
    private MaterialDialogCallBack mCallBack;
    private boolean isCancelable = true;
    private boolean isCanceledOnTouchOutside = true;

    public MaterialDialog(Context context) {
        mContext = context;
    }

    /**
     * Tells the user that no installed app can open a web link.
     */
    public static void showAppNotFoundForBrowser(FragmentActivity activity) {
        MaterialDialog dialog = new MaterialDialog(activity);
        dialog.setTitle(R.string.base_ui_browser_not_found_title)
                .setMessage(activity.getString(R.string.base_ui_browser_not_found_message))
                .setPositiveAction(R.string.general_OK);
        dialog.build().show();
    }

    public MaterialDialog setTitle(int titleResId) {
        mTitle = getString(titleResId);
        return this;
    }

    public MaterialDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * A message is shown only when no custom layout is set.
     */
    public MaterialDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    public MaterialDialog setPositiveAction(int textResId) {
        mPositiveActionResId = textResId;
        return this;
    }

    public MaterialDialog setNegativeAction(int textResId) {
        mNegativeActionResId = textResId;
        return this;
    }

    public MaterialDialog setCustomView(int layoutResId, MaterialDialogBuildDone buildDoneListener) {
        mCustomViewResId = layoutResId;
        mBuildDoneListener = buildDoneListener;
        return this;
    }

    public MaterialDialog setCallBack(MaterialDialogCallBack callBack) {
        mCallBack = callBack;
        return this;
    }

    public void setCancelable(boolean cancelable) {
        isCancelable = cancelable;
        if (mDialog != null) {
            mDialog.setCancelable(cancelable);
        }
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        isCanceledOnTouchOutside = canceledOnTouchOutside;
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
    }

    /**
     * Creates the dialog from what was set so far; the build-done listener runs last.
     */
    public MaterialDialog build() {
        final SimpleDialog dialog = new SimpleDialog(mContext, R.style.SimpleDialogLight);
        if (mTitle != null) {
            dialog.title(mTitle);
        }
        if (mCustomViewResId != 0) {
            dialog.contentView(mCustomViewResId);
        } else if (mMessage != null) {
            dialog.message(mMessage);
        }
        if (mPositiveActionResId != 0) {
            dialog.positiveAction(mPositiveActionResId);
            dialog.positiveActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallBack != null) {
                        mCallBack.onPositiveActionClicked();
                    }
                    dialog.dismiss();
                }
            });
        }
        if (mNegativeActionResId != 0) {
            dialog.negativeAction(mNegativeActionResId);
            dialog.negativeActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallBack != null) {
                        mCallBack.onNegativeActionClicked();
                    }
                    dialog.dismiss();
                }
            });
        }
        dialog.cancelable(isCancelable);
        dialog.canceledOnTouchOutside(isCanceledOnTouchOutside);
        mDialog = dialog;

        if (mBuildDoneListener != null) {
            mBuildDoneListener.onMaterialDialogBuildDone(dialog);
        }
        return this;
    }

    /**
     * Builds first when build() was not called yet.
     */
    public void show() {
        if (mDialog == null) {
            build();
        }
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Looks the view up in the built dialog; call it after build().
     */
    public View findViewById(int id) {
        return mDialog.findViewById(id);
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }
}
