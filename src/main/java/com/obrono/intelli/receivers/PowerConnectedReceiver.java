/*
 * When the charger is connected, records the plugged-in state in shared preferences, then starts
 * the backup service unless the account status forbids it.
 */
package com.obrono.intelli.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;

public class PowerConnectedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored before the account check so the plugged-in flag is updated even when the backup
        // is not started.
        SharedPrefUtil.setIsDevicePluggedIn(context, true);
        if (canStartBackupService(context))
            BackupControlUtil.startBackupService(context, true, this.getClass());
    }

    // Whether the current account status still allows the backup service to run
    private boolean canStartBackupService(Context context) {
        AccountInfoUtil accountInfoUtil = new AccountInfoUtil(context);
        // Almost-full and full storage statuses and NOT_SET still allow a start. Expired,
        // signed-out, deleted, suspended and instant-storage-update statuses refuse it. Any other
        // status falls through to default and allows it.
        switch (accountInfoUtil.getAccountStatus()) {
            case NOT_SET:
            case INSTANT_STORAGE_ALMOST_FULL:
            case COLD_STORAGE_ALMOST_FULL:
            case STORAGE_ALMOST_FULL:
            case STORAGE_FULL:
                return true;
            case ACCOUNT_EXPIRED:
            case FORCED_SIGN_OUT:
            case MACHINE_DELETED:
            case Account_Suspended:
            case MACHINE_SUSPENDED:
            case INSTANT_STORAGE_UPDATE:
                return false;
            default:
                return true;
        }
    }
}
