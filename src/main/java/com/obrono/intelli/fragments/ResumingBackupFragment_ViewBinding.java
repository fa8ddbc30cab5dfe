/*
 * Connects ResumingBackupFragment's view fields to its inflated layout, and clears them in
 * unbind(). There are eighteen views: total and import progress bars with their labels, a
 * selection area with a device RecyclerView and restore button, title, description and hint texts,
 * a spinner, a determinate progress container, and skip and cancel buttons. The constructor
 * resolves each id inside the given root view. Duplicate id names shared with the restore progress
 * layout therefore resolve to this layout's own views. unbind() detaches the binder from the
 * fragment and nulls every field so the old views can be released.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.obrono.intelli.R;
import com.github.ybq.android.spinkit.SpinKitView;
import com.rey.material.widget.Button;

public class ResumingBackupFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(). Afterwards, this binder no longer references the
   * fragment.
   */
  private ResumingBackupFragment target;

  /**
   * Must be given the root of the inflated resuming layout. If any id is missing, or a view is not
   * of the requested class, ButterKnife throws an exception naming the field, so the fragment
   * never runs with a partly bound set.
   */
  public ResumingBackupFragment_ViewBinding(ResumingBackupFragment target, View source) {
    this.target = target;

    // restore_total_progress_bar, fragment_restore_current_file_name and
    // fragment_import_progress_count are also used by the restore progress layout. The lookups are
    // scoped to source, so they do not cross between the two screens.
    target.mTotalProgressBar = Utils.findRequiredViewAsType(source, R.id.restore_total_progress_bar, "field 'mTotalProgressBar'", RoundCornerProgressBar.class);
    target.mRestorePercentageText = Utils.findRequiredViewAsType(source, R.id.restore_progress_percentage_text, "field 'mRestorePercentageText'", TextView.class);
    target.mImportProgressBar = Utils.findRequiredViewAsType(source, R.id.rcp_resuming_importing_progress_bar, "field 'mImportProgressBar'", RoundCornerProgressBar.class);
    target.mCurrentFileName = Utils.findRequiredViewAsType(source, R.id.fragment_restore_current_file_name, "field 'mCurrentFileName'", TextView.class);
    target.mCurrentProgressCounter = Utils.findRequiredViewAsType(source, R.id.fragment_restore_progress_counter, "field 'mCurrentProgressCounter'", TextView.class);
    target.mCurrentProgressSize = Utils.findRequiredViewAsType(source, R.id.fragment_restore_progresssize, "field 'mCurrentProgressSize'", TextView.class);
    target.mImportProgressCount = Utils.findRequiredViewAsType(source, R.id.fragment_import_progress_count, "field 'mImportProgressCount'", TextView.class);
    // The selection, progress-parent and determinate-parent containers are fetched without a type
    // check, as plain Views.
    target.mRestoreSelectionView = Utils.findRequiredView(source, R.id.resuming_restore_selection_parent_view, "field 'mRestoreSelectionView'");
    target.mRestoreProgressParentView = Utils.findRequiredView(source, R.id.resume_progress_parent_view, "field 'mRestoreProgressParentView'");
    target.mResumeDeviceRecylcer = Utils.findRequiredViewAsType(source, R.id.rv_resuming_backup_restore_selection, "field 'mResumeDeviceRecylcer'", RecyclerView.class);
    // The restore, skip and cancel buttons are requested as the rey material Button class, not
    // MaterialButton. The layout must declare that class for these lookups to succeed.
    target.mRestoreButton = Utils.findRequiredViewAsType(source, R.id.btn_resuming_backup_restore_btn, "field 'mRestoreButton'", Button.class);
    target.tv_fragment_title = Utils.findRequiredViewAsType(source, R.id.tv_resuming_device_title, "field 'tv_fragment_title'", TextView.class);
    target.tv_fragment_description = Utils.findRequiredViewAsType(source, R.id.tv_resuming_device_description, "field 'tv_fragment_description'", TextView.class);
    target.tv_fragment_hint = Utils.findRequiredViewAsType(source, R.id.tv_resuming_backup_hint, "field 'tv_fragment_hint'", TextView.class);
    target.mIndeterminateProgressView = Utils.findRequiredViewAsType(source, R.id.resuming_spinKit_view, "field 'mIndeterminateProgressView'", SpinKitView.class);
    target.mDeterminateProgressParentView = Utils.findRequiredView(source, R.id.resuming_determinite_progress_parent_view, "field 'mDeterminateProgressParentView'");
    target.mSkipButton = Utils.findRequiredViewAsType(source, R.id.aor_btn_skip_backup_activation, "field 'mSkipButton'", Button.class);
    target.mCancelRestoreButton = Utils.findRequiredViewAsType(source, R.id.btn_resuming_backup_cancel_btn, "field 'mCancelRestoreButton'", Button.class);
  }

  @Override
  public void unbind() {
    ResumingBackupFragment target = this.target;
    // A second unbind() stops here with an exception, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binder drops the fragment even while its fields are being reset below.
    this.target = null;

    target.mTotalProgressBar = null;
    target.mRestorePercentageText = null;
    target.mImportProgressBar = null;
    target.mCurrentFileName = null;
    target.mCurrentProgressCounter = null;
    target.mCurrentProgressSize = null;
    target.mImportProgressCount = null;
    target.mRestoreSelectionView = null;
    target.mRestoreProgressParentView = null;
    target.mResumeDeviceRecylcer = null;
    target.mRestoreButton = null;
    target.tv_fragment_title = null;
    target.tv_fragment_description = null;
    target.tv_fragment_hint = null;
    target.mIndeterminateProgressView = null;
    target.mDeterminateProgressParentView = null;
    target.mSkipButton = null;
    target.mCancelRestoreButton = null;
  }
}
