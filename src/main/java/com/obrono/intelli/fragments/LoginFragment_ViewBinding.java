/*
 * Fills the login fragment's view fields from an inflated layout and clears them again. The
 * constructor looks each view up by id in the given root and stores it on the fragment. unbind()
 * later sets the same nine fields back to null. The stored target is what links the two calls, so
 * unbind() works only once per binding.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Binds the login fragment's @BindView fields from the inflated layout, as the ButterKnife
 * compiler writes it for its siblings; each view is required.
 */
public class LoginFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind(); null afterwards marks the binding as cleared.
     */
    private LoginFragment target;

    /**
     * Source must be the root of a layout that holds every id below, or the lookup fails.
     */
    public LoginFragment_ViewBinding(LoginFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is absent or has another view type; the quoted
        // description names the field in that error.
        target.btn_Login_SignIn = Utils.findRequiredViewAsType(source, R.id.btn_Login_SignIn, "field 'btn_Login_SignIn'", MaterialButton.class);
        target.btnGoogleLogin = Utils.findRequiredViewAsType(source, R.id.btn_login_google, "field 'btnGoogleLogin'", MaterialButton.class);
        target.btnFacebookLogin = Utils.findRequiredViewAsType(source, R.id.btn_login_facebook, "field 'btnFacebookLogin'", MaterialButton.class);
        target.tv_sing_in_dont_have_account = Utils.findRequiredViewAsType(source, R.id.sing_in_dont_have_account, "field 'tv_sing_in_dont_have_account'", TextView.class);
        target.identity_provider_login_layout = Utils.findRequiredViewAsType(source, R.id.identity_provider_login_layout, "field 'identity_provider_login_layout'", ConstraintLayout.class);
        target.et_Login_EmailAddress = Utils.findRequiredViewAsType(source, R.id.et_Login_EmailAddress, "field 'et_Login_EmailAddress'", TextInputEditText.class);
        target.et_Login_Password = Utils.findRequiredViewAsType(source, R.id.et_Login_Password, "field 'et_Login_Password'", TextInputEditText.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.login_scroll_view, "field 'scrollView'", ScrollView.class);
        target.forgot_pass_text = Utils.findRequiredViewAsType(source, R.id.forgot_pass_text, "field 'forgot_pass_text'", TextView.class);
    }

    @Override
    public void unbind() {
        LoginFragment target = this.target;
        // A second unbind() on the same binding ends here with an exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so any later unbind() call sees the binding as already
        // released.
        this.target = null;

        // Drops each view reference so the fragment holds none after its layout is gone.
        target.btn_Login_SignIn = null;
        target.btnGoogleLogin = null;
        target.btnFacebookLogin = null;
        target.tv_sing_in_dont_have_account = null;
        target.identity_provider_login_layout = null;
        target.et_Login_EmailAddress = null;
        target.et_Login_Password = null;
        target.scrollView = null;
        target.forgot_pass_text = null;
    }
}
