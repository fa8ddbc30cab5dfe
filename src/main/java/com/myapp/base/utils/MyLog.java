package com.myapp.base.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * MyLog is a custom logging class that provides:
 * - Automatic file-based logging with rotation
 * - Log file cleanup (retention: 5 days)
 * - Asynchronous file writing
 * - Support for different log levels (INFO, DEBUG, ERROR)
 * - Context-aware logging with class name tagging
 * - Thread-safe file operations
 */
public abstract class MyLog
{
	// Constants
	private static final String TAG = "MyLog";
	private static final int LOG_RETENTION_DAYS = 5; // Keep logs for 5 days only
	private static final long MAX_FILE_SIZE_BYTES = 5 * 1024 * 1024; // 5MB max file size
	private static final String DATE_FORMAT_FILE = "yyyyMMdd"; // Date format for log file names
	private static final String DATE_FORMAT_LOG = "yyyy-MM-dd HH:mm:ss.SSS"; // Date format for log entries
	private static final String LOG_FILE_EXTENSION = ".log";

	// Threading components for asynchronous logging
	private static final ExecutorService logExecutor = Executors.newSingleThreadExecutor();

	protected static boolean isInitialized = false;
	protected Context mContext;
	/** Lock object for synchronizing file writes. */
	private static final Object writeLock = new Object();

	private String mLoggerClassName = "";
	private final SimpleDateFormat fileDateFormat = new SimpleDateFormat(DATE_FORMAT_FILE, Locale.US);
	private final SimpleDateFormat logDateFormat = new SimpleDateFormat(DATE_FORMAT_LOG, Locale.US);

	/**
	 * Constructor for MyLog
	 * @param context Application context
	 */
	protected MyLog(Context context) {
		mContext = context;
	}

	/**
	 * Initialize the logging system
	 * Creates log directory if it doesn't exist
	 * Performs log file cleanup
	 */
	protected void initilizeLogFile() {
		try {
			// Create log directory if it doesn't exist
			File logDir = getLogDirectory();
			if (logDir != null && !logDir.exists()) {
				logDir.mkdirs();
			}

			// Cleanup old log files
			cleanupOldLogFiles();

			// Set even if mkdirs() fails or the path is empty; it only records that this method
			// ran without throwing.
			isInitialized = true;
		} catch (Exception e) {
			Log.e(TAG, "Error initializing log file", e);
		}
	}

	/**
	 * Prepare the current class name for log entries
	 * @param localClass Class doing the logging
	 * @param context Application context
	 */
	protected void prepareLogSession(Class<?> localClass, Context context) {
		try {
			if (areLogsEnabled()) {
				// The tag is left empty while logs are disabled, so Android log calls use an empty
				// tag in that case.
				mLoggerClassName = localClass.getSimpleName();
			}
		} catch (Exception e) {
			Log.e(TAG, "Error preparing log session", e);
		}
	}

	/**
	 * Log an error with message and exception
	 * @param className Class name prefix
	 * @param message Error message
	 * @param e Exception object
	 */
	public void Log(String className, String message, Exception e) {
		Log(className, message + " : Exception :" + BaseUtils.getErrorMessage(e));
	}

	/**
	 * Log an info message
	 * @param message Message to log
	 */
	public void Log(String message) {
		Log("", message);
	}

