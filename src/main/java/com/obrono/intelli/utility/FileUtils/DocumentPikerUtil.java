/*
 * Walks the user through granting the app access to the external SD card through the Storage
 * Access Framework. triggerStorageAccessFramework saves the result listener and shows a prompt
 * whose button opens the system folder picker with REQUEST_CODE_STORAGE_ACCESS, and the activity
 * has to pass that result to onActivityResult. A pick is kept only if it resolves to exactly the
 * card's root path. In that case its URI is stored, made persistable and reported as granted. Any
 * other outcome shows a retry dialog that either restarts the flow or reports denial.
 */
package com.obrono.intelli.utility.FileUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.TextView;

public class DocumentPikerUtil {
    /**
     * Request code the picker is started with, which the host activity can use to recognise the
     * result it forwards to onActivityResult.
     */
    public static final int REQUEST_CODE_STORAGE_ACCESS = 685;
    private BaseFragmentActivity activity;
    /**
     * Set by triggerStorageAccessFramework and called by onActivityResult and the retry dialog, so
     * the flow has to begin through triggerStorageAccessFramework.
     */
    private PermissionUtil.onPermissionResultListener mListener;

    public DocumentPikerUtil(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    public void triggerStorageAccessFramework(PermissionUtil.onPermissionResultListener listener) {
        mListener = listener;
        showDialogAccessSdCard();
    }

    public void onActivityResult(Context context, int resultCode, Intent rData) {
        // A cancelled picker or a missing result intent leads to the retry dialog, not to a
        // denial, so the user still chooses between picking again and skipping.
        if (rData != null && resultCode == Activity.RESULT_OK) {
            Uri treeUri = rData.getData();

            String documentPath = AppUtil.getFullPathFromTreeUri(context, treeUri);
            // The check is an exact string comparison, so a subfolder of the card or any other
            // volume is rejected and the user is asked to pick again.
            if (!DataStorage.getExternalSdcardPath(context).equals(documentPath)) {
                showChooseRootSDCardPathDialog();
                return;
            }

            SharedPrefUtil.setExternalSDCardURI(context, treeUri.toString());

            // Makes the grant persistable so the stored URI stays usable after the app process
            // ends and restarts.
            context.getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            mListener.onPermissionGranted();
        } else {
            showChooseRootSDCardPathDialog();
        }
    }

    private void showDialogAccessSdCard() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                super.onBuildDone(dialog);
                TextView message = dialog.findViewById(R.id.tv_dialog_message);
                message.setText(activity.getString(R.string.dialog_message_access_sd_card, DataStorage.getExternalSdcardPath(activity), AppResUtil.getAppName(activity)));
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                activity.startActivityForResult(intent, REQUEST_CODE_STORAGE_ACCESS);

            }
        };
        builder.contentView(R.layout.dialog_access_sdcard_lolipop);
        builder.title(activity.getString(R.string.permissions_dialog_title));
        builder.positiveAction(activity.getString(R.string.general_yes));
        DialogFragment fragment = DialogFragment.newInstance(builder);
        // Not cancelable and with only a positive button, so the prompt can be left only by
        // opening the picker.
        fragment.setCancelable(false);
        fragment.show(activity.getSupportFragmentManager(), "");

    }

    private void showChooseRootSDCardPathDialog() {
        activity.ShowDialog(
                activity.getString(R.string.settings_permissions_dialog_title),
                activity.getString(R.string.choose_root_sd_card_path),
                activity.getString(R.string.choose_path),
                activity.getString(R.string.general_Skip),
                new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(DialogFragment dialog) {
                        super.onPositiveClickListener(dialog);
                        dialog.dismiss();
                        // Restarts the whole flow with the listener already held, so the final
                        // grant or denial still reaches the original caller.
                        triggerStorageAccessFramework(mListener);
                    }

                    @Override
                    public void onNegativeClickListener(DialogFragment dialog) {
                        super.onNegativeClickListener(dialog);
                        dialog.dismiss();
                        mListener.onPermissionDenied();
                    }
                },
                false
        );
    }
}
