/*
 * Creates an account from the form or from a Google or Facebook identity, then hands the new
 * account straight to the sign in screen. The sign up button, the Done key and the social buttons
 * all go through local validation and then checkPermissionsAndSignup. That method checks the
 * network and the storage and phone-state permissions before continueSignup shows the progress
 * dialog and picks the path. vSignup sends the request; on success it switches LoginActivity to
 * its loginFragment and calls vLogin with the same credentials, and on failure handleSignupError
 * turns known server codes into toasts or dialogs. The isAuthenticating flag is shared by
 * vSignup's callbacks and onBackPressed, and the host is cast to BaseFragmentActivity and, on
 * several paths, to LoginActivity.
 */
package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.obrono.intelli.R;
import com.obrono.intelli.activities.LoginActivity;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.base.RequestServerHandler;
import com.obrono.intelli.constants.ServerErrorCodes;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.ServicesSDK.FacebookUtil;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.SmartLockUtility;
import com.obrono.intelli.zoolz_inteli_apis.ResendConfirmationEmail_API;
import com.obrono.intelli.zoolz_inteli_apis.SignUpAPI;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.DialogFragment;

/**
 * Creates a new account with full name, email and password (or with a Facebook or Google
 * identity), plus a licence key on reseller builds. SignUpAPI ("SignupAndActivate") creates the
 * account and activates backup for this device in one request; LoginFragment then signs the
 * new account in (server URL, user info, flags, statistics) and the setup wizard opens.
 */
