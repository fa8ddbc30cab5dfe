/*
 * A JobScheduler job that tries to start the backup service on a background thread and schedules a
 * new job three hours later, either once that backup stops or if it never starts. onStartJob
 * returns at once while the thread works through several checks: auto-upload status or the resume
 * flag, whether auto upload is enabled, and the account status. It then makes up to five start
 * attempts. On success, a local receiver waits for the backup service to report SERVICE_STOPPED
 * and finishes the job. onStopJob removes that receiver through the shared field and reschedules.
 */
package com.obrono.intelli.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;

public class BackupSchedulerService extends JobService {

    /**
     * Written by the worker thread and read by onStopJob on the main thread, hence volatile. It is
     * null until a successful start registers a receiver, and onStopJob sets it back to null.
     */
    private volatile BroadcastReceiver mBackupStopReceiver;

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {


        final G9Log mG9Log = G9Log.getInstance(this, this.getClass());

        mG9Log.Log("------- Schedule :: new build :: BackupSchedulerService :: onStartJob, "
                + "Schedule Id = " + jobParameters.getJobId());

        // The checks run off the main thread because the retry loop sleeps between attempts.
        Thread eventThread = new Thread(new Runnable() {
            @Override
            public void run() {

                boolean isBackupStarted = false;

                Enumeration.AutoUploadStatus autoUploadStatus = BackupControlUtil.getAutoUploadStatus(BackupSchedulerService.this);

                // A backup is attempted only when auto upload is On_Charging or a resumed backup
                // is pending. Any other status falls through to the not-started path at the end.
                if(autoUploadStatus == Enumeration.AutoUploadStatus.On_Charging || BackupControlUtil.shouldResumeBackup(getApplicationContext())){
                    AccountInfoUtil accountInfoUtil = new AccountInfoUtil(BackupSchedulerService.this);
                    mG9Log.Log("------- Schedule :: Backup Scheduler getAccountStatus = " + accountInfoUtil.getAccountStatus());

                    if(BackupControlUtil.isAutoUploadEnabled(BackupSchedulerService.this)) {


                        // A disabled auto upload or a blocking account status also leaves
                        // isBackupStarted false, which leads to the three-hour reschedule below.
                        if (canStartBackupService(BackupSchedulerService.this)) {
                            // Retry n first sleeps n seconds, so the five attempts wait 0, 1, 2, 3
                            // and 4 seconds, 10 seconds in all. The loop ends early once a start
                            // succeeds.
                            for (int scheduledJobTriggerRetryNo = 0; !isBackupStarted && scheduledJobTriggerRetryNo < 5; scheduledJobTriggerRetryNo++) {

                                mG9Log.Log("------- Schedule :: Backup Scheduler Start Backup, retry no = " + scheduledJobTriggerRetryNo);
                                long sleepDuration = scheduledJobTriggerRetryNo * 1000;

                                try {
                                    Thread.sleep(sleepDuration);
                                } catch (InterruptedException e) {
                                    // An interrupt is only printed, and the start attempt still
                                    // goes ahead after it.
                                    e.printStackTrace();
                                }
                                mG9Log.Log("------- Schedule :: Backup Scheduler Start Backup, isOverrideDeadlineExpired = " + jobParameters.isOverrideDeadlineExpired());

                                // Here this is the anonymous Runnable, so the Runnable's class,
                                // not the service class, is passed as the caller class.
                                isBackupStarted = BackupControlUtil.startBackupService(BackupSchedulerService.this, true, this.getClass());


                                if (isBackupStarted) {
                                    // Registered only after a successful start, and at most once,
                                    // because that success ends the loop. The field keeps the
                                    // receiver so onStopJob can remove it.
                                    LocalBroadcastManager.getInstance(BackupSchedulerService.this).registerReceiver(mBackupStopReceiver = new BroadcastReceiver() {
                                        @Override
                                        public void onReceive(Context context, Intent intent) {
                                            if (intent == null)
                                                return;

                                            if (!intent.hasExtra(UIBroadcastReceiver.EXTRA_PROCESS_TYPE))
                                                return;

                                            // Updates from other processes are ignored; only a
                                            // backup-process update with status SERVICE_STOPPED
                                            // reaches the else branch.
                                            if (!intent.getSerializableExtra(UIBroadcastReceiver.EXTRA_PROCESS_TYPE).equals(UIBroadcastReceiver.EXTRA_BACKUP_PROCESS))
                                                return;

                                            BackupStatus status = (BackupStatus) intent.getSerializableExtra(UIBroadcastReceiver.EXTRA_STATUS_TYPE);
                                            if (status != BackupStatus.SERVICE_STOPPED)
                                                return;
                                            else {
                                                // The receiver removes itself and finishes the job
                                                // with no system reschedule. It then schedules a new
                                                // job in 3 * 60 * 60 * 1000 = 10,800,000 ms, which
                                                // is three hours.
                                                LocalBroadcastManager.getInstance(BackupSchedulerService.this).unregisterReceiver(this);
                                                mG9Log.Log("------- Schedule :: Backup service Stopped, stop scheduler");
                                                BackupSchedulerService.this.jobFinished(jobParameters, false);
                                                int scheduleJobNewTime = 3 * 60 * 60 * 1000;
                                                AppUtil.startJobScheduled(BackupSchedulerService.this, scheduleJobNewTime, true);
                                            }
                                        }
                                    }, new IntentFilter(UIBroadcastReceiver.UPDATE_UI_BROADCAST_ACTION));
                                }

                            }
                        }
                    }
                }
                mG9Log.Log("------- Schedule :: isBackupStarted = " + isBackupStarted);
                // If no start succeeded, jobFinished with true asks JobScheduler to retry under
                // its backoff policy. A new three-hour job is also scheduled.
                if(!isBackupStarted){
                    mG9Log.Log("------- Schedule :: isBackupStarted = false, stop scheduler");
                    BackupSchedulerService.this.jobFinished(jobParameters, true);
                    int scheduleJobNewTime = 3 * 60 * 60 * 1000;
                    AppUtil.startJobScheduled(BackupSchedulerService.this, scheduleJobNewTime, true);
                }
            }
        });

        eventThread.start();

        // Returning true tells JobScheduler that work continues on the thread, and the job stays
        // active until jobFinished is called.
        return  true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        G9Log mG9Log = G9Log.getInstance(this, this.getClass());
        mG9Log.Log("------- Schedule :: BackupSchedulerService :: onStopJob");

        BroadcastReceiver receiver = mBackupStopReceiver;
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            mBackupStopReceiver = null;
        }

