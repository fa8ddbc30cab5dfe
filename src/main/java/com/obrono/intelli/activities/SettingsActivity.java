/*
 * Hosts SettingsFragment, plus any fragments added on top of it, in one container, with
 * currentFragment pointing at the topmost one. A back-stack listener resets currentFragment after
 * each change and asks it to refresh through OnUpdateView, as onResume also does. The
 * openAutoUpload and backToDashboard extras change the opening page and the back behaviour.
 */
package com.obrono.intelli.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.AboutDialog;
import com.obrono.intelli.fragments.SettingsFragment;

public class SettingsActivity extends BaseFragmentActivity {

    /**
     * Boxed so that absent extras stay null; both fields are checked for null before use.
     */
    private Boolean openAutoUpload;
    private Boolean backToDashboard;
    private BaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        final Bundle args = new Bundle();
        if (getIntent() != null && (getIntent().hasExtra("openAutoUpload"))) {
            // Open Auto Upload Page
            openAutoUpload = getIntent().getBooleanExtra("openAutoUpload", false);
            args.putBoolean("openAutoUpload", openAutoUpload);
        }

        if (getIntent() != null && (getIntent().hasExtra("backToDashboard"))) {
            backToDashboard = getIntent().getBooleanExtra("backToDashboard", false);
        }

        mTracker.registerScreen("Settings Screen");

        addToolbar(R.id.toolbar, getString(R.string.settings_title), true);

        SettingsFragment settingsFragment = new SettingsFragment();
        // Arguments are attached only when openAutoUpload is true, so a false extra gives the
        // fragment no arguments at all.
        if (openAutoUpload != null && openAutoUpload) {
            settingsFragment.setArguments(args);
        }

        if (savedInstanceState == null) {
            replaceFragment(settingsFragment, false);
        } else {
            currentFragment = (BaseFragment) oFragmentManager.findFragmentById(R.id.settings_container);
        }

        oFragmentManager.addOnBackStackChangedListener(onBackStackChangeListener);
    }

    /**
     * Adds rather than replaces, so earlier fragments stay in the container underneath.
     * currentFragment is set immediately, without waiting for the commit to run.
     */
    public void replaceFragment(BaseFragment fragment, boolean addToBackStack) {

        FragmentTransaction transaction = oFragmentManager.beginTransaction();
        transaction.add(R.id.settings_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();

        currentFragment = fragment;
    }


    /* Catching fragments back stack changing */
    FragmentManager.OnBackStackChangedListener onBackStackChangeListener = new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            // findFragmentById returns the most recently added fragment still in the container, so
            // after a pop this is the fragment now on top.
            currentFragment = (BaseFragment) oFragmentManager.findFragmentById(R.id.settings_container);
            currentFragment.OnUpdateView();
        }
    };

    @Override
    public void onBackPressed() {

        // With backToDashboard set, back brings the existing DashboardActivity forward instead of
        // finishing or popping, and this activity is not finished.
        if (backToDashboard != null && backToDashboard) {
            Intent intent = new Intent();
            intent.setClass(mContext, DashboardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            // Back on the root SettingsFragment leaves the activity; on any fragment added above
            // it, only that fragment's back-stack entry is popped.
            if (currentFragment instanceof SettingsFragment) {
                super.onBackPressed();
            } else {
                oFragmentManager.popBackStack();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentFragment.OnUpdateView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AboutDialog opens the Easter egg from this activity; SettingsFragment hands the claim on.
        if (requestCode == AboutDialog.REQUEST_CLAIM_EASTER_EGG && currentFragment instanceof SettingsFragment)
            currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        oFragmentManager.removeOnBackStackChangedListener(onBackStackChangeListener);
        super.onDestroy();
    }
}
