/*
 * Binds and releases the two bottom-button views of StoreContainerFragment. The constructor looks
 * up each id in the inflated view and assigns it to the target's field, failing if a view is
 * missing or has the wrong type. unbind clears those fields and drops the target, so a second
 * unbind call throws.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;
import com.google.android.material.button.MaterialButton;

public class StoreContainerFragment_ViewBinding implements Unbinder {
  private StoreContainerFragment target;

  @UiThread
  public StoreContainerFragment_ViewBinding(StoreContainerFragment target, View source) {
    this.target = target;

    target.btnGeneralStoreLayout = Utils.findRequiredViewAsType(source, R.id.store_bottom_btn_layout, "field 'btnGeneralStoreLayout'", LinearLayout.class);
    target.btnGeneralStore = Utils.findRequiredViewAsType(source, R.id.store_bottom_btn, "field 'btnGeneralStore'", MaterialButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreContainerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnGeneralStoreLayout = null;
    target.btnGeneralStore = null;
  }
}
