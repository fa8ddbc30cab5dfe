/*
 * Connects DashboardFragment's view fields to the widgets of an already inflated layout, and
 * disconnects them later. The constructor looks up each widget by resource id under the given root
 * view and stores it directly in the matching fragment field. unbind() sets every one of those
 * fields back to null and drops the fragment reference. The two methods share only the target
 * field, which is how a repeated unbind() call is detected. The expected order is one construction
 * followed by one unbind().
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.obrono.intelli.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.yalantis.phoenix.PullToRefreshView;

import me.grantland.widget.AutofitTextView;

public class DashboardFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields get filled. It is non-null from construction until unbind() runs;
   * afterwards null marks the bindings as cleared.
   */
  private DashboardFragment target;

  @UiThread
  public DashboardFragment_ViewBinding(DashboardFragment target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call searches source for the id and casts the result to the
    // given class. A missing id, or a widget of another class, ends construction with an exception
    // whose message includes the quoted field description, so the layout must contain every id
    // listed here.
    target.btnBackupNow = Utils.findRequiredViewAsType(source, R.id.btn_dashboard_backupNow, "field 'btnBackupNow'", MaterialButton.class);
    target.btnUpgrade = Utils.findRequiredViewAsType(source, R.id.btn_dashboard_Upgrade, "field 'btnUpgrade'", MaterialButton.class);
    target.dashboardProgressCold = Utils.findRequiredViewAsType(source, R.id.dashboard_progress_cold, "field 'dashboardProgressCold'", CircularProgressBar.class);
    target.dashboardProgressInstant = Utils.findRequiredViewAsType(source, R.id.dashboard_progress_instant, "field 'dashboardProgressInstant'", CircularProgressBar.class);
    target.dashboard_progress_instant_label_textview = Utils.findRequiredViewAsType(source, R.id.dashboard_progress_instant_label_textView, "field 'dashboard_progress_instant_label_textview'", MaterialTextView.class);
    target.dashboard_progress_cold_label_textview = Utils.findRequiredViewAsType(source, R.id.dashboard_progress_cold_label_textView, "field 'dashboard_progress_cold_label_textview'", MaterialTextView.class);
    target.dashboard_instant_percentage = Utils.findRequiredViewAsType(source, R.id.dashboard_instant_percentage, "field 'dashboard_instant_percentage'", MaterialTextView.class);
    target.dashboard_cold_percentage = Utils.findRequiredViewAsType(source, R.id.dashboard_cold_percentage, "field 'dashboard_cold_percentage'", MaterialTextView.class);
    target.mPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.dashboard_pull_to_refresh, "field 'mPullToRefreshView'", PullToRefreshView.class);
    target.dashboard_backedup_files_count = Utils.findRequiredViewAsType(source, R.id.dashboard_backedup_files_count, "field 'dashboard_backedup_files_count'", TextView.class);
    target.dashboard_last_backup_date = Utils.findRequiredViewAsType(source, R.id.dashboard_last_backup_date, "field 'dashboard_last_backup_date'", TextView.class);
    // The field name and the layout id differ here: pendning_backup_title takes the widget with id
    // backup_date_title_text, so renaming either side must keep this pairing.
    target.pendning_backup_title = Utils.findRequiredViewAsType(source, R.id.backup_date_title_text, "field 'pendning_backup_title'", TextView.class);
    target.backed_up_title = Utils.findRequiredViewAsType(source, R.id.backed_up_title, "field 'backed_up_title'", TextView.class);
    // Both status text fields must be AutofitTextView widgets in the layout, not plain TextViews,
    // or the typed lookup fails.
    target.dashboard_status_text_label = Utils.findRequiredViewAsType(source, R.id.dashboard_status_text_label, "field 'dashboard_status_text_label'", AutofitTextView.class);
    // findRequiredView does the same lookup without a cast, so these fields receive a plain View.
    // Any widget type under that id is accepted; only a missing id fails.
    target.dashboard_not_activated_view = Utils.findRequiredView(source, R.id.dashboard_not_activated_view, "field 'dashboard_not_activated_view'");
    target.dashboard_no_mobiles_view = Utils.findRequiredView(source, R.id.dashboard_no_mobiles_view, "field 'dashboard_no_mobiles_view'");
    target.dashboard_root_view = Utils.findRequiredView(source, R.id.dashboard_root_view, "field 'dashboard_root_view'");
    target.dashboard_status_txt = Utils.findRequiredViewAsType(source, R.id.dashboard_status_txt, "field 'dashboard_status_txt'", AutofitTextView.class);
    target.horizontal_progressBar = Utils.findRequiredViewAsType(source, R.id.horizontal_progressBar, "field 'horizontal_progressBar'", NumberProgressBar.class);
    target.dashboard_status_header = Utils.findRequiredView(source, R.id.dashboard_status_header, "field 'dashboard_status_header'");
    target.errorView = Utils.findRequiredView(source, R.id.errorView, "field 'errorView'");
    target.no_permission_error = Utils.findRequiredView(source, R.id.no_permission_error, "field 'no_permission_error'");
    target.coldStorageProgressView = Utils.findRequiredView(source, R.id.cold_storage_progress_view, "field 'coldStorageProgressView'");
    target.hotStorageProgressView = Utils.findRequiredView(source, R.id.hot_storage_progress_view, "field 'hotStorageProgressView'");
    target.dashboardFragmentRoot = Utils.findRequiredView(source, R.id.dashboard_fragment_root, "field 'dashboardFragmentRoot'");
    target.v_emptyFooter = Utils.findRequiredViewAsType(source, R.id.v_emptyFooter, "field 'v_emptyFooter'", TextView.class);
    target.switch_Auto_Delete = Utils.findRequiredViewAsType(source, R.id.dashboard_auto_delete_switch, "field 'switch_Auto_Delete'", SwitchCompat.class);
    target.tv_AutoDeleteText = Utils.findRequiredViewAsType(source, R.id.tv_auto_delete_text, "field 'tv_AutoDeleteText'", TextView.class);
    target.tv_NoMobileTitle = Utils.findRequiredViewAsType(source, R.id.dashboard_activate_text_title_nomobile, "field 'tv_NoMobileTitle'", TextView.class);
    target.tv_NoMobileText = Utils.findRequiredViewAsType(source, R.id.tv_protect_this_device_desc_nomobile, "field 'tv_NoMobileText'", TextView.class);
    // Bound as a ConstraintLayout, so the widget with id save_space must be that class or a
    // subclass, or the cast check fails.
    target.mSaveSpaceRelativeLayout = Utils.findRequiredViewAsType(source, R.id.save_space, "field 'mSaveSpaceRelativeLayout'", ConstraintLayout.class);
    target.mainCardView = Utils.findRequiredView(source, R.id.main_cardView, "field 'mainCardView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local lets the method clear this.target before touching the fragment's fields.
    DashboardFragment target = this.target;
    // A second call finds target already null and fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the fragment no longer holds references to these views, and any later read of
    // these fields in the fragment sees null.
    target.btnBackupNow = null;
    target.btnUpgrade = null;
    target.dashboardProgressCold = null;
    target.dashboardProgressInstant = null;
    target.dashboard_progress_instant_label_textview = null;
    target.dashboard_progress_cold_label_textview = null;
    target.dashboard_instant_percentage = null;
    target.dashboard_cold_percentage = null;
    target.mPullToRefreshView = null;
    target.dashboard_backedup_files_count = null;
    target.dashboard_last_backup_date = null;
    target.pendning_backup_title = null;
    target.backed_up_title = null;
    target.dashboard_status_text_label = null;
    target.dashboard_not_activated_view = null;
    target.dashboard_no_mobiles_view = null;
    target.dashboard_root_view = null;
    target.dashboard_status_txt = null;
    target.horizontal_progressBar = null;
    target.dashboard_status_header = null;
    target.errorView = null;
    target.no_permission_error = null;
    target.coldStorageProgressView = null;
    target.hotStorageProgressView = null;
    target.dashboardFragmentRoot = null;
    target.v_emptyFooter = null;
    target.switch_Auto_Delete = null;
    target.tv_AutoDeleteText = null;
    target.tv_NoMobileTitle = null;
    target.tv_NoMobileText = null;
    target.mSaveSpaceRelativeLayout = null;
    target.mainCardView = null;
  }
}
