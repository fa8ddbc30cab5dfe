/*
 * Base fragment that collects session, logging and billing helpers and forwards all of its UI
 * requests (progress dialogs, toasts, dialogs and snackbars) to its host BaseFragmentActivity.
 * onAttach stores the activity as mContext and builds the per-fragment utilities. onCreate, which
 * the fragment lifecycle runs after onAttach, uses that mContext to copy helpers the activity
 * already owns, so the fragment and its activity share those instances. The setup and display
 * methods cast mContext or getActivity() to BaseFragmentActivity, so the host must be of that
 * type. Subclasses override the empty hooks and onBackPressed.
 */
package com.obrono.intelli.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.obrono.intelli.billing.BillingHelper;
import com.obrono.intelli.customviews.FixedBottomViewBehavior;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.AnalyticsTracker;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.utility.FileUtils.DocumentPikerUtil;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.PlanInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.google.android.material.snackbar.Snackbar;
import com.myapp.base.utils.MySharedPreferences;

public class BaseFragment extends Fragment {
    /**
     * Created fresh for each attach from the activity context; the fragment owns these instances,
     * unlike the protected helpers copied in onCreate.
     */
    public AccountInfoUtil mAccountInfoUtil;
    public MachineInfoUtil mMachineInfoUtil;
    public PlanInfoUtil mPlanInfoUtil;
    public UserInfoUtil mUserInfoUtil;
    public Context mContext;
    public LayoutInflater inflater;
    public G9NotificationManager mNotificationManager;
    /**
     * Set in onCreate by reference from the host activity, so state in these helpers is shared
     * with the activity and its other fragments.
     */
    protected BillingHelper mBillingHelper;
    protected AnalyticsTracker mTracker;
    protected RequestServerHandler mRequestServerHandler;
    protected PermissionUtil mPermissionUtil;
    protected G9Log mG9Log;
    protected MySharedPreferences mSharedPreferences;
    protected DocumentPikerUtil documentPikerUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on mContext having been set in onAttach; the casts below throw ClassCastException
        // if the host is not a BaseFragmentActivity.
        mG9Log = G9Log.getInstance(mContext, getClass());
        mPermissionUtil = ((BaseFragmentActivity) mContext).mPermissionUtil;
        documentPikerUtil = ((BaseFragmentActivity) mContext).documentPikerUtil;
        mTracker = ((BaseFragmentActivity) mContext).mTracker;
        mBillingHelper = ((BaseFragmentActivity) mContext).mBillingHelper;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as a field so onCreate and the helpers can reach the activity; every helper built
        // below is tied to this activity instance.
        this.mContext = activity;
        this.mSharedPreferences = MySharedPreferences.getInstance(activity);
        mUserInfoUtil = new UserInfoUtil(mContext);
        mAccountInfoUtil = new AccountInfoUtil(mContext);
        mMachineInfoUtil = new MachineInfoUtil(mContext);
        mPlanInfoUtil = new PlanInfoUtil(mContext);
        inflater = LayoutInflater.from(mContext);
        mNotificationManager = new G9NotificationManager(mContext);
        // The request handler takes the activity itself rather than a plain Context, so it needs
        // the BaseFragmentActivity cast too.
        mRequestServerHandler = new RequestServerHandler((BaseFragmentActivity) mContext);
    }

    /**
     * Empty hooks that subclasses override; the base class gives them no behavior.
     */
    protected void OnTabReselected() {}

    public void OnUpdateView() {}

    public void OnViewRemoved() {}

    /**
     * Forwards to the host activity; getActivity() returns null once the fragment is detached, so
     * callers must invoke this only while it is added.
     */
    public void vShowProgressDialog(String strTitle, boolean isBlockUi) {
        ((BaseFragmentActivity) getActivity()).vShowProgressDialog(strTitle, isBlockUi);
    }

    public void vShowProgressDialog(String title, String strTitle, boolean isBlockUi) {
        ((BaseFragmentActivity) getActivity()).vShowProgressDialog(title, strTitle, isBlockUi);
    }

    public void vRemoveProgressDialog() {
        // Unlike the show variants, removal is skipped when the fragment is not added, so late
        // callbacks can still call it without a null activity.
        if (isAdded()) {
            ((BaseFragmentActivity) getActivity()).vRemoveProgressDialog();
        }
    }

    protected String getForceLogoutDialogMessage(int type) {
        // type is used as an ordinal index into ForceLogoutReason.values(): 0 picks the first
        // constant and its message resource; a negative or too large value throws
        // ArrayIndexOutOfBoundsException.
        return getString(Enumeration.ForceLogoutReason.values()[type].getMessageResID());
    }

    public void showErrorDialogForNoInternet() {

    }

    /**
     * These overloads all reach the three-argument version, filling in isError as false and the
     * Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL value where none is given.
     */
    public void showToast(String message) {
        showToast(message, false, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public void showToast(String message, int toastLenth) {
        showToast(message, false, toastLenth);
    }

    public void showToast(String message, boolean isError) {
        showToast(message, isError, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    protected void showToast(String message, boolean isError, int toastLenth) {
        // Drops the toast rather than failing when there is no host activity or the fragment is
        // detached.
        if (getActivity() != null && !isDetached())
            ((BaseFragmentActivity) getActivity()).showToast(message, isError, toastLenth);
    }

    /**
     * Most overloads feed the activity's nine-argument ShowDialog in the order title, message,
     * positive, negative, neutral, listener, cancelable, id, custom view, passing null for absent
     * parts, true for cancelable and -1000 as the id when the caller gives none.
     */
    public void ShowDialog(String strTitle, String strMessage, String strPositiveButtonText) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(strTitle, strMessage, strPositiveButtonText);
    }

    public void ShowDialog(String strTitle, String strMessage, String strPositiveButtonText, String strNegativeButtonText, onDialogListener mOnDialogListener) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(strTitle, strMessage, strPositiveButtonText, strNegativeButtonText, null, mOnDialogListener, true, -1000, null);
    }

    public void ShowDialog(String strTitle, String strMessage, String strPositiveButtonText, String strNegativeButtonText) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(strTitle, strMessage, strPositiveButtonText, strNegativeButtonText, null, null, true, -1000, null);
    }

    public void ShowDialog(String strTitle, String strMessage, String strPositiveText, onDialogListener mOnDialogListener) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(strTitle, strMessage, strPositiveText, null, null, mOnDialogListener, true, -1000, null);
    }

    public void ShowDialog(String strTitle, String strMessage, String strPositiveText, boolean isCancelable, onDialogListener mOnDialogListener) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(strTitle, strMessage, strPositiveText, null, null, mOnDialogListener, isCancelable, -1000, null);
    }

    public void ShowDialog(String strTitle, String strMessage, String strPositiveText, String strNegativeText, String strNeutralText, onDialogListener mOnDialogListener) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(strTitle, strMessage, strPositiveText, strNegativeText, strNeutralText, mOnDialogListener, true, -1000, null);
    }

    /**
     * Title and message are null here, so the caller's iId is what the activity has to work from.
     */
    public void ShowDialog(String strPositiveText, String strNegativeText, onDialogListener mOnDialogListener, boolean isCancelable, int iId) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(null, null, strPositiveText, strNegativeText, null, mOnDialogListener, isCancelable, iId, null);
    }

    public void ShowDialog(String strTitle, String strPositiveText, String strNegativeText, onDialogListener mOnDialogListener, boolean isCancelable, int iId) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(strTitle, null, strPositiveText, strNegativeText, null, mOnDialogListener, isCancelable, iId, null);
    }

    public void ShowDialog(String strTitle, String strPositiveText, onDialogListener mOnDialogListener, int iId) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(strTitle, null, strPositiveText, null, null, mOnDialogListener, true, iId, null);
    }

    /**
     * Uses the activity's own three-argument overload instead of the nine-argument form.
     */
    public void ShowDialog(onDialogListener mOnDialogListener, boolean isCancelable, int iId) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(mOnDialogListener, isCancelable, iId);
    }

    /**
     * Every text is null and the caller's view is passed as the dialog content, with the default
     * id -1000.
     */
    public void ShowDialog(onDialogListener mOnDialogListener, boolean isCancelable, View mView) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(null, null, null, null, null, mOnDialogListener, isCancelable, -1000, mView);
    }

    public void showSnackBar(String strMessage, String strMessageTitle) {
        showSnackBar(strMessage, strMessageTitle, true);
    }

    public void showSnackBar(View mView, String strMessage, String strMessageTitle) {
        showSnackBar(mView, strMessage, strMessageTitle, true);
    }

    public void showSnackBar(String strMessage, String strMessageTitle, boolean isCommonSnackbar) {
        // With no view given, the anchor is the first child of the android.R.id.content frame, the
        // root of the activity's layout; this fails if the activity is null or has no content
        // view.
        showSnackBar((ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0), strMessage, strMessageTitle, isCommonSnackbar);
    }

    public void showSnackBar(View mView, String strMessage, String strMessageTitle, boolean isCommonSnackbar) {
        ((BaseFragmentActivity) getActivity()).showSnackBar(mView, strMessage, strMessageTitle, isCommonSnackbar);
    }

    public Snackbar showSnackBar(View mView, String strMessage, String strMessageTitle, int iLength, OnClickListener mOnClickListener) {
        // Returns the activity's Snackbar so the caller can keep or dismiss it.
        return ((BaseFragmentActivity) getActivity()).showSnackBar(mView, strMessage, strMessageTitle, iLength, mOnClickListener);
    }

    public void showSnackBar(View mView, String strMessage, String strMessageTitle, boolean isCommonSnackbar, OnClickListener mOnClickListener) {
        ((BaseFragmentActivity) getActivity()).showSnackBar(mView, strMessage, strMessageTitle, isCommonSnackbar, mOnClickListener);
    }

    public Snackbar showSnackBarBOTTOM(View mView, String strMessage, String strMessageTitle, int iLength, OnClickListener mOnClickListener) {
        return ((BaseFragmentActivity) getActivity()).showSnackBarBOTTOM(mView, strMessage, strMessageTitle, iLength, mOnClickListener);
    }

    /**
     * Run through the hierarchy of views to get to the view which is current fragment's
     * top parent view. It is mainly useful to determine the current layout params and
     * add the desired layout behavior class {@link FixedBottomViewBehavior}
     * to custom bottom view
     *
     * @param mBottomView View which is will be placed at the bottom
     */
    protected void handleCoordinatorLayoutBehaviorForView(View mBottomView) {
        // getView() is null until onCreateView has returned, so this must run after the fragment's
        // view exists.
        View mView = getView();
        // Walks upward until the parent is no longer a View, which happens at the top of the
        // window's hierarchy; if no ancestor carries the behavior, nothing is set.
        while (mView.getParent() != null && mView.getParent() instanceof View) {
            if (mView.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams mLayoutParams = (CoordinatorLayout.LayoutParams) mView
                        .getLayoutParams();
                if (mLayoutParams.getBehavior() != null
                        && mLayoutParams.getBehavior() instanceof FixedBottomViewBehavior) {
                    FixedBottomViewBehavior mFixedBottomViewBehavior = (FixedBottomViewBehavior) mLayoutParams
                            .getBehavior();
                    // Only the nearest matching ancestor receives the bottom view; the break stops
                    // the walk there.
                    mFixedBottomViewBehavior.setLayout(mBottomView);
                    break;
                }
            }
            mView = (View) mView.getParent();
        }
    }

    protected boolean onBackPressed() {
        // The default false reports the back press as not consumed; subclasses return true when
        // they handle it themselves.
        return false;
    }

}
