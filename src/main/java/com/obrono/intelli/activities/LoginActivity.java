/*
 * Runs the sign-in screen by swapping one of three fragments (start, login, signup) into a single
 * container. The shown fragment is tracked as an index: 0 for start, 1 for login, 2 for signup.
 * onCreate reuses fragments the fragment manager already holds under their class-name tags. It
 * picks the first index from the IsUnderAOS resource flag or from saved state, then shows that
 * fragment through replaceFragment. Every switch goes through replaceFragment, so the index, the
 * back-button flag and the status bar stay in step. The activity also shows a forced-logout dialog
 * from the stored reason, asks once for the notification permission, and scrolls focused views
 * into sight.
 */
package com.obrono.intelli.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentTransaction;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.ResourcesDownloadListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.LoginFragment;
import com.obrono.intelli.fragments.SignupFragment;
import com.obrono.intelli.fragments.StartFragment;
import com.obrono.intelli.managers.ResourcesDownloadManager;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.rey.material.app.DialogFragment;

public class LoginActivity extends BaseFragmentActivity {

    public StartFragment startFragment;
    public LoginFragment loginFragment;
    public SignupFragment signupFragment;
    /**
     * Index of the shown fragment as mapped by getLastFragment: 0 start, 1 login, 2 signup. It is
     * saved across recreation under "Current_Fragment".
     */
    private int currentFragment;
    /**
     * True only while the start fragment is the one shown. onBackPressed uses it to decide whether
     * Back leaves the activity.
     */
    boolean isStartFragmentShown = false;
    /**
     * Set in onCreate to whether the stored logout reason is NOT_SET, then overwritten by saved
     * state when there is any. It is public, so other classes can read or change it.
     */
    public boolean shouldRequestCredentials = true;
    public ScrollView mScrollView;
    
    /**
     * Request code for the notification permission prompt. onRequestPermissionsResult only
     * forwards the result to the base class.
     */
    private static final int REQUEST_NOTIFICATION_PERMISSION = 200;
    /**
     * Set when the delayed request runs and saved across recreation, so a recreated activity does
     * not schedule the prompt again.
     */
    private boolean hasRequestedPermissions = false;
    // --------------------------------------------------------- //
    // ------------------- Life Cycle region ------------------- //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_login);

         mScrollView = (ScrollView) findViewById(R.id.login_scroll_view);

