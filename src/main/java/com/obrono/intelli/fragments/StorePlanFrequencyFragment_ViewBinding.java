/*
 * Connects the fragment's plan-frequency fields to views inside an inflated root and releases them
 * again. The constructor looks each view up by resource id, casts it to its declared type and
 * stores it on the fragment, so it must run on the inflated view before those fields are read.
 * After unbind, every field it set is null, and a second unbind throws.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;
import com.rey.material.widget.RadioButton;

public class StorePlanFrequencyFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value means the bindings were already
   * released.
   */
  private StorePlanFrequencyFragment target;

  public StorePlanFrequencyFragment_ViewBinding(StorePlanFrequencyFragment target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType throws if the id is missing from source, and the
    // quoted field name goes into that error message; every lookup below works the same way.
    target.mMonthlyOption =
        Utils.findRequiredViewAsType(source, R.id.monthly_frequency_view, "field 'mMonthlyOption'",
            ConstraintLayout.class);
    target.mYearlyOption =
        Utils.findRequiredViewAsType(source, R.id.yearly_frequency_view, "field 'mYearlyOption'",
            ConstraintLayout.class);
    target.mMonthlyFrequencyRB =
        Utils.findRequiredViewAsType(source, R.id.rb_store_frequency_monthly,
            "field 'mMonthlyFrequencyRB'", RadioButton.class);
    target.mYearlyFrequencyRB =
        Utils.findRequiredViewAsType(source, R.id.rb_store_frequency_yearly,
            "field 'mYearlyFrequencyRB'", RadioButton.class);
    target.rv_yearly_plan_price = Utils.findRequiredViewAsType(source, R.id.rv_yearly_plan_price,
        "field 'rv_yearly_plan_price'", TextView.class);
    target.rv_monthly_plan_price = Utils.findRequiredViewAsType(source, R.id.rv_monthly_plan_price,
        "field 'rv_monthly_plan_price'", TextView.class);
    target.layout_monthly_disabled =
        Utils.findRequiredViewAsType(source, R.id.layout_monthly_disabled,
            "field 'layout_monthly_disabled'", RelativeLayout.class);
    target.tvTitle =
        Utils.findRequiredViewAsType(source, R.id.tv_frequency_title, "field 'tvTitle'",
            TextView.class);
    target.tvYearlyBenefits =
        Utils.findRequiredViewAsType(source, R.id.tv_yearly_benefits, "field 'tvYearlyBenefits'",
            TextView.class);
    target.tv_monthly_label = Utils.findRequiredViewAsType(source, R.id.tv_monthly_label,
        "field 'tv_monthly_label'", TextView.class);
    target.tv_yearly_label =
        Utils.findRequiredViewAsType(source, R.id.tv_yearly_label, "field 'tv_yearly_label'",
            TextView.class);
  }

  @Override
  public void unbind() {
    // Reading into a local and then nulling the field is what makes a repeated unbind hit the
    // exception on the next line.
    StorePlanFrequencyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each view field stops the fragment from holding onto views from a layout it no
    // longer shows.
    target.mMonthlyOption = null;
    target.mYearlyOption = null;
    target.mMonthlyFrequencyRB = null;
    target.mYearlyFrequencyRB = null;
    target.rv_yearly_plan_price = null;
    target.rv_monthly_plan_price = null;
    target.layout_monthly_disabled = null;
    target.tvTitle = null;
    target.tvYearlyBenefits = null;
    target.tv_monthly_label = null;
    target.tv_yearly_label = null;
  }
}
