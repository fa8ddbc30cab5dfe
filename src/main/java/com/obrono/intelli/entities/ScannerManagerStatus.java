/*
 * Callback for scans: start, updates along the way and the final result, each given as a
 * LinkedHashMap.
 */
package com.obrono.intelli.entities;

import java.util.LinkedHashMap;

public interface ScannerManagerStatus {
    void onScanStarted();

    void onScanUpdate(LinkedHashMap scanResults);

    void onScanFinished(LinkedHashMap scanResults);
}
