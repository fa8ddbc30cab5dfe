/*
 * Runs AppUtil's auto-delete routine on an IntentService worker thread while shown as a foreground
 * service. startAutoDelete checks the auto-delete preference and starts the service with
 * startForegroundService. onCreate creates the notification channel on Android O and later and
 * calls startForeground. onHandleIntent then performs the deletion. IntentService stops the
 * service once the intent is handled, and onDestroy removes the foreground notification.
 */
package com.obrono.intelli.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.obrono.intelli.R;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SharedPrefUtil;

public class AutoDeleteService extends IntentService {

    @Override
    public void onCreate() {
        super.onCreate();
        // Any exception while setting up the channel or notification is caught and ignored, so
        // onCreate finishes either way.
        try {

            NotificationChannel notificationChannel = null;
            // The channel id is shared with the other foreground services here. Creating a channel
            // whose id already exists does not add a second channel.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                notificationChannel = new NotificationChannel("GENIESOFT_BACKUP_NOTIFICATION_CHANNEL", getString(R.string.title_notifications), importance);
                notificationChannel.setSound(null, null);
                NotificationManager mNotificationManager;
                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            String channelId;
            // Below Android O the builder gets an empty channel id, because channels do not exist
            // on those versions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                channelId = notificationChannel.getId();
            else
                channelId = "";

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle(getString(R.string.foreground_auto_delete_service_notification_title))
                    .setSmallIcon(R.drawable.notification_logo_blue)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setSound(null)
                    .setContentText(getString(R.string.foreground_auto_delete_service_notification_message));
            // Id 3 keeps this foreground notification apart from the favorites service (2) and the
            // download service (4).
            startForeground(3, mBuilder.build());
        } catch (Exception e) {

        }
    }

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public AutoDeleteService() {
        super("AutoDeleteService");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        AppUtil.AutoDelete(this);
    }

    /**
     * Starts the service in the foreground if auto delete is enabled.
     */
    public static void startAutoDelete(Context context)
    {
        // When the auto-delete preference is off, no service is started at all.
        if(!SharedPrefUtil.isAutoDeleteEnabled(context)) return;

        // startForegroundService obliges the started service to call startForeground shortly
        // after, which onCreate does.
        context.startForegroundService(new Intent(context, AutoDeleteService.class));
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification posted with id 3.
        stopForeground(true);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; startAutoDelete starts the service instead.
        return null;
    }
}
