package com.obrono.intelli.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.obrono.intelli.R;
import com.obrono.intelli.billing.BillingHelper;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.AnalyticsTracker;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.FileUtils.DocumentPikerUtil;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.PlanInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SmartLockUtility;
import com.obrono.intelli.zoolz_inteli_apis.BaseZoolzAPIs;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.rey.material.app.DialogFragment;

/**
 * Base for every screen of the app. It owns the session helpers that its BaseFragments share
 * (permission, document picker, tracker and billing helpers), and gives the toolbar, dialog,
 * progress, toast and snackbar helpers that both activities and fragments call.
 */
public class BaseFragmentActivity extends AppCompatActivity {
    public Context mContext;
    public AnalyticsTracker mTracker;
    public UserInfoUtil mUserInfoUtil;
    public AccountInfoUtil mAccountInfoUtil;
    public PlanInfoUtil mPlanInfoUtil;
    public MachineInfoUtil mMachineInfo;
    public PermissionUtil mPermissionUtil;
    public DocumentPikerUtil documentPikerUtil;
    public BillingHelper mBillingHelper;
    public DataStorage mDataStorage;
    public G9Log mG9Log;
    public FragmentManager oFragmentManager;

    /**
     * Set by onCreate when it has already finished this activity, so a subclass returns from its
     * own onCreate at once instead of building a screen that is going away.
     */
    public boolean shouldStopActivity = false;
    /**
     * When true (the default), phones are held in portrait. A translucent activity must set it to
     * false before super.onCreate, because such an activity may not request an orientation.
     */
    public boolean shouldHandleRotation = true;

