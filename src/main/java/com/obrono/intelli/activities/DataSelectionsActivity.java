/*
 * Shows DataSelectionsFragment under a data-selections toolbar whose progress bar starts hidden.
 * The fragment is created on a fresh start and looked up in its container after recreation.
 */
package com.obrono.intelli.activities;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.fragments.DataSelectionsFragment;
import com.rey.material.widget.ProgressView;

public class DataSelectionsActivity extends BaseFragmentActivity {

    BaseFragment mNextFragment;
    /**
     * Public, and null when the layout has no such view, which the check below allows for.
     */
    public ProgressView mToolBarProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dataselections);
        mToolBarProgress = (ProgressView) findViewById(R.id.toolbar_progress_bar);
        if (mToolBarProgress != null)
            mToolBarProgress.setVisibility(View.GONE);
        // Only a fresh start adds a new fragment; after recreation the fragment manager has
        // already restored it into the container, so it is looked up instead of being added a
        // second time.
        if (savedInstanceState == null)
            replaceFragment(mNextFragment = new DataSelectionsFragment(), false);
        else
            mNextFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.data_selections_container);
        addToolbar(R.id.toolbar, getString(R.string.name_data_selections_fragment), true);

    }

    public void replaceFragment(BaseFragment fragment, boolean addToBacStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Uses add rather than replace, so any fragment already in the container stays beneath the
        // new one; with addToBacStack true, a back press removes it again.
        fragmentTransaction.add(R.id.data_selections_container, fragment);
        if (addToBacStack)
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