        int scheduleJobNewTime = 3 * 60 * 60 * 1000;
        AppUtil.startJobScheduled(this, scheduleJobNewTime, true);
        // Returning false asks the system not to reschedule this stopped job; the three-hour job
        // scheduled just above replaces it.
        return false;
    }

    /**
     * Returns false for ACCOUNT_EXPIRED, MACHINE_SUSPENDED, Account_Suspended, MACHINE_DELETED,
     * FORCED_SIGN_OUT and INSTANT_STORAGE_UPDATE, which all fall through to the same break. Any
     * other status returns true.
     */
    private boolean canStartBackupService(Context context){
        AccountInfoUtil mAccountInfoUtil;
        mAccountInfoUtil = new AccountInfoUtil(context);
        boolean canContinue = false;
        switch (mAccountInfoUtil.getAccountStatus()) {
            case ACCOUNT_EXPIRED:
            case MACHINE_SUSPENDED:
            case Account_Suspended:
            case MACHINE_DELETED:
            case FORCED_SIGN_OUT:

            case INSTANT_STORAGE_UPDATE:
                break;

            default:
                canContinue = true;
                break;
        }
        return canContinue;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scheduler-running flag in shared preferences is cleared after the base teardown,
        // whether or not a backup was started.
        SharedPrefUtil.setIsBackupJobSchedulerServiceRunning(BackupSchedulerService.this, false);
    }
}
