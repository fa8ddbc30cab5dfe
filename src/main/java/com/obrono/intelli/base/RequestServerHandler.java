package com.obrono.intelli.base;

import android.content.DialogInterface;

import com.obrono.intelli.R;
import com.obrono.intelli.constants.ServerErrorCodes;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.DialogFragment;

/**
 * Tells the user why a server request failed. The side effects of an error (sign-out, account and
 * user status) are already applied by BaseZoolzAPIs.handlerServerErrors before the caller sees the
 * response; this only shows the matching message in a dialog of the given activity.
 */
public class RequestServerHandler {

    /**
     * Called once the user has closed the error dialog, whichever way it was closed.
     */
    public interface onFinisheHandleErrorsListener {
        void onHandleFinishedListener();
    }

    private final BaseFragmentActivity mActivity;

    public RequestServerHandler(BaseFragmentActivity activity) {
        mActivity = activity;
    }

    public void handleRequestErrors(ServerResponse response) {
        handleRequestErrors(response, null);
    }

    /**
     * Shows the message for the response's failure. When the activity is already finishing,
     * nothing is shown and the listener is called at once.
     */
    public void handleRequestErrors(ServerResponse response, final onFinisheHandleErrorsListener listener) {
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            if (listener != null) {
                listener.onHandleFinishedListener();
            }
            return;
        }

        mActivity.ShowDialog(mActivity.getString(R.string.general_error_string),
                mActivity.getString(getErrorMessageResId(response)),
                mActivity.getString(R.string.general_OK), new onDialogListener() {
                    // Dismissing after the button also reports a cancel, so the listener is
                    // guarded to run only once.
                    private boolean isFinished = false;

                    @Override
                    public void onPositiveClickListener(DialogFragment fragment) {
                        super.onPositiveClickListener(fragment);
                        fragment.dismiss();
                        finish();
                    }

                    @Override
                    public void onCancelListener(DialogInterface dialog) {
                        super.onCancelListener(dialog);
                        finish();
                    }

                    private void finish() {
                        if (!isFinished) {
                            isFinished = true;
                            if (listener != null) {
                                listener.onHandleFinishedListener();
                            }
                        }
                    }
                }, true);
    }

    /**
     * Network failures get the no-connection text. Server error codes are grouped as
     * handlerServerErrors groups them; codes with no text of their own, and general failures, get
     * the general error text.
     */
    private int getErrorMessageResId(ServerResponse response) {
        if (response.getState() == ServerResponse.ResponseState.NetworkError) {
            return R.string.connection_NoInternetConnection;
        }
        if (response.getState() != ServerResponse.ResponseState.ServiceError) {
            return R.string.general_GeneralError_msg;
        }
        switch (response.getServerErrorCode()) {
            case ServerErrorCodes.InvalidUsername:
            case ServerErrorCodes.InvalidPassword:
            case ServerErrorCodes.InvalidEmail:
            case ServerErrorCodes.BrandedUser:
                return Enumeration.ForceLogoutReason.INVALID_EMAIL.getMessageResID();
            case ServerErrorCodes.AccountExpired:
                return Enumeration.ForceLogoutReason.ACCOUNT_EXPIRED.getMessageResID();
            case ServerErrorCodes.AccountSuspended:
                return Enumeration.ForceLogoutReason.ACCOUNT_SUSPENDED.getMessageResID();
            case ServerErrorCodes.UserSuspended:
                return Enumeration.ForceLogoutReason.USER_SUSPENDED.getMessageResID();
            case ServerErrorCodes.UserDeleted:
                return Enumeration.ForceLogoutReason.DELETED_USER.getMessageResID();
            case ServerErrorCodes.AccountUnConfirmed:
                return Enumeration.ForceLogoutReason.ACCOUNT_UNCOMFIRMED.getMessageResID();
            case ServerErrorCodes.BlockedIPAddress:
                return Enumeration.ForceLogoutReason.BlockedIPAddress.getMessageResID();
            case ServerErrorCodes.MachineSuspended:
                return R.string.machine_suspended_message;
            case ServerErrorCodes.DeletedMachine:
                return AccountStatus.MACHINE_DELETED.getResText();
            case ServerErrorCodes.AccountQuotaExceeded:
            case ServerErrorCodes.UserQuotaExceeded:
            case ServerErrorCodes.MachineQuotaExceeded:
            case ServerErrorCodes.AccountColdQuotaExceeded:
            case ServerErrorCodes.MachineColdQuotaExceeded:
                return AccountStatus.STORAGE_FULL.getResText();
            case ServerErrorCodes.DemoUser:
                return R.string.error_demo_account_login_msg;
            default:
                return R.string.general_GeneralError_msg;
        }
    }
}
