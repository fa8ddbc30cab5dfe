/*
 * Hosts one EarnFreeSpaceFragment, created only on a fresh start and, after recreation, read back
 * from the container the fragment manager restored it into.
 */
package com.obrono.intelli.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.fragments.EarnFreeSpaceFragment;

/**
 * Shows EarnFreeSpaceFragment under the earn-free-space toolbar and registers the screen with the
 * tracker.
 */
public class EarnFreeSpaceActivity extends BaseFragmentActivity {

    BaseFragment mNextFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_free_space);

        // Adding again after recreation would place a second copy over the restored fragment, so
        // the restored one is looked up instead.
        if (savedInstanceState == null) {
            replaceFragment(mNextFragment = new EarnFreeSpaceFragment(), false);
        } else {
            mNextFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.earn_free_space_container);
        }
        // The screen name is registered on every creation, recreation included.
        addToolbar(R.id.toolbar, getString(R.string.earn_free_space_title), true);
        mTracker.registerScreen("Earn Free Space Screen");
    }

    public void replaceFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // add keeps any fragment already in the container under the new one.
        fragmentTransaction.add(R.id.earn_free_space_container, fragment);

        if (addToBackStack)
            fragmentTransaction.addToBackStack(fragment.getClass().getName());

        fragmentTransaction.commit();
    }
}
