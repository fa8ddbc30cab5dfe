/*
 * A non-cancelable OK/Cancel dialog built on MaterialDialog, whose title and message embed the
 * branded app name from AppResUtil. It reports the user's choice to a ChangeSmsAppCallBack.
 */
package com.obrono.intelli.utility;

import android.app.Activity;

import com.obrono.intelli.R;
import com.obrono.intelli.fragments.MaterialDialog;

public class ChangeSmsApp extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {

    public static final int SMS_REQUEST_CODE = 2000;
    private ChangeSmsAppCallBack mChangeSmsAppCallBack;

    public static ChangeSmsApp newInstance(Activity pActivity) {

        return new ChangeSmsApp(pActivity);
    }

    /**
     * Sets the callback, builds the dialog and shows it in one call, then returns the shown
     * dialog.
     */
    public static ChangeSmsApp showInstance(Activity pActivity, ChangeSmsApp.ChangeSmsAppCallBack mChangeSmsAppCallBack) {

        ChangeSmsApp mChangeSmsApp = ChangeSmsApp.newInstance(pActivity)
                .setChangeSmsAppCallBack(mChangeSmsAppCallBack)
                .build();
        mChangeSmsApp.show();
        return mChangeSmsApp;
    }


    public ChangeSmsApp(Activity pActivity) {

        super(pActivity);
    }

    public ChangeSmsApp setChangeSmsAppCallBack(ChangeSmsApp.ChangeSmsAppCallBack dialogCallBack) {
        this.mChangeSmsAppCallBack = dialogCallBack;
        return this;
    }

    @Override
    public ChangeSmsApp build() {
        setTitle(String.format(getString(R.string.ChangeSMSApp_Title), AppResUtil.getAppName(mContext)))
                .setMessage(String.format(getString(R.string.ChangeSMSApp_msg), AppResUtil.getAppName(mContext)))
                .setPositiveAction(R.string.general_OK)
                .setNegativeAction(R.string.general_Cancel);
        // Registers itself as the MaterialDialog callback, so button clicks reach the overrides
        // below, which forward them to mChangeSmsAppCallBack.
        setCallBack(this);
        setCanceledOnTouchOutside(false);
        // Neither an outside touch nor back can dismiss it, so one of the two buttons must be
        // used.
        setCancelable(false);
        super.build();
        return this;
    }

    @Override
    public void onPositiveActionClicked() {
        // The callback is not null-checked, so setChangeSmsAppCallBack must be called before the
        // dialog is shown.
        mChangeSmsAppCallBack.onChangeSmsApp();
    }

    @Override
    public void onNegativeActionClicked() {
        mChangeSmsAppCallBack.onCancelChangeSmsApp();
    }

    public interface ChangeSmsAppCallBack {

        void onChangeSmsApp();

        void onCancelChangeSmsApp();
    }
}
