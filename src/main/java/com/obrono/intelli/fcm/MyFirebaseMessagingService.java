/*
 * Handles incoming push data messages. The numeric SendType entry selects a PushType by ordinal,
 * and the switch then shows a plain or typed notification, starts the backup service, stores a
 * dynamic offer and downloads its image, or fetches and caches a special offer. Each message builds
 * its own G9NotificationManager and keeps the service itself as the Context in mContext, which the
 * private helpers read.
 * downloadRelatedFile deletes any existing file at the target path and then sends a download
 * request with an optional listener. handleSpecialOffer chains that download with
 * parseSpecialOfferFile to cache a SpecialOffer before it notifies. Any exception inside message
 * handling is caught and only printed.
 */
package com.obrono.intelli.fcm;

import android.content.Context;

import com.obrono.intelli.constants.AppConstants;
import com.obrono.intelli.entities.DynamicOffer;
import com.obrono.intelli.entities.SpecialOffer;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.DownloadFile_API;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myapp.base.server_requests.DownloadEntity;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

// Only one service may take the messaging events, so this one also hands new tokens on to
// MyFirebaseInstanceIDService.onNewToken through super.onNewToken.
public class MyFirebaseMessagingService extends MyFirebaseInstanceIDService {

    /**
     * Set at the start of onMessageReceived, and the helper methods below read it, so they rely on
     * a message having been received first.
     */
    private Context mContext;
    private G9NotificationManager g9NotificationManager;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        mContext = this;

        G9Log zoolzLog = G9Log.getInstance(this, this.getClass());

        g9NotificationManager = new G9NotificationManager(mContext);

        zoolzLog.Log("MyFirebaseMessagingService :: onMessageReceived :: push recieved!");

        // Messages with an empty data map are only logged and get no further handling.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            try {

                // SendType holds the PushType ordinal as a decimal string, so "8" maps to
                // StartBackup. A missing key makes parseInt throw NumberFormatException, and a
                // value outside 0..8 throws ArrayIndexOutOfBoundsException; the catch below
                // swallows both.
                PushType pushType = PushType.values()[Integer.parseInt(remoteMessage.getData().get("SendType"))];
                zoolzLog.Log("MyFirebaseMessagingService :: onMessageReceived :: pushType: " + pushType.toString());