    private Toolbar mToolbar;
    private DialogFragment mDialogFragment;
    private ProgressDialog mProgressDialog;
    private boolean isResumed = false;
    /** A server answer that signed the user out (BaseZoolzAPIs) restarts the app as the sign-out does. */
    private final BroadcastReceiver restartAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtil.restartApp(BaseFragmentActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helpers are created before super.onCreate, because fragments restored there read
        // them from this activity in their own onCreate.
        mContext = this;
        mG9Log = G9Log.getInstance(mContext, getClass());
        mUserInfoUtil = new UserInfoUtil(mContext);
        mAccountInfoUtil = new AccountInfoUtil(mContext);
        mPlanInfoUtil = new PlanInfoUtil(mContext);
        mMachineInfo = new MachineInfoUtil(mContext);
        mDataStorage = new DataStorage(mContext);
        mPermissionUtil = new PermissionUtil(mContext);
        documentPikerUtil = new DocumentPikerUtil(this);
        mTracker = new AnalyticsTracker(mContext);
        mBillingHelper = new BillingHelper(this);
        oFragmentManager = getSupportFragmentManager();
        super.onCreate(savedInstanceState);

        if (shouldHandleRotation && !AppUtil.bIsTablet(mContext)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A launcher tap while the app's task is already running can start a second launcher
        // activity on top of that task; this copy is closed so the user returns to the task as it
        // was.
        Intent intent = getIntent();
        if (!isTaskRoot() && intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            shouldStopActivity = true;
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        ContextCompat.registerReceiver(this, restartAppReceiver, new IntentFilter(BaseZoolzAPIs.RestartAppBroadCastIntent), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        isResumed = false;
        unregisterReceiver(restartAppReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A progress dialog still showing would leak this activity's window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        super.onDestroy();
    }

    /**
     * True between onResume and onPause; callbacks that arrive in the background poll it before
     * showing dialogs.
     */
    public boolean isActivityResumed() {
        return isResumed;
    }

    // --------------------------------------------------------- //
    // ------------------------ Toolbar ------------------------ //

    /**
     * Makes the toolbar with the given id the action bar. showHomeAsUp shows the up arrow, which
     * acts as the back button.
     */
    public void addToolbar(int toolbarId, String strTitle, boolean showHomeAsUp) {
        mToolbar = findViewById(toolbarId);
        if (mToolbar == null) return;
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(strTitle);
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
            actionBar.setHomeButtonEnabled(showHomeAsUp);
        }
    }

    /**
     * The toolbar set by the last addToolbar call, or null before the first one.
     */
    public Toolbar getToolBar() {
        return mToolbar;
    }

    /**
     * Brings the toolbar back on screen, expanding its app bar if another page scrolled it away.
     */
    public void showToolbar() {
        if (mToolbar == null) return;
        mToolbar.setVisibility(View.VISIBLE);
        ViewParent parent = mToolbar.getParent();
        if (parent instanceof AppBarLayout) {
            ((AppBarLayout) parent).setExpanded(true, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // --------------------------------------------------------- //
    // ------------------------ Dialogs ------------------------ //

    public void ShowDialog(String strTitle, String strMessage, String strPositiveButtonText) {
        ShowDialog(strTitle, strMessage, strPositiveButtonText, null, null, null, true, -1000, null);
    }

    public void ShowDialog(String strTitle, String strMessage, String strPositiveText, onDialogListener mOnDialogListener, boolean isCancelable) {
        ShowDialog(strTitle, strMessage, strPositiveText, null, null, mOnDialogListener, isCancelable, -1000, null);
    }

    public void ShowDialog(String strTitle, String strMessage, String strPositiveText, String strNegativeText, onDialogListener mOnDialogListener) {
        ShowDialog(strTitle, strMessage, strPositiveText, strNegativeText, null, mOnDialogListener, true, -1000, null);
    }

    public void ShowDialog(String strTitle, String strMessage, String strPositiveText, String strNegativeText, onDialogListener mOnDialogListener, boolean isCancelable) {
        ShowDialog(strTitle, strMessage, strPositiveText, strNegativeText, null, mOnDialogListener, isCancelable, -1000, null);
    }

    /**
     * Shows only the content of layout iId, with the listener's callbacks and no texts.
     */
    public void ShowDialog(onDialogListener mOnDialogListener, boolean isCancelable, int iId) {
        ShowDialog(null, null, null, null, null, mOnDialogListener, isCancelable, iId, null);
    }

    /**
     * iId is a layout resource used as the dialog content, -1000 for none; a non-null mView is
     * used instead of it. Empty negative or neutral texts leave those buttons out. The dialog
     * shown is kept for getDialogFragment.
     */
    public void ShowDialog(String strTitle, String strMessage, String strPositiveText, String strNegativeText, String strNeutralText,
                           onDialogListener mOnDialogListener, boolean isCancelable, int iId, View mView) {
        mDialogFragment = AppUtil.ShowDialog(getSupportFragmentManager(), strTitle, strMessage, strPositiveText, strNegativeText,
                strNeutralText, mOnDialogListener, isCancelable, iId, mView);
    }

    /**
     * The last dialog shown through ShowDialog, which may since have been dismissed; null before
     * the first one.
     */
    public DialogFragment getDialogFragment() {
        return mDialogFragment;
    }

    // --------------------------------------------------------- //
    // -------------------- Progress dialog -------------------- //

    public void vShowProgressDialog(String strMessage, boolean isBlockUi) {
        vShowProgressDialog(null, strMessage, isBlockUi);
    }

    /**
     * Shows one progress dialog at a time; a second call replaces the first. With isBlockUi the
     * back button cannot close it, otherwise back dismisses it; a touch outside never does. Safe
     * to call from any thread.
     */
    public void vShowProgressDialog(final String strTitle, final String strMessage, final boolean isBlockUi) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) return;
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = new ProgressDialog(BaseFragmentActivity.this);
                mProgressDialog.setIndeterminate(true);
                if (strTitle != null) {
                    mProgressDialog.setTitle(strTitle);
                }
                mProgressDialog.setMessage(strMessage);
                mProgressDialog.setCancelable(!isBlockUi);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }
        });
    }

    /**
     * Does nothing when no progress dialog is showing. Safe to call from any thread.
     */
    public void vRemoveProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing() && !isDestroyed()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
        });
    }

    // --------------------------------------------------------- //
    // ------------------------- Toasts ------------------------ //

    public void showToast(String message) {
        showToast(message, false, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * gravity places the toast on the screen; error toasts get the error background. Must be
     * called on the UI thread.
     */
    public void showToast(String message, boolean isError, int gravity) {
        TextView textView = new TextView(mContext);
        int padding = AppUtil.convertDPToPX(12, mContext);
        textView.setPadding(2 * padding, padding, 2 * padding, padding);
        textView.setText(message);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.base_ui_toast_text));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(AppUtil.convertDPToPX(20, mContext));
        background.setColor(ContextCompat.getColor(mContext, isError ? R.color.base_ui_toast_error_background
                : R.color.base_ui_toast_background));
        textView.setBackground(background);

        Toast toast = new Toast(getApplicationContext());
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL
                ? 0 : AppUtil.convertDPToPX(64, mContext));
        toast.show();
    }

    // --------------------------------------------------------- //
    // ----------------------- Snackbars ----------------------- //

    public void showSnackBar(View mView, String strMessage, String strMessageTitle, boolean isCommonSnackbar) {
        showSnackBar(mView, strMessage, strMessageTitle, isCommonSnackbar, null);
    }

    /**
     * strMessageTitle is the action text, shown only with a click listener. A common snackbar is
     * placed from mView; otherwise it is pinned to the bottom of the content frame.
     */
    public void showSnackBar(View mView, String strMessage, String strMessageTitle, boolean isCommonSnackbar, OnClickListener mOnClickListener) {
        if (isCommonSnackbar) {
            AppUtil.showSnackBar(this, mView, strMessage, strMessageTitle, Snackbar.LENGTH_LONG, Snackbar.LENGTH_LONG, mOnClickListener);
        } else {
            AppUtil.showSnackBarBOTTOM(this, mView, strMessage, strMessageTitle, Snackbar.LENGTH_LONG, Snackbar.LENGTH_LONG, mOnClickListener);
        }
    }

    /**
     * iLength is a Snackbar length constant or a duration in milliseconds.
     */
    public Snackbar showSnackBar(View mView, String strMessage, String strMessageTitle, int iLength, OnClickListener mOnClickListener) {
        return AppUtil.showSnackBar(this, mView, strMessage, strMessageTitle, iLength, iLength, mOnClickListener);
    }

    public Snackbar showSnackBarBOTTOM(View mView, String strMessage, String strMessageTitle, int iLength, OnClickListener mOnClickListener) {
        return AppUtil.showSnackBarBOTTOM(this, mView, strMessage, strMessageTitle, iLength, iLength, mOnClickListener);
    }

    // --------------------------------------------------------- //
    // ------------------- Results forwarding ------------------ //

    /**
     * Results of requests started by the shared helpers go back to them: Google sign-in (364) and
     * the Smart Lock resolutions to SmartLockUtility, the SD card tree pick to documentPikerUtil.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SmartLockUtility.RC_SIGN_IN:
            case SmartLockUtility.SMARTLOCK_REQUEST_RESOLUTION:
            case SmartLockUtility.SMARTLOCK_SAVE_RESOLUTION:
                SmartLockUtility.onActivityResult(requestCode, resultCode, data);
                break;
            case DocumentPikerUtil.REQUEST_CODE_STORAGE_ACCESS:
                documentPikerUtil.onActivityResult(mContext, resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