public class SignupFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.et_signup_licenseKey)
    TextInputEditText et_signup_licenseKey;
    /**
     * Hidden on builds where IsReseller is false; the key inside it is then never read, because
     * every read of it checks IsReseller first.
     */
    @BindView(R.id.input_layout_licenseKey)
    TextInputLayout ti_signup_licenseKey;
    @BindView(R.id.et_signup_EmailAddress)
    TextInputEditText et_signup_EmailAddress;
    @BindView(R.id.et_signup_Password)
    TextInputEditText et_signup_Password;
    @BindView(R.id.et_signup_confirm_password)
    TextInputEditText et_signup_confirm_password;
    @BindView(R.id.et_signup_fullname)
    TextInputEditText et_signup_fullname;
    @BindView(R.id.btn_signup)
    MaterialButton btn_signup;
    @BindView(R.id.tv_signin_instead_of_signup)
    TextView tv_signin_instead_of_signup;
    @BindView(R.id.identity_provider_login_layout)
    RelativeLayout identity_provider_login_layout;
    @BindView(R.id.btn_login_facebook)
    MaterialButton btnFacebookLogin;
    @BindView(R.id.btn_login_google)
    MaterialButton btnGoogleLogin;

    /**
     * Read by LoginActivity.onActivityResult to hand on the Facebook login result.
     */
    public FacebookUtil mFacebookUtil;
    /**
     * Takes the NetworkError and GeneralError responses from SignUpAPI, plus any ServiceError code
     * that handleSignupError does not map.
     */
    private RequestServerHandler requestServerHandler;
    /**
     * Provides the Google identity that googleSignup passes on to vSignup.
     */
    private SmartLockUtility smartLockUtility;
    /**
     * Set at the start of vSignup and cleared in both of its callbacks before their isAdded
     * checks, so a detached fragment still ends up with the flag false.
     */
    private boolean isAuthenticating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        ButterKnife.bind(this, view);

        // The host must be a BaseFragmentActivity; any other activity makes these casts throw
        // ClassCastException.
        requestServerHandler = new RequestServerHandler((BaseFragmentActivity) getActivity());
        smartLockUtility = SmartLockUtility.getNewInstance((BaseFragmentActivity) getActivity());

        // Builds with enable_SocialMedia_SignIn set to false hide the whole Google and Facebook
        // row.
        if (!getResources().getBoolean(R.bool.enable_SocialMedia_SignIn)) {
            identity_provider_login_layout.setVisibility(View.GONE);
        }

        // Only reseller builds sign up with a licence key.
        if (!getResources().getBoolean(R.bool.IsReseller)) {
            ti_signup_licenseKey.setVisibility(View.GONE);
        }

        setSignInInsteadText();
        // A tap anywhere on the text, not only on the underlined phrase, returns to the sign in
        // screen.
        tv_signin_instead_of_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLogin();
            }
        });

        // The three buttons share one listener, and onClick tells them apart by view id.
        btn_signup.setOnClickListener(this);
        btnFacebookLogin.setOnClickListener(this);
        btnGoogleLogin.setOnClickListener(this);

        // A new FacebookUtil is built each time the view is created, so LoginActivity passes
        // Facebook results to the instance created last.
        mFacebookUtil = new FacebookUtil((BaseFragmentActivity) getActivity());
        mFacebookUtil.callServicesAPI(false);
        mFacebookUtil.addLoginPermission();

        // The last field of the form finishes it with Done, like the sign in screen.
        TextInputEditText lastField = getResources().getBoolean(R.bool.IsReseller) ? et_signup_licenseKey : et_signup_confirm_password;
        lastField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The listener takes the Done action or a hardware Enter key-down and returns false for
        // anything else, so the keyboard still handles those actions itself.
        lastField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // One Enter press sends ACTION_DOWN and then ACTION_UP; only the down event
                // matches, so a single press submits once and the up event falls through to return
                // false.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (validateUserInput()) {
                        checkPermissionsAndSignup(Enumeration.LoginType.EmailAndPassword);
                    }
                    // Consumes the action even when validation fails, so the keyboard stays open
                    // on the field that the validator focused.
                    return true;
                }
                return false;
            }
        });

        setViewsFocusListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mTracker comes from BaseFragment and records each time this screen is shown.
        mTracker.registerScreen("Sign Up Screen");
    }

    @Override
    public void onClick(View v) {
        // The social buttons skip the name, email and password checks because those values come
        // from the provider; only the licence key is checked.
        switch (v.getId()) {
            case R.id.btn_signup:
                if (validateUserInput()) {
                    checkPermissionsAndSignup(Enumeration.LoginType.EmailAndPassword);
                }
                break;
            case R.id.btn_login_facebook:
                if (validateLicenseKey()) {
                    checkPermissionsAndSignup(Enumeration.LoginType.Facebook);
                }
                break;
            case R.id.btn_login_google:
                if (validateLicenseKey()) {
                    checkPermissionsAndSignup(Enumeration.LoginType.Google);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true while no sign up is running and defers to the base class during it.
     */
    @Override
    protected boolean onBackPressed() {
        if (!isAuthenticating) return true;

        return super.onBackPressed();
    }

    // ------------------------------------------------------------------ form

    /**
     * "Already have an account? Sign in", the second phrase coloured and underlined as a link.
     */
    private void setSignInInsteadText() {
        // Both parts are trimmed and joined with exactly one space, so extra spaces in the string
        // resources cannot double up.
        String haveAccount = getString(R.string.signup_already_have_account).trim();
        String signIn = getString(R.string.layout_sign_in).trim();
        String fullText = haveAccount + " " + signIn;
        SpannableString spannable = new SpannableString(fullText);
        // lastIndexOf finds the appended phrase even when the same words also appear inside the
        // first sentence. For example, "Sign in" inside "Sign in here?" would be matched at the
        // end, not inside the first part.
        int linkStart = fullText.lastIndexOf(signIn);
        // The end is exclusive, so the span covers exactly signIn.length() characters.
        int linkEnd = linkStart + signIn.length();
        spannable.setSpan(new ForegroundColorSpan(AppResUtil.getAccentColor(mContext)), linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_signin_instead_of_signup.setText(spannable);
    }

    /**
     * Keeps the focused field in view above the keyboard.
     */
    private void setViewsFocusListeners() {
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only a LoginActivity host scrolls; under any other host a focus change does
                // nothing.
                if (hasFocus && getActivity() instanceof LoginActivity) {
                    ((LoginActivity) getActivity()).scrollToView(v);
                }
            }
        };
        // Every field gets the same listener, the licence key included, even on builds where it is
        // hidden.
        et_signup_fullname.setOnFocusChangeListener(focusChangeListener);
        et_signup_EmailAddress.setOnFocusChangeListener(focusChangeListener);
        et_signup_Password.setOnFocusChangeListener(focusChangeListener);
        et_signup_confirm_password.setOnFocusChangeListener(focusChangeListener);
        et_signup_licenseKey.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * All fields are required and the trimmed email must be valid, as on the sign in screen; the
     * two passwords must match. Passwords are not trimmed, so spaces count.
     */
    private boolean validateUserInput() {
        // Name and email are trimmed but passwords are not. For example, "  Ann " becomes "Ann",
        // while a password of " pw" stays as typed, so the confirmation must also be " pw".
        String fullName = getText(et_signup_fullname).trim();
        String emailAddress = getText(et_signup_EmailAddress).trim();
        String password = getText(et_signup_Password);
        String confirmPassword = getText(et_signup_confirm_password);

        // Checks run in order: empty fields, then email format, then password match, then licence
        // key. The first failure shows its toast and stops, so only one message appears at a time.
        if (fullName.isEmpty() || emailAddress.isEmpty() || password.isEmpty() || confirmPassword.isEmpty()) {
            showToast(getString(R.string.login_AllFieldsAreRequired));
            return false;
        }

        // Focus moves to the field at fault so the person can correct it at once.
        if (!AppUtil.bIsValidEmail(emailAddress)) {
            et_signup_EmailAddress.requestFocus();
            showToast(getString(R.string.general_InvalidEmailAddress));
            return false;
        }

        if (!password.equals(confirmPassword)) {
            et_signup_confirm_password.requestFocus();
            showToast(getString(R.string.signup_passwords_do_not_match));
            return false;
        }

        // On reseller builds an empty licence key makes the whole form fail here.
        return validateLicenseKey();
    }

    private boolean validateLicenseKey() {
        // On builds that are not resellers this check passes every time.
        if (getResources().getBoolean(R.bool.IsReseller) && getText(et_signup_licenseKey).trim().isEmpty()) {
            et_signup_licenseKey.requestFocus();
            showToast(getString(R.string.signup_license_key_required));
            return false;
        }
        return true;
    }

    /**
     * An EditText's getText() may return null, and this maps that case to "", so callers can trim
     * and test isEmpty without a null check.
     */
    private String getText(TextInputEditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    // ------------------------------------------------------------------ sign up

    /**
     * Signing up needs a network connection plus storage and phone-state permissions, as signing
     * in does.
     */
    private void checkPermissionsAndSignup(final Enumeration.LoginType loginType) {
        // Being offline is checked first, so there is no permission prompt when the request could
        // not be sent anyway.
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            showToast(getString(R.string.connection_NoInternetConnection));
            return;
        }
        // Both permissions must already be granted to go on at once. Otherwise grantPermission
        // asks for them, and sign up continues only from the granted callback; a denial just shows
        // a toast.
        if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION, PermissionUtil.GPermissions.PHONE_STATE)) {
            continueSignup(loginType);
        } else {
            mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), true, new PermissionUtil.onPermissionResultListener() {
                @Override
                public void onPermissionGranted() {
                    continueSignup(loginType);
                }

                @Override
                public void onPermissionDenied() {
                    showToast(getString(R.string.permissions_not_granted_toast_msg));
                }
            }, PermissionUtil.GPermissions.STORAGE_PERMISSION, PermissionUtil.GPermissions.PHONE_STATE);
        }
    }

    private void continueSignup(Enumeration.LoginType loginType) {
        // The progress dialog is shown before any path starts. The failure callbacks in vSignup,
        // googleSignup and facebookSignup remove it; the success path leaves it up for the sign in
        // that follows.
        vShowProgressDialog(getString(R.string.signup_creating_account), false);
        if (loginType == Enumeration.LoginType.EmailAndPassword) {
            // The email is trimmed and the password kept as typed, the same as in
            // validateUserInput. The social email is an empty string for plain email sign up.
            vSignup(getText(et_signup_EmailAddress).trim(), getText(et_signup_Password), "",
                    getText(et_signup_fullname).trim(), Enumeration.LoginType.EmailAndPassword);
        } else if (loginType == Enumeration.LoginType.Facebook) {
            facebookSignup();
        } else if (loginType == Enumeration.LoginType.Google) {
            googleSignup();
        }
    }

    private void googleSignup() {
        smartLockUtility.doGoogleLogin(new SmartLockUtility.GoogleLoginListener() {
            @Override
            public void OnLoginSuccess(String userID, String Email, String userName) {
                // As on the sign in screen, social identities send the provider's user id as both
                // email and password, and the person's email as the social email.
                vSignup(userID, userID, Email, userName, Enumeration.LoginType.Google);
            }

            @Override
            public void OnLoginFailed() {
                // The callback can arrive after the fragment has been detached, and getString on a
                // detached fragment throws IllegalStateException, hence the isAdded guard.
                if (isAdded()) {
                    vRemoveProgressDialog();
                    showToast(getString(R.string.connect_to_google_error));
                }
            }
        });
    }

    private void facebookSignup() {
        mFacebookUtil.Authenticate();
        mFacebookUtil.setLoginCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Graph request turns the login result into user id, email and name, which go
                // to vSignup in the same way as the Google identity.
                mFacebookUtil.doGraphRequest(loginResult, new FacebookUtil.FacebookLoginListener() {
                    @Override
                    public void OnLoginSuccess(String userID, String Email, String userName) {
                        vSignup(userID, userID, Email, userName, Enumeration.LoginType.Facebook);
                    }

                    @Override
                    public void OnLoginFailed() {
                        if (isAdded()) {
                            vRemoveProgressDialog();
                            showToast(getString(R.string.connect_to_facebook_error));
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                // On cancel or error the progress dialog is removed even when detached, but the
                // toast is shown only while attached.
                vRemoveProgressDialog();
                if (isAdded()) {
                    showToast(getString(R.string.connect_to_facebook_error));
                }
            }

            @Override
            public void onError(FacebookException error) {
                vRemoveProgressDialog();
                if (isAdded()) {
                    showToast(getString(R.string.connect_to_facebook_error));
                }
            }
        });
    }

    /**
     * Creates the account and activates this device ("SignupAndActivate"). SignUpAPI stores the
     * returned user, account, plan and machine; with a machine GUID this device counts as
     * activated, so the wizard goes straight to choosing what to back up.
     */
    private void vSignup(final String emailaddress, final String password, final String socialEmail,
                         final String fullName, final Enumeration.LoginType accountType) {
        isAuthenticating = true;

        // Stays 0 on builds that are not multi-tenant. Otherwise the MultiTenantId string resource
        // must hold a decimal long, or parseLong throws NumberFormatException before any request
        // is sent.
        long multitenantID = 0;
        if (getResources().getBoolean(R.bool.IsMultiTenant)) {
            multitenantID = Long.parseLong(getString(R.string.MultiTenantId));
        }
        // Builds that are not resellers send an empty licence.
        String resellerLicense = getResources().getBoolean(R.bool.IsReseller) ? getText(et_signup_licenseKey).trim() : "";

        SignUpAPI signUpAPI = new SignUpAPI(mContext);
        signUpAPI.setHeaderParameters(emailaddress, password, socialEmail, fullName, accountType, multitenantID, resellerLicense);
        signUpAPI.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                // The GUID comes from mMachineInfoUtil in the base class. The flag is written
                // before the isAdded check, so it is stored even when the screen has gone.
                if (!AppUtil.isNullOrEmpty(mMachineInfoUtil.getMchGUID())) {
                    SharedPrefUtil.setIsCurrentDeviceBackupActivated(mContext, true);
                }
                isAuthenticating = false;
                if (!isAdded()) {
                    return;
                }
                // The sign in screen signs the new account in as it signs in an existing one,
                // without offering saved accounts first.
                LoginActivity loginActivity = (LoginActivity) getActivity();
                loginActivity.shouldRequestCredentials = false;
                loginActivity.replaceFragment(loginActivity.loginFragment);
                // Runs the pending replace at once, so loginFragment's views are bound before
                // setText is called on them; without it those fields could still be null.
                loginActivity.getSupportFragmentManager().executePendingTransactions();
                // the confirmation dialog's resend reads the account from the sign in fields
                loginActivity.loginFragment.et_Login_EmailAddress.setText(emailaddress);
                loginActivity.loginFragment.et_Login_Password.setText(password);
                // Social sign ups pass the provider user id as both email and password here, as
                // they did to SignUpAPI.
                loginActivity.loginFragment.vLogin(emailaddress, password, socialEmail, accountType);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                isAuthenticating = false;
                if (!isAdded()) {
                    return;
                }
                // The progress dialog is removed only while attached, after the flag has already
                // been cleared.
                vRemoveProgressDialog();
                // A ServiceError that handleSignupError does not recognise falls through to the
                // generic handler, as NetworkError and GeneralError do.
                switch (response.getState()) {
                    case ServiceError:
                        // When handleSignupError has shown the error, break ends the switch;
                        // otherwise control falls into the NetworkError case.
                        if (handleSignupError(response, emailaddress, password)) {
                            break;
                        }
                    case NetworkError:
                    case GeneralError:
                        requestServerHandler.handleRequestErrors(response);
                        break;
                    // Any other response state is ignored, leaving the form as it is.
                    default:
                        break;
                }
            }
        });
        // The request is sent only after the listener is set, so no response can arrive without a
        // handler.
        signUpAPI.sendRequest();
    }

    // ------------------------------------------------------------------ errors

    /**
     * Returns true when the error code was shown to the person.
     */
    private boolean handleSignupError(ServerResponse response, final String emailaddress, final String password) {
        // Email problems focus the email field and show a toast, a used email offers to sign in, a
        // bad licence focuses the key field, and an unconfirmed account opens the confirmation
        // dialog. Any other code returns false.
        switch (response.getServerErrorCode()) {
            case ServerErrorCodes.InvalidUsername:
            case ServerErrorCodes.InvalidEmail:
            case ServerErrorCodes.BrandedUser:
            case ServerErrorCodes.DisposableEmail:
                et_signup_EmailAddress.requestFocus();
                showToast(getString(R.string.general_InvalidEmailAddress));
                return true;
            case ServerErrorCodes.UsedEmail:
                ShowDialog(getString(R.string.signup_email_used_title),
                        getString(R.string.signup_email_used_msg),
                        getString(R.string.layout_sign_in),
                        getString(R.string.general_Cancel),
                        new onDialogListener() {
                            @Override
                            public void onPositiveClickListener(DialogFragment dialogFragment) {
                                super.onPositiveClickListener(dialogFragment);
                                dialogFragment.dismiss();
                                // The email is saved as the temp email before the switch to the
                                // sign in screen.
                                SharedPrefUtil.setTempEmail(mContext, emailaddress);
                                goToLogin();
                            }

                            @Override
                            public void onNegativeClickListener(DialogFragment dialogFragment) {
                                super.onNegativeClickListener(dialogFragment);
                                dialogFragment.dismiss();
                            }
                        });
                return true;
            case ServerErrorCodes.InvalidLicense:
                et_signup_licenseKey.requestFocus();
                showToast(getString(R.string.signup_invalid_license_key));
                return true;
            case ServerErrorCodes.AccountUnConfirmed:
                showEmailConfirmationDialog(emailaddress, password);
                return true;
        }
        return false;
    }

    /**
     * The new account has to be confirmed from the email before it can sign in. The person can
     * have the email sent again, or go to the sign in screen with the email filled in.
     */
    private void showEmailConfirmationDialog(final String emailaddress, final String password) {
        vRemoveProgressDialog();
        // The temp email is stored as soon as the dialog is shown, whichever button is pressed
        // later.
        SharedPrefUtil.setTempEmail(mContext, emailaddress);
        ShowDialog(getString(R.string.general_unconfirmed),
                getString(Enumeration.ForceLogoutReason.ACCOUNT_UNCOMFIRMED.getMessageResID()),
                getString(R.string.resend_confirmation_email),
                getString(R.string.layout_sign_in),
                new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(DialogFragment dialogFragment) {
                        super.onPositiveClickListener(dialogFragment);
                        dialogFragment.dismiss();

                        // A new progress dialog covers the resend, and both resend callbacks
                        // remove it; success has no other effect, so the person stays on this
                        // screen.
                        vShowProgressDialog(getString(R.string.general_please_wait), false);

                        ResendConfirmationEmail_API resendConfirmationEmail_api = new ResendConfirmationEmail_API(mContext);
                        resendConfirmationEmail_api.setHeaderParameters(emailaddress, password);
                        resendConfirmationEmail_api.setListener(new ResponseListener() {
                            @Override
                            public void onSuccessResponse(ServerResponse response) {
                                vRemoveProgressDialog();
                            }

                            @Override
                            public void onFailedResponse(ServerResponse response) {
                                super.onFailedResponse(response);
                                vRemoveProgressDialog();
                            }
                        }).sendRequest();
                    }

                    @Override
                    public void onNegativeClickListener(DialogFragment dialogFragment) {
                        super.onNegativeClickListener(dialogFragment);
                        dialogFragment.dismiss();
                        // The sign in choice dismisses the dialog and then switches screens.
                        goToLogin();
                    }
                });
    }

    private void goToLogin() {
        // Does nothing when the fragment is detached or the host is not a LoginActivity.
        if (isAdded() && getActivity() instanceof LoginActivity) {
            LoginActivity loginActivity = (LoginActivity) getActivity();
            loginActivity.replaceFragment(loginActivity.loginFragment);
        }
    }
}
