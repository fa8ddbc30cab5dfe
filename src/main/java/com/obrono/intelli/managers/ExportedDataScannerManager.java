/*
 * Reports how much exported data (contacts, calendars, messages, call logs) is available, either
 * as a one-time count per type or as a change check before upload. Progress goes out through the
 * shared ScannerStatus: onScannerUpdate carries a type's count and file path,
 * onUpdateFolderTypeStatus tracks each type during upload scans, and onScannerFinished closes each
 * pass. The selected types, the granted permissions and the stop flag decide which types run.
 * Backup objects kept in fields can be closed by stopScanner from outside a running pass.
 */
package com.obrono.intelli.managers;

import android.content.Context;

import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.entities.ScannerStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.PermissionUtil;

import java.util.Set;

import vcard.io.CalendarBackup;
import vcard.io.CallLogsBackup;
import vcard.io.ContactsBackup;
import vcard.io.MessagesBackup;

public class ExportedDataScannerManager {

    /**
     * Set only by stopScanner and never cleared here, so once it is set, later count passes skip
     * every type and upload scans report NO_CHANGE.
     */
    private boolean isScannerStopped = false;
    /**
     * Filled by the count pass and by scanCallLogs/scanCalendar; stopScanner closes whichever are
     * non-null at that moment.
     */
    private ContactsBackup mContactsBackup = null;
    private MessagesBackup mMessagesBackup = null;
    private CallLogsBackup mCallLogsBackup = null;
    private CalendarBackup mCalendarBackup = null;
    private Context mContext;
    private G9Log mG9Log;
    private ScannerStatus mScannerStatus;
    private Set<Enumeration.FileType> mSelectedTypes;
    private PermissionUtil mPermissionUtil;

    /**
     * Mark a type already counted so repeated count passes do not report it twice; only
     * CalculatedExportedData with calculateFromStart true clears them.
     */
    boolean calendarScanStarted;
    boolean contactsScanStarted;
    boolean callLogScanStarted = false;
    boolean smsScanStarted;

    /**
     * selectedTypes is stored by reference, so its contents when a pass runs decide which types
     * are scanned.
     */
    public ExportedDataScannerManager(Context context, ScannerStatus scannerStatus, Set<Enumeration.FileType> selectedTypes, ExportedTypesListener typesListener) {
        this.mContext = context;
        this.mG9Log = G9Log.getInstance(mContext, this.getClass());
        this.mScannerStatus = scannerStatus;
        this.mSelectedTypes = selectedTypes;
        mPermissionUtil = new PermissionUtil(mContext);
    }

    /**
     * The flag is raised before the backups are closed, so any type check reached after this call
     * sees the stop.
     */
    public void stopScanner() {
        isScannerStopped = true;
        if (mContactsBackup != null)
            mContactsBackup.cleanupAndClose();
        if (mMessagesBackup != null)
            mMessagesBackup.cleanupAndClose();
        if (mCallLogsBackup != null)
            mCallLogsBackup.cleanupAndClose();
        if (mCalendarBackup != null)
            mCalendarBackup.cleanupAndClose();
        mG9Log.Log("--0ExportedDataScnrMngr", " Stop Request Received");
    }

    /**
     * Example: a first count pass with Contacts selected reports contacts and sets
     * contactsScanStarted. A second call with calculateFromStart false skips contacts. With true,
     * the flag is cleared, so a new ContactsBackup replaces the field and contacts are reported
     * again.
     */
    public void CalculatedExportedData(boolean isForUpload, boolean calculateFromStart) {
        if (calculateFromStart) {
            contactsScanStarted = false;
            calendarScanStarted = false;
            smsScanStarted = false;
            callLogScanStarted = false;
        }
        if (isForUpload) {
            scanForUpload();
        } else {
            getCountsOnly();
        }
    }

