/*
 * Binds DataSelectionsFragment's single save button field, btn_ds_save, to the MaterialButton with
 * that id in an inflated layout, and unbind() sets it back to null. A missing or mismatched widget
 * throws during construction, and a second unbind() throws IllegalStateException.
 */
package com.obrono.intelli.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;
import com.google.android.material.button.MaterialButton;

public class DataSelectionsFragment_ViewBinding implements Unbinder {
  private DataSelectionsFragment target;

  @UiThread
  public DataSelectionsFragment_ViewBinding(DataSelectionsFragment target, View source) {
    this.target = target;

    target.btn_ds_save = Utils.findRequiredViewAsType(source, R.id.btn_ds_save, "field 'btn_ds_save'", MaterialButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DataSelectionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_ds_save = null;
  }
}
