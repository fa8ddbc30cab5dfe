/*
 * Callback with one method, run to signal that an update is available.
 */
package com.obrono.intelli.entities;

public interface onUserFlagsChangedReceiver {


    public void onUpdateAvailable();


}
