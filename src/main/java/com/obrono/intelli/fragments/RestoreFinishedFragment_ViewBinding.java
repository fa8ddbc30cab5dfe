/*
 * Finds the single full-view ImageView by id, checking its class, and stores it in the fragment.
 * Unbind clears both the field and the target reference, so calling unbind twice throws
 * IllegalStateException.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;

public class RestoreFinishedFragment_ViewBinding implements Unbinder {
  private RestoreFinishedFragment target;

  public RestoreFinishedFragment_ViewBinding(RestoreFinishedFragment target, View source) {
    this.target = target;

    target.iv_fullView = Utils.findRequiredViewAsType(source, R.id.iv_fullView, "field 'iv_fullView'", ImageView.class);
  }

  @Override
  public void unbind() {
    RestoreFinishedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_fullView = null;
  }
}
