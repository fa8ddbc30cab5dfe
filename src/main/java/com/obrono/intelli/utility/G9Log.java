package com.obrono.intelli.utility;

import android.content.Context;
import android.util.Log;

import com.obrono.intelli.R;
import com.obrono.intelli.constants.AppConstants;
import com.myapp.base.utils.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * App-specific G9Log.
 * Extends MyLog with app-specific paths and settings.
 */
public class G9Log extends MyLog {

    private static final String LOG_FILE_EXTENSION = ".log";
    private static G9Log instance = null;

    /**
     * Returns one shared instance for the whole process; the context passed on the first call is
     * the one it keeps. Every call re-runs prepareLogSession with the caller's class, so the last
     * caller's class is what the session is prepared with.
     */
    public synchronized static G9Log getInstance(Context context, Class<?> className) {
        if (instance == null) {
            instance = new G9Log(context);
        }

        // Re-initializes the log file whenever the base class reports it is not initialized, not
        // only when the instance is first created.
        if (!isInitialized) {
            instance.initilizeLogFile();
        }

        instance.prepareLogSession(className, context);
        return instance;
    }

    private G9Log(Context context) {
        super(context);
    }

    @Override
    protected String getLogFolderPath() {
        // Get the log folder from DataStorage
        return DataStorage.getLogFolder(mContext).getPath() + File.separator + mContext.getString(R.string.log_file_name);
    }

    @Override
    protected boolean areLogsEnabled() {
        // Advanced logging forces logging on even when the user preference has it off.
        return SharedPrefUtil.areLogsEnabled(mContext) || AppConstants.ENABLE_ADVANCED_LOG;
    }

    @Override
    protected boolean areAdvancedLogsEnabled() {
        return AppConstants.ENABLE_ADVANCED_LOG;
    }
    
    /**
     * Gets the log folder directly without needing an instance.
     */
    public static File getLogFolder(Context context) {
        return DataStorage.getLogFolder(context);
    }
    
    /**
     * Gets the log file base name (without extension) for pattern matching.
     */
    public static String getLogFileBaseName(Context context) {
        String baseName = context.getString(R.string.log_file_name);
        
        // Remove .log extension if present
        if (baseName.endsWith(LOG_FILE_EXTENSION)) {
            // For example "app.log" becomes "app", so the name matches rotated files such as
            // "app_1.log".
            baseName = baseName.substring(0, baseName.length() - LOG_FILE_EXTENSION.length());
        }
        
        // Remove leading "/" or File.separator if present
        if (baseName.startsWith("/") || baseName.startsWith(File.separator)) {
            // Only one leading separator is removed; a name starting with "//" keeps one slash.
            baseName = baseName.substring(1);
        }
        
        return baseName;
    }
    
    /**
     * Gets all log files managed by this app.
     * 
     * @param context Application context
     * @return List of all log files found
     */
    public static List<File> getAllLogFilesStatic(Context context) {
        List<File> allLogFiles = new ArrayList<>();
        
        try {
            File logFolder = getLogFolder(context);
            if (logFolder != null && logFolder.exists()) {
                String logFileBaseName = getLogFileBaseName(context);
                
                // Matches on prefix and ".log" suffix, so any other file in the folder that starts
                // with the base name is also included.
                File[] files = logFolder.listFiles((dir, name) ->
                        name.startsWith(logFileBaseName) && name.endsWith(LOG_FILE_EXTENSION));
                
                if (files != null) {
                    allLogFiles = new ArrayList<>(Arrays.asList(files));
                    
                    // Sort by last modified (most recent first)
                    Collections.sort(allLogFiles, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
                }
            }
        } catch (Exception e) {
            // Any failure yields whatever list was built so far, which is empty unless the sort
            // itself threw.
            Log.e("G9Log", "Error getting all log files", e);
        }
        
        return allLogFiles;
    }
    
    /**
     * Calculates the total size of all log files.
     */
    public static long getTotalLogSizeStatic(Context context) {
        // Sizes are read again at call time, so a file deleted after listing counts as 0 bytes.
        long totalSize = 0;
        List<File> logFiles = getAllLogFilesStatic(context);
        
        for (File logFile : logFiles) {
            totalSize += logFile.length();
        }
        
        return totalSize;
    }
}