    /**
     * Each type runs only if it is selected, the scanner is not stopped, its permission is granted
     * and it has not been counted since the last reset. Its count and path are then sent once with
     * a fresh backup kept in its field.
     */
    private void getCountsOnly() {
        try {
            mG9Log.Log("SDCardManager::vCalculateExportedData:: Started");

            if (mSelectedTypes.contains(Enumeration.FileType.Contacts) && !isScannerStopped) {
                mG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating Contacts");
                if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.CONTACTS_PERMISSION)) {
                    if (!contactsScanStarted) {
                        contactsScanStarted = true;
                        mContactsBackup = new ContactsBackup(mContext);
                        mScannerStatus.onScannerUpdate(Enumeration.FileType.Contacts, mContactsBackup.getCount(),
                                0, mContactsBackup.getFilePath());
                    }
                }
            }
            if (mSelectedTypes.contains(Enumeration.FileType.Calendars) && !isScannerStopped) {
                mG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating Calendars");
                if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.CONTACTS_PERMISSION)) {
                    if (!calendarScanStarted) {
                        calendarScanStarted = true;
                        mCalendarBackup = new CalendarBackup(mContext);
                        mScannerStatus.onScannerUpdate(Enumeration.FileType.Calendars, mCalendarBackup.getCount(),
                                0, mCalendarBackup.getFilePath());
                    }
                }
            }
            // Messages and call logs are counted only on devices for which AppUtil reports an IMEI
            // code; otherwise both are skipped without any status update.
            if (AppUtil.bDeviceHasIMEICode(mContext.getApplicationContext())) {
                if (mSelectedTypes.contains(Enumeration.FileType.Messages) && !isScannerStopped && !"ZoolzIntelligent".equals("AlbumSaver")) {
                    mG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating SMS");

                    if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.SMS_PERMISSION)) {
                        if (!smsScanStarted) {
                            smsScanStarted = true;
                            mMessagesBackup = new MessagesBackup(mContext);
                            mScannerStatus.onScannerUpdate(Enumeration.FileType.Messages, mMessagesBackup.getCount(), 0, mMessagesBackup.getFilePath());
                        }
                    }
                }
                if (mSelectedTypes.contains(Enumeration.FileType.CallLog) && !isScannerStopped && !"ZoolzIntelligent".equals("AlbumSaver")) {
                    mG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating CallLog");

                    if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.CALL_LOG_PERMISSION)) {
                        if (!callLogScanStarted) {
                            callLogScanStarted = true;
                            mCallLogsBackup = new CallLogsBackup(mContext);
                            mScannerStatus.onScannerUpdate(Enumeration.FileType.CallLog, mCallLogsBackup.getCount(), 0, mCallLogsBackup.getFilePath());
                        }
                    }
                }
            }
        } finally {
            // Runs even when nothing was selected, permissions were missing or an exception
            // escaped, so the listener always gets the finished signal for this pass.
            mG9Log.Log("SDCardManager::vCalculateExportedData:: End ");
            mScannerStatus.onScannerFinished(Enumeration.ScannerType.EXPORTED);
        }
    }

    /**
     * Upload scan: nothing runs without the storage permission. Calendars are gated on the
     * contacts permission group, as in the count pass.
     */
    public void scanForUpload(){
        // Types are checked in the order contacts, messages, call logs, calendars. Unlike the
        // count pass, there is no IMEI gate here and the stop flag is left to each scan method.
        try {
            if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION)) {

                if (mSelectedTypes.contains(Enumeration.FileType.Contacts)) {
                    if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.CONTACTS_PERMISSION)) {
                        scanContacts();
                    }
                }
                if (mSelectedTypes.contains(Enumeration.FileType.Messages) && !"ZoolzIntelligent".equals("AlbumSaver")) {
                    if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.SMS_PERMISSION)) {
                        scanSMS();
                    }
                }
                if (mSelectedTypes.contains(Enumeration.FileType.CallLog) && !"ZoolzIntelligent".equals("AlbumSaver")) {
                    if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.CALL_LOG_PERMISSION)) {
                        scanCallLogs();
                    }
                }
                if (mSelectedTypes.contains(Enumeration.FileType.Calendars)
                        && mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.CONTACTS_PERMISSION)) {
                    scanCalendar();
                }
            }
        }
        finally {
            // Also reached when the storage permission is denied, so a finished signal follows
            // even an upload scan that checked no type.
            mG9Log.Log("SDCardManager::vCalculateExportedData:: End ");
            mScannerStatus.onScannerFinished(Enumeration.ScannerType.EXPORTED);
        }
    }

    /**
     * Builds a fresh local backup on every call and reports BEING_SCANNED first. It then sends the
     * count and path with SCAN_FINISHED, or NO_CHANGE instead.
     */
    public void scanContacts() {
        ContactsBackup contactsBackup = new ContactsBackup(mContext);
        mScannerStatus.onUpdateFolderTypeStatus(Enumeration.FileType.Contacts, Enumeration.UploadObjectStatus.BEING_SCANNED);
        // isChanged is evaluated before the stop flag, and a stopped scanner yields NO_CHANGE even
        // when data did change.
        if (contactsBackup.isChanged() && !isScannerStopped) {
            mScannerStatus.onScannerUpdate(Enumeration.FileType.Contacts, contactsBackup.getCount(), 0, contactsBackup.getFilePath());
            mScannerStatus.onUpdateFolderTypeStatus(Enumeration.FileType.Contacts, Enumeration.UploadObjectStatus.SCAN_FINISHED);
        } else {
            mScannerStatus.onUpdateFolderTypeStatus(Enumeration.FileType.Contacts, Enumeration.UploadObjectStatus.NO_CHANGE);
        }
    }

    /**
     * Uses the same flow as scanContacts, applied to messages with a new local backup on each
     * call.
     */
    public void scanSMS() {
        MessagesBackup messagesBackup = new MessagesBackup(mContext);
        mScannerStatus.onUpdateFolderTypeStatus(Enumeration.FileType.Messages, Enumeration.UploadObjectStatus.BEING_SCANNED);
        if (messagesBackup.isChanged() && !isScannerStopped) {
            mScannerStatus.onScannerUpdate(Enumeration.FileType.Messages, messagesBackup.getCount(), 0, messagesBackup.getFilePath());
            mScannerStatus.onUpdateFolderTypeStatus(Enumeration.FileType.Messages, Enumeration.UploadObjectStatus.SCAN_FINISHED);
        } else {
            mScannerStatus.onUpdateFolderTypeStatus(Enumeration.FileType.Messages, Enumeration.UploadObjectStatus.NO_CHANGE);
        }
    }

    public void scanCallLogs() {
        mScannerStatus.onUpdateFolderTypeStatus(Enumeration.FileType.CallLog, Enumeration.UploadObjectStatus.BEING_SCANNED);
        // Reuses the instance left by the count pass if there is one, so stopScanner can also
        // close the one used here.
        if (mCallLogsBackup == null)
            mCallLogsBackup = new CallLogsBackup(mContext);
        if (mCallLogsBackup.isChanged() && !isScannerStopped) {
            mScannerStatus.onScannerUpdate(Enumeration.FileType.CallLog, mCallLogsBackup.getCount(), 0, mCallLogsBackup.getFilePath());
            mScannerStatus.onUpdateFolderTypeStatus(Enumeration.FileType.CallLog, Enumeration.UploadObjectStatus.SCAN_FINISHED);
        } else {
            mScannerStatus.onUpdateFolderTypeStatus(Enumeration.FileType.CallLog, Enumeration.UploadObjectStatus.NO_CHANGE);
        }
    }

    public void scanCalendar() {
        mScannerStatus.onUpdateFolderTypeStatus(Enumeration.FileType.Calendars, Enumeration.UploadObjectStatus.BEING_SCANNED);
        // As with call logs, an existing calendar backup from the count pass is reused rather than
        // rebuilt.
        if (mCalendarBackup == null)
            mCalendarBackup = new CalendarBackup(mContext);
        if (mCalendarBackup.isChanged() && !isScannerStopped) {
            mScannerStatus.onScannerUpdate(Enumeration.FileType.Calendars, mCalendarBackup.getCount(), 0, mCalendarBackup.getFilePath());
            mScannerStatus.onUpdateFolderTypeStatus(Enumeration.FileType.Calendars, Enumeration.UploadObjectStatus.SCAN_FINISHED);
        } else {
            mScannerStatus.onUpdateFolderTypeStatus(Enumeration.FileType.Calendars, Enumeration.UploadObjectStatus.NO_CHANGE);
        }
    }
}
