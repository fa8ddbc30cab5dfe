/*
 * Shows a StoreContainerFragment under a toolbar and gives that fragment first claim on the back
 * button.
 */
package com.obrono.intelli.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.fragments.StoreContainerFragment;

public class StoreActivity extends BaseFragmentActivity {

    StoreContainerFragment storeContainerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store);

        storeContainerFragment = (StoreContainerFragment) oFragmentManager.findFragmentById(R.id.store_activity_container);
        if (storeContainerFragment == null) {
            storeContainerFragment = new StoreContainerFragment();
            FragmentTransaction transaction = oFragmentManager.beginTransaction();
            transaction.add(R.id.store_activity_container, storeContainerFragment);
            transaction.commit();
        }

        addToolbar(R.id.toolbar, getString(R.string.store_title), true);
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it handled back itself; only when it returns false does
        // the activity's default back handling run.
        if (!storeContainerFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
