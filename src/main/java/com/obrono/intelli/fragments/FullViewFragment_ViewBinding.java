/*
 * ButterKnife binding for FullViewFragment: the constructor finds the image view, root view and
 * loading view in source by id and stores them in the fragment's fields, failing if any is
 * missing. unbind nulls those fields and clears the target, so a second call throws
 * IllegalStateException.
 */
package com.obrono.intelli.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;
import com.obrono.intelligentgallery.lib.views.GestureImageView;

public class FullViewFragment_ViewBinding implements Unbinder {
  private FullViewFragment target;

  public FullViewFragment_ViewBinding(FullViewFragment target, View source) {
    this.target = target;

    target.iv_fullView = Utils.findRequiredViewAsType(source, R.id.iv_fullView, "field 'iv_fullView'", GestureImageView.class);
    target.mRootView = Utils.findRequiredView(source, R.id.full_view_fragment_root, "field 'mRootView'");
    target.mLoadingView = Utils.findRequiredView(source, R.id.img_loading_view_full, "field 'mLoadingView'");
  }

  @Override
  public void unbind() {
    FullViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_fullView = null;
    target.mRootView = null;
    target.mLoadingView = null;
  }
}
