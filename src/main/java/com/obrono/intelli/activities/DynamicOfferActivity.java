/*
 * Shows the dynamic offer fragment and stamps the current time as the offer's last-shown moment.
 * On finish it compares the stored offer end time with now; once that time has passed it clears
 * every stored offer setting, deletes the cached offer and gives the caller a result naming the
 * dashboard tab.
 */
package com.obrono.intelli.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.fragments.DynamicOfferFragment;
import com.obrono.intelli.utility.SharedPrefUtil;

public class DynamicOfferActivity extends BaseFragmentActivity {

    BaseFragment mNextFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_offer);

        // Runs on every onCreate, so after recreation a new fragment replaces the one the fragment
        // manager restored.
        replaceFragment(mNextFragment = new DynamicOfferFragment(), false);

        // remember when the offer was last shown
        SharedPrefUtil.setDynamicOfferLastShown(DynamicOfferActivity.this.mContext, System.currentTimeMillis());
    }

    public void replaceFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // replace removes whatever fragment the container holds before adding this one.
        fragmentTransaction.replace(R.id.dynamic_offer_container, fragment);
        if (addToBackStack)
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();
    }



    @Override
    public void finish() {
        // offer period is over: clear the offer and ask the caller to reload
        if ((SharedPrefUtil.getDynamicOfferTimePeriod(mContext) <= System.currentTimeMillis())) {
            SharedPrefUtil.setisDynamicOfferAvailable(mContext, false);
            SharedPrefUtil.setDynamicOfferTimePeriod(mContext, -1L);
            SharedPrefUtil.setDynamicOfferLastShown(mContext, -1L);
            mDataStorage.deleteDynamicOfferFromCache();

            Intent intent = new Intent();
            intent.putExtra("selected_tab_name", "DashboardFragment");
            setResult(54, intent);
        }

        // finish goes ahead whether or not the offer period has ended.
        super.finish();
    }
}