                switch (pushType) {
                    // Both bonus types show the raw Title and Message entries as a plain push
                    // notification.
                    case ClaimInviteeBonus:
                        g9NotificationManager.vShowPushNotification(remoteMessage.getData().get("Title"), remoteMessage.getData().get("Message"));
                        break;
                    case ClaimInviterBonus:
                        g9NotificationManager.vShowPushNotification(remoteMessage.getData().get("Title"), remoteMessage.getData().get("Message"));
                        break;
                    case StartBackup:
                        // Backup starts unless the device is on mobile data while the wifi-only
                        // upload setting is on. Mobile with wifi-only true skips it, while Mobile
                        // with wifi-only false, or any other connection type, starts it.
                        if (AppUtil.getInternetConnectionType(mContext) != Enumeration.Connection.Mobile || !BackupControlUtil.uploadOnWifiOnly(mContext)) {
                            BackupControlUtil.setBackupStartupMode(mContext, true);
                            BackupControlUtil.startBackupService(mContext, true, this.getClass());
                        }
                        break;
                    case DynamicOffer:
                        // Offers are dropped for users who are not logged in.
                        if (SharedPrefUtil.getUserRegistrationStatus(mContext) == Enumeration.UserRegistrationStatus.LoggedIn) {
                            String offerJson = remoteMessage.getData().get("DynamicOffer");
                            DynamicOffer offer = new Gson().fromJson(offerJson, DynamicOffer.class);

                            // Marks the offer available, resets its last-shown time to -1 and sets
                            // the expiry to now plus the validity period in hours; a validity of
                            // 24 gives now + 86,400,000 ms. AIBrowseFragment compares this expiry
                            // with the current time to decide whether to show its dynamic gift
                            // item.
                            SharedPrefUtil.setisDynamicOfferAvailable(mContext, true);
                            SharedPrefUtil.setDynamicOfferLastShown(mContext, -1L);
                            // If the DynamicOffer entry is missing, Gson returns null and
                            // getValidityPeriod throws; by then the two flags above have already
                            // been written, and the catch ends the handling.
                            SharedPrefUtil.setDynamicOfferTimePeriod(mContext, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(offer.getValidityPeriod()));

                            new DataStorage(mContext).writeDynamicOfferToCache(offer);

                            ArrayList<String> data = new ArrayList<>();
                            data.add(remoteMessage.getData().get("Title"));
                            data.add(remoteMessage.getData().get("Message"));
                            String imageUrl = offer.getOfferImage();
                            String filePath = "/storage/emulated/0/offer.jpg";
                            // Called without a listener, so no callback reports how the image
                            // download went.
                            downloadRelatedFile(imageUrl, filePath, null);

                            // The data list carries the Title first and the Message second.
                            g9NotificationManager.vShowNotification(Enumeration.NotificationType.DynamicOffer, data, 0);

                        }
                        break;
                    // Unlike DynamicOffer, this notification does not depend on the login status.
                    case GCloudImportFinshed:
                        ArrayList<String> data = new ArrayList<>();
                        data.add(remoteMessage.getData().get("Title"));
                        data.add(remoteMessage.getData().get("Message"));
                        g9NotificationManager.vShowNotification(Enumeration.NotificationType.GCloudImportFinshed, data, 0);
                        break;
                    case SpecialOffer:
                        handleSpecialOffer(remoteMessage);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Deletes any file already at filePath before downloading to that same path. The response
     * broadcast is turned off, so results reach only the listener, and only when one is given.
     */
    private void downloadRelatedFile(String url, String filePath, ResponseListener listener) {
        File file = new File(filePath);
        if (file.exists()) {
            AppUtil.deleteFile(mContext, file);
        }

        DownloadFile_API downloadAPI = new DownloadFile_API(mContext, RequestManager.SendResponseBroadcast.FALSE);
        downloadAPI.useSyncHTTPClient();
        DownloadEntity downloadEntity = new DownloadEntity(url, new File(filePath));
        downloadAPI.setDownloadFileEntity(downloadEntity);
        if (listener != null) {
            downloadAPI.setListener(listener);
        }
        downloadAPI.sendRequest();
    }

    /**
     * Downloads the JSON named by the FileURL entry as jsonFile.json in the special-offer folder.
     * On success it parses that file, caches the offer and shows a SpecialOffer notification; a
     * null parse result skips both the cache write and the notification.
     */
    private void handleSpecialOffer(RemoteMessage remoteMessage) {
        if (SharedPrefUtil.getUserRegistrationStatus(mContext) == Enumeration.UserRegistrationStatus.LoggedIn) {
            final String downloadPathString = AppConstants.getSpecialOfferFolderPath(this);
            final File jsonFile = new File(downloadPathString, "jsonFile.json");
            downloadRelatedFile(remoteMessage.getData().get("FileURL"), jsonFile.getPath(), new ResponseListener() {
                @Override
                public void onSuccessResponse(ServerResponse serverResponse) {
                    SpecialOffer offer = parseSpecialOfferFile(jsonFile);
                    if (offer != null) {
                        DataStorage bpStorageHelper = new DataStorage(mContext);
                        bpStorageHelper.writeSpecialOfferObject(offer);

                        ArrayList<String> data = new ArrayList<>();
                        data.add(remoteMessage.getData().get("Title"));
                        data.add(remoteMessage.getData().get("Message"));

                        g9NotificationManager.vShowNotification(Enumeration.NotificationType.SpecialOffer, data, 0);
                    }
                }
            });
        }
    }

    /**
     * Reads the file line by line, rejoins the lines with the platform separator, takes the
     * SpecialOffer member of the top-level JSON object and maps it through Gson. It returns null
     * for an empty file, invalid JSON, a read error, or a missing SpecialOffer member, where
     * optJSONObject yields null and toString throws.
     */
    private SpecialOffer parseSpecialOfferFile(File file) {
        try {
            String jsonString;
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            try {
                StringBuilder stringBuilder = new StringBuilder();
                String line = bufferedReader.readLine();

                while (line != null) {
                    stringBuilder.append(line).append(System.lineSeparator());
                    line = bufferedReader.readLine();
                }
                jsonString = stringBuilder.toString();
            } finally {
                bufferedReader.close();
            }

            if (!AppUtil.isNullOrEmpty(jsonString)) {
                Type type = new TypeToken<SpecialOffer>() {
                }.getType();
                return new Gson().fromJson(new JSONObject(jsonString).optJSONObject("SpecialOffer").toString(), type);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Constants are looked up by ordinal from SendType, so their order is part of the message
     * format: SyncAccount is 0 and StartBackup is 8.
     */
    public enum PushType {
        SyncAccount,
        ClaimInviteeBonus,
        ClaimInviterBonus,
        UpgradeAccount,
        BackupReminder,
        DynamicOffer,
        GCloudImportFinshed,
        SpecialOffer,
        StartBackup;
    }
}
