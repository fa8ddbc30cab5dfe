/*
 * Dialog for limiting auto-upload to a daily time window and choosing its start and end times. The
 * flag and both ScheduleTimes are loaded from stored settings when the object is made and then
 * edited only in fields. Save writes them back, and Cancel discards them. build sets up the title,
 * layout, actions and callback before super.build. onMaterialDialogBuildDone then finds the views,
 * applies the loaded state and wires the listeners.
 */
package com.obrono.intelli.fragments;

import android.app.TimePickerDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.AnalyticsTracker;
import com.obrono.intelli.entities.ScheduleTime;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.AppDateAndTimeUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.ToastUtil;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;

public class ChargingSettingsDialog extends MaterialDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MaterialDialog.MaterialDialogBuildDone, MaterialDialog.MaterialDialogCallBack {

    private View hoover;
    private Button txtFrom;
    private Button txtTo;
    private CheckBox cbBetween;
    /**
     * Field initializers run after the super constructor returns, so these reads depend on
     * MaterialDialog's constructor having set mContext.
     */
    private boolean isUploadIntervalEnabled = BackupControlUtil.isUploadIntervalEnabled(mContext);
    private ScheduleTime scheduleTimeFrom = ScheduleTimeUtil.getScheduleTime(mContext);
    private ScheduleTime scheduleTimeTo = ScheduleTimeUtil.getScheduleTimeTo(mContext);

    public ChargingSettingsDialog(FragmentActivity context) {
        super(context);
    }

    @Override
    public ChargingSettingsDialog build() {
        setTitle(R.string.upload_settings_customize_auto_upload);
        setCustomView(R.layout.upload_settings_customize_auto_upload, this);
        setPositiveAction(R.string.general_save);
        setNegativeAction(R.string.general_Cancel);
        setCallBack(this);

        super.build();
        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        TextView txtText1 = (TextView) findViewById(R.id.txtText1);
        txtFrom = (Button) findViewById(R.id.txtFrom);
        txtTo = (Button) findViewById(R.id.txtTo);
        cbBetween = (CheckBox) findViewById(R.id.cbBetween);
        hoover = findViewById(R.id.hover_view);

        // Opens with the window and the checkbox matching the stored flag, before the checkbox
        // listener is attached.
        handleBetweenView(isUploadIntervalEnabled);

        txtFrom.setOnClickListener(this);
        txtTo.setOnClickListener(this);
        cbBetween.setOnCheckedChangeListener(this);

        // Both buttons show the loaded times even when the window is disabled.
        handleScheduleTimeView();
    }

    @Override
    public void onPositiveActionClicked() {
        // The flag is always saved, but times are written only when the window is enabled, so
        // switching it off keeps the previously stored times.
        SharedPrefUtil.setUploadIntervalEnabled(mContext, isUploadIntervalEnabled);
        if (isUploadIntervalEnabled) {
            ScheduleTimeUtil.setScheduleTime(mContext, scheduleTimeFrom);
            ScheduleTimeUtil.setScheduleTimeTo(mContext, scheduleTimeTo);
            ScheduleTimeUtil.resetScheduleAlarmsIfNeeded(mContext);
            // A running service is stopped if the new settings no longer meet the auto-upload
            // conditions; a stopped service is started.
            if (BackupService.isServiceRunning()) {
                if (!BackupControlUtil.areAutoUploadConditionsMet(mContext)) {
                    BackupControlUtil.stopBackupService(mContext, getClass());
                }
            } else {
                BackupControlUtil.startBackupService(mContext, true, getClass());
            }

        }
    }

    @Override
    public void onNegativeActionClicked() {

    }

    /**
     * Keeps the field, checkbox and controls in step: both time buttons are enabled and the hover
     * view hidden only while the window is on.
     */
    private void handleBetweenView(boolean isEnable) {
        this.isUploadIntervalEnabled = isEnable;

        // The box follows the state; setting the state it already has does not call back into
        // onCheckedChanged.
        cbBetween.setChecked(isEnable);
        txtFrom.setEnabled(isEnable);
        txtTo.setEnabled(isEnable);
        hoover.setVisibility(isEnable ? View.GONE : View.VISIBLE);
    }

    private void handleScheduleTimeView() {
        // Each button shows its time as formatted by ScheduleTime for the current context.
        txtFrom.setText(scheduleTimeFrom.getSimpleDateFormat(mContext));
        txtTo.setText(scheduleTimeTo.getSimpleDateFormat(mContext));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtFrom:
                // The last argument tells the picker's callback which end of the window to
                // replace.
                showTimePickerDialog(scheduleTimeFrom.getHour(), scheduleTimeFrom.getMin(), true);
                break;
            case R.id.txtTo:
                showTimePickerDialog(scheduleTimeTo.getHour(), scheduleTimeTo.getMin(), false);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cbBetween:
                handleBetweenView(isChecked);
                AnalyticsTracker tracker = new AnalyticsTracker(mContext);
                // The analytics event records the new state as 1 for checked and 0 for unchecked.
                tracker.registerSettingChanged("Charging With Schedule Toggle", isChecked ? 1l : 0l);
                break;
        }
    }

    private void showTimePickerDialog(int hour, int minute, final boolean isSetFrom) {
        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                ScheduleTime scheduleTime = new ScheduleTime(hourOfDay, minute);
                if (isSetFrom) {
                    // Only equal start and end times are rejected: an end of 22:00 with a chosen
                    // start of 22:00 gives a toast and keeps the old start. A window that crosses
                    // midnight, such as 22:00 to 06:00, is accepted.
                    if (scheduleTime.compareTo(scheduleTimeTo) == 0) {
                        ToastUtil.show(mContext, R.string.invalid_time_schedule);
                        return;
                    }
                    scheduleTimeFrom = scheduleTime;
                } else {
                    if (scheduleTime.compareTo(scheduleTimeFrom) == 0) {
                        ToastUtil.show(mContext, R.string.invalid_time_schedule);
                        return;
                    }
                    scheduleTimeTo = scheduleTime;
                }
                handleScheduleTimeView();
            }
        };
        TimePickerDialog timePickerDialog;
        // The picker is first built with R.style.TimePickerTheme. If that constructor throws, it
        // falls back to the plain context with the same listener, time and 12- or 24-hour mode.
        try {
            timePickerDialog = new TimePickerDialog(new ContextThemeWrapper(mContext, R.style.TimePickerTheme), onTimeSetListener, hour, minute, AppDateAndTimeUtil.is24HourFormat(mContext));
        } catch (Exception e) {
            timePickerDialog = new TimePickerDialog(mContext, onTimeSetListener, hour, minute, AppDateAndTimeUtil.is24HourFormat(mContext));
        }
        timePickerDialog.show();
    }

}
