/*
 * Shows and edits the auto upload settings: an on/off switch, a choice between uploading while
 * charging or on a schedule, and a choice between Wi-Fi only or any connection. The on/off,
 * charging and connection choices are written through SharedPrefUtil as they change. Turning the
 * switch on needs two things: the exact-alarm permission on Android 12 and later, and exemption
 * from battery optimization. Until both hold, the switch is pushed back off and a chain of in-app
 * dialogs, system settings screens and activity results walks the user through granting them.
 * Boolean fields carry that flow across onActivityResult and onResume, and a main-thread Handler
 * re-checks a few times before giving up and leaving auto upload off.
 */
package com.obrono.intelli.fragments;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.CustomClickableSpan;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.enumerations.Enumeration.AutoUploadStatus;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.rey.material.app.Dialog;
import com.rey.material.widget.RadioButton;

/**
 * Handles both clicks and checked changes for its own widgets. onCheckedChanged stores preferences
 * and starts the permission flow. onClick opens the charging and schedule dialogs, and is also
 * reached from the clickable text spans built in updateChargingView and updateOnScheduleView.
 */
public class AutoUploadSettingsFrag extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * onCheckedChanged keeps each pair exclusive (charging/schedule, Wi-Fi/any connection) by
     * unchecking the partner when one is checked.
     */
    private RadioButton rbCharging, rbSchedule, rbWifi, rbAnyConnection;
    /**
     * Typed as CompoundButton because onCreateView swaps the layout's ToggleButton for a Switch
     * under the same id.
     */
    private CompoundButton toggleAutoUpload;

    // Hover container shown while auto upload is off or battery optimization is active
    private View layoutContainerHover;
    // Loading
    private View loadingOverlay;


    /**
     * Request codes that let onActivityResult tell the exact-alarm settings screen apart from the
     * battery-optimization system dialog.
     */
    private final static int REQUEST_EXACT_ALARM_PERMISSION = 200;
    private final static int REQUEST_BATTERY_OPTIMIZATION = 201;
    /**
     * Polling limits for startPermissionCheck: at most three checks, one second apart, before auto
     * upload is turned off.
     */
    private final static int MAX_PERMISSION_CHECK_ATTEMPTS = 3;
    private final static int PERMISSION_CHECK_INTERVAL_MS = 1000;
    /**
     * Counts runnable runs since the last startPermissionCheck, which resets it to zero.
     */
    private int permissionCheckAttempts = 0;
    /**
     * Created lazily on the main looper; onDestroyView removes the pending runnable from it.
     */
    private Handler permissionCheckHandler;
    private Runnable permissionCheckRunnable;
    /**
     * Set when the user turns the switch on without the needed grants, and cleared when the flow
     * ends granted or cancelled. While it is false, onActivityResult and checkPermissionsOnResume
     * do nothing.
     */
    private boolean isRequestingPermissions = false;
    /**
     * Set by requestBatteryOptimizationPermission and cleared by the battery dialog's buttons or
     * the system dialog's result, so checkForRemainingPermissions cannot queue a second request.
     */
    private boolean isBatteryOptimizationRequestInProgress = false;
    /**
     * Set at the start of onActivityResult so the onResume that follows skips
     * checkPermissionsOnResume. onActivityResult clears it again in the cases where it wants that
     * check to run.
     */
    private boolean justProcessedActivityResult = false;

    /**
     * Stop the same dialog from being stacked. Every dismissing button clears its flag, and
     * turning the switch on resets both.
     */
    private boolean ExactAlarmShowing = false;
    private boolean BatteryOptimizationShowing = false;


    private AlarmManager alarmMgr;
    private PowerManager powerManager;
    /**
     * The charging dialog is rebuilt on each open; the schedule dialog is built once and reused.
     */
    private ChargingSettingsDialog oChargingSettingsDialog;
    private ScheduleSettingsDialog oScheduleSettingsDialog;

    public AutoUploadSettingsFrag() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auto_upload_settings_layout, container, false);

        TextView txtText1 = (TextView) view.findViewById(R.id.txtText1);
        // Formats the battery text with the app name.
        txtText1.setText(String.format(getString(R.string.battery_percent_dialog_text2), AppResUtil.getAppName(mContext)));
        TextView txtConnectionType = (TextView) view.findViewById(R.id.txtConnectionType);

        rbCharging = (RadioButton) view.findViewById(R.id.rbCharging);
        rbSchedule = (RadioButton) view.findViewById(R.id.rbSchedule);
        rbWifi = (RadioButton) view.findViewById(R.id.rbWifi);
        rbAnyConnection = (RadioButton) view.findViewById(R.id.rbAnyConnection);

        layoutContainerHover = view.findViewById(R.id.layoutContainerHover);
        loadingOverlay = view.findViewById(R.id.loadingOverlay);

        final ViewGroup layoutHeader = (ViewGroup) view.findViewById(R.id.layoutHeader);

        // The layout's ToggleButton is looked up only so it can be removed below and replaced by a
        // Switch.
        toggleAutoUpload = (ToggleButton) view.findViewById(R.id.toggleAutoUpload);

        // Both services are needed here because the permission-aware initial state below is
        // computed before onViewCreated runs.
        powerManager = (PowerManager) requireActivity().getSystemService(Context.POWER_SERVICE);
        if (alarmMgr == null) {
            alarmMgr = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);
        }


        // The replacement Switch takes the same id, so onCheckedChanged's toggle case still
        // matches it. addView places it at the end of the header.
        layoutHeader.removeView(toggleAutoUpload);
        toggleAutoUpload = new Switch(mContext);
        toggleAutoUpload.setId(R.id.toggleAutoUpload);
        toggleAutoUpload.setTextColor(getResources().getColor(R.color.textview_color_secondary));

        // Example: the stored flag is true and exact alarms are granted, but battery optimization
        // is not ignored, so the result is false and the switch shows off. Before Android 12 the
        // stored value is used as is.
        boolean autoUploadEnabled = BackupControlUtil.isAutoUploadEnabled(mContext);
        // The toggle is shown as on only when the required permissions are granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String packageName = requireActivity().getPackageName();
            boolean hasExactAlarmPermission = alarmMgr.canScheduleExactAlarms();
            boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);

            autoUploadEnabled = hasExactAlarmPermission && isIgnoringBatteryOptimizations && autoUploadEnabled;
        }

        toggleAutoUpload.setChecked(autoUploadEnabled);
        ((Switch) toggleAutoUpload).setTextOn(getString(R.string.general_on));
        ((Switch) toggleAutoUpload).setTextOff(getString(R.string.general_off));

        layoutHeader.addView(toggleAutoUpload);


        AppUtil.setGravity(Gravity.START, txtText1, txtConnectionType);
        AppUtil.setGravity(Gravity.START | Gravity.CENTER_VERTICAL, rbCharging, rbSchedule, rbWifi, rbAnyConnection);

        // Listeners are attached after the initial setChecked, so that first value does not write
        // preferences or start the permission flow.
        rbCharging.setOnCheckedChangeListener(this);
        rbSchedule.setOnCheckedChangeListener(this);
        rbWifi.setOnCheckedChangeListener(this);
        rbAnyConnection.setOnCheckedChangeListener(this);
        toggleAutoUpload.setOnCheckedChangeListener(this);

        // Only the schedule button opens its dialog on a plain click; the charging dialog is
        // reached through the clickable span in its label.
        rbSchedule.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Refreshes the service references already filled in onCreateView.
        alarmMgr = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);
        powerManager = (PowerManager) requireActivity().getSystemService(Context.POWER_SERVICE);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending poll so the runnable does not run after the view is gone.
        if (permissionCheckHandler != null && permissionCheckRunnable != null) {
            permissionCheckHandler.removeCallbacks(permissionCheckRunnable);
        }
    }


    /**
     * Starts the dialog chain only when something is missing. Before Android 12 the exact-alarm
     * permission counts as granted.
     */
    private void checkRequiredPermissions() {
        boolean hasExactAlarmPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            hasExactAlarmPermission = alarmMgr.canScheduleExactAlarms();
        }

        String packageName = requireActivity().getPackageName();
        boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);

        if (!hasExactAlarmPermission || !isIgnoringBatteryOptimizations) {
            showPermissionDialog(hasExactAlarmPermission, isIgnoringBatteryOptimizations);
        }
    }

    /**
     * Shows one dialog at a time, and the exact-alarm one comes first. The battery dialog follows
     * later, from onActivityResult through checkForRemainingPermissions.
     */
    private void showPermissionDialog(boolean hasExactAlarmPermission, boolean isIgnoringBatteryOptimizations) {
        if (!hasExactAlarmPermission) {
            showExactAlarmPermissionDialog();
        } else if (!isIgnoringBatteryOptimizations) {
            showBatteryOptimizationPermissionDialog();
        }
    }

    private void showExactAlarmPermissionDialog() {
        if (ExactAlarmShowing)
            return;

        ExactAlarmShowing = true;
        // Show dialog using the dialog system
        ShowDialog(new onDialogListener() {
            @Override
            public void onBuildDoneListener(final Dialog dialog) {
                super.onBuildDoneListener(dialog);

                // Outside touches do not dismiss it; the buttons below are the paths that reset
                // ExactAlarmShowing.
                dialog.setCanceledOnTouchOutside(false);

                ImageView btnClose = (ImageView) dialog.findViewById(R.id.btn_close);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing abandons the whole flow: the preference and switch go off, and
                        // clearing isRequestingPermissions stops later resume checks from acting.
                        enableAutoUpload(false);
                        toggleAutoUpload.setChecked(false);
                        isRequestingPermissions = false;
                        ExactAlarmShowing = false;
                        dialog.dismiss();
                    }
                });

                Button btnGoToSettings = (Button) dialog.findViewById(R.id.btn_grant_permission);
                btnGoToSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isRequestingPermissions stays set, so the activity result and the
                        // following onResume continue the flow.
                        requestExactAlarmPermission();
                        ExactAlarmShowing = false;
                        dialog.dismiss();
                    }
                });

                MaterialCheckBox checkBox = (MaterialCheckBox) dialog.findViewById(R.id.checkbox_confirm);
                TextView btnNotNow = (TextView) dialog.findViewById(R.id.btn_not_now);
                // Not-now and its confirmation box are hidden and the button is disabled. Its
                // handler below acts only when the box is checked.
                btnNotNow.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                btnNotNow.setEnabled(false);
                btnNotNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkBox.isChecked()) {
                            enableAutoUpload(false);
                            toggleAutoUpload.setChecked(false);
                            isRequestingPermissions = false;
                            ExactAlarmShowing = false;
                            dialog.dismiss();
                        }
                    }
                });

                // Set dynamic text
                TextView tvDialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);
                // Fills the message with the app name.
                tvDialogMessage.setText(getString(R.string.dialog_exact_alarm_dynamic_message,
                        AppResUtil.getAppName(mContext)));


            }
        }, true, R.layout.dialog_exact_alarm_permission);
    }


    private void showBatteryOptimizationPermissionDialog() {
        if (BatteryOptimizationShowing)
            return;
        BatteryOptimizationShowing = true;
        // Show dialog using the dialog system
        ShowDialog(new onDialogListener() {
            @Override
            public void onBuildDoneListener(final Dialog dialog) {
                super.onBuildDoneListener(dialog);
                // As with the exact-alarm dialog, outside touches do not close it; each button
                // below clears BatteryOptimizationShowing.
                dialog.setCanceledOnTouchOutside(false);
                // Set up the close button listener
                ImageView btnClose = (ImageView) dialog.findViewById(R.id.btn_close);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enableAutoUpload(false);
                        toggleAutoUpload.setChecked(false);
                        isRequestingPermissions = false;
                        // Clearing the in-progress flag lets a later attempt request battery
                        // exemption again.
                        isBatteryOptimizationRequestInProgress = false;
                        BatteryOptimizationShowing = false;
                        dialog.dismiss();

                    }
                });

                Button btnGoToSettings = (Button) dialog.findViewById(R.id.btn_grant_permission);
                btnGoToSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The system dialog's answer comes back through onActivityResult under
                        // REQUEST_BATTERY_OPTIMIZATION.
                        requestBatteryOptimizationSystemDialog();
                        BatteryOptimizationShowing = false;
                        dialog.dismiss();
                    }
                });

                TextView btnNotNow = (TextView) dialog.findViewById(R.id.btn_not_now);
                MaterialCheckBox checkBox = (MaterialCheckBox) dialog.findViewById(R.id.checkbox_confirm);
                // Not-now is hidden here. Its handler mirrors the close button.
                btnNotNow.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                btnNotNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enableAutoUpload(false);
                        toggleAutoUpload.setChecked(false);
                        isRequestingPermissions = false;
                        isBatteryOptimizationRequestInProgress = false;
                        BatteryOptimizationShowing = false;
                        dialog.dismiss();
                    }
                });

                // Set dynamic text
                TextView tvDialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);
                tvDialogMessage.setText(getString(R.string.dialog_battery_optimization_dynamic_message,
                        AppResUtil.getAppName(mContext)));

            }
        }, true, R.layout.dialog_battery_optimization);
    }


    /**
     * Opens the system screen where the user allows exact alarms; the action string is the one
     * behind Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM. Below Android 12 nothing is launched,
     * which matches the permission counting as granted there.
     */
    private void requestExactAlarmPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Direct intent - works on Android 12+ devices
            Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
            startActivityForResult(intent, REQUEST_EXACT_ALARM_PERMISSION);
        }
    }

    /**
     * Entry into the battery step. The two flags stop a second dialog while a request or a dialog
     * is already open. The in-progress flag stays set until a battery dialog button or the system
     * result clears it.
     */
    private void requestBatteryOptimizationPermission() {
        // Check if request is already in progress
        if (isBatteryOptimizationRequestInProgress) {
            return;
        }

        if (BatteryOptimizationShowing) {
            return;
        }

        isBatteryOptimizationRequestInProgress = true;
        showBatteryOptimizationPermissionDialog();
    }


    /**
     * Asks the system to exempt this package from battery optimization; the package: URI names the
     * app. Later checks read the outcome from PowerManager, not from the result code.
     */
    private void requestBatteryOptimizationSystemDialog() {
        String packageName = requireActivity().getPackageName();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + packageName));
        startActivityForResult(intent, REQUEST_BATTERY_OPTIMIZATION);
    }

    /**
     * Used after the exact-alarm grant. It moves on to the battery step only when exemption is
     * still missing and no battery request is already underway.
     */
    private void checkForRemainingPermissions() {
        String packageName = requireActivity().getPackageName();
        boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);

        if (!isIgnoringBatteryOptimizations && !isBatteryOptimizationRequestInProgress) {
            requestBatteryOptimizationPermission();
        }
    }


    /**
     * True when both conditions hold. Before Android 12 only battery optimization decides it.
     */
    private boolean arePermissionsGranted() {
        boolean hasExactAlarmPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            hasExactAlarmPermission = alarmMgr.canScheduleExactAlarms();
        }

        String packageName = requireActivity().getPackageName();
        boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);

        return hasExactAlarmPermission && isIgnoringBatteryOptimizations;
    }


    @Override
    public void onResume() {
        super.onResume();
        mTracker.registerScreen("Auto Upload Screen");

        // Check if we just processed an ActivityResult
        if (justProcessedActivityResult) {
            // When returning from a settings screen, onActivityResult runs before onResume, so the
            // flag is consumed once here and later resumes check normally.
            justProcessedActivityResult = false;
            return; // Skip permission check to avoid conflicts
        }

        checkPermissionsOnResume();
    }

    /**
     * Acts only inside an active permission flow. With both grants present it finishes the flow at
     * once; otherwise startPermissionCheck polls and either finishes it or turns auto upload off
     * after three tries.
     */
    private void checkPermissionsOnResume() {
        // Only process if we're actively requesting permissions
        if (!isRequestingPermissions) {
            return;
        }

        // Check if all permissions are granted
        boolean hasExactAlarmPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            hasExactAlarmPermission = alarmMgr.canScheduleExactAlarms();
        }

        String packageName = requireActivity().getPackageName();
        boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);

        if (hasExactAlarmPermission && isIgnoringBatteryOptimizations) {
            // All permissions granted - proceed with normal flow
            enableAutoUpload(true);
            // The listener is attached here, so this change goes through onCheckedChanged too.
            // With the grants now present, that path calls enableAutoUpload(true) again and
            // records the toggle.
            toggleAutoUpload.setChecked(true);
            isRequestingPermissions = false;
            BatteryOptimizationShowing = false;
        } else {
            startPermissionCheck();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every view field it touches is already set.
        handleOnCreate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Set flag to indicate we just processed an ActivityResult
        justProcessedActivityResult = true;

        // Exact-alarm result, acted on only during a flow. Granted with battery already exempt:
        // the flag is cleared so onResume finishes the flow. Granted with exemption missing: the
        // battery dialog is shown and the flag stays set, so onResume does nothing meanwhile.
        // Denied: the flag is cleared so onResume starts polling, which ends with auto upload off
        // after three failed checks.
        if (requestCode == REQUEST_EXACT_ALARM_PERMISSION) {
            if (isRequestingPermissions) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    boolean permissionGranted = alarmMgr.canScheduleExactAlarms();

                    if (permissionGranted) {
                        // Permission granted - continue with battery optimization
                        checkForRemainingPermissions();
                        if (arePermissionsGranted()) {
                            // Nothing left to request - let the next onResume finish the flow
                            justProcessedActivityResult = false;
                        }
                    } else {
                        // Permission not granted - reset flag so user can try again
                        justProcessedActivityResult = false;
                    }
                }
            }
        }

        if (requestCode == REQUEST_BATTERY_OPTIMIZATION) {
            if (isRequestingPermissions) {
                // The result code is only logged. Clearing the flags lets the following onResume
                // re-read the real state from PowerManager.
                Log.d("BatteryPermissionAUF", "onActivityResult: REQUEST_BATTERY_OPTIMIZATION received, resultCode=" + resultCode);
                isBatteryOptimizationRequestInProgress = false;
                BatteryOptimizationShowing = false;
                justProcessedActivityResult = false;
            }
        }
    }


    /**
     * Runs after onCreateView. Its setChecked uses the same permission-aware value as
     * onCreateView, so it keeps the initial state set there.
     */
    private void handleOnCreate() {

        // Reads the stored settings; the switch uses the same permission-aware rule as
        // onCreateView.
        boolean isAutoUploadAllowed = BackupControlUtil.isAutoUploadEnabled(mContext);
        AutoUploadStatus autoUploadStatus = BackupControlUtil.getAutoUploadStatus(mContext);
        boolean uploadOnWifiOnly = BackupControlUtil.uploadOnWifiOnly(mContext);

        toggleAutoUpload.setChecked(isAutoUploadAllowed && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || arePermissionsGranted()));
        // If the stored status is neither charging nor schedule, both of these stay unchecked.
        rbCharging.setCheckedImmediately(autoUploadStatus == AutoUploadStatus.On_Charging);
        rbSchedule.setCheckedImmediately(autoUploadStatus == AutoUploadStatus.On_Schedule);
        rbWifi.setCheckedImmediately(uploadOnWifiOnly);
        rbAnyConnection.setCheckedImmediately(!uploadOnWifiOnly);

        String packageName = requireActivity().getPackageName();
        // The hover uses the stored flag plus battery exemption only; the exact-alarm permission
        // does not affect it.
        boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);
        // Auto upload is on and battery optimization is ignored - the hover container is not displayed
        if (isAutoUploadAllowed && isIgnoringBatteryOptimizations) {
            layoutContainerHover.setVisibility(View.GONE);
        } else {
            // Auto upload is off or battery optimization is still active
            layoutContainerHover.setVisibility(View.VISIBLE);
        }

        // Rebuilds both labels with their clickable customize links.
        updateChargingView();
        updateOnScheduleView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rbCharging:
                //open Charging Settings dialog
                if (oChargingSettingsDialog != null) {
                    oChargingSettingsDialog.dismiss();
                }
                // The cast requires the hosting activity to be a BaseFragmentActivity.
                oChargingSettingsDialog = new ChargingSettingsDialog((BaseFragmentActivity) mContext);
                oChargingSettingsDialog.build().show();
                break;

            case R.id.rbSchedule:
                // Built once. Its callback restores the radio selection after the dialog closes.
                if (oScheduleSettingsDialog == null) {
                    oScheduleSettingsDialog = new ScheduleSettingsDialog((BaseFragmentActivity) mContext, new ScheduleSettingsDialog.ScheduleSettingsDialogCallback() {
                        @Override
                        public void onSaveSchedule() {
                            rbSchedule.setChecked(true);
                        }

                        @Override
                        public void onCancelSchedule() {
                            // On cancel, a stored charging status rechecks charging; anything else
                            // leaves schedule checked.
                            if (BackupControlUtil.getAutoUploadStatus(mContext) == AutoUploadStatus.On_Charging) {
                                rbCharging.setChecked(true);
                            } else {
                                rbSchedule.setChecked(true);
                            }
                        }
                    });
                }
                mTracker.registerScreen("Schedule Dialog Screen");
                oScheduleSettingsDialog.build().show();
                break;

            default:
                break;
        }
    }


    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        switch (buttonView.getId()) {
            // Checking charging unchecks schedule and stores On_Charging. Unchecking only records
            // the metric.
            case R.id.rbCharging:
                if (isChecked) {
                    rbSchedule.setChecked(false);
                    handleChargingUploadStatus();
                }
                mTracker.registerSettingChanged("IsCharging Setting", Long.valueOf((isChecked ? 1 : 0)));
                break;
            case R.id.rbSchedule:
                // Checking schedule writes no status here; in this method only the charging choice
                // updates the stored status.
                if (isChecked) {
                    rbCharging.setChecked(false);
                }
                mTracker.registerSettingChanged("On Schedule Setting", Long.valueOf((isChecked ? 1 : 0)));
                break;
            case R.id.rbWifi:
                if (isChecked) {
                    handleConnectionType(true);
                    rbAnyConnection.setChecked(false);
                }
                mTracker.registerSettingChanged("Only Wifi Setting", Long.valueOf(((isChecked ? 1 : 0))));
                break;
            case R.id.rbAnyConnection:
                if (isChecked) {
                    handleConnectionType(false);
                    rbWifi.setChecked(false);
                }
                // The value is inverted so the shared metric reports the Wi-Fi-only state:
                // checking any connection records 0.
                mTracker.registerSettingChanged("Only Wifi Setting", Long.valueOf(((isChecked ? 0 : 1))));
                break;
            case R.id.toggleAutoUpload:
                // Example: the user flips the switch on while exact alarms are denied. The switch
                // is reset with the listener detached, so this case does not run again with false.
                // The dialog flags are cleared so a dialog can show, and checkRequiredPermissions
                // starts the chain.
                if (isChecked && !arePermissionsGranted()) {
                    toggleAutoUpload.setOnCheckedChangeListener(null);
                    toggleAutoUpload.setChecked(false);
                    toggleAutoUpload.setOnCheckedChangeListener(this);
                    isRequestingPermissions = true;
                    ExactAlarmShowing = false;
                    BatteryOptimizationShowing = false;

                    // Start the permission flow
                    checkRequiredPermissions();
                } else {
                    // Reached when turning off, or when turning on with both grants present.
                    enableAutoUpload(isChecked);
                    mTracker.registerSettingChanged("AutoUpload Toggle", Long.valueOf(((isChecked ? 1 : 0))));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Re-checks battery exemption itself: a request to enable while not exempt stores false
     * instead. In every case it writes the stored flag and lets ScheduleTimeUtil reset alarms. The
     * hover is hidden only when upload ends up enabled.
     */
    private void enableAutoUpload(boolean isEnabled) {
        String packageName = requireActivity().getPackageName();
        boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);

        if (isEnabled && !isIgnoringBatteryOptimizations) {
            toggleAutoUpload.setChecked(false);
            isEnabled = false;
        }
        SharedPrefUtil.setAutoUploadenabled(mContext, isEnabled);
        ScheduleTimeUtil.resetScheduleAlarmsIfNeeded(mContext);
        if (isEnabled && isIgnoringBatteryOptimizations) {
            layoutContainerHover.setVisibility(View.GONE);
        } else {
            layoutContainerHover.setVisibility(View.VISIBLE);
        }
    }

    private void handleChargingUploadStatus() {
        // Writes and resets alarms only on an actual change of status.
        if (SharedPrefUtil.getAutoUploadStatus(mContext) != AutoUploadStatus.On_Charging) {
            SharedPrefUtil.setAutoUploadStatus(mContext, AutoUploadStatus.On_Charging);
            ScheduleTimeUtil.resetScheduleAlarmsIfNeeded(mContext);
        }
    }

    private void handleConnectionType(boolean isWifi) {
        // Stores the Wi-Fi-only choice; alarms are not reset for this setting.
        SharedPrefUtil.setUploadOnWifiOnly(mContext, isWifi);
    }

    private void updateChargingView() {
        // Builds the label as the charging text followed by the customize word in parentheses.
        // That word is underlined and clickable, and a tap routes through onClick with rbCharging.
        final SpannableStringBuilder sb = new SpannableStringBuilder();
        final int fgColor = mContext.getResources().getColor(R.color.textview_color_blue);
        // Clickable colored span that opens the charging settings
        final CustomClickableSpan fcs = new CustomClickableSpan(fgColor) {
            @Override
            public void onClick(View view) {
                AutoUploadSettingsFrag.this.onClick(rbCharging);
            }
        };

        // Span to underline the text
        SpannableString ss = new SpannableString(getString(R.string.general_customize));
        UnderlineSpan underSpan = new UnderlineSpan();
        // Both spans cover the whole customize string, so the underline and the click area match.
        ss.setSpan(underSpan, 0, ss.length(), 0);
        ss.setSpan(fcs, 0, ss.length(), 0);
        sb.append(getString(R.string.upload_settings_charging_text));
        sb.append(" (").append(ss).append(")");
        rbCharging.setText(sb);
        // LinkMovementMethod is what delivers taps to the clickable span.
        rbCharging.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void updateOnScheduleView() {

        // Same layout as the charging label, with a set-schedule link that opens the schedule
        // dialog through onClick with rbSchedule.
        final SpannableStringBuilder sb = new SpannableStringBuilder();
        final int fgColor = mContext.getResources().getColor(R.color.textview_color_blue);
        // Clickable colored span that opens the schedule settings
        final CustomClickableSpan fcs = new CustomClickableSpan(fgColor) {
            @Override
            public void onClick(View widget) {
                AutoUploadSettingsFrag.this.onClick(rbSchedule);
            }
        };
        SpannableString ss = new SpannableString(getString(R.string.set_schedule_text));
        UnderlineSpan underSpan = new UnderlineSpan();
        ss.setSpan(underSpan, 0, ss.length(), 0);
        ss.setSpan(fcs, 0, ss.length(), 0);
        sb.append(getString(R.string.upload_settings_on_schedule));
        sb.append(" (").append(ss).append(")");
        rbSchedule.setText(sb);
    }

    private void showLoadingOverlay() {
        // Guarded because findViewById returns null when the layout lacks the id.
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingOverlay() {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Polls for the grants on the main thread with the loading overlay shown. Example: checks run
     * at about one, two and three seconds. If none sees both grants, the third (attempts equals
     * three, not below the limit) turns auto upload off.
     */
    private void startPermissionCheck() {
        permissionCheckAttempts = 0;
        showLoadingOverlay();
        if (permissionCheckHandler == null) {
            permissionCheckHandler = new Handler(Looper.getMainLooper());
        }
        // Removing any earlier runnable keeps a single poll chain running.
        if (permissionCheckRunnable != null) {
            permissionCheckHandler.removeCallbacks(permissionCheckRunnable);
        }
        permissionCheckRunnable = new Runnable() {
            @Override
            public void run() {
                permissionCheckAttempts++;

                // Check if all permissions are granted
                boolean hasExactAlarmPermission = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    hasExactAlarmPermission = alarmMgr.canScheduleExactAlarms();
                }
                String packageName = requireActivity().getPackageName();
                boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);
                if (hasExactAlarmPermission && isIgnoringBatteryOptimizations) {
                    // All permissions granted - proceed with normal flow
                    hideLoadingOverlay();
                    enableAutoUpload(true);
                    // Force visual update of the toggle button
                    toggleAutoUpload.setOnCheckedChangeListener(null);
                    toggleAutoUpload.setChecked(true);
                    toggleAutoUpload.setOnCheckedChangeListener(AutoUploadSettingsFrag.this);
                    isRequestingPermissions = false;
                    BatteryOptimizationShowing = false;

                } else {
                    // Not all permissions granted - continue checking, If the maximum number of attempts is not exceeded
                    if (permissionCheckAttempts < MAX_PERMISSION_CHECK_ATTEMPTS) {
                        // Continue checking
                        permissionCheckHandler.postDelayed(this, PERMISSION_CHECK_INTERVAL_MS);
                    } else {
                        // Not all permissions granted and reached maximum attempts
                        hideLoadingOverlay();
                        // Gives up: stores auto upload as off and ends the flow, so later resumes
                        // do not poll again.
                        enableAutoUpload(false);
                        // Force visual update of the toggle button
                        toggleAutoUpload.setOnCheckedChangeListener(null);
                        toggleAutoUpload.setChecked(false);
                        toggleAutoUpload.setOnCheckedChangeListener(AutoUploadSettingsFrag.this);
                        isRequestingPermissions = false;
                    }
                }
            }
        };
        // The first check runs one second after the call, not at once.
        permissionCheckHandler.postDelayed(permissionCheckRunnable, PERMISSION_CHECK_INTERVAL_MS);
    }
}
