/*
 * An empty Android service; onBind returns null, so clients cannot bind to it.
 */
package com.obrono.intelli.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SMSRespondService extends Service {

    public SMSRespondService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
