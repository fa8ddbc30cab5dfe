/*
 * Shows the progress of a running restore and then its final result. While the fragment is
 * started, UIBroadcastReceiver calls back into it. Each progress callback pulls a positional list
 * of strings from RestoreService.getProgressStats() and renders overall bytes, file counts, the
 * current file name, retry state and import progress. The outcome comes from
 * SharedPrefUtil.getPreviousRestoreResult(), checked in onResume and in OnRestoreSendStats. Any
 * value other than NOT_SET hides the progress view, cancels a notification and shows a result
 * dialog once; a later trigger finishes the activity or restarts the app. A successful Messages
 * restore adds a prompt that opens the default-apps settings screen.
 */
package com.obrono.intelli.fragments;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.obrono.intelli.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.RestoreProgressActivity;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.google.android.material.button.MaterialButton;
import com.rey.material.app.DialogFragment;

import java.util.ArrayList;
import java.util.Locale;

public class RestoreProgressFragment extends BaseFragment implements UIBroadcastReceiverStatus {

    /**
     * These fields are filled by RestoreProgressFragment_ViewBinding when ButterKnife.bind runs in
     * onCreateView. They are unusable before that.
     */
    @BindView(R.id.restore_total_progress_bar)
    RoundCornerProgressBar mTotalProgressBar;
    @BindView(R.id.fragment_restore_import_progress_bar)
    RoundCornerProgressBar mImportProgressBar;
    @BindView(R.id.fragment_restore_current_file_name)
    TextView mCurrentFileName;
    @BindView(R.id.restore_progress_count)
    TextView restore_progress_count;
    @BindView(R.id.fragment_restore_progress_size)
    TextView fragment_restore_progress_size;
    @BindView(R.id.fragment_import_progress_count)
    TextView mImportProgressCount;
    @BindView(R.id.progress_layout_root_view)
    View mRootView;
    @BindView(R.id.mCancelRestoreButton)
    MaterialButton mCancelRestoreButton;
    @BindView(R.id.retry_view)
    View mRootRetryView;
    @BindView(R.id.rl_restore_progress_bars)
    View mRootRestoreProgressView;
    int mSuccessCount;
    int mFailedCount;
    int mTotalCount;
    long mTotalRestoreSize;
    UIBroadcastReceiver mUIBroadcastReceiver;
    private int SMS_APP_CHANGED_TO_ZOOLZ = 552;

    /**
     * Null until the first progress update parses index 10 of the stats. Read when OK is pressed
     * on the result dialog, to decide whether the SMS-app prompt appears.
     */
    private Enumeration.FileType mFileType = null;
    /**
     * Becomes true once the result dialog has been shown. Any later call to
     * handleRestoreFinishedDialog then finishes the activity instead of showing the dialog again.
     */
    private boolean isDialogVisible = false;
    /**
     * Starts true and is cleared on the first OK of the result dialog. As a result, the
     * default-SMS-app prompt can appear at most once per fragment instance.
     */
    private boolean isChangeSMSAPPDialogDisplayed = true;

