/*
 * Sets up a single frame container and, only when the launching intent carries extras, commits a
 * fragment transaction on it that may run even after state has been saved.
 */
package com.obrono.intelli.activities;

import android.os.Bundle;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;

/***
 * Activity for updating account info
 *
 */
public class AccountUpdateActivity extends BaseFragmentActivity {

    public static final String UPDATE_OPTION_KEY = "update_option_key";

    /**
     * Values expected under UPDATE_OPTION_KEY; getInt falls back to CHANGE_EMAIL_KEY when the key
     * is absent.
     */
    public static final int CHANGE_EMAIL_KEY = 1;
    public static final int CHANGE_PASSWORD_KEY = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout_container);

        //Get bundle
        Bundle b = getIntent().getExtras();
        if (b != null) {
            b.getInt(UPDATE_OPTION_KEY, CHANGE_EMAIL_KEY);
            oFragmentManager.beginTransaction().replace(R.id.frame_layout_id, null).commitAllowingStateLoss();
        }

    }

}
