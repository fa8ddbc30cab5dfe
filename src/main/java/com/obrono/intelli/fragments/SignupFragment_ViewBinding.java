/*
 * Binds SignupFragment's view fields to views found by id under a root view, and clears them again
 * on unbind. The constructor assigns each field through Utils.findRequiredViewAsType, which
 * receives the field's description for its error message and the expected view class. unbind()
 * nulls the same fields and works only once: it clears target before nulling, and a second call
 * finds target null and throws IllegalStateException.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class SignupFragment_ViewBinding implements Unbinder {
  private SignupFragment target;

  /**
   * The source view must contain every listed id with a view of the given type; each lookup is
   * required, not optional.
   */
  public SignupFragment_ViewBinding(SignupFragment target, View source) {
    this.target = target;

    target.et_signup_licenseKey = Utils.findRequiredViewAsType(source, R.id.et_signup_licenseKey, "field 'et_signup_licenseKey'", TextInputEditText.class);
    // Field and id names differ here: the layout field is bound to input_layout_licenseKey.
    target.ti_signup_licenseKey = Utils.findRequiredViewAsType(source, R.id.input_layout_licenseKey, "field 'ti_signup_licenseKey'", TextInputLayout.class);
    target.et_signup_EmailAddress = Utils.findRequiredViewAsType(source, R.id.et_signup_EmailAddress, "field 'et_signup_EmailAddress'", TextInputEditText.class);
    target.et_signup_Password = Utils.findRequiredViewAsType(source, R.id.et_signup_Password, "field 'et_signup_Password'", TextInputEditText.class);
    target.et_signup_confirm_password = Utils.findRequiredViewAsType(source, R.id.et_signup_confirm_password, "field 'et_signup_confirm_password'", TextInputEditText.class);
    target.et_signup_fullname = Utils.findRequiredViewAsType(source, R.id.et_signup_fullname, "field 'et_signup_fullname'", TextInputEditText.class);
    target.btn_signup = Utils.findRequiredViewAsType(source, R.id.btn_signup, "field 'btn_signup'", MaterialButton.class);
    target.tv_signin_instead_of_signup = Utils.findRequiredViewAsType(source, R.id.tv_signin_instead_of_signup, "field 'tv_signin_instead_of_signup'", TextView.class);
    target.identity_provider_login_layout = Utils.findRequiredViewAsType(source, R.id.identity_provider_login_layout, "field 'identity_provider_login_layout'", RelativeLayout.class);
    // The provider buttons are bound from ids named btn_login_facebook and btn_login_google.
    target.btnFacebookLogin = Utils.findRequiredViewAsType(source, R.id.btn_login_facebook, "field 'btnFacebookLogin'", MaterialButton.class);
    target.btnGoogleLogin = Utils.findRequiredViewAsType(source, R.id.btn_login_google, "field 'btnGoogleLogin'", MaterialButton.class);
  }

  @Override
  public void unbind() {
    SignupFragment target = this.target;
    // Guards against a second unbind after the bindings are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_signup_licenseKey = null;
    target.ti_signup_licenseKey = null;
    target.et_signup_EmailAddress = null;
    target.et_signup_Password = null;
    target.et_signup_confirm_password = null;
    target.et_signup_fullname = null;
    target.btn_signup = null;
    target.tv_signin_instead_of_signup = null;
    target.identity_provider_login_layout = null;
    target.btnFacebookLogin = null;
    target.btnGoogleLogin = null;
  }
}