        // Lookups use the same class-name tag that replaceFragment gives each fragment, so after
        // recreation the existing instance is reused rather than a second one being created.
        if (getSupportFragmentManager().findFragmentByTag(LoginFragment.class.toString()) != null) {
            loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LoginFragment.class.toString());
            currentFragment = 1;
        } else {
            loginFragment = new LoginFragment();
            currentFragment = 1;
        }

        // The signup fragment is always prepared, whichever fragment ends up shown first.
        if (getSupportFragmentManager().findFragmentByTag(SignupFragment.class.toString()) != null) {
            signupFragment = (SignupFragment) getSupportFragmentManager().findFragmentByTag(SignupFragment.class.toString());
            currentFragment = 2;
        } else {
            signupFragment = new SignupFragment();
            currentFragment = 2;
        }

        // IsUnderAOS builds have no start fragment: they open on login (index 1) and leave
        // startFragment null. Other builds open on the start fragment (index 0). This choice
        // overrides the index set by the two lookups above.
        if (getResources().getBoolean(R.bool.IsUnderAOS)) {
            if (getSupportFragmentManager().findFragmentByTag(LoginFragment.class.toString()) != null) {
                loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LoginFragment.class.toString());
            } else {
                loginFragment = new LoginFragment();
            }

            currentFragment = 1;
        } else {
            if (getSupportFragmentManager().findFragmentByTag(StartFragment.class.toString()) != null) {
                startFragment = (StartFragment) getSupportFragmentManager().findFragmentByTag(StartFragment.class.toString());
            } else {
                startFragment = new StartFragment();
            }

            currentFragment = 0;
        }

        shouldRequestCredentials = SharedPrefUtil.getLogoutReason(mContext) == Enumeration.ForceLogoutReason.NOT_SET;

        //Keep the soft keyboard hidden when the screen opens
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Saved state wins over the defaults above, so after recreation the same fragment,
        // credential flag and permission flag are kept.
        if (savedInstanceState != null) {
            currentFragment = savedInstanceState.getInt("Current_Fragment");
            shouldRequestCredentials = savedInstanceState.getBoolean("shouldRequestCredentials");
            hasRequestedPermissions = savedInstanceState.getBoolean("hasRequestedPermissions", false);

        }

        // Example: a fresh launch on a build without IsUnderAOS gives index 0, so the start
        // fragment is shown. If the activity is recreated while signup was showing, the bundle
        // holds 2 and signup is shown again.
        replaceFragment(getLastFragment(currentFragment));

        Enumeration.ForceLogoutReason reason = SharedPrefUtil.getLogoutReason(mContext);
        if (reason != Enumeration.ForceLogoutReason.NOT_SET) {
            // ACCOUNT_UNCOMFIRMED, and reasons whose message resource ID is 0, get no dialog and
            // keep the stored credentials. Every other stored reason clears the saved password and
            // email before the dialog appears.
            if (reason != Enumeration.ForceLogoutReason.ACCOUNT_UNCOMFIRMED &&
                    reason.getMessageResID() != 0) {
                mUserInfoUtil.setUserPassword("");
                mG9Log.Log("EMAILLOG - LOGING ACTIVITY - Settings User Email with an empty string");
                mUserInfoUtil.setUsrEmail("");

                ShowDialog(getString(R.string.force_logged_out_title), getForceLogoutDialogMessage(reason), getString(R.string.general_OK), new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(DialogFragment dialog) {
                        super.onPositiveClickListener(dialog);
                        // The reason is reset to NOT_SET only when OK is tapped. Until then it
                        // stays stored, so a relaunch shows the dialog again.
                        SharedPrefUtil.setLogoutReason(mContext, Enumeration.ForceLogoutReason.NOT_SET);
                        
                        dialog.dismiss();
                    }
                }, false);
            }
        }

        if (!hasRequestedPermissions) {
            // The request runs one second later on a main-thread Handler. The restored flag keeps
            // a recreated activity from asking again once the first request has run.
            new Handler().postDelayed(() -> requestPermissions(), 1000);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate and onRestoreInstanceState.
        outState.putInt("Current_Fragment", currentFragment);
        outState.putBoolean("shouldRequestCredentials", shouldRequestCredentials);
        outState.putBoolean("hasRequestedPermissions", hasRequestedPermissions);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has already chosen and shown the fragment, so this only refreshes
        // the three fields with the same saved values.
        super.onRestoreInstanceState(savedInstanceState);
        currentFragment = savedInstanceState.getInt("Current_Fragment");
        shouldRequestCredentials = savedInstanceState.getBoolean("shouldRequestCredentials");
        hasRequestedPermissions = savedInstanceState.getBoolean("hasRequestedPermissions", false);
    }

    /**
     * Sets the index from the fragment's runtime type and swaps the fragment into login_container.
     * It then updates isStartFragmentShown and repaints the status bar. The fragment must not be
     * null, because its class name is read for the tag.
     */
    public void replaceFragment(final BaseFragment fragment) {
        if (fragment instanceof StartFragment) {
            currentFragment = 0;
        }
        if (fragment instanceof LoginFragment) {
            currentFragment = 1;
        }
        if (fragment instanceof SignupFragment) {
            currentFragment = 2;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);
        // The class-name tag is what onCreate searches for after recreation.
        fragmentTransaction.replace(R.id.login_container, fragment, fragment.getClass().toString());
        // commit only schedules the transaction. The fields below are updated at once, before the
        // new fragment is attached.
        fragmentTransaction.commit();

        if (fragment instanceof StartFragment) {
            isStartFragmentShown = true;
        } else {
            isStartFragmentShown = false;
        }

        changeStatusBarColor();
    }

    /**
     * Maps an index back to its fragment; any other value yields null. Under IsUnderAOS, index 0
     * also yields null, because startFragment is never created there.
     */
    private BaseFragment getLastFragment(int fragment) {
        switch (fragment) {
            case 0:
                return startFragment;
            case 1:
                return loginFragment;
            case 2:
                return signupFragment;
            default:
                return null;
        }
    }

    /**
     * Paint the status bar white
     */
    private void changeStatusBarColor() {
        // The translucent-status flag is cleared and system-bar drawing is enabled; without these,
        // setStatusBarColor has no visible effect.
        Window window = this.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        window.setStatusBarColor(getResources().getColor(android.R.color.white));
    }

    // --------------------------------------------------------- //
    // --------------- Events Callbacks Overrides -------------- //
    @Override
    public void onBackPressed() {
        // Back leaves the activity from the start fragment, or from any fragment on IsUnderAOS
        // builds. Otherwise it returns to the start fragment: for example, Back on signup shows
        // start.
        if (isStartFragmentShown) {
            super.onBackPressed();
        } else if (getResources().getBoolean(R.bool.IsUnderAOS)) {
            super.onBackPressed();
        } else {
            replaceFragment(startFragment);
        }
    }
    // --------------------------------------------------------- //

    public void scrollToView(View view) {
        // Does nothing when there is no view or the scroll view was not found in the layout.
        if (view == null || mScrollView == null) return;

        view.requestFocus();

        // Positions are measured 100 ms after the focus request, on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                view.getLocationInWindow(location);

                int[] scrollViewLocation = new int[2];
                mScrollView.getLocationInWindow(scrollViewLocation);

                // viewTop is the view's top edge in pixels, measured from the visible top of the
                // scroll view.
                int viewTop = location[1] - scrollViewLocation[1];
                int scrollViewHeight = mScrollView.getHeight();
                int scrollViewScrollY = mScrollView.getScrollY();

                // Margin of 80dp kept around the view
                int margin = (int) (80 * getResources().getDisplayMetrics().density);

                // Example: scroll view height 1000, scrollY 200, viewTop 950, view height 100,
                // density 2 gives margin 160. Since 1050 > 1000, the target is
                // (950-1000)+200+100+160 = 410, which leaves the view's bottom 160 px above the
                // visible bottom.
                if (viewTop + view.getHeight() > scrollViewHeight) {
                    int scrollAmount = (viewTop - scrollViewHeight) + scrollViewScrollY + view.getHeight() + margin;
                    mScrollView.smoothScrollTo(0, scrollAmount);
                } else if (viewTop < 0) {
                    // A view above the visible area is brought back with its top one margin below
                    // the visible top.
                    mScrollView.smoothScrollTo(0, scrollViewScrollY + viewTop - margin);
                }

                // For the sign-in button and the password field, this later smoothScrollTo
                // replaces the one above. It puts the view's top one third down the visible area,
                // clamped at 0. Example: height 900, scrollY 300, viewTop 600 gives 300+600-300 =
                // 600.
                if (view.getId() == R.id.btn_Login_SignIn || view.getId() == R.id.et_Login_Password) {
                    int lowerThirdTarget = scrollViewScrollY + viewTop - (scrollViewHeight / 3);
                    mScrollView.smoothScrollTo(0, Math.max(0, lowerThirdTarget));
                }
            }
        }, 100);
    }

    /**
     * onCreate only calls this for reasons with a nonzero message resource ID.
     */
    private String getForceLogoutDialogMessage(Enumeration.ForceLogoutReason reason) {
        return getString(reason.getMessageResID());
    }

    // --------------------------------------------------------- //
    // ------------------ Callbacks Overridden ----------------- //
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 364 goes straight to the base class without consulting either fragment.
        if (requestCode == 364) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // The login fragment's mFacebookUtil is asked first, and the base class gets the result
        // when that helper exists and returns false. The signup fragment's helper is asked only
        // when the login helper is null or returned true. Both fragments are non-null after
        // onCreate.
        if ((loginFragment.mFacebookUtil != null) && (!loginFragment.mFacebookUtil.onActivityResult(requestCode, resultCode, data))) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if ((signupFragment.mFacebookUtil != null) && (!signupFragment.mFacebookUtil.onActivityResult(requestCode, resultCode, data))) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // --------------------------------------------------------- //
    // -------------------- Public Functions ------------------- //
    public void downloadResellerResources(final ResourcesDownloadListener mResourceDownloadListener) {
        // Wraps the caller's listener: a progress dialog appears on start and is removed on
        // success or failure. A toast appears on failure, and each event is then forwarded.
        // downloadAppLogo starts the download.
        new ResourcesDownloadManager(mContext, new ResourcesDownloadListener() {
            @Override
            public void onDownloadStarted() {
                vShowProgressDialog(getString(R.string.general_preparing), getString(R.string.general_please_wait), false);

                mResourceDownloadListener.onDownloadStarted();
            }

            @Override
            public void onDownloadSuccess() {
                vRemoveProgressDialog();

                mResourceDownloadListener.onDownloadSuccess();
            }

            @Override
            public void onDownloadFailed() {
                vRemoveProgressDialog();
                // Only the toast is posted to the UI thread. The dialog removal and the forwarded
                // callback run on whatever thread delivered the event.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("Couldn't get resources, login cancelled");
                    }
                });
                mResourceDownloadListener.onDownloadFailed();
            }
        }).downloadAppLogo();
    }
    // --------------------------------------------------------- //

    private void requestPermissions() {
        // The flag is set first, even below API 33 or when the permission is already granted, so
        // each activity state tries at most once.
        hasRequestedPermissions = true;
        
        // Only request notification permissions for Android 13+ (API 33+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that nothing is
            // requested, and an already granted permission is not asked again.
            if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is passed on unchanged; neither a grant nor a denial triggers anything here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
