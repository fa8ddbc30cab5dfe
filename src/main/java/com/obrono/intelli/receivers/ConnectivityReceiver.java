/*
 * Reacts to network changes by logging the current backup state, telling the UI the new connection
 * type, and then acting by connection type. On mobile data it stops the backup service only when
 * the upload-on-Wi-Fi-only setting is enabled and the shared-preference running flag is set; the
 * static BackupService flag is only logged. On any type other than Mobile it passes the change to
 * AppUtil.handleConnectivityChanges unless auto upload is On_Schedule.
 */
package com.obrono.intelli.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.G9Log;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Overwritten on each broadcast and read only within the same onReceive call, so it always
     * holds the context of the latest delivery.
     */
    private Context mContext;
    public ConnectivityReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        G9Log mG9Log = G9Log.getInstance(context, ConnectivityReceiver.class);
        // Read once up front so the logs, the UI notification and the branch below all act on the
        // same connection type.
        Enumeration.Connection connectionType = AppUtil.getInternetConnectionType(mContext);

        mG9Log.Log("[CONNECTIVITY] ========================================");
        mG9Log.Log("[CONNECTIVITY] onReceive() called");
        mG9Log.Log("[CONNECTIVITY] Connection type: " + connectionType);
        mG9Log.Log("[CONNECTIVITY] isBackupRunning (SharedPref): " + BackupControlUtil.isBackupRunning(mContext));
        mG9Log.Log("[CONNECTIVITY] isServiceRunning (Static): " + BackupService.isServiceRunning());
        mG9Log.Log("[CONNECTIVITY] uploadOnWifiOnly setting: " + BackupControlUtil.uploadOnWifiOnly(mContext));
        mG9Log.Log("[CONNECTIVITY] Manual backup flag: " + BackupControlUtil.wasBackupRanManually(mContext));
        mG9Log.Log("[CONNECTIVITY] AutoUploadStatus: " + BackupControlUtil.getAutoUploadStatus(mContext));

        // send Internet connection type change notification to the UI
        UIBroadcastReceiver.getInstance(context).notifyConnectionStatusChanged(connectionType);

        // Mobile data: a running backup is stopped, judged by the shared-preference flag rather
        // than BackupService.isServiceRunning(), only when the upload-on-Wi-Fi-only setting is
        // enabled.
        if (connectionType == Enumeration.Connection.Mobile) {
            mG9Log.Log("[CONNECTIVITY] Mobile data detected - checking if backup should stop");
            boolean shouldStop = BackupControlUtil.uploadOnWifiOnly(mContext) && BackupControlUtil.isBackupRunning(mContext);
            mG9Log.Log("[CONNECTIVITY] Should stop backup? isBackupRunning=" + shouldStop);
            if (shouldStop) {
                mG9Log.Log("[CONNECTIVITY] STOPPING backup service due to mobile data");
                BackupControlUtil.stopBackupService(mContext, ConnectivityReceiver.class);
            } else {
                mG9Log.Log("[CONNECTIVITY] Backup not running - no action needed");
            }
        } else {
            mG9Log.Log("[CONNECTIVITY] Non-mobile connection detected (WiFi or other)");

            Enumeration.AutoUploadStatus autoUploadStatus = BackupControlUtil.getAutoUploadStatus(mContext);
            // In On_Schedule mode a connection change alone starts nothing; every other
            // auto-upload status hands the change to AppUtil.handleConnectivityChanges.
            if (autoUploadStatus == Enumeration.AutoUploadStatus.On_Schedule) {
                mG9Log.Log("[CONNECTIVITY] On_Schedule mode - NOT triggering backup on connectivity change");
            } else {
                mG9Log.Log("[CONNECTIVITY] Auto/Smart mode - triggering backup on connectivity change");
                AppUtil.handleConnectivityChanges(mContext, this.getClass());
            }
        }

        mG9Log.Log("[CONNECTIVITY] ========================================");
    }
}
