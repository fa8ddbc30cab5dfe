/*
 * Binds the fragment's RecyclerView field to the inflated layout and clears that field again on
 * unbind.
 */
package com.obrono.intelli.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;

public class EarnFreeSpaceFragment_ViewBinding implements Unbinder {
  private EarnFreeSpaceFragment target;

  @UiThread
  public EarnFreeSpaceFragment_ViewBinding(EarnFreeSpaceFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout lacks this id or the view is not a RecyclerView,
    // so a layout change surfaces at bind time.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_earn_free_space_recycler, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EarnFreeSpaceFragment target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
