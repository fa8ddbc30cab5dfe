/*
 * States the dashboard can display about backup readiness, for example waiting for Wi-Fi, low
 * battery or full protection. Each state carries the string resource shown to the user.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.R;

public enum DashboardStatus {

    Not_SET, WAITING_TO_PROTECT(R.string.nowStopped), WAITING_FOR_WIFI_CONNECTION(R.string.nowNoConnection),
    PLUG_CHARGER(R.string.status_BackupOnlyWhenPluggedIn), LOW_BATTERY(R.string.nowNoBattery),
    SCHEDULE_DISABLED(R.string.nowAutoBackupOf), NEXT_BACKUP_RUN(R.string.status_NextBackupRun),
    FULLY_PROTECTED(R.string.notification_UploadCompleted), WAITING_FOR_NEXT_SCHEDULE(R.string.nowWaitForNextSchedule), NO_INTERNET_CONNECTION(R.string.connection_NoInternetConnection)
    , MEDIA_NOT_MOUNTED(R.string.status_SdCardNotMounted), SOME_PERMISSIONS_DENIED(R.string.some_permissions_are_denied_status);

    private int resText;
    public int getResText() {
        return resText;
    }
    /**
     * Only Not_SET uses this, so its resource id is 0 and it has no display text.
     */
    DashboardStatus() {
        this(0);
    }
    DashboardStatus(int resText) {
        this.resText = resText;
    }

}
