/*
 * Gathers the app's log files from G9Log, which lists them newest first, and packs them into a
 * timestamped ZIP under the cache directory's log_archives folder. Before each new archive is
 * written, older archives are pruned to the three most recent. The outcome comes back as an
 * ArchiveResult, never as a thrown exception.
 */
package com.obrono.intelli.utility;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utility class for creating ZIP archives of log files.
 */
public class LogArchiveUtil {

    private static final String TAG = "LogArchiveUtil";

    private static final String ARCHIVE_PREFIX = "logs_";

    private static final String ARCHIVE_EXTENSION = ".zip";

    /**
     * Bytes copied per read when streaming a log file into its ZIP entry.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Result of archive creation operation.
     */
    public static class ArchiveResult {
        /**
         * True only for results built by success(); failure() and noLogs() set it false with a
         * null archiveFile and zero counts.
         */
        public final boolean success;
        public final File archiveFile;
        public final String errorMessage;
        public final int fileCount;
        /**
         * Sum of the uncompressed source file lengths, not the size of the ZIP itself.
         */
        public final long totalSize;

        private ArchiveResult(boolean success, File archiveFile, String errorMessage, int fileCount, long totalSize) {
            this.success = success;
            this.archiveFile = archiveFile;
            this.errorMessage = errorMessage;
            this.fileCount = fileCount;
            this.totalSize = totalSize;
        }

        public static ArchiveResult success(File archiveFile, int fileCount, long totalSize) {
            return new ArchiveResult(true, archiveFile, null, fileCount, totalSize);
        }

        public static ArchiveResult failure(String errorMessage) {
            return new ArchiveResult(false, null, errorMessage, 0, 0);
        }

        public static ArchiveResult noLogs() {
            return new ArchiveResult(false, null, "No log files found", 0, 0);
        }
    }

    /**
     * Creates a ZIP archive containing all log files.
     *
     * @param context Application context
     * @return ArchiveResult containing the outcome of the operation
     */
    public static ArchiveResult createLogArchive(Context context) {
        // Get all log files
        List<File> logFiles = G9Log.getAllLogFilesStatic(context);
        
        // An empty folder, a missing folder and a listing error all give an empty list here, so
        // each one is reported as noLogs.
        if (logFiles.isEmpty()) {
            return ArchiveResult.noLogs();
        }
        
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        
        try {
            // Create archive file in cache directory
            File archiveDir = new File(context.getCacheDir(), "log_archives");
            // The return of mkdirs is ignored; if the folder cannot be made, opening the output
            // stream throws and the catch below returns a failure.
            if (!archiveDir.exists()) {
                archiveDir.mkdirs();
            }
            
            // Delete old archives first to save space
            cleanupOldArchives(archiveDir);
            
            // Create new archive with timestamp
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            // The name uses the same prefix and extension that cleanupOldArchives filters on, so
            // this archive is pruned on later runs. The timestamp has one-second resolution, so a
            // second call within the same second reuses the name and overwrites the file.
            String archiveName = ARCHIVE_PREFIX + G9Log.getLogFileBaseName(context) + "_" + timestamp + ARCHIVE_EXTENSION;
            File archiveFile = new File(archiveDir, archiveName);
            
            fos = new FileOutputStream(archiveFile);
            zos = new ZipOutputStream(fos);
            
            int fileCount = 0;
            long totalSize = 0;
            
            // Add each log file to the ZIP
            for (File logFile : logFiles) {
                // Files deleted or made unreadable after listing are skipped, so fileCount can be
                // smaller than the list size.
                if (logFile.exists() && logFile.canRead()) {
                    addFileToZip(zos, logFile);
                    fileCount++;
                    totalSize += logFile.length();
                    Log.d(TAG, "Added to archive: " + logFile.getName() + " (" + formatFileSize(logFile.length()) + ")");
                }
            }
            
            // Close streams
            zos.finish();
            // If anything above throws, these closes are skipped and the finally block closes the
            // streams instead.
            zos.close();
            fos.close();
            
            // This logs the compressed archive length, whereas the result carries the uncompressed
            // total.
            Log.i(TAG, "Created log archive: " + archiveFile.getName() + " with " + fileCount + " files (" + formatFileSize(archiveFile.length()) + ")");
            
            return ArchiveResult.success(archiveFile, fileCount, totalSize);
            
        } catch (Exception e) {
            Log.e(TAG, "Error creating log archive", e);
            return ArchiveResult.failure("Error creating archive: " + e.getMessage());
        } finally {
            // Ensure streams are closed
            try {
                if (zos != null) zos.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }
    
    /**
     * Adds a file to the ZIP output stream.
     */
    private static void addFileToZip(ZipOutputStream zos, File file) throws IOException {
        FileInputStream fis = null;
        try {
            // Each entry is named by the bare file name with no folder path, and it keeps the
            // log's modification time.
            ZipEntry entry = new ZipEntry(file.getName());
            entry.setTime(file.lastModified());
            zos.putNextEntry(entry);
            
            fis = new FileInputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            // The loop ends when read returns -1 at end of file.
            while ((length = fis.read(buffer)) > 0) {
                zos.write(buffer, 0, length);
            }
            
            zos.closeEntry();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }
    
    /**
     * Cleanup old archive files to save cache space.
     * Keeps only the 3 most recent archives.
     */
    private static void cleanupOldArchives(File archiveDir) {
        try {
            File[] oldArchives = archiveDir.listFiles((dir, name) ->
                    name.startsWith(ARCHIVE_PREFIX) && name.endsWith(ARCHIVE_EXTENSION));
            
            // The limit of three counts only existing archives and is checked before the new one
            // is written, so up to four can exist afterwards. With five archives, the list is
            // sorted oldest first and the loop removes indexes 0 and 1.
            if (oldArchives != null && oldArchives.length > 3) {
                // Sort by last modified (oldest first)
                Arrays.sort(oldArchives, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));
                
                // Delete all but the 3 most recent
                for (int i = 0; i < oldArchives.length - 3; i++) {
                    // A failed delete is skipped silently, and that file stays until a later run.
                    if (oldArchives[i].delete()) {
                        Log.d(TAG, "Deleted old archive: " + oldArchives[i].getName());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error cleaning up old archives", e);
        }
    }
    
    /**
     * Formats file size in human-readable format.
     */
    public static String formatFileSize(long bytes) {
        // Negative values also take this branch. For example, 1023 gives "1023 B", 1536 gives "1.5
        // KB" and 1048576 gives "1.00 MB".
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        } else {
            return String.format(Locale.US, "%.2f MB", bytes / (1024.0 * 1024.0));
        }
    }
}