    /**
     * Listener for the mobile-connection warning. Positive ("continue anyway") only dismisses, so
     * the restore goes on. Negative ("stop") also sends a back press to the activity, leaving the
     * screen.
     */
    final onDialogListener mClickListener = new onDialogListener() {
        @Override
        public void onPositiveClickListener(DialogFragment dialog) {
            super.onPositiveClickListener(dialog);
            dialog.dismiss();
        }

        @Override
        public void onNegativeClickListener(DialogFragment dialog) {
            super.onNegativeClickListener(dialog);
            getActivity().onBackPressed();
            dialog.dismiss();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Checks the stored result first. If the restore finished while the screen was not visible,
     * the result dialog appears instead of stale progress. Otherwise the stats are rendered at
     * once, without waiting for the next broadcast.
     */
    @Override
    public void onResume() {
        super.onResume();
        mTracker.registerScreen("Restore DOWNLOADING Screen");
        if (SharedPrefUtil.getPreviousRestoreResult(mContext) != Enumeration.RestoreResult.NOT_SET) {
            handleRestoreFinishedDialog();
        } else {
            OnRestoreProgressUpdate();
        }
    }

    @Override
    public void OnBackupStatusUpdate(final BackupStatus backupStatus, Enumeration.FileType fileType, String title, long newCount) {

    }

    /**
     * The receiver delivers callbacks only between start and stop, so updates stop while the
     * fragment is not visible. onStop relies on this method having assigned mUIBroadcastReceiver.
     */
    @Override
    public void onStart() {
        super.onStart();
        mUIBroadcastReceiver = UIBroadcastReceiver.getInstance(mContext);
        mUIBroadcastReceiver.start(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mUIBroadcastReceiver.stop();


    }


    /**
     * ButterKnife.bind must come before the click listener is set; otherwise mCancelRestoreButton
     * is still null. Cancel delegates to the activity's back handling rather than stopping
     * anything here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_restore_progress_fragment, container, false);


        ButterKnife.bind(this, rootView);

        mCancelRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }

    /**
     * Reads the stats by position: 0 current file name; 1 bytes of finished files; 2 current file
     * size (parsed but unused); 3 bytes of the current file; 4 total bytes; 5 files done; 6 file
     * total; 7 and 8 import count and total; 9 RestoreStatus ordinal; 10 FileType ordinal. An
     * empty list changes nothing. A non-numeric entry throws NumberFormatException.
     */
    @Override
    public void OnRestoreProgressUpdate() {

        ArrayList<String> stats = RestoreService.getProgressStats();

        if (stats.size() > 0) {
            String currentFile = stats.get(0);
            long totalProgress = Long.parseLong(stats.get(1));
            Long currentFileSize = Long.parseLong(stats.get(2));
            long currentFileProgress = Long.parseLong(stats.get(3));
            long filesTotalSize = Long.parseLong(stats.get(4));
            int progressCount = Integer.parseInt(stats.get(5));
            int totalCount = Integer.parseInt(stats.get(6));

            int importCount = Integer.parseInt(stats.get(7));
            int importTotal = Integer.parseInt(stats.get(8));

            // The ordinals are indexes into the enums' values(). The order used by the service
            // that writes the stats and the enum declaration order must stay in step, or the wrong
            // status or type is picked.
            Enumeration.RestoreStatus status = Enumeration.RestoreStatus.values()[Integer.parseInt(stats.get(9))];

            mFileType = Enumeration.FileType.values()[Integer.parseInt(stats.get(10))];

            // When retrying, the retry overlay is shown and the progress area is dimmed to half
            // opacity. Any other status restores full opacity.
            if (status == Enumeration.RestoreStatus.RETRYING) {
                mRootRetryView.setVisibility(View.VISIBLE);
                mRootRestoreProgressView.setAlpha(0.5f);
            } else {
                mRootRetryView.setVisibility(View.GONE);
                mRootRestoreProgressView.setAlpha(1f);
            }

            // Once the status is RESTORE_FINISHED, the progress views are left as they are. The
            // finish is handled through OnRestoreSendStats and onResume instead.
            if (status != Enumeration.RestoreStatus.RESTORE_FINISHED) {
                if (mRootView != null) {

                    // Guards the percentage division below against zero. With a zero total, the
                    // bar shows the raw byte sum times 100.
                    if (filesTotalSize == 0) {
                        filesTotalSize = 1;
                    }

                    mTotalProgressBar.setMax(100);
                    // Multiplying before dividing keeps the integer math precise. For example, 300
                    // finished bytes plus 200 current bytes over 1000 total gives (500*100)/1000 =
                    // 50. 999 bytes gives 99, because long division truncates.
                    mTotalProgressBar.setProgress(((currentFileProgress + totalProgress) * 100) / filesTotalSize);

                    mCurrentFileName.setText(parseFileNameForDisplay(status, currentFile));
                    // Clamps the done count to the total. Progress 12 with total 10 is shown as
                    // "10/10".
                    restore_progress_count.setText(String.format(Locale.US, "%d/%d", progressCount > totalCount ? totalCount : progressCount, totalCount));
                    fragment_restore_progress_size.setText(String.format(Locale.US, "%s/%s", AppUtil.formatSize(totalProgress + currentFileProgress), AppUtil.formatSize(filesTotalSize)));

                    //handle import data progress according to the given stats
                    if (importCount > 0) {
                        mImportProgressBar.setVisibility(View.VISIBLE);
                        mImportProgressCount.setVisibility(View.VISIBLE);
                        mImportProgressBar.setMax(importTotal);
                        mImportProgressBar.setProgress(importCount);

                        mImportProgressCount.setText(String.format(Locale.US, "%s %d/%d",
                                getString(R.string.general_importing), importCount, importTotal));
                    } else {
                        mImportProgressBar.setVisibility(View.GONE);
                        mImportProgressCount.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Known data-set file names map to a localized category text, and status does not matter for
     * them. Any other name gets the retrying or restoring text, a space and the raw name.
     */
    private String parseFileNameForDisplay(Enumeration.RestoreStatus status, String fileName) {
        switch (fileName) {
            case "contacts.contacts":
                return getString(R.string.contacts_resume_progress_text);
            case "calendar.calendar":
            case "calendars.calendars":
                return getString(R.string.calendar_resume_progress_text);
            case "calllogs.calllogs":
                return getString(R.string.callog_resume_progress_text);
            case "jsoncalllog.jsoncalllog":
                return getString(R.string.callog_resume_progress_text);
            case "jsonmessages.jsonmessages":
            case "messages.messages":
                return getString(R.string.messages_resume_progress_text);
            default:
                if (status == Enumeration.RestoreStatus.RETRYING) {
                    return mContext.getString(R.string.general_retrying) + " " + fileName;
                } else {
                    return mContext.getString(R.string.general_restoring) + " " + fileName;
                }
        }
    }

    /**
     * The counts passed in are ignored. This callback only serves as a trigger to check the stored
     * result.
     */
    @Override
    public void OnRestoreSendStats(int successCount, int failedCount, int totalCount, long totalRestoredSize) {
        if (SharedPrefUtil.getPreviousRestoreResult(mContext) != Enumeration.RestoreResult.NOT_SET) {
            handleRestoreFinishedDialog();
        }
    }

    @Override
    public void OnDashboardStatusUpdate() {

    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    @Override
    public void OnForceAuthUserCalled() {
    }

    /**
     * Reacts only to a switch to a mobile connection. The warning is shown unless the activity's
     * current dialog fragment has a dialog that is already showing. It is called on the activity,
     * so the host must be a RestoreProgressActivity.
     */
    @Override
    public void onChangeConnectivityType(int type) throws InterruptedException {

        if (type == Enumeration.Connection.Mobile.ordinal()) {
            if (((BaseFragmentActivity) mContext).getDialogFragment() != null) {
                if (((BaseFragmentActivity) mContext).getDialogFragment().getDialog() == null) {
                    ((RestoreProgressActivity) getActivity()).showChangedMobileConnectionDialog();
                } else if (!((BaseFragmentActivity) mContext).getDialogFragment().getDialog().isShowing()) {
                    ((RestoreProgressActivity) getActivity()).showChangedMobileConnectionDialog();
                }
            } else {
                ((RestoreProgressActivity) getActivity()).showChangedMobileConnectionDialog();
            }
        }
    }

    /**
     * Shows the mobile-data warning with mClickListener, so "stop" leaves the screen.
     */
    public void showChangedMobileConnectionDialog() {
        ((BaseFragmentActivity) mContext).ShowDialog(mContext.getString(R.string.warning_3g_detected_title), mContext.getString(R.string.warning_downloading_on_mobile),
                mContext.getString(R.string.continue_anyway), mContext.getString(R.string.general_stop), mClickListener);
    }

    /**
     * Called from onResume and OnRestoreSendStats, so it can run more than once. Only the first
     * call shows the dialog. If the stored result matches none of the three cases, the title and
     * message stay empty strings.
     */
    private void handleRestoreFinishedDialog() {

        if (isDialogVisible) {
            handleFinishingActivity();
            return;
        }
        mRootView.setVisibility(View.GONE);

        removeNotification();
        String dialogTitle = "";
        String dialogMessage = "";

        if (SharedPrefUtil.getPreviousRestoreResult(mContext) == Enumeration.RestoreResult.RESTORE_SUCCESS) {
            dialogTitle = getString(R.string.restore_finished_success_title);
            dialogMessage = getString(R.string.restore_finished_success_msg);
        } else if (SharedPrefUtil.getPreviousRestoreResult(mContext) == Enumeration.RestoreResult.RESTORE_NETWORK) {
            dialogTitle = getString(R.string.restore_finished_failed_title);
            dialogMessage = getString(R.string.restore_finished_failed_network_msg);
        } else if (SharedPrefUtil.getPreviousRestoreResult(mContext) == Enumeration.RestoreResult.RESTORE_FAILED) {
            dialogTitle = getString(R.string.restore_finished_failed_title);
            dialogMessage = getString(R.string.restore_finished_failed_msg);
        }

        ShowDialog(dialogTitle, dialogMessage, getString(R.string.general_OK),
                false, new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(DialogFragment dialog) {
                        super.onPositiveClickListener(dialog);
                        dialog.dismiss();
                        // The SMS prompt needs three things: a successful result, a prompt not
                        // shown before, and a restore of the Messages type. Its OK button leaves
                        // the screen and then opens the system default-apps settings.
                        if (SharedPrefUtil.getPreviousRestoreResult(mContext) == Enumeration.RestoreResult.RESTORE_SUCCESS && isChangeSMSAPPDialogDisplayed && mFileType == Enumeration.FileType.Messages) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            final AlertDialog dialogChange = builder.create();
                            dialogChange.setTitle(getString(R.string.change_back_to_your_previous_default_sms_app));
                            dialogChange.setMessage(getString(R.string.make_sure_to_change_back_to_your_previous_default_sms_app));
                            dialogChange.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.general_OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    requireActivity().onBackPressed();
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
                                    startActivity(intent);

                                }
                            });
                            // Cleared before show() so that a later OK on the result dialog cannot
                            // queue a second prompt.
                            isChangeSMSAPPDialogDisplayed = false;

                            dialogChange.show();
                            // AlertDialog creates its buttons only during show(), so getButton
                            // must come after it or it returns null.
                            dialogChange.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.defaultAccentColor));
                        } else {
                            isChangeSMSAPPDialogDisplayed = false;
                            requireActivity().onBackPressed();
                        }
                    }
                });
        // Set after the dialog is requested. The next trigger goes to handleFinishingActivity
        // instead.
        isDialogVisible = true;
    }

    /**
     * Finishes the activity only when DashboardActivity reports itself running and the fragment is
     * still attached. Otherwise it calls AppUtil.restartApp with the context.
     */
    private void handleFinishingActivity() {
        if (DashboardActivity.isActivityRunning && getActivity() != null) {
            Log.d("devuser", "handleFinishingActivity: finish");

            getActivity().finish();
        } else {
            AppUtil.restartApp(mContext);
        }
    }

    /**
     * Cancels the notification with id 167 (and no tag). The id must match the one the
     * notification was posted under.
     */
    private void removeNotification() {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(167);
    }

    /**
     * Import progress is read from indexes 7 and 8 of the stats instead, so this callback is left
     * empty.
     */
    @Override
    public void onImportProgress(Enumeration.FileType fileType, int count, int total) {

    }

}
