/*
 * ButterKnife binding for ActivateDeviceBackupFragment. The constructor looks up the two buttons
 * and the hint text by id and assigns them to the fragment's fields, and unbind clears them again.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;
import com.google.android.material.button.MaterialButton;
import com.rey.material.widget.Button;

public class ActivateDeviceBackupFragment_ViewBinding implements Unbinder {
    private ActivateDeviceBackupFragment target;

    /**
     * Each lookup is required: a missing view or a wrong type raises an error whose message uses
     * the given field description.
     */
    public ActivateDeviceBackupFragment_ViewBinding(ActivateDeviceBackupFragment target, View source) {
        this.target = target;

        target.btn_start_backup_activation = Utils.findRequiredViewAsType(source, R.id.btn_start_backup_activation, "field 'btn_start_backup_activation'", MaterialButton.class);
        target.btn_skip_backup_activation = Utils.findRequiredViewAsType(source, R.id.btn_skip_backup_activation, "field 'btn_skip_backup_activation'", Button.class);
        target.tv_activate_backup_hint = Utils.findRequiredViewAsType(source, R.id.tv_activate_backup_hint, "field 'tv_activate_backup_hint'", TextView.class);
    }

    @Override
    public void unbind() {
        ActivateDeviceBackupFragment target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btn_start_backup_activation = null;
        target.btn_skip_backup_activation = null;
        target.tv_activate_backup_hint = null;
    }
}
