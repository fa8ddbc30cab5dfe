/*
 * Hosts the restore progress screen. It shows a RestoreProgressFragment, and it resumes an
 * interrupted restore through RestoreUtility when preferences ask for it and RestoreService is not
 * already running. While the service runs, it asks the user to confirm before leaving. Leaving
 * from the back-press dialog or from the mobile-data warning always follows the same path: stop
 * RestoreService, cancel the progress notification, then finish or restart the app depending on
 * whether DashboardActivity is running. The static isShowing flag is true from onCreate until
 * onDestroy, so other code can tell whether this screen exists.
 */
package com.obrono.intelli.activities;

import android.app.NotificationManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.fragments.RestoreProgressFragment;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.RestoreUtility;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.rey.material.app.DialogFragment;

public class RestoreProgressActivity extends BaseFragmentActivity {
    /**
     * Set true in onCreate and false in onDestroy; because it is static, it reflects whichever
     * instance was created or destroyed last.
     */
    public static boolean isShowing = false;

    public static int RequestCode = 5001;

    /**
     * Listener for the mobile-data warning: the positive button (continue anyway) only dismisses
     * the dialog, while the negative button (stop) ends the restore and leaves the screen.
     */
    final onDialogListener mClickListener = new onDialogListener() {
        @Override
        public void onPositiveClickListener(DialogFragment dialogFragment) {
            super.onPositiveClickListener(dialogFragment);
            dialogFragment.dismiss();
        }

        @Override
        public void onNegativeClickListener(DialogFragment dialogFragment) {
            super.onNegativeClickListener(dialogFragment);
            RestoreService.StopService(mContext);
            removeNotification();
            handleFinishingActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowing = true;
        setContentView(R.layout.activity_restore);
        if (savedInstanceState == null)
            replaceFragment(new RestoreProgressFragment(), false);
        addToolbar(R.id.toolbar, getString(R.string.general_restore), true);

        // The restore is resumed only when preferences mark it as pending and no RestoreService is
        // currently running, so an active restore is not started a second time.
        if (SharedPrefUtil.shouldResumeRestoreService(mContext) && !RestoreService.isServiceRunning()) {
            RestoreUtility.resumeIfNeeded(mContext);
        }
    }

    /**
     * Despite its name, this adds the fragment on top of the container rather than replacing it.
     * When addToBackStack is true, the entry is named after the fragment's class, so back pops it.
     */
    public void replaceFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.restore_activity_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // While a restore is running, back asks for confirmation instead of leaving. Yes stops the
        // service and leaves; no and neutral only dismiss the dialog.
        if (RestoreService.isServiceRunning()) {

            onDialogListener onDialogListener = new onDialogListener() {
                @Override
                public void onPositiveClickListener(DialogFragment dialogFragment) {
                    super.onPositiveClickListener(dialogFragment);
                    RestoreService.StopService(mContext);
                    removeNotification();
                    handleFinishingActivity();
                }

                @Override
                public void onNegativeClickListener(DialogFragment dialogFragment) {
                    super.onNegativeClickListener(dialogFragment);
                    dialogFragment.dismiss();
                }

                @Override
                public void onNeutralClickListener(DialogFragment dialogFragment) {
                    super.onNeutralClickListener(dialogFragment);
                    dialogFragment.dismiss();
                }


            };

            ShowDialog(getString(R.string.are_you_sure),
                    getString(R.string.end_restore_dialog), getString(R.string.general_yes), getString(R.string.general_no),
                    onDialogListener);
        }
        else{
            super.onBackPressed();
        }
    }

    /**
     * Shows the mobile-data warning only while RestoreService runs; with no restore in progress,
     * the call does nothing.
     */
    public void showChangedMobileConnectionDialog() {
        if(RestoreService.isServiceRunning()){
            String title = mContext.getString(R.string.warning_3g_detected_title);
            String message = mContext.getString(R.string.warning_downloading_on_mobile);
            String positiveBtn = mContext.getString(R.string.continue_anyway);
            String negativeBtn = mContext.getString(R.string.general_stop);
            ((BaseFragmentActivity)mContext).ShowDialog(title, message, positiveBtn, negativeBtn, mClickListener);
        }
    }

    /**
     * Finishes back to the dashboard when DashboardActivity is still running; otherwise the app is
     * restarted through AppUtil instead of this activity simply finishing.
     */
    private void handleFinishingActivity(){
        if(DashboardActivity.isActivityRunning){
            finish();
        }else{
            AppUtil.restartApp(mContext);
        }
    }

    @Override
    protected void onDestroy() {
        isShowing = false;
        super.onDestroy();
    }

    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels only the notification posted under id 167, so whatever posts the restore
        // notification must use that same id for this call to remove it.
        notificationManager.cancel(167);
    }
}
