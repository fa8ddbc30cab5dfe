package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.preference.Preference;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BasePreferenceFragment;
import com.obrono.intelli.customviews.CustomSwitchPreference;
import com.obrono.intelli.utility.SharedPrefUtil;

/**
 * Settings page opened from the Notifications entry of SettingsFragment: one switch for the app's
 * notifications in general and one for the daily gift notification. G9NotificationManager reads
 * both flags from SharedPrefUtil before it shows anything.
 */
public class NotificationsSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    private static final String NOTIFICATIONS_ENABLED_KEY = "NOTIFICATIONS_ENABLED_KEY";
    private static final String DAILY_GIFT_NOTIFICATIONS_KEY = "DAILY_GIFT_NOTIFICATIONS_KEY";

    private CustomSwitchPreference notificationsPreference;
    private CustomSwitchPreference dailyGiftNotificationsPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notifications_settings);
        notificationsPreference = (CustomSwitchPreference) findPreference(NOTIFICATIONS_ENABLED_KEY);
        dailyGiftNotificationsPreference = (CustomSwitchPreference) findPreference(DAILY_GIFT_NOTIFICATIONS_KEY);
        notificationsPreference.setOnPreferenceChangeListener(this);
        dailyGiftNotificationsPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.registerScreen("Notifications Settings Screen");
        updateSwitches();
    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        updateSwitches();
    }

    /**
     * The switches are not persistent, so they are set from the stored flags each time the page
     * comes to the front.
     */
    private void updateSwitches() {
        notificationsPreference.setChecked(SharedPrefUtil.isNotificaitonsEnabled(mContext));
        dailyGiftNotificationsPreference.setChecked(SharedPrefUtil.isDailyGiftNotificaitonsEnabled(mContext));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isChecked = (Boolean) newValue;
        long label = isChecked ? 1 : 0;
        if (NOTIFICATIONS_ENABLED_KEY.equals(preference.getKey())) {
            mTracker.registerSettingChanged("Notifications Setting", label);
            SharedPrefUtil.setNotificaitonsEnabled(mContext, isChecked);
        } else if (DAILY_GIFT_NOTIFICATIONS_KEY.equals(preference.getKey())) {
            mTracker.registerSettingChanged("Daily Gift Notifications Setting", label);
            SharedPrefUtil.setDailyGiftNotificaitonsEnabled(mContext, isChecked);
        }
        // true lets the switch take the new state.
        return true;
    }
}
