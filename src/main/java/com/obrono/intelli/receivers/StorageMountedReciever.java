/*
 * On every broadcast it receives, calls DataStorage.resetStoragePathes and does nothing else; the
 * intent is not inspected.
 */
package com.obrono.intelli.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrono.intelli.utility.DataStorage;

public class StorageMountedReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DataStorage.resetStoragePathes();

    }

}
