/*
 * Binds seven views of ReplaceOrAddDeviceFragment by id and nulls them on unbind. Five are checked
 * against a widget class: the add, replace and upgrade buttons as MaterialButton, and the two skip
 * buttons as the Button from com.rey.material.widget, matching the fragment's field types. The two
 * panels stay plain Views. An id missing from the layout, or a view of the wrong class, makes the
 * constructor throw with the field named in the message. Once unbind has run, the target reference
 * is gone.
 */
package com.obrono.intelli.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;
import com.google.android.material.button.MaterialButton;
import com.rey.material.widget.Button;

public class ReplaceOrAddDeviceFragment_ViewBinding implements Unbinder {
  private ReplaceOrAddDeviceFragment target;

  public ReplaceOrAddDeviceFragment_ViewBinding(ReplaceOrAddDeviceFragment target, View source) {
    this.target = target;

    target.aor_btn_add_new_device = Utils.findRequiredViewAsType(source, R.id.aor_btn_add_new_device, "field 'aor_btn_add_new_device'", MaterialButton.class);
    target.aor_btn_replace_device = Utils.findRequiredViewAsType(source, R.id.aor_btn_replace_device, "field 'aor_btn_replace_device'", MaterialButton.class);
    target.aor_btn_skip_backup_activation = Utils.findRequiredViewAsType(source, R.id.aor_btn_skip_backup_activation, "field 'aor_btn_skip_backup_activation'", Button.class);
    target.aor_btn_skip_backup_activation_no_licenses = Utils.findRequiredViewAsType(source, R.id.aor_btn_skip_backup_activation_no_licenses, "field 'aor_btn_skip_backup_activation_no_licenses'", Button.class);
    target.aor_btn_upgrade_account = Utils.findRequiredViewAsType(source, R.id.aor_btn_upgrade_account, "field 'aor_btn_upgrade_account'", MaterialButton.class);
    target.mReplaceDeviceView = Utils.findRequiredView(source, R.id.replace_or_add_device_view, "field 'mReplaceDeviceView'");
    target.mExceededDevicesErrorView = Utils.findRequiredView(source, R.id.exceeded_devices_error_view, "field 'mExceededDevicesErrorView'");
  }

  @Override
  public void unbind() {
    ReplaceOrAddDeviceFragment target = this.target;
    // A second unbind throws here, because the first one set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.aor_btn_add_new_device = null;
    target.aor_btn_replace_device = null;
    target.aor_btn_skip_backup_activation = null;
    target.aor_btn_skip_backup_activation_no_licenses = null;
    target.aor_btn_upgrade_account = null;
    target.mReplaceDeviceView = null;
    target.mExceededDevicesErrorView = null;
  }
}
