/*
 * Picks between the MediaStore query scanner and the on-disk walking scanner, builds both with the
 * same status and selected types, and runs whichever the mode names. The mode is decided at
 * construction from how many of the user's extensions map to known mime types.
 */
package com.obrono.intelli.managers;

import android.content.Context;

import com.obrono.intelli.entities.ScannerStatus;
import com.obrono.intelli.enumerations.Enumeration.FileType;
import com.obrono.intelli.utility.MimiTypeUtil;
import com.obrono.intelli.utility.UserExtensionsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaScannerManager {
    private MediaScannerMode sMediaScannerMode;
    private MediaScannerNormalManager mMediaScannerNormalManager;
    private MediaScannerAdvanceManager mMediaScannerAdvanceManager;
    private boolean alreadyScanned = false;

    public MediaScannerManager(Context context, ScannerStatus scannerStatus, Set<FileType> selectedTypes, boolean photosOnlyDCIMSelected
            , boolean videosOnlyDCIMSelected) {
        // The field belongs to this instance and starts null, so the mode is computed on each
        // construction.
        if (sMediaScannerMode == null) setScannerMode(context);
        mMediaScannerNormalManager = new MediaScannerNormalManager(context, scannerStatus, selectedTypes);
        mMediaScannerAdvanceManager = new MediaScannerAdvanceManager(context, scannerStatus, selectedTypes);
        // The DCIM-only choices reach only the query scanner; the disk walk scans every folder.
        mMediaScannerNormalManager.setIsDCIMObly(photosOnlyDCIMSelected, videosOnlyDCIMSelected);
    }

    // Falls back to the file system scanner when some extension has no known mime type.
    public void setScannerMode(Context context) {

        sMediaScannerMode = MediaScannerMode.NORMAL;
        HashMap<String, ArrayList<String>> typeExtensions = UserExtensionsUtil.getUserExtensions(context);
        // Example: a type list of five extensions that yields four mime types switches the whole
        // scan to ADVANCE; the first mismatch ends the check.
        for (ArrayList<String> mimeTypes : typeExtensions.values()) {
            List<String> mimeTypesSet = MimiTypeUtil.getMimiTypes(mimeTypes);
            if (mimeTypesSet.size() != mimeTypes.size()) {
                sMediaScannerMode = MediaScannerMode.ADVANCE;
                break;
            }
        }
    }

    /**
     * The first call always scans; later calls scan again only when the flag is true.
     * alreadyScanned is set before the scan, so a scan that throws still counts as done.
     */
    public void calculateMediaInfo(boolean httConnectionStatus) {
        if (!alreadyScanned || httConnectionStatus) {
            switch (sMediaScannerMode) {
                case NORMAL:
                    alreadyScanned = true;
                    mMediaScannerNormalManager.calculateMediaInfo();
                    break;
                case ADVANCE:
                    alreadyScanned = true;
                    mMediaScannerAdvanceManager.calculateMediaInfo();
                    break;
            }
        }

    }

    /**
     * Both scanners exist after construction, so a stop reaches both regardless of the chosen
     * mode.
     */
    public void stopScanner() {
        if (this.mMediaScannerAdvanceManager != null) this.mMediaScannerAdvanceManager.stopScanner();
        if (this.mMediaScannerNormalManager != null) this.mMediaScannerNormalManager.stopScanner();
    }

    public enum MediaScannerMode {
        NORMAL, ADVANCE
    }

}
