/*
 * Connects RestoreFragment's view fields to the views in its inflated layout, and disconnects them
 * afterwards. The constructor looks up each view by resource id inside the given root view and
 * assigns it straight into the fragment's fields. unbind() reverses this. A restore list, two
 * header labels, a hint, loading, empty and error views, a retry button, a footer and a restore
 * button are covered.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;
import com.google.android.material.button.MaterialButton;

public class RestoreFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind(). Null here marks the binding as already released.
   */
  private RestoreFragment target;

  /**
   * Must run after the layout is inflated. If any id is absent from that layout, or the view is
   * not of the requested class, ButterKnife throws an exception whose message names the field.
   */
  public RestoreFragment_ViewBinding(RestoreFragment target, View source) {
    this.target = target;

    target.mRestoreRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_restore_list, "field 'mRestoreRecyclerView'", RecyclerView.class);
    target.restore_header_Path = Utils.findRequiredViewAsType(source, R.id.restore_header_Path, "field 'restore_header_Path'", TextView.class);
    target.restore_header_count = Utils.findRequiredViewAsType(source, R.id.restore_header_count, "field 'restore_header_count'", TextView.class);
    target.tvLongClickHint = Utils.findRequiredViewAsType(source, R.id.tvRestore_click_hint, "field 'tvLongClickHint'", TextView.class);
    target.restore_fragment_loading_view = Utils.findRequiredView(source, R.id.restore_fragment_loading_view, "field 'restore_fragment_loading_view'");
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.restore_empty_layout, "field 'mEmptyView'", TextView.class);
    target.mErrorView = Utils.findRequiredView(source, R.id.rl_general_error_layout, "field 'mErrorView'");
    target.btn_general_Err_retry = Utils.findRequiredViewAsType(source, R.id.btn_general_Err_retry, "field 'btn_general_Err_retry'", MaterialButton.class);
    target.ll_restore_footer_buttons = Utils.findRequiredView(source, R.id.ll_restore_footer_buttons, "field 'll_restore_footer_buttons'");
    target.restore_button = Utils.findRequiredView(source, R.id.restore_button, "field 'restore_button'");
  }

  @Override
  public void unbind() {
    RestoreFragment target = this.target;
    // A second unbind() call fails at this check rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binder drops its reference to the fragment even though the
    // fragment keeps existing.
    this.target = null;

    // Nulling every bound field lets the fragment release its view hierarchy once its view is
    // destroyed.
    target.mRestoreRecyclerView = null;
    target.restore_header_Path = null;
    target.restore_header_count = null;
    target.tvLongClickHint = null;
    target.restore_fragment_loading_view = null;
    target.mEmptyView = null;
    target.mErrorView = null;
    target.btn_general_Err_retry = null;
    target.ll_restore_footer_buttons = null;
    target.restore_button = null;
  }
}
