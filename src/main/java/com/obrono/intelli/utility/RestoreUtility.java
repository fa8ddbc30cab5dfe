/*
 * Starts, resumes and cleans up restores, and starts downloads. startRestore records through
 * SharedPrefUtil whether the progress screen should be shown, replaces the pending-restore rows in
 * DBManager with the selection, resets the final status, starts RestoreService and may open
 * RestoreProgressActivity. resumeIfNeeded calls startRestore again with a null selection and the
 * machine GUID and target read back from SharedPrefUtil, so the rows already stored are reused.
 * handleRestoreFinishedCleanup clears the values that resumeIfNeeded reads.
 */
package com.obrono.intelli.utility;

import android.content.Context;
import android.content.Intent;

import com.obrono.intelli.activities.RestoreProgressActivity;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.SearchDataManager;
import com.obrono.intelli.services.DownloadService;
import com.obrono.intelli.services.RestoreService;

import java.util.ArrayList;

public class RestoreUtility {
    private static G9Log oLog;

    public static void startRestore(Context context, ArrayList<G9RestoreObject> selectedObjects, boolean bOverwriteOld, String cloudDeviceGUID, boolean isDownloadFolder, boolean bShowProgressActivity) {
        SharedPrefUtil.setShouldResumeRestoreWithProgressActivity(context, bShowProgressActivity);

        // A null selection means a resume: the pending rows already in the database are left as
        // they are.
        if (selectedObjects != null) {
            DBManager dbManager = DBManager.getInstance(context);
            // Clearing first makes the new selection replace any earlier pending list instead of
            // adding to it.
            dbManager.clearRestorePendingFiles();
            dbManager.insertPendingRestoreFiles(selectedObjects, bOverwriteOld);
        }

        // Reset before the service starts, so a status left by an earlier run is not read as this
        // run's result.
        SharedPrefUtil.setFinalRestoreStatus(context, Enumeration.RestoreResult.NOT_SET);

        RestoreService.startService(context, cloudDeviceGUID, isDownloadFolder, bShowProgressActivity);

        // The isShowing check stops a second progress screen from opening. A BaseFragmentActivity
        // gets startActivityForResult with RestoreProgressActivity.RequestCode so the result comes
        // back to it; any other context gets a plain startActivity.
        if (bShowProgressActivity && !RestoreProgressActivity.isShowing) {
            if (context instanceof BaseFragmentActivity)
                ((BaseFragmentActivity) context).startActivityForResult(new Intent(context, RestoreProgressActivity.class), RestoreProgressActivity.RequestCode);
            else
                context.startActivity(new Intent(context, RestoreProgressActivity.class));
        }
    }

    public static void prepareForShare(Context context, ArrayList<G9RestoreObject> selectedObjects) {
        // The flag is set before startRestore is called, so it is already in place when that call
        // starts the service.
        RestoreService.setPreparigForShare(true);

        // Restore with no overwrite, an empty device GUID, no download-folder target and no
        // progress screen.
        RestoreUtility.startRestore(context, selectedObjects, false, "", false, false);
    }
    public static void resumeIfNeeded(Context context) {
        boolean shouldResumeWithProgressActivity = SharedPrefUtil.shouldResumeRestoreWithProgressActivity(context);

        // Only this flag decides whether a restore is resumed; the progress-activity flag only
        // chooses how it is shown.
        boolean shouldResumeRestoreService = SharedPrefUtil.shouldResumeRestoreService(context);

        // Resume the restore service if it was interrupted
        if (shouldResumeRestoreService)
            RestoreUtility.startRestore(context, null, false, SharedPrefUtil.getLastRestoreMachineGUID(context),
                    SharedPrefUtil.wasLastRestoreTargetDownloadFolder(context), shouldResumeWithProgressActivity);
    }
    public static void handleRestoreFinishedCleanup(Context context) {
        // Resetting the resume flag and its saved GUID, target and screen choice keeps
        // resumeIfNeeded from restarting a finished restore.
        SharedPrefUtil.setRestoreGUID(context, "");
        SharedPrefUtil.setShouldResumeRestoreService(context, false);
        SharedPrefUtil.setRestoreTargetIsDownloadFolder(context, false);
        SharedPrefUtil.setShouldResumeRestoreWithProgressActivity(context, false);
    }

    public static void startDownload(Context context, ArrayList<G9RestoreObject> selectedObjects, boolean bOverwriteOld, boolean isDownloadFolder, boolean bShowProgressActivity) {
        oLog = G9Log.getInstance(context, SearchDataManager.class);
        oLog.Log("Restore Utility ", "Start Download Method");

        // The pending download rows are inserted first, and the result of that insert is passed
        // straight into DownloadService.startJob.
        DownloadService.startJob(context, isDownloadFolder, true, DBManager.getInstance(context).insertPendingDownloadeFiles(selectedObjects, bOverwriteOld), bShowProgressActivity);
    }
}
