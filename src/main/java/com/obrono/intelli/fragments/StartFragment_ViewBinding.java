/*
 * Binds StartFragment's buttons, logo, terms text and background image to views found by id under
 * a root view, and clears them on unbind. Each lookup is required and type-checked. unbind() can
 * succeed only once, since it nulls target first and throws IllegalStateException when called
 * again.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;
import com.google.android.material.button.MaterialButton;

public class StartFragment_ViewBinding implements Unbinder {
  private StartFragment target;

  public StartFragment_ViewBinding(StartFragment target, View source) {
    this.target = target;

    target.btn_create_new_account = Utils.findRequiredViewAsType(source, R.id.btn_create_new_account, "field 'btn_create_new_account'", MaterialButton.class);
    target.btn_sign_in = Utils.findRequiredViewAsType(source, R.id.btn_sign_in, "field 'btn_sign_in'", MaterialButton.class);
    // The logo field is bound from the id intelli_logo and the background from layout_background,
    // whose view must be an ImageView.
    target.mLogoImageView = Utils.findRequiredViewAsType(source, R.id.intelli_logo, "field 'mLogoImageView'", ImageView.class);
    target.termsTextView = Utils.findRequiredViewAsType(source, R.id.terms_and_conditions, "field 'termsTextView'", TextView.class);
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.layout_background, "field 'backgroundImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    StartFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_create_new_account = null;
    target.btn_sign_in = null;
    target.mLogoImageView = null;
    target.termsTextView = null;
    target.backgroundImage = null;
  }
}
