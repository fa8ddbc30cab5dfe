/*
 * Binds AIActivity's annotated view fields by finding each id under a source view, by default the
 * window's decor view, and clears them again on unbind. Each lookup throws if its id is missing
 * or, for typed fields, if the view has the wrong class, so a layout lacking any of the seven ids
 * fails at bind time. unbind works once; a second call throws IllegalStateException.
 */
package com.obrono.intelli.activities;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;
import com.obrono.intelli.customviews.CustomViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public class AIActivity_ViewBinding implements Unbinder {
  private AIActivity target;

  public AIActivity_ViewBinding(AIActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AIActivity_ViewBinding(AIActivity target, View source) {
    this.target = target;

    target.mRootCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.root_coordinator, "field 'mRootCoordinatorLayout'", CoordinatorLayout.class);
    target.blurOverlayView = Utils.findRequiredView(source, R.id.blured_view, "field 'blurOverlayView'");
    target.viewPagerCotnainer = Utils.findRequiredView(source, R.id.discover_view_pager_container, "field 'viewPagerCotnainer'");
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", CustomViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.detailsView = Utils.findRequiredView(source, R.id.discover_details_view, "field 'detailsView'");
  }

  @Override
  public void unbind() {
    AIActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated unbind hits the check above instead
    // of writing to the activity again.
    this.target = null;

    target.mRootCoordinatorLayout = null;
    target.blurOverlayView = null;
    target.viewPagerCotnainer = null;
    target.mAppBar = null;
    target.mViewPager = null;
    target.tabLayout = null;
    target.detailsView = null;
  }
}
