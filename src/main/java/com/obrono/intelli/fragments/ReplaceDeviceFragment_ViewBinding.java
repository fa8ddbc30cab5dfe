/*
 * Finds the fragment's four annotated views by id, stores them in its fields, and clears them
 * again on unbind. Each lookup is required, so a layout missing any of these ids fails at bind
 * time with a message naming the field.
 */
package com.obrono.intelli.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;

public class ReplaceDeviceFragment_ViewBinding implements Unbinder {
  private ReplaceDeviceFragment target;

  public ReplaceDeviceFragment_ViewBinding(ReplaceDeviceFragment target, View source) {
    this.target = target;

    // Only the list is checked against a class (RecyclerView); the other three are kept as plain
    // Views.
    target.mreplacedeviceRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_replacedevice_list, "field 'mreplacedeviceRecyclerView'", RecyclerView.class);
    target.replacedevice_fragment_loading_view = Utils.findRequiredView(source, R.id.replacedevice_fragment_loading_view, "field 'replacedevice_fragment_loading_view'");
    target.mEmptyView = Utils.findRequiredView(source, R.id.replacedevice_empty_layout, "field 'mEmptyView'");
    target.mErrorView = Utils.findRequiredView(source, R.id.replace__error_view, "field 'mErrorView'");
  }

  @Override
  public void unbind() {
    ReplaceDeviceFragment target = this.target;
    // The target is cleared before the fields, so a second unbind throws here instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mreplacedeviceRecyclerView = null;
    target.replacedevice_fragment_loading_view = null;
    target.mEmptyView = null;
    target.mErrorView = null;
  }
}
