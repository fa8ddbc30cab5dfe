/*
 * Broadcast receiver for notification buttons. It reads an action type from the intent extras and,
 * for the cancel-download action, passes a cancel broadcast on to the matching download job.
 */
package com.obrono.intelli.entities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrono.intelli.utility.AppUtil;

public class NotificationActionHandler extends BroadcastReceiver{
   /**
    * The extra key that holds the action type.
    */
   public static final String ACTION_TYPE = "ACTION_TYPE";
   public static final String ACTION_CANCEL_DOWNLOAD_JOB = "cancel_download_job";
   /**
    * The extra key that holds the id of the job to cancel.
    */
   public static final String DOWNLOAD_EXTRA_JOB_ID = "DOWNLOAD_EXTRA_JOB_ID";

   @Override
   public void onReceive(Context context, Intent intent) {
      if (intent != null) {
         // This check has an empty body, so execution always continues to the switch below.
         if (AppUtil.isNullOrEmpty(intent.getStringExtra(ACTION_TYPE))) {
            //TODO unknown action, do we actually handle it? or exit?
         }
         String actionType = intent.getStringExtra(ACTION_TYPE);
         // Only the cancel-download action is handled, and any other action type does nothing.
         switch (actionType){
            case ACTION_CANCEL_DOWNLOAD_JOB:
               String downloadJobId = intent.getStringExtra(DOWNLOAD_EXTRA_JOB_ID);
               // The job id is appended to the filter prefix, so only the receiver registered for
               // that exact job id gets the cancel. `setPackage` limits delivery to this app.
               Intent intentCancelDownload = new Intent(DownloadJob.jobCancelReceiverFilter + downloadJobId).setPackage(context.getPackageName());
               context.sendBroadcast(intentCancelDownload);
               break;
         }
      }
   }
}
