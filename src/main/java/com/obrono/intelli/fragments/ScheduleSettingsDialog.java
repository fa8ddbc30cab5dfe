/*
 * Lets the user edit an upload schedule (time of day, repeat weekdays and minimum battery level)
 * in a dialog, and writes it to storage only when the positive action is pressed. The constructor
 * loads the current values into fields. build() configures the dialog and registers this object
 * for its callbacks. onMaterialDialogBuildDone then finds the views and fills them. Tapping a
 * value opens a sub-dialog (time picker, weekday checklist or battery seek bar) that changes only
 * the in-memory fields and refreshes that value's text. The positive action stores all values,
 * sets the auto-upload status and resets alarms, while the negative action only notifies the
 * listener.
 */
package com.obrono.intelli.fragments;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.ScheduleTime;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppDateAndTimeUtil;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.rey.material.app.Dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class ScheduleSettingsDialog extends MaterialDialog implements View.OnClickListener, MaterialDialog.MaterialDialogBuildDone, MaterialDialog.MaterialDialogCallBack {

    /**
     * Activity used for strings, layout inflation and the preference and schedule helpers.
     */
    private BaseFragmentActivity mContext;
    private ScheduleSettingsDialogCallback mListener;
    /**
     * selected_daysOrdinals holds the committed weekday ordinals; selected_daysOrdinal_temp is the
     * working copy edited while the repeat dialog is open, and the adapter reads its checked state
     * from it.
     */
    private ArrayList<Integer> selected_daysOrdinals, selected_daysOrdinal_temp;
    private CustomAdapter adapter_repeat;
    private ScheduleTime scheduleTime;

    private TextView txtAt, txtRepeatDays, txtBatteryLevel;

    /**
     * Minimum battery percentage; it is changed only through the battery dialog and stored on
     * save.
     */
    private int minBatteryLevel;

    /**
     * Lets the host react after the schedule is saved or the dialog is cancelled.
     */
    public interface ScheduleSettingsDialogCallback {
        void onCancelSchedule();

        void onSaveSchedule();
    }

    /**
     * Only loads stored values here; the views do not exist yet, so text is filled later in
     * onMaterialDialogBuildDone.
     */
    public ScheduleSettingsDialog(BaseFragmentActivity context, ScheduleSettingsDialogCallback listener) {
        super(context);
        this.mContext = context;
        scheduleTime = ScheduleTimeUtil.getScheduleTime(mContext);
        this.selected_daysOrdinals = SharedPrefUtil.getBackupDaysListOrdinals(mContext);
        this.minBatteryLevel = BackupControlUtil.getMinimumBatteryLevel(mContext);
        this.mListener = listener;
    }

    /**
     * Sets title, custom layout, both actions and this object as the action callback, then calls
     * super.build() and returns this dialog.
     */
    @Override
    public MaterialDialog build() {
        setTitle(R.string.set_upload_schedule_text);
        setCustomView(R.layout.upload_schedule_settings_layout, this);
        setPositiveAction(R.string.general_save);
        setNegativeAction(R.string.general_Cancel);
        setCallBack(this);
        super.build();
        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        TextView txtAtFixed, txtRepeatDaysFixed, txtBatteryLevelFixed;

        txtAtFixed = (TextView) findViewById(R.id.txtAtFixed);
        txtAt = (TextView) findViewById(R.id.txtAt);

        txtRepeatDaysFixed = (TextView) findViewById(R.id.txtRepeatDaysFixed);
        txtRepeatDays = (TextView) findViewById(R.id.txtRepeatDays);

        txtBatteryLevelFixed = (TextView) findViewById(R.id.txtBatteryLevelFixed);
        txtBatteryLevel = (TextView) findViewById(R.id.txtBatteryLevel);

        AppUtil.setGravity(Gravity.START, txtAtFixed, txtRepeatDaysFixed, txtBatteryLevelFixed,
                txtAt, txtRepeatDays, txtBatteryLevel);

        txtAt.setOnClickListener(this);
        txtRepeatDays.setOnClickListener(this);
        txtBatteryLevel.setOnClickListener(this);

        // Each helper writes one value's current text into its view.
        updateChargingView();

        handleScheduleTimeView();
        handleScheduleRepeatView();
    }

    @Override
    public void onPositiveActionClicked() {
        SharedPrefUtil.setAutoUploadStatus(mContext,Enumeration.AutoUploadStatus.On_Schedule);
        SharedPrefUtil.setBackupDaysListOrdinals(mContext, selected_daysOrdinals);
        SharedPrefUtil.setMinimumBatteryLevel(mContext, minBatteryLevel);
        ScheduleTimeUtil.setScheduleTime(mContext, scheduleTime);
        ScheduleTimeUtil.resetScheduleAlarmsIfNeeded(mContext);
        if (mListener != null) {
            mListener.onSaveSchedule();
        }
    }

    @Override
    public void onNegativeActionClicked() {
        if (mListener != null) {
            mListener.onCancelSchedule();
        }
    }

    private void updateChargingView() {
        // Locale.US keeps the number in ASCII digits regardless of device locale.
        String text = String.format(Locale.US, mContext.getString(R.string.upload_settings_battery_level_text), this.minBatteryLevel);
        txtBatteryLevel.setText(text);
    }

    private void handleScheduleTimeView() {
        txtAt.setText(scheduleTime.getSimpleDateFormat(mContext));
    }

    /**
     * Builds the repeat text: "none" for no days, "everyday" for all days, otherwise the day names
     * in ordinal order joined by ", ". For example, ordinals [3, 1] are sorted to [1, 3], giving
     * "A, B, " and then "A, B" once the trailing separator is cut.
     */
    private void handleScheduleRepeatView() {
        String value = "";
        if (ScheduleTimeUtil.isNoneDaysRepeat(selected_daysOrdinals)) {
            value = mContext.getString(R.string.general_none);
        } else if (ScheduleTimeUtil.isEverydayRepeat(selected_daysOrdinals)) {
            value = mContext.getString(R.string.Everyday_text);
        } else {
            // Sorts the committed list in place, so its stored order also changes.
            Collections.sort(selected_daysOrdinals);
            for (Integer day_ordinal : selected_daysOrdinals) {
                value += Enumeration.UploadRepeatDays.toString(mContext, day_ordinal) + ", ";
            }
            // Removes only the final ", " that the loop appends after the last day.
            if (value.lastIndexOf(", ") != -1) {
                value = value.substring(0, value.lastIndexOf(", "));
            }
        }
        txtRepeatDays.setText(value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtAt:
                // Opens the picker at the currently held hour and minute.
                showTimePickerDialog(scheduleTime.getHour(), scheduleTime.getMin());
                break;
            case R.id.txtBatteryLevel:
                showBatteryPercentageDialog();
                break;
            case R.id.txtRepeatDays:
                showScheduleRepeatDialog();
                break;
        }

    }

    /**
     * The listener writes the picked hour and minute back into scheduleTime and refreshes the time
     * text; nothing is stored until save.
     */
    private void showTimePickerDialog(int hour, int min) {

        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {

                scheduleTime.setHour(hour);
                scheduleTime.setMin(minute);
                handleScheduleTimeView();
            }
        };

        TimePickerDialog dialog;
        try {
            // Tries a themed context first; if construction throws, the catch builds the picker
            // with the plain activity context.
            dialog = new TimePickerDialog(new ContextThemeWrapper(mContext, R.style.TimePickerTheme), timeSetListener, hour, min, AppDateAndTimeUtil.is24HourFormat(mContext));

        } catch (Exception ex) {
            dialog = new TimePickerDialog(mContext, timeSetListener, hour, min, AppDateAndTimeUtil.is24HourFormat(mContext));
        }
        dialog.show();
        // The positive button is fetched after show(), since the dialog's buttons exist only once
        // it is shown; any failure while recoloring is ignored.
        try {
            Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

            if (b != null) {
                b.setTextColor(ContextCompat.getColor(mContext, R.color.defaultAccentColor));
            }
        } catch (Exception ignored) {
        }
    }

    private void showScheduleRepeatDialog() {

        // Edits go to a copy, so closing the dialog without OK leaves the committed days
        // unchanged.
        selected_daysOrdinal_temp = new ArrayList<>(selected_daysOrdinals);

        adapter_repeat = new CustomAdapter();
        ListView list_repeat = (ListView) mContext.getLayoutInflater().inflate(R.layout.listview_layout, null);
        list_repeat.setAdapter(adapter_repeat);
        list_repeat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Enumeration.UploadRepeatDays tag = adapter_repeat.getItem(position);
                if (selected_daysOrdinal_temp.contains(tag.ordinal())) {
                    // Boxing to Integer makes this call remove(Object) by value rather than
                    // remove(int), which would treat the ordinal as a list index.
                    selected_daysOrdinal_temp.remove(new Integer(tag.ordinal()));
                }
                else {
                    selected_daysOrdinal_temp.add(tag.ordinal());
                }

                // Redraws the rows so each checkbox reflects the updated working copy.
                adapter_repeat.notifyDataSetChanged();
            }
        });

        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(R.string.general_repeat);
        dialog.setContentView(list_repeat);
        dialog.positiveAction(getString(R.string.general_OK));
        dialog.positiveActionClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK commits a fresh copy of the working list and refreshes the repeat text.
                selected_daysOrdinals = new ArrayList<>(selected_daysOrdinal_temp);
                handleScheduleRepeatView();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showBatteryPercentageDialog() {
        // Bounds of the selectable battery range come from integer resources.
        final int min_battery_level = mContext.getResources().getInteger(R.integer.BatteryLevelMin);
        final int max_battery_level = mContext.getResources().getInteger(R.integer.BatteryLevelMax);

        @SuppressLint("InflateParams") View content = mContext.getLayoutInflater().inflate(R.layout.settings_batterylevelpicker, null);

        final TextView tvPercent = (TextView) content.findViewById(R.id.tvPercent);
        SeekBar seek = (SeekBar) content.findViewById(R.id.seek);

        TextView txtText1 = (TextView) content.findViewById(R.id.txtText1);
        txtText1.setText(String.format(getString(R.string.battery_percent_dialog_text1), AppResUtil.getAppName(mContext)));
        tvPercent.setText(String.format(Locale.US, "%d%%", this.minBatteryLevel));

        // Seek bar moves in steps of 5 percent, starting at the minimum level
        seek.setMax((max_battery_level - min_battery_level) / 5);
        // Integer division maps a level to a step, e.g. with a minimum of 10 and a stored level of
        // 35, progress is (35 - 10) / 5 = 5; a level between steps is rounded down.
        seek.setProgress((this.minBatteryLevel - min_battery_level) / 5);

        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean arg2) {
                // Reverses the step mapping: progress 5 shows 5 * 5 + 10 = 35% in the same
                // example.
                tvPercent.setText(String.format(Locale.US, "%d%%", progress * 5 + min_battery_level));
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }
        });

        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(R.string.change_battery_level_text);
        dialog.setContentView(content);
        dialog.positiveAction(getString(R.string.general_OK));
        dialog.positiveActionClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The new level is parsed back from the shown "NN%" text, so it equals the last
                // value displayed; an untouched seek bar keeps the current level.
                int batteryValue = Integer.valueOf(tvPercent.getText().toString().replace("%", ""));
                minBatteryLevel = batteryValue;
                updateChargingView();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Lists seven rows from Sunday to Saturday; each position indexes both the label list and the
     * matching weekday constant.
     */
    private class CustomAdapter extends BaseAdapter {
        private ArrayList<Enumeration.UploadRepeatDays> tags_list;
        private ArrayList<String> days_list;

        public CustomAdapter() {
            String[] days_array = {mContext.getString(R.string.general_day_sunday), mContext.getString(R.string.general_day_monday),
                    mContext.getString(R.string.general_day_tuesday), mContext.getString(R.string.general_day_wednesday),
                    mContext.getString(R.string.general_day_thursday), mContext.getString(R.string.general_day_friday),
                    mContext.getString(R.string.general_day_saturday)};
            Enumeration.UploadRepeatDays[] tags_array = {Enumeration.UploadRepeatDays.SUN, Enumeration.UploadRepeatDays.MON,
                    Enumeration.UploadRepeatDays.TUE, Enumeration.UploadRepeatDays.WED,
                    Enumeration.UploadRepeatDays.THU, Enumeration.UploadRepeatDays.FRI,
                    Enumeration.UploadRepeatDays.SAT};
            days_list = new ArrayList<>(Arrays.asList(days_array));
            tags_list = new ArrayList<>(Arrays.asList(tags_array));
        }

        @Override
        public int getCount() {
            return days_list.size();
        }

        @Override
        public Enumeration.UploadRepeatDays getItem(int position) {
            return tags_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = mContext.getLayoutInflater().inflate(R.layout.schedule_repeat_row_layout, parent, false);

                holder = new ViewHolder();

                holder.txtDay = (TextView) convertView.findViewById(R.id.txtDay);
                holder.cbCheck = (MaterialCheckBox) convertView.findViewById(R.id.cbCheck);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Enumeration.UploadRepeatDays day_tag = getItem(position);

            holder.txtDay.setText(days_list.get(position));

            boolean isChecked = selected_daysOrdinal_temp.contains(day_tag.ordinal());

            holder.cbCheck.setChecked(isChecked);

            return convertView;
        }

        /**
         * Caches a row's label and checkbox so recycled rows skip repeated view lookups.
         */
        private class ViewHolder {
            TextView txtDay;
            MaterialCheckBox cbCheck;
        }

    }

}
