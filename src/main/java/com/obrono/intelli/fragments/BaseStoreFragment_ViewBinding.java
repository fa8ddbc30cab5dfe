/*
 * Fills BaseStoreFragment's list and upgrade-question fields from the inflated view by id, failing
 * at once if either view is missing or of the wrong type. unbind nulls both fields and the target,
 * so it works only once.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;

public class BaseStoreFragment_ViewBinding implements Unbinder {
  private BaseStoreFragment target;

  public BaseStoreFragment_ViewBinding(BaseStoreFragment target, View source) {
    this.target = target;

    target.mStoreRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_store_list, "field 'mStoreRecyclerView'", RecyclerView.class);
    target.tvUpgradeQuestion = Utils.findRequiredViewAsType(source, R.id.tv_upgrade_question, "field 'tvUpgradeQuestion'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseStoreFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStoreRecyclerView = null;
    target.tvUpgradeQuestion = null;
  }
}
