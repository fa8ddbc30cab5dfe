/*
 * Downloads favorite files that are missing on the device, as a foreground IntentService.
 * onHandleIntent reads every favorite from the database and keeps those not currently downloading
 * that were never downloaded or are absent from disk. It then fetches them one by one through
 * FavoritesDownloadManager. Before each file it waits for a connection for a limited time. The
 * whole pass stops on a mobile connection or as soon as a file would push the favorites past the
 * size limit. A static flag, set while handling and cleared in onDestroy, lets other code ask
 * whether the service is running.
 */
package com.obrono.intelli.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.obrono.intelli.R;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.FavoritesDownloadManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SharedPrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This service is used to handle the downloading of missing favorite files
 */
public class DownloadMissingFavoritesService extends IntentService {

    /**
     * This flag is set on the first handled intent and is reset when the service is destroyed.
     */
    private static boolean isServiceRunning;
    /**
     * Set to the service itself in onHandleIntent. startDownloading and isFavFileExist read it, so
     * they are only valid after that assignment.
     */
    private Context mContext;
    /**
     * A new manager is created for each handled intent and is used by startDownloading and
     * prepareBeforeDownload.
     */
    private FavoritesDownloadManager favoritesDownloadManager;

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
                    .setContentTitle(getString(R.string.foreground_favorites_service_notification_title))
                    .setSmallIcon(R.drawable.notification_logo_blue)
                    .setSound(null)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setContentText(getString(R.string.foreground_favorites_service_notification_message));
            // Id 2 keeps this notification apart from the auto-delete service (3) and the download
            // service (4).
            startForeground(2, mBuilder.build());
        } catch (Exception e) {

        }
    }

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public DownloadMissingFavoritesService() {
        super("DownloadMissingFavoritesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The flag is static and shared with every caller of isServiceRunning. It stays true
        // across queued intents until onDestroy.
        if (!isServiceRunning)
            isServiceRunning = true;

        mContext = this;
        favoritesDownloadManager = new FavoritesDownloadManager(mContext);
        List<G9DiscoverObject> listDiscoverObject = DBManager.getInstance(mContext).getAllFromFavoritesTable(Enumeration.FileTypeFlags.All);
        Enumeration.DownloadStatus downloadStatus;
        List<G9DiscoverObject> filesToBeDownloaded = new ArrayList<>();

        for (G9DiscoverObject object : listDiscoverObject) {
            downloadStatus = DBManager.getInstance(mContext).getFavoriteFileDownloadStatus(String.valueOf(object.getHashID()));

            // Favorites already marked Downloading are skipped so they are not started twice. The
            // rest are queued when they were never downloaded or when their file no longer exists.
            if (downloadStatus != Enumeration.DownloadStatus.Downloading) {
                if (downloadStatus == Enumeration.DownloadStatus.NotDownloadedYet || !isFavFileExist(object))
                    filesToBeDownloaded.add(object);
            }
        }

        if (filesToBeDownloaded.size() > 0) {
            for (G9DiscoverObject object : filesToBeDownloaded) {
                // The counter restarts for each file, so each one can wait up to 15 seconds (five
                // 3-second sleeps). After that the wait loop breaks and the code goes on even
                // without a connection.
                int connectingPeriod = 0;
                // Wait for a connection, at most 5 checks 3 seconds apart
                while (!AppUtil.isInternetConnectionsAvailble(mContext)) {
                    if (connectingPeriod != 5) {

                        connectingPeriod++;
                        try
                        {
                            Thread.sleep(3000);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                        break;
                }


                // A mobile connection ends the whole pass and leaves the remaining files for a
                // later run. This check also runs after the wait gave up with no connection.
                if(AppUtil.getInternetConnectionType(mContext) ==  Enumeration.Connection.Mobile)
                    break;

                // A false result means the size limit would be exceeded. Breaking here means later
                // files are not tried either, even ones that might fit.
                if (!startDownloading(object))
                    break;
            }
        }
    }

    /**
     * Sums the downloaded favorites size, the thumbnails size and this object's transcoded size.
     * For example, 900 + 50 + 100 = 1050 exceeds a limit of 1000, so the file is refused. A sum
     * exactly equal to the limit is still allowed.
     */
    private boolean checkIfWillExceedLimit(G9DiscoverObject object,long limit) {

        DBManager dbManager = DBManager.getInstance(this);
        long currSize = dbManager.getDownloadedFavoritesSize() + dbManager.getFavoritesThumbsSize() + object.getTranscodedeSize();

        if (currSize > limit)
            return true;
        else
            return false;
    }

    private boolean startDownloading(G9DiscoverObject object) {

        // Both paths are computed before the limit check, because the file path also decides how a
        // default limit is computed.
        String smallThumbPath = DataStorage.generateFavoriteThumbFilePath(mContext, object, false);
        String filePath = DataStorage.generateFavoriteFilePath(mContext, object);

        long favoritesSize = SharedPrefUtil.getFavoritesSize(mContext);
        // A stored size of 0 makes the method compute a limit, passing whether the file path lies
        // under the external storage directory.
        if (favoritesSize == 0) {
            String defaultFullPath = android.os.Environment.getExternalStorageDirectory().getPath();
            boolean sdCardCondition = filePath.startsWith(defaultFullPath);
            favoritesSize = AppUtil.createFavoritesLimit(mContext, sdCardCondition);
        }

        if (checkIfWillExceedLimit(object,favoritesSize))
            return false;

        // Downloading Thumbnail
        favoritesDownloadManager.copyOrDownloadThumb(String.valueOf(object.getHashID()), object.getMeduimThumbURL(), smallThumbPath, true,null);

        // Photos download their large thumbnail as the file itself. Documents and OCR use the
        // object's current download URL. Music and video first swap in the transcoded audio or SD
        // video URL. Any other type gets only the thumbnail.
        switch (object.getFileTypeEnum()) {
            case Photos:
                // Downloading Original File
                favoritesDownloadManager.copyOrDownloadThumb(String.valueOf(object.getHashID()), object.getLargeThumbURL(), filePath, false,null);
                break;
            case Documents:
            case OCR:
                // Downloading Document
                prepareBeforeDownload(object);
                break;
            case Music:
                object.setDownloadURL(object.getTranscodedAudioURL());
                // Downloading Transcoded Music
                prepareBeforeDownload(object);
                break;
            case Video:
                object.setDownloadURL(object.getTranscodedVideoSdURL());
                // Downloading Transcoded Videos
                prepareBeforeDownload(object);
                break;
            default:
                break;
        }

        // True is returned whenever the limit check passes, whatever the download calls did, so
        // the caller's loop moves on to the next file.
        return true;
    }

    private void prepareBeforeDownload(G9DiscoverObject object) {
        favoritesDownloadManager.manageFavoriteDownload(object, false,null);
    }

    public static boolean isServiceRunning() {
        return isServiceRunning;
    }

    private boolean isFavFileExist(G9DiscoverObject object) {
        // A favorite counts as present when anything exists at the generated path; File.exists
        // also returns true for a directory.
        File fileToBeChecked = new File(DataStorage.generateFavoriteFilePath(mContext, object, false));
        return fileToBeChecked.exists();
    }

    @Override
    public void onDestroy() {
        // The flag is cleared first, so isServiceRunning reports false as soon as teardown begins.
        isServiceRunning = false;
        stopForeground(true);
        super.onDestroy();
    }
}
