/*
 * Callback fired when a daily gift has been granted.
 */
package com.obrono.intelli.entities;

public interface DailyGiftManagerListener {
    void onGiftGiven();
}
