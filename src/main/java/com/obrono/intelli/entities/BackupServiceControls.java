/*
 * Lets a holder ask the backup service to stop.
 */
package com.obrono.intelli.entities;

public interface BackupServiceControls {
    void stopService();
}
