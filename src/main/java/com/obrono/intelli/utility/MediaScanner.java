package com.obrono.intelli.utility;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * MediaScanner is a utility to inform the Android system when new files are created in external storage.
 * This ensures media files appear in the system gallery, music player, etc.
 */
public class MediaScanner {
    private MediaScannerConnection mScanner;
    private Context mContext;

    /**
     * Constructs a new MediaScanner instance.
     * 
     * @param context The context to use for scanning files
     */
    public MediaScanner(Context context) {
        mContext = context;
    }

    /**
     * Scans a single file to inform the system it exists.
     * 
     * @param path The absolute file path to scan
     */
    public void scan(String path) {
        List<String> list = new ArrayList<String>();
        list.add(path);
        scan(list);
    }

    /**
     * Sends a media scan broadcast for each file in the list.
     * 
     * @param pathList List of absolute file paths to scan
     */
    public void scan(List<String> pathList) {
        // One Intent is reused for every path, and only its data URI is changed before each
        // broadcast.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        for (String path : pathList) {
            try {
                intent.setData(Uri.fromFile(new File(path)));
                // A failure on one path is swallowed so the remaining paths are still sent.
                mContext.sendBroadcast(intent);
            } catch (Exception e) {
                // Ignore malformed paths or permission issues
            }
        }
    }
}