	/**
	 * Log an info message with custom class name prefix
	 * @param className Custom class name to prefix
	 * @param message Message to log
	 */
	public void Log(String className, String message) {
		try {
			String logMessage = message;
			// A null className throws here and is caught below, so nothing is logged at all.
			if (!className.isEmpty()) {
				logMessage = className + " : " + message;
			}

			// Log to Android log system
			Log.i(className.isEmpty() ? mLoggerClassName : className, logMessage);

			// Write to file if enabled
			if (areLogsEnabled()) {
				// The file entry always carries mLoggerClassName in brackets; a custom className
				// only appears inside the message.
				writeToFile("INFO", mLoggerClassName, logMessage);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error writing log", e);
		}
	}

	/**
	 * Log a debug message if advanced logs are enabled
	 * @param message Message to log
	 */
	public void advancedLog(String message) {
		advancedLog("", message);
	}

	/**
	 * Log a debug message with custom class name if advanced logs are enabled
	 * @param className Custom class name to prefix
	 * @param message Message to log
	 */
	public void advancedLog(String className, String message) {
		try {
			String logMessage = message;
			if (!className.isEmpty()) {
				logMessage = className + " : " + message;
			}

			// Always log to Android log system
			Log.i(className.isEmpty() ? mLoggerClassName : className, logMessage);

			// Write to file if advanced logs are enabled
			if (areAdvancedLogsEnabled()) {
				writeToFile("DEBUG", mLoggerClassName, logMessage);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error writing advanced log", e);
		}
	}

	/**
	 * Log an error with exception details
	 * Always logs to the Android log system; writes to file only if logging is enabled
	 * @param message Error message
	 * @param e Exception object
	 */
	public void e(String message, Exception e) {
		// Unlike Log(), this path has no try/catch, so any exception here reaches the caller.
		String errorMessage = message + " : Exception : " + BaseUtils.getErrorMessage(e);

		// Always log errors to Android log system
		Log.e(mLoggerClassName, errorMessage);

		// Write errors to file if logging is enabled
		if (areLogsEnabled()) {
			writeToFile("ERROR", mLoggerClassName, errorMessage);
		}
	}

	/**
	 * Write a log entry to the log file asynchronously
	 * Handles file rotation if size exceeds limit
	 * @param level Log level (INFO, DEBUG, ERROR)
	 * @param className Class name
	 * @param message Message to log
	 */
	private void writeToFile(final String level, final String className, final String message) {
		logExecutor.execute(() -> {
			// Tasks already run one at a time on the single-thread executor; the lock also keeps
			// any other holder of writeLock from interleaving with a write.
			synchronized (writeLock) {
				try {
					// The file is resolved per entry, so an entry written after midnight goes to
					// the next day's file without any explicit switch.
					File logFile = getCurrentLogFile();
					if (logFile == null) {
						return;
					}

					// Check if file rotation is needed
					if (shouldRotateFile(logFile)) {
						rotateLogFile(logFile);
						// The file name is rebuilt from the date only, so after a successful
						// rename this path no longer exists and FileWriter will create it fresh.
						logFile = getCurrentLogFile();

						if (logFile == null) {
							return;
						}
					}

					// Format the log entry
					String timestamp = logDateFormat.format(new Date());
					// The %-5s pads the level to five characters so entries line up, e.g. "INFO "
					// and "DEBUG" take the same width.
					String logEntry = String.format("%s %-5s [%s] %s%n",
							timestamp,
							level,
							className,
							message);

					// Write to file
					FileWriter writer = null;
					try {
						writer = new FileWriter(logFile, true);
						writer.append(logEntry);
						writer.flush();
					} finally {
						if (writer != null) {
							try {
								writer.close();
							} catch (IOException ignored) {}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "Failed to write to log file", e);
				}
			}
		});
	}

	/**
	 * Get the current log file, creating if needed
	 * @return Current log File or null if error
	 */
	private File getCurrentLogFile() {
		try {
			File logDir = getLogDirectory();
			if (logDir == null) {
				return null;
			}

			// Create log directory if it doesn't exist
			if (!logDir.exists()) {
				logDir.mkdirs();
			}

			// Create log file name based on current date
			String dateString = fileDateFormat.format(new Date());
			String fileName = getLogFileBaseName() + "." + dateString + LOG_FILE_EXTENSION;

			return new File(logDir, fileName);
		} catch (Exception e) {
			Log.e(TAG, "Error getting current log file", e);
			return null;
		}
	}

	/**
	 * Check if the current log file should be rotated due to size
	 * @param file Current log file
	 * @return true if file should be rotated
	 */
	private boolean shouldRotateFile(File file) {
		return file != null && file.exists() && file.length() >= MAX_FILE_SIZE_BYTES;
	}

	/**
	 * Rotate the current log file (rename it with a time suffix)
	 * @param currentFile Current log file
	 */
	private void rotateLogFile(File currentFile) {
		try {
			if (currentFile != null && currentFile.exists()) {
				// Create new file name for the rotated log
				String dateTimeString = new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
				// Every ".log" in the name is removed, not just the trailing one, e.g.
				// "app.20240101.log" becomes "app.20240101" and then "app.20240101_142530.log".
				String baseName = currentFile.getName().replace(LOG_FILE_EXTENSION, "");
				String newFileName = baseName + "_" + dateTimeString + LOG_FILE_EXTENSION;

				File newFile = new File(currentFile.getParent(), newFileName);
				// If the rename fails the file keeps growing past the limit, and rotation is
				// retried on every later write.
				if (currentFile.renameTo(newFile)) {
					Log.d(TAG, "Rotated log file to: " + newFileName);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Error rotating log file", e);
		}
	}

	/**
	 * Cleanup old log files based on retention policy
	 * Runs asynchronously
	 */
	private void cleanupOldLogFiles() {
		// Queued on the same executor as writes, so cleanup never runs during a write task.
		logExecutor.execute(() -> {
			try {
				File logDir = getLogDirectory();
				if (logDir == null || !logDir.exists()) {
					return;
				}

				// Calculate cutoff date (5 days ago)
				long cutoffTime = System.currentTimeMillis() - (LOG_RETENTION_DAYS * 24 * 60 * 60 * 1000L);
				String logFileBaseName = getLogFileBaseName();

				// Delete old log files
				File[] files = logDir.listFiles((dir, name) -> {
					// The rotated files with a "_HHmmss" suffix also match this filter, so they
					// are cleaned up by the same rule.
					return name.startsWith(logFileBaseName) && name.endsWith(LOG_FILE_EXTENSION);
				});

				if (files != null) {
					int deletedCount = 0;
					for (File file : files) {
						// Age is judged by last modification time, not by the date in the name.
						if (file.lastModified() < cutoffTime) {
							if (file.delete()) {
								deletedCount++;
								Log.d(TAG, "Deleted old log file: " + file.getName());
							}
						}
					}

					if (deletedCount > 0) {
						Log.i(TAG, "Cleaned up " + deletedCount + " old log files");
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Error during log cleanup", e);
			}
		});
	}

	/**
	 * Get all log files, sorted by date (newest first)
	 * @return List of log files
	 */
	public List<File> getAllLogFiles() {
		List<File> logFiles = new ArrayList<>();
		try {
			File logDir = getLogDirectory();
			if (logDir == null || !logDir.exists()) {
				return logFiles;
			}

			String logFileBaseName = getLogFileBaseName();

			File[] files = logDir.listFiles((dir, name) -> {
				return name.startsWith(logFileBaseName) && name.endsWith(LOG_FILE_EXTENSION);
			});

			if (files != null) {
				logFiles = new ArrayList<>(Arrays.asList(files));
				// Newest first by modification time, so getLatestLogFile() takes index 0.
				Collections.sort(logFiles, (f1, f2) ->
						Long.compare(f2.lastModified(), f1.lastModified()));
			}
		} catch (Exception e) {
			Log.e(TAG, "Error getting all log files", e);
		}

		return logFiles;
	}

	/**
	 * Get the most recent log file
	 * @return Most recent log File or null if none found
	 */
	public File getLatestLogFile() {
		List<File> logFiles = getAllLogFiles();
		return logFiles.isEmpty() ? null : logFiles.get(0);
	}

	/**
	 * Get the total size of all log files in bytes
	 * @return Total log size in bytes
	 */
	public long getTotalLogSize() {
		long totalSize = 0;
		for (File file : getAllLogFiles()) {
			totalSize += file.length();
		}
		return totalSize;
	}

	/**
	 * Get the directory for log files
	 * @return Log directory File
	 */
	protected File getLogDirectory() {
		String folder = getLogFolderPath();
		if (folder == null || folder.isEmpty()) {
			return null;
		}

		// Get parent directory of the specified file
		return new java.io.File(folder).getParentFile();
	}

	/**
	 * Get base name for log files
	 * @return Base name for log files
	 */
	protected String getLogFileBaseName() {
		String folder = getLogFolderPath();
		if (folder == null || folder.isEmpty()) {
			// With no path, getLogDirectory() returns null too, so "app" is only used as a name
			// and nothing is written.
			return "app";
		}

		// Extract name from the file path (without extension)
		String fileName = new java.io.File(folder).getName();

		// Remove .log extension if present
		if (fileName.endsWith(".log")) {
			fileName = fileName.substring(0, fileName.length() - ".log".length());
		}

		return fileName;
	}

	/**
	 * Check if standard logging is enabled
	 * Override to customize when logs are written
	 * @return true if standard logging is enabled
	 */
	protected abstract boolean areLogsEnabled();

	/**
	 * Check if advanced/debug logging is enabled
	 * Override to customize when advanced logs are written
	 * @return true if advanced logging is enabled
	 */
	protected abstract boolean areAdvancedLogsEnabled();

	/**
	 * Get the log file path
	 * @return Full path to the log file
	 */
	protected abstract String getLogFolderPath();

	/**
	 * Asserts that an object is not null
	 * @param object Object to check
	 * @param name Name of the object for error message
	 * @throws NullPointerException if object is null
	 */
	public void assertNotNull(Object object, String name) {
		if (object == null) {
			String errorMessage = String.format("'%s' cannot be null.", name);
			throw new NullPointerException(errorMessage);
		}
	}
}
