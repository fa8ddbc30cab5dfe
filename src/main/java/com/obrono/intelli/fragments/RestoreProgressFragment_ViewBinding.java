/*
 * Connects RestoreProgressFragment's ten view fields to its inflated layout and clears them again
 * on unbind(). These are the two progress bars, the labels, the root and retry views and the
 * cancel button. The fragment's onCreateView reaches this class through ButterKnife.bind. Every
 * progress update and result dialog in that fragment depends on these assignments having succeeded
 * first.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.obrono.intelli.R;
import com.google.android.material.button.MaterialButton;

public class RestoreProgressFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind(), which is how a repeated unbind is detected.
   */
  private RestoreProgressFragment target;

  /**
   * Runs while the view is being created. A missing id, or a view that is not a
   * RoundCornerProgressBar, TextView or MaterialButton as requested, throws an exception naming
   * the field. Binding therefore fails before any progress callback can touch a null field.
   */
  public RestoreProgressFragment_ViewBinding(RestoreProgressFragment target, View source) {
    this.target = target;

    target.mTotalProgressBar = Utils.findRequiredViewAsType(source, R.id.restore_total_progress_bar, "field 'mTotalProgressBar'", RoundCornerProgressBar.class);
    target.mImportProgressBar = Utils.findRequiredViewAsType(source, R.id.fragment_restore_import_progress_bar, "field 'mImportProgressBar'", RoundCornerProgressBar.class);
    target.mCurrentFileName = Utils.findRequiredViewAsType(source, R.id.fragment_restore_current_file_name, "field 'mCurrentFileName'", TextView.class);
    target.restore_progress_count = Utils.findRequiredViewAsType(source, R.id.restore_progress_count, "field 'restore_progress_count'", TextView.class);
    target.fragment_restore_progress_size = Utils.findRequiredViewAsType(source, R.id.fragment_restore_progress_size, "field 'fragment_restore_progress_size'", TextView.class);
    target.mImportProgressCount = Utils.findRequiredViewAsType(source, R.id.fragment_import_progress_count, "field 'mImportProgressCount'", TextView.class);
    // mRootView, mRootRetryView and mRootRestoreProgressView are fetched as plain Views, since the
    // fragment only toggles their visibility or alpha.
    target.mRootView = Utils.findRequiredView(source, R.id.progress_layout_root_view, "field 'mRootView'");
    target.mCancelRestoreButton = Utils.findRequiredViewAsType(source, R.id.mCancelRestoreButton, "field 'mCancelRestoreButton'", MaterialButton.class);
    target.mRootRetryView = Utils.findRequiredView(source, R.id.retry_view, "field 'mRootRetryView'");
    target.mRootRestoreProgressView = Utils.findRequiredView(source, R.id.rl_restore_progress_bars, "field 'mRootRestoreProgressView'");
  }

  @Override
  public void unbind() {
    RestoreProgressFragment target = this.target;
    // Repeating unbind() fails here instead of silently clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's mRootView is null, so its progress-update null check skips
    // rendering.
    target.mTotalProgressBar = null;
    target.mImportProgressBar = null;
    target.mCurrentFileName = null;
    target.restore_progress_count = null;
    target.fragment_restore_progress_size = null;
    target.mImportProgressCount = null;
    target.mRootView = null;
    target.mCancelRestoreButton = null;
    target.mRootRetryView = null;
    target.mRootRestoreProgressView = null;
  }
}
