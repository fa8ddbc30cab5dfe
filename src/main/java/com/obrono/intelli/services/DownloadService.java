/*
 * A foreground service that runs one DownloadJob per start request, each on its own thread, and
 * stops when no job ids remain. startJob packs the job id and flags into an intent. onStartCommand
 * records the id, holds a partial wake lock and starts the job thread. onJobFinished, called
 * through DownloadJobListener, removes the id and clears that job's pending files. Once the list
 * is empty it clears all pending files and stops the service. onDestroy clears the static running
 * flag, releases the wake lock and interrupts the job threads.
 */
package com.obrono.intelli.services;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.DownloadJob;
import com.obrono.intelli.entities.DownloadJobListener;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.G9Log;

import java.util.ArrayList;

public class DownloadService extends Service implements DownloadJobListener {
    /**
     * Static, so one value covers the whole process. It is set in onStartCommand and cleared in
     * onDestroy.
     */
    private static boolean isRunning = false;
    public static String IsDownloadFolderKey = "IsDownloadFolder";
    public static String ShowNotificationKey = "ShowNotification";
    public static String NotificationIDKey = "NotificationID";
    public static String shouldUpdateNotificationsKey = "shouldUpdateNotifications";
    /**
     * Ids of jobs started and not yet reported finished; the service stops once this list is
     * empty.
     */
    public ArrayList<Long> mDownloadJobsIDs = new ArrayList<Long>();
    /**
     * Every started thread is kept, finished ones included, so onDestroy can interrupt them all.
     */
    ArrayList<Thread> mDownloadThreads = new ArrayList<>();
    G9Log mG9Log;
    Context mContext;
    private PowerManager.WakeLock wakeLock;

    public static void setRunning(boolean running) {
        isRunning = running;
    }

    public static boolean isServiceRunning() {
        return isRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {

            NotificationChannel notificationChannel = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                notificationChannel = new NotificationChannel("GENIESOFT_BACKUP_NOTIFICATION_CHANNEL", getString(R.string.title_notifications), importance);
                notificationChannel.setSound(null, null);
                NotificationManager mNotificationManager;
                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            String channelID;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                channelID = notificationChannel.getId();
            else
                channelID = "";
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelID)
                    .setContentTitle(getString(R.string.foreground_download_service_notification_title))
                    .setSmallIcon(R.drawable.notification_logo_blue)
                    .setSound(null)
                    .setContentText(getString(R.string.foreground_download_service_notification_message));
            // Id 4 keeps this notification apart from the favorites service (2) and the
            // auto-delete service (3).
            startForeground(4, mBuilder.build());
        } catch (Exception e) {

        }

    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Init
        mContext = this;

        // A null intent or one without extras stops the service at once. With START_NOT_STICKY the
        // system does not restart a killed service with a null intent.
        if (intent == null || intent.getExtras() == null)
        {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        setRunning(true);
        boolean isInDownloadFolder = intent.getBooleanExtra(IsDownloadFolderKey, false);
        boolean showNotification = intent.getBooleanExtra(ShowNotificationKey, false);
        // A missing id defaults to 0, which is then tracked like any other job id.
        long mServiceID = intent.getLongExtra(NotificationIDKey, 0);

        boolean shouldUpdateNotifications = intent.getBooleanExtra(shouldUpdateNotificationsKey, true);
        // A duplicate id is stored twice, and each onJobFinished call removes only one copy.
        mDownloadJobsIDs.add(mServiceID);

        mG9Log = G9Log.getInstance(mContext, this.getClass());

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A single wake lock is created on the first start and released in onDestroy.
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RestoreService");
            // Acquired without a timeout, so the CPU stays awake until onDestroy releases the
            // lock.
            wakeLock.acquire();
        }



        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each thread builds its own DownloadJob from the values read from this intent,
                // with the service passed as its DownloadJobListener.
                DownloadJob downloadJob = new DownloadJob(mContext,mServiceID,isInDownloadFolder,shouldUpdateNotifications,DownloadService.this);
                downloadJob.setShowNotification(showNotification);
                downloadJob.start();
            }
        });
        mDownloadThreads.add(thread);
        thread.start();

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        setRunning(false);
        if (wakeLock != null) {
            wakeLock.release();
        }
        for (Thread thread : mDownloadThreads)
        {
            // Interrupting a thread that has already ended has no effect; live job threads get the
            // interrupt flag.
            thread.interrupt();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onJobFinished(long jobID) {

        // jobID is boxed to Long, so contains and remove match the id by value through
        // remove(Object), not by index.
        if(mDownloadJobsIDs.contains(jobID))
        {
            mDownloadJobsIDs.remove(jobID);
            DataStorage.clearDownloadPendingFilesForJobID(mContext,jobID);
        }
        // This check runs even when the reported id was not in the list, so any report that
        // arrives while the list is empty also stops the service.
        if(mDownloadJobsIDs.size() == 0)
        {
            //stop the service
            DataStorage.clearDownloadPendingFiles(mContext);
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Each call adds one job to the service, starting it if needed. Because of
     * startForegroundService, onCreate has to reach startForeground promptly.
     */
    public static void startJob(Context context, boolean isInDownloadFolder,boolean shouldUpdateNotifications,long jobID, boolean showNotification)
    {
        Intent jobintent = new Intent(context,DownloadService.class);
        jobintent.putExtra(DownloadService.IsDownloadFolderKey,isInDownloadFolder);
        jobintent.putExtra(DownloadService.ShowNotificationKey, showNotification);
        jobintent.putExtra(DownloadService.shouldUpdateNotificationsKey, shouldUpdateNotifications);
        jobintent.putExtra(DownloadService.NotificationIDKey, jobID);
        context.startForegroundService(jobintent);
    }
}
