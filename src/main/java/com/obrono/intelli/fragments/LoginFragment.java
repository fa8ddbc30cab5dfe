/*
 * Drives the sign-in screen: email and password, Facebook and Google sign-in, and automatic
 * sign-in from credentials stored with Google Smart Lock. Every sign-in path ends in vLogin, which
 * asks the server for the user's server URL and then calls getUserInfo. getUserInfo applies
 * flavor, reseller and multi-tenant checks, saves the credentials to Smart Lock, fetches user
 * flags and general statistics, and finally opens the initial wizard. Service errors from either
 * request go through handleUIError, which answers known error codes with toasts or dialogs;
 * anything it does not handle goes to the shared request error handler. The isAuthenticating and
 * isSmartLockSignIn flags are shared by these callbacks, and focus, scrolling and the soft
 * keyboard around the two input fields are managed alongside.
 */
package com.obrono.intelli.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.obrono.intelli.R;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.activities.LoginActivity;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.base.RequestServerHandler;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.ResourcesDownloadListener;
import com.obrono.intelli.entities.ServicesSDK.FacebookUtil;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MultiTenantInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.SmartLockUtility;
import com.obrono.intelli.utility.WebViewUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetGeneralStatistics_API;
import com.obrono.intelli.zoolz_inteli_apis.GetUserFlags_API;
import com.obrono.intelli.zoolz_inteli_apis.GetUserServerURL_API;
import com.obrono.intelli.zoolz_inteli_apis.ResendConfirmationEmail_API;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.DialogFragment;

/**
 * The sign-in button and both social buttons use this class as their click listener through
 * onClick; every other view gets an anonymous listener in onCreateView.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Fields with BindView are filled by ButterKnife.bind in onCreateView and are null before that
     * call.
     */
    @BindView(R.id.btn_Login_SignIn)
    MaterialButton btn_Login_SignIn;
    @BindView(R.id.btn_login_google)
    MaterialButton btnGoogleLogin;
    @BindView(R.id.btn_login_facebook)
    MaterialButton btnFacebookLogin;
    @BindView(R.id.sing_in_dont_have_account)
    TextView tv_sing_in_dont_have_account;
    @BindView(R.id.identity_provider_login_layout)
    ConstraintLayout identity_provider_login_layout;
    /**
     * These two are looked up by hand, and only for the AOS box home flavor, so in every other
     * flavor they stay null.
     */
    TextView privacyPolicyTextView;
    TextView mEulaTextView;
    @BindView(R.id.et_Login_EmailAddress)
    TextInputEditText et_Login_EmailAddress;
    @BindView(R.id.et_Login_Password)
    TextInputEditText et_Login_Password;
    @BindView(R.id.login_scroll_view)
    ScrollView scrollView;

    @BindView(R.id.forgot_pass_text)
    TextView forgot_pass_text;

    /**
     * Used as the fallback for network errors, general errors and service errors that
     * handleUIError does not handle, from both login requests.
     */
    private RequestServerHandler requestServerHandler;
    private LoginActivity mParentActivity;
    private GetUserServerURL_API getUserServerURL_api;
    /**
     * Created once per view in onCreateView; facebookLogin registers its login callback on this
     * instance.
     */
    public FacebookUtil mFacebookUtil;
    /**
     * True from the start of vLogin until a failure has been handled or loginDone runs;
     * onBackPressed reads it.
     */
    private boolean isAuthenticating = false;
    /**
     * True while a credential read from Smart Lock is being used to sign in. While it is set, a
     * failed vLogin or getUserInfo deletes that credential from Smart Lock. continueLogin and the
     * password field's Done action reset it, so a failed manual login never deletes anything.
     */
    private boolean isSmartLockSignIn = false;
    private SmartLockUtility smartLockUtility;
    /**
     * Read in getUserInfo and loginDone to decide whether this build accepts the signed-in user's
     * reseller and tenant.
     */
    ResellerInfoUtil mResellerUtil;
    MultiTenantInfoUtil mMultiTenantInfoUtil;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Binds the views, sets visibility from the flavor and resource flags, wires every listener,
     * prefills a saved email and, at most once per activity flag, starts the Smart Lock credential
     * request.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_login, null);
        // Must run before any bound field below is touched, or those fields are still null.
        ButterKnife.bind(this, view);
        setViewsFocusListeners();

        mResellerUtil = new ResellerInfoUtil(mContext);
        mMultiTenantInfoUtil = new MultiTenantInfoUtil(mContext);

        // Only the AOS box home flavor shows the privacy policy and EULA links, and only that
        // flavor assigns these two fields.
        if (AppUtil.isAOSBoxHomeFlavor()) {
            privacyPolicyTextView = (TextView) view.findViewById(R.id.privacyPolicy);
            mEulaTextView = (TextView) view.findViewById(R.id.eula);
            privacyPolicyTextView.setVisibility(View.VISIBLE);
            mEulaTextView.setVisibility(View.VISIBLE);
        }

        // The resource flag hides the whole block that holds the Google and Facebook buttons.
        if (!getResources().getBoolean(R.bool.enable_SocialMedia_SignIn)) {
            identity_provider_login_layout.setVisibility(View.GONE);
        }
        if (!getResources().getBoolean(R.bool.enable_SignUp)) {
            tv_sing_in_dont_have_account.setVisibility(View.GONE);
        } else if (!AppUtil.isAOSBoxHomeFlavor()) {
            // Joins the two strings with one space and styles only the second part. For example,
            // trimmed lengths of 10 and 6 give a 17-character text with both spans over 11 to 17.
            // indexOf takes the first match, so if the second string also occurs inside the first,
            // the spans land on that earlier occurrence.
            String dontHaveAccount = getString(R.string.dont_have_account).trim();
            String createNewAccount = getString(R.string.create_new_account).trim();

            String fullText = dontHaveAccount + " " + createNewAccount;
            SpannableString spannable = new SpannableString(fullText);

            int linkStart = fullText.indexOf(createNewAccount);
            int linkEnd = linkStart + createNewAccount.length();

            spannable.setSpan(
                    new ForegroundColorSpan(AppResUtil.getAccentColor(mContext)),
                    linkStart,
                    linkEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            spannable.setSpan(
                    new UnderlineSpan(),
                    linkStart,
                    linkEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            tv_sing_in_dont_have_account.setText(spannable);
            // The spans only change color and add an underline, with no clickable span, so a tap
            // is handled by the view's own click listener and not by the span.
            tv_sing_in_dont_have_account.setMovementMethod(LinkMovementMethod.getInstance());

            tv_sing_in_dont_have_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LoginActivity) mContext).
                            replaceFragment(((LoginActivity) getActivity()).signupFragment);
                }
            });
        }

        mResellerUtil = new ResellerInfoUtil(mContext);
        // A single instance serves every vLogin call; each call replaces its header parameters and
        // its listener before sending.
        getUserServerURL_api = new GetUserServerURL_API(mContext);
        // Clearing focus here keeps the email field from gaining focus as the view is created.
        et_Login_EmailAddress.clearFocus();

        btn_Login_SignIn.setOnClickListener(this);

        btnGoogleLogin.setOnClickListener(this);
        btnFacebookLogin.setOnClickListener(this);


        mFacebookUtil = new FacebookUtil((BaseFragmentActivity) getActivity());
        // The Facebook helper is prepared here, when the view is created, so it is ready before
        // facebookLogin calls Authenticate.
        mFacebookUtil.callServicesAPI(false);
        mFacebookUtil.addLoginPermission();


        requestServerHandler = new RequestServerHandler((BaseFragmentActivity) getActivity());
        // The Done action on the password field is a keyboard shortcut for the sign-in button.
        et_Login_Password.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_Login_Password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the IME Done action or a hardware Enter key-down triggers validation and
                // login. The event is consumed in both cases, even when validation fails; any
                // other action returns false so the default handling runs.
                if (EditorInfo.IME_ACTION_DONE == actionId ||
                        event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (validateUserInput()) {
                        isSmartLockSignIn = false;
                        // Storage and phone-state permissions must both be granted before vLogin.
                        // Otherwise they are requested first, and login continues only from the
                        // granted callback.
                        if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION, PermissionUtil.GPermissions.PHONE_STATE)) {
                            vLogin(et_Login_EmailAddress.getText().toString().trim(), et_Login_Password.getText().toString(), "", Enumeration.LoginType.EmailAndPassword);
                        } else {
                            mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), true, new PermissionUtil.onPermissionResultListener() {
                                @Override
                                public void onPermissionGranted() {
                                    vLogin(et_Login_EmailAddress.getText().toString().trim(), et_Login_Password.getText().toString(), "", Enumeration.LoginType.EmailAndPassword);
                                }

                                @Override
                                public void onPermissionDenied() {
                                    showToast(getString(R.string.permissions_not_granted_toast_msg));
                                }
                            }, PermissionUtil.GPermissions.STORAGE_PERMISSION, PermissionUtil.GPermissions.PHONE_STATE);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        // Replaces any listener set above with one that swaps the activity's sign-up fragment into
        // the login activity.
        tv_sing_in_dont_have_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity) mContext).
                        replaceFragment(((LoginActivity) getActivity()).signupFragment);
            }
        });

        forgot_pass_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forgot-password page, whose address comes from a string resource, in
                // the app's web view helper.
                WebViewUtil.show(mContext, mContext.getString(R.string.forgot_password_url));
            }
        });
        // An email saved earlier in shared preferences is prefilled so it does not have to be
        // typed again.
        String tempEmail = SharedPrefUtil.getTempEmail(mContext);

        if (!AppUtil.isNullOrEmpty(tempEmail)) {
            et_Login_EmailAddress.setText(tempEmail);
        }

        // The activity flag is cleared before the request is made, so a view created again for the
        // same activity does not ask Smart Lock a second time.
        smartLockUtility = SmartLockUtility.getNewInstance((BaseFragmentActivity) getActivity());
        if (((LoginActivity) getActivity()).shouldRequestCredentials) {
            ((LoginActivity) getActivity()).shouldRequestCredentials = false;
            requestSmartLockAccounts();
        }

        // Under AOS, the privacy policy and EULA links open their resource URLs with ACTION_VIEW.
        if (getActivity().getResources().getBoolean(R.bool.IsUnderAOS)) {
            privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The click can arrive after the fragment has left its activity; returning
                    // here avoids reading resources without one.
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }
                    String url = getActivity().getResources().getString(R.string.privacyPolicyURL);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // Fragment.startActivity throws IllegalStateException when the fragment is not
                    // attached; the tap is then silently dropped.
                    try {
                        startActivity(i);
                    } catch (java.lang.IllegalStateException e) {
                    }
                }
            });
            mEulaTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }
                    String url = getActivity().getResources().getString(R.string.eulaURL);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (java.lang.IllegalStateException e) {
                    }
                }
            });
        }
        return view;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both listeners need the created view: one watches the window's visible frame, the other
        // watches touches on the scroll content.
        setupKeyboardVisibilityListener(view);
        setupTouchListener(view);
        // The cosmic flavors hide the forgot-password link.
        if ((AppUtil.isCosmicFlavor() || AppUtil.isAOSCosmicFlavor() || AppUtil.isAOSCosmicFlavorTest())) {
            forgot_pass_text.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the form outside the field that currently has focus removes that focus and hides the
     * keyboard.
     */
    private void setupTouchListener(View rootView) {
        if (scrollView == null) return;
        View contentView = scrollView.getChildAt(0);
        if (contentView == null) return;

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press is checked, so a drag or scroll that starts inside the
                // field does not close the keyboard halfway through.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View focusedView = getActivity().getCurrentFocus();
                    if (focusedView instanceof EditText) {
                        Rect outRect = new Rect();
                        focusedView.getGlobalVisibleRect(outRect);
                        // The raw screen coordinates of the touch are compared with the focused
                        // field's global visible rectangle.
                        if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            clearFocusAndHideKeyboard();
                        }
                    }
                }
                // Returning false leaves the touch unconsumed, so scrolling and child views still
                // receive it.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is registered with the tracker every time it resumes, not only the first
        // time.
        mTracker.registerScreen("Sign In Screen");

        if (getView() != null) {
            // Making the root focusable in touch mode lets it take focus, and so receive key
            // events, when neither field has focus.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The back key is acted on only when it is released. With a field focused, the
                    // key is consumed and only the keyboard and focus are cleared; otherwise false
                    // lets normal back handling run.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (et_Login_EmailAddress.hasFocus() || et_Login_Password.hasFocus()) {
                            clearFocusAndHideKeyboard();
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * A large jump in the visible frame's height is treated as the keyboard closing, and field
     * focus is cleared to match.
     */
    private void setupKeyboardVisibilityListener(final View rootView) {
        // A one-element array holds the last height, because the anonymous listener can only
        // capture an effectively final variable but the value has to change.
        final int[] previousHeight = {0};
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = r.bottom - r.top;
                // The first layout only records a baseline and never clears focus.
                if (previousHeight[0] == 0) {
                    previousHeight[0] = screenHeight;
                    return;
                }
                // The threshold is 200 pixels of growth. For example, a previous height of 1100
                // followed by 1400 clears focus, but 1250 does not. A shrinking frame only updates
                // the stored height.
                if (screenHeight > previousHeight[0] + 200) {
                    clearFocusAndHideKeyboard();
                }
                previousHeight[0] = screenHeight;
            }
        });
    }

    /**
     * Checks each field for null so it is safe to call before binding or after the view is gone.
     */
    private void clearFocusAndHideKeyboard() {
        if (et_Login_EmailAddress != null) {
            et_Login_EmailAddress.clearFocus();
        }
        if (et_Login_Password != null) {
            et_Login_Password.clearFocus();
        }
        View rootView = getView();
        if (rootView != null) {
            // The root takes focus so that neither field keeps it after clearFocus.
            rootView.requestFocus();
        }
        if (getActivity() != null) {
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The keyboard is hidden with the window token of the currently focused view, or
                // else the root's token. If both are missing, a null token is passed.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } else {
                    imm.hideSoftInputFromWindow(rootView != null ? rootView.getWindowToken() : null, 0);
                }
            }
        }
    }

    /**
     * mParentActivity is set only here. The focus listener from setViewsFocusListeners
     * dereferences it, so a field must not gain focus before this runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mParentActivity = (LoginActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Login_SignIn:
                // Only the email path validates the fields; the social buttons go straight to the
                // connectivity and permission checks.
                if (validateUserInput()) {
                    checkPermissionsAndLogin(Enumeration.LoginType.EmailAndPassword);
                }
                break;
            case R.id.btn_login_facebook:
                checkPermissionsAndLogin(Enumeration.LoginType.Facebook);
                break;
            case R.id.btn_login_google:
                checkPermissionsAndLogin(Enumeration.LoginType.Google);
                break;

            default:
                break;
        }
    }

    /**
     * Checks for a network connection first, then storage and phone-state permissions, and only
     * then continues the login. A denied permission shows a toast, and no progress dialog has been
     * shown yet at that point.
     */
    private void checkPermissionsAndLogin(Enumeration.LoginType loginType) {
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            showToast(getString(R.string.connection_NoInternetConnection));
            return;
        }
        if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION, PermissionUtil.GPermissions.PHONE_STATE)) {
            continueLogin(loginType);
        } else {
            mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), true, new PermissionUtil.onPermissionResultListener() {
                @Override
                public void onPermissionGranted() {
                    continueLogin(loginType);
                }

                @Override
                public void onPermissionDenied() {
                    showToast(getString(R.string.permissions_not_granted_toast_msg));
                }
            }, PermissionUtil.GPermissions.STORAGE_PERMISSION, PermissionUtil.GPermissions.PHONE_STATE);
        }
    }

    private void continueLogin(Enumeration.LoginType loginType) {
        // Clearing the Smart Lock flag here stops a failed manual login from deleting a stored
        // credential.
        isSmartLockSignIn = false;
        // The progress dialog is shown here, before any path starts. Each failure path below
        // removes it, and loginDone removes it on success.
        vShowProgressDialog(getString(R.string.signin_Authenticating), false);
        if (loginType == Enumeration.LoginType.EmailAndPassword) {
            vLogin(et_Login_EmailAddress.getText().toString().trim(), et_Login_Password.getText().toString(), "", Enumeration.LoginType.EmailAndPassword);
        } else if (loginType == Enumeration.LoginType.Facebook) {
            facebookLogin();
        } else if (loginType == Enumeration.LoginType.Google) {
            googleLogin();
        }

    }

    /**
     * Hands the Google sign-in to the Smart Lock helper. A success goes on to vLogin; a failure
     * shows a toast and removes the dialog only while the fragment is attached.
     */
    private void googleLogin() {


        smartLockUtility.doGoogleLogin(new SmartLockUtility.GoogleLoginListener() {
            @Override
            public void OnLoginSuccess(String Email, String userID, String userName) {
                // Google hands its user id first and the person's email second: the id goes as both
                // email and password, and the email as the social identity.
                vLogin(Email, Email, userID, Enumeration.LoginType.Google);
            }

            @Override
            public void OnLoginFailed() {
                if (isAdded()) {
                    showToast(getString(R.string.connect_to_google_error));
                    vRemoveProgressDialog();

                }

            }


        });

    }


    /**
     * Starts Facebook authentication and registers the result callback. A success goes on to a
     * graph request for the user's details. Cancel and error both remove the progress dialog, but
     * show a toast only while the fragment is attached.
     */
    private void facebookLogin() {

        mFacebookUtil.Authenticate();
        mFacebookUtil.setLoginCallback(new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                getFacebookUserInfo(loginResult);
            }

            @Override
            public void onCancel() {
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
     * The graph request supplies the values that vLogin receives, passed in the same order as in
     * the Google flow.
     */
    private void getFacebookUserInfo(LoginResult loginResult) {

        mFacebookUtil.doGraphRequest(loginResult, new FacebookUtil.FacebookLoginListener() {


            @Override
            public void OnLoginSuccess(String Email, String userID, String userName) {
                vLogin(Email, Email, userID, Enumeration.LoginType.Facebook);
            }

            @Override
            public void OnLoginFailed() {
                // When detached, this failure neither removes the dialog nor shows a toast.
                if (isAdded()) {
                    vRemoveProgressDialog();
                    showToast(getString(R.string.connect_to_facebook_error));
                }


            }


        });

    }


    private boolean validateUserInput() {
        String emailAddress = et_Login_EmailAddress.getText().toString().trim();
        if (emailAddress.isEmpty() || et_Login_Password.getText().toString().isEmpty()) {
            showToast(getString(R.string.login_AllFieldsAreRequired));
            return false;
        }

        if (!AppUtil.bIsValidEmail(emailAddress)) {
            showToast(getString(R.string.general_InvalidEmailAddress));
            return false;
        }
        return true;
    }

    /**
     * For social types, the first two arguments are the same value and the third is the social
     * identity. The first argument is the key for the server URL request; on success, all four
     * arguments go unchanged to getUserInfo.
     */
    void vLogin(final String emailaddress, final String password, final String socialEmail,
                        final Enumeration.LoginType accountType
    ) {
        isAuthenticating = true;

        getUserServerURL_api.setHeaderParameters(emailaddress, false);
        getUserServerURL_api.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                getUserInfo(emailaddress, password, socialEmail, accountType);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {

                // Deletion runs before the isAdded check, so it happens even when the fragment is
                // detached. The key is the email for email-and-password logins and socialEmail for
                // the others, which matches the identity getUserInfo saves.
                if (isSmartLockSignIn) {
                    smartLockUtility.deleteCredentialsFromSmartLock(accountType == Enumeration.LoginType.EmailAndPassword ? emailaddress : socialEmail,
                            password, new SmartLockUtility.DeleteCredentialsListener() {
                                @Override
                                public void OnDeleteSuccess() {
                                }


                            });
                }

                if (!isAdded()) {
                    return;
                }
                vRemoveProgressDialog();
                // A ServiceError that handleUIError does not handle falls through into the generic
                // handler below. Any other state only removes the dialog.
                switch (response.getState()) {
                    case ServiceError:
                        if (handleUIError(response)) {
                            break;
                        }
                    case NetworkError:
                    case GeneralError:
                        requestServerHandler.handleRequestErrors(response);
                        break;

                    default:
                        break;
                }
                // The flag is reset here on failure; on success it is reset in loginDone.
                isAuthenticating = false;
            }
        }).sendRequest();
    }

    /**
     * Returns an empty string when the email field is not bound.
     */
    public String getEnteredEmail() {
        if (et_Login_EmailAddress != null) {
            return et_Login_EmailAddress.getText().toString().trim();
        }
        return "";
    }

    /**
     * The raw email and password are stored in mUserInfoUtil before the request.
     * handleLoginSuccess reads them back later, and handleUIError clears them on most errors.
     */
    private void getUserInfo(final String emailaddress, final String password, final String socialEmail,
                             final Enumeration.LoginType accountType) {
        mUserInfoUtil.setUsrEmail(emailaddress);
        mUserInfoUtil.setUserPassword(password);

        // The timestamp is computed once, and the same value is used both to derive the password
        // and in the request.
        final String sTimeStamp = AppUtil.sGetFileTime32TimeStamp(System.currentTimeMillis()).toString();
        String usrPassword = AppUtil.sGetUserPassword(emailaddress, password, sTimeStamp);

        AppUtil.sGetUserInfo((BaseFragmentActivity) getActivity(), emailaddress, usrPassword, socialEmail,
                sTimeStamp, new ResponseListener() {
                    @Override
                    public void onSuccessResponse(ServerResponse response) {


                        // For social logins the identity saved to Smart Lock is socialEmail (the
                        // person's email), not the provider user id, which is passed twice to
                        // vLogin in those flows.
                        final String usr = accountType == Enumeration.LoginType.Facebook || accountType == Enumeration.LoginType.Google ? socialEmail : emailaddress;


                        // The first rejection applies to the cosmic flavors when the user is
                        // neither a reseller user nor of branded partner type.
                        if (((AppUtil.isCosmicFlavor() || AppUtil.isAOSCosmicFlavor() || AppUtil.isAOSCosmicFlavorTest())
                                && !(mAccountInfoUtil.getIsResellerUser()
                                || mResellerUtil.getResellerType() == Enumeration.ResellerType.BrandedPartner))) {

                            response.setState(ServerResponse.ResponseState.ServiceError);
                            response.setServerErrorCode(2034);
                            // This calls the onFailedResponse of this same listener, below. Error
                            // code 2034 then reaches handleUIError, which clears the stored
                            // credentials and shows the invalid-email toast.
                            onFailedResponse(response);


                        } else if (!(AppUtil.isCosmicFlavor() || AppUtil.isAOSCosmicFlavor() || AppUtil.isAOSCosmicFlavorTest())
                                && !(!mContext.getResources().getBoolean(R.bool.IsReseller) || Long.parseLong(mContext.getResources().getString(R.string.ResellerID)) == mResellerUtil.getResellerID())) {

                            response.setState(ServerResponse.ResponseState.ServiceError);
                            response.setServerErrorCode(2034);
                            onFailedResponse(response);
                        } else if (AppUtil.isIntelligentFlavor() && mAccountInfoUtil.getIsResellerUser()
                                && mResellerUtil.getResellerType() == Enumeration.ResellerType.BrandedPartner) {

                            // Reached in the intelligent flavor when the user is a reseller user
                            // of branded partner type.
                            response.setState(ServerResponse.ResponseState.ServiceError);
                            response.setServerErrorCode(2034);
                            onFailedResponse(response);

                        } else if ((!mContext.getResources().getBoolean(R.bool.IsMultiTenant)
                                || Long.parseLong(mContext.getResources().getString(R.string.MultiTenantId)) == mMultiTenantInfoUtil.getMultiTenantId())
                                && (!mContext.getResources().getBoolean(R.bool.IsMultiTenant) || mResellerUtil.getResellerType() != Enumeration.ResellerType.BrandedPartner)) {

                            // This branch is taken when the build is not multi-tenant, or when it
                            // is multi-tenant, the configured tenant id equals the user's and the
                            // user is not of branded partner type. For example, a configured
                            // tenant 3 matched by user tenant 3 passes. Both outcomes of saving to
                            // Smart Lock continue to the user flags request.
                            smartLockUtility.saveCredentials(accountType, usr, password, new SmartLockUtility.SmartLockSaveLisnter() {
                                @Override
                                public void OnSavePasswordSuccess() {

                                    GetUserFlags_API getUserFlags_api = new GetUserFlags_API(mContext);
                                    getUserFlags_api.setListener(new ResponseListener() {
                                        @Override
                                        public void onSuccessResponse(ServerResponse response) {
                                            // Login continues whether the flags request succeeds
                                            // or fails. On failure, handleLoginSuccess runs before
                                            // the superclass handler.
                                            handleLoginSuccess(true);
                                        }

                                        @Override
                                        public void onFailedResponse(ServerResponse response) {
                                            handleLoginSuccess(true);
                                            super.onFailedResponse(response);
                                        }
                                    });
                                    getUserFlags_api.sendRequest();

                                }

                                @Override
                                public void OnSavePasswordFailed(SmartLockUtility.SmartLockError smartLockError) {

                                    GetUserFlags_API getUserFlags_api = new GetUserFlags_API(mContext);
                                    // A failed Smart Lock save differs from a successful one only
                                    // in this call, made before the flags request is sent.
                                    getUserFlags_api.setCanStartBackup(false);
                                    getUserFlags_api.setListener(new ResponseListener() {
                                        @Override
                                        public void onSuccessResponse(ServerResponse response) {

                                            handleLoginSuccess(true);
                                        }

                                        @Override
                                        public void onFailedResponse(ServerResponse response) {

                                            handleLoginSuccess(true);

                                            super.onFailedResponse(response);

                                        }
                                    });
                                    getUserFlags_api.sendRequest();

                                }
                            });
                        } else {


                            // Any build and user combination not accepted above is rejected with
                            // the same code, and so shows the same invalid-email toast.
                            response.setState(ServerResponse.ResponseState.ServiceError);
                            response.setServerErrorCode(2034);
                            onFailedResponse(response);
                        }

                    }

                    @Override
                    public void onFailedResponse(ServerResponse response) {
                        // Same failure handling as vLogin: delete the Smart Lock credential if one
                        // was being used, then handle the error only while attached.
                        if (isSmartLockSignIn) {
                            smartLockUtility.deleteCredentialsFromSmartLock(accountType == Enumeration.LoginType.EmailAndPassword ? emailaddress : socialEmail, password,
                                    new SmartLockUtility.DeleteCredentialsListener() {
                                        @Override
                                        public void OnDeleteSuccess() {
                                        }
                                    });
                        }
                        if (!isAdded()) {
                            return;
                        }
                        vRemoveProgressDialog();
                        switch (response.getState()) {
                            case ServiceError:
                                if (handleUIError(response)) {
                                    break;
                                }
                            case NetworkError:
                            case GeneralError:
                                requestServerHandler.handleRequestErrors(response);
                                break;
                            default:
                                break;
                        }
                        isAuthenticating = false;
                    }
                }, true, false, false, accountType);
    }


    /**
     * Asks Smart Lock for a stored credential and signs in with it. The credential's name selects
     * the login type: the Smart Lock account name means email and password, and "Facebook" or
     * "Google" mean a social login.
     */
    private void requestSmartLockAccounts() {
        if (!isAdded()) {
            return;
        }
        smartLockUtility.requestCredentials(new SmartLockUtility.RequestCredentialsListener() {
            @Override
            public void OnCredentialsRetrieveSuccess(final Credential credentialRetrieved) {

                // Set before the permission check, so every vLogin started from here deletes this
                // credential if it fails.
                isSmartLockSignIn = true;

                try {

                    if (!mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION, PermissionUtil.GPermissions.PHONE_STATE)) {
                        mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), false, new PermissionUtil.onPermissionResultListener() {
                            @Override
                            public void onPermissionGranted() {
                                try {
                                    // For email-and-password, the credential id is the email and
                                    // its password is the password. For social types, the password
                                    // serves as both first arguments and the id becomes the social
                                    // identity, which mirrors how getUserInfo saved it.
                                    if (credentialRetrieved.getName().equals(SmartLockUtility.ACCOUNT_NAME_SMARTLOCK)) {

                                        vLogin(credentialRetrieved.getId(), credentialRetrieved.getPassword(), "", Enumeration.LoginType.EmailAndPassword);
                                    }
                                    if (credentialRetrieved.getName().equals("Facebook")) {
                                        vLogin(credentialRetrieved.getPassword(), credentialRetrieved.getPassword(), credentialRetrieved.getId(), Enumeration.LoginType.Facebook);
                                    }
                                    if (credentialRetrieved.getName().equals("Google")) {
                                        vLogin(credentialRetrieved.getPassword(), credentialRetrieved.getPassword(), credentialRetrieved.getId(), Enumeration.LoginType.Google);
                                    }
                                } catch (Exception ex) {
                                    // Any exception, such as a credential with no name, is routed
                                    // to the failure callback of the outer listener, which clears
                                    // the Smart Lock flag.
                                    OnCredentialsRetrieveFailed(SmartLockUtility.SmartLockError.GENERAL_EXCEPTION);
                                }
                            }

                            @Override
                            public void onPermissionDenied() {
                                showToast(getString(R.string.permissions_not_granted_toast_msg));
                                // After a denial, the credential request starts over, so the flow
                                // repeats until permissions are granted or retrieval fails.
                                requestSmartLockAccounts();
                            }
                        }, PermissionUtil.GPermissions.STORAGE_PERMISSION, PermissionUtil.GPermissions.PHONE_STATE);
                    } else {
                        if (credentialRetrieved.getName().equals(SmartLockUtility.ACCOUNT_NAME_SMARTLOCK)) {

                            vLogin(credentialRetrieved.getId(), credentialRetrieved.getPassword(), "", Enumeration.LoginType.EmailAndPassword);
                        }
                        if (credentialRetrieved.getName().equals("Facebook")) {
                            vLogin(credentialRetrieved.getPassword(), credentialRetrieved.getPassword(), credentialRetrieved.getId(), Enumeration.LoginType.Facebook);
                        }
                        if (credentialRetrieved.getName().equals("Google")) {
                            vLogin(credentialRetrieved.getPassword(), credentialRetrieved.getPassword(), credentialRetrieved.getId(), Enumeration.LoginType.Google);
                        }
                    }
                } catch (Exception ex
                ) {

                    OnCredentialsRetrieveFailed(SmartLockUtility.SmartLockError.GENERAL_EXCEPTION);

                }


            }

            @Override
            public void OnCredentialsRetrieveFailed(SmartLockUtility.SmartLockError smartLockError) {
                smartLockError.getResMessage();
                // Clearing the flag keeps later manual logins from deleting Smart Lock entries.
                isSmartLockSignIn = false;
            }
        });
    }

    /**
     * Returns true when the error code was answered here. A false return makes the caller's switch
     * fall through to the generic request error handler.
     */
    private boolean handleUIError(ServerResponse response) {
        // Code 2002 is checked before the stored credentials are cleared. It goes to loginDone
        // without the statistics request and keeps the email and password stored by getUserInfo.
        if (response.getServerErrorCode() == 2002) {
            handleLoginSuccess(false);
            return true;
        }

        mG9Log.Log("EMAILLOG - LOGIN FRAGMENT - Settings User Email with en empty string from handleUIError");
        // Every other code clears the stored email and password, including codes that this method
        // then leaves unhandled.
        mUserInfoUtil.setUsrEmail("");
        mUserInfoUtil.setUserPassword("");
        switch (response.getServerErrorCode()) {
            case 2006:
            case 2034:
            case 2064:
                // These three codes, including the 2034 that getUserInfo sets itself, focus the
                // email field and report an invalid address.
                et_Login_EmailAddress.requestFocus();
                showToast(getString(R.string.general_InvalidEmailAddress));
                return true;
            case 2007:
                if (response.getHeaders().containsKey("BlockedUser")) {
                    // The BlockedUser header value is cast to String. Boolean.parseBoolean returns
                    // true only for "true" in any letter case, so a missing or other value falls
                    // through to the invalid-password toast.
                    if (Boolean.parseBoolean((String) response.getHeaders().get("BlockedUser"))) {

                        ShowDialog(getString(R.string.blocked_user_error_title),
                                getString(R.string.blocked_user_error_msg),
                                getString(R.string.general_OK),
                                new onDialogListener() {
                                    @Override
                                    public void onPositiveClickListener(DialogFragment dialogFragment) {
                                        super.onPositiveClickListener(dialogFragment);
                                        dialogFragment.dismiss();
                                    }
                                });
                        return true;
                    }
                }
                et_Login_Password.requestFocus();
                showToast(getString(R.string.general_invalidPassword));
                return true;
            case 2061:
                // Code 2061 opens the dialog that can resend the confirmation email.
                showEmailConfirmationDialog();
                return true;
            case 2055:
                ShowDialog(getString(R.string.general_user_deleted),
                        getString(R.string.user_deleted_message),
                        getString(R.string.general_OK));
                return true;
            case 2005:
            case 2003:

                Enumeration.ForceLogoutReason forceLogoutReason;
                // Code 2003 maps to ACCOUNT_SUSPENDED and 2005 to USER_SUSPENDED. The reason's
                // ordinal picks the message shown.
                if (response.getServerErrorCode() == 2003) {
                    forceLogoutReason = Enumeration.ForceLogoutReason.ACCOUNT_SUSPENDED;
                } else {
                    forceLogoutReason = Enumeration.ForceLogoutReason.USER_SUSPENDED;
                }
                String userSuspendedMessage = getForceLogoutDialogMessage(forceLogoutReason.ordinal());

                ShowDialog(getString(R.string.general_suspended),
                        userSuspendedMessage,
                        getString(R.string.general_OK),
                        new onDialogListener() {
                            @Override
                            public void onPositiveClickListener(DialogFragment dialogFragment) {
                                super.onPositiveClickListener(dialogFragment);
                                // Pressing OK resets the stored logout reason to NOT_SET.
                                SharedPrefUtil.setLogoutReason(mContext, Enumeration.ForceLogoutReason.NOT_SET);
                                dialogFragment.dismiss();
                            }
                        });
                return true;
            case 2065:
                // The cosmic flavors treat 2065 like an invalid email; other flavors offer a
                // dialog that links to another app's store page.
                if ((AppUtil.isCosmicFlavor() || AppUtil.isAOSCosmicFlavor() || AppUtil.isAOSCosmicFlavorTest())) {
                    et_Login_EmailAddress.requestFocus();
                    showToast(getString(R.string.general_InvalidEmailAddress));
                    return true;
                }
                ShowDialog(getString(R.string.zoolz_viewer_dialog_title),
                        getString(R.string.use_zoolz_viewer_message),
                        getString(R.string.download_zoolz_viewer),
                        getString(R.string.general_Cancel),
                        new onDialogListener() {
                            @Override
                            public void onPositiveClickListener(DialogFragment dialogFragment) {
                                super.onPositiveClickListener(dialogFragment);
                                if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                                try {
                                    // The market: scheme is tried first. If no activity handles
                                    // it, the http store page is opened instead, and an
                                    // IllegalStateException from a detached fragment is ignored.
                                    try {
                                        startActivity(
                                                new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id=com.Genie9.ZoolzViewerNew")));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(
                                                new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("http://play.google.com/store/apps/details?id=com.Genie9.ZoolzViewerNew")));
                                    }
                                } catch (java.lang.IllegalStateException e) {
                                }
                            }

                            @Override
                            public void onNegativeClickListener(DialogFragment dialogFragment) {
                                dialogFragment.dismiss();
                                super.onNegativeClickListener(dialogFragment);
                            }
                        });
                return true;
            // Code 2063 shows an error dialog whose message is about demo accounts.
            case 2063:
                ShowDialog(getString(R.string.general_error_string),
                        getString(R.string.error_demo_account_login_msg),
                        getString(R.string.general_OK));
                return true;
        }
        // Codes not listed above return false.
        return false;
    }


    private void showEmailConfirmationDialog() {
        // The login progress dialog is removed before the confirmation dialog appears.
        vRemoveProgressDialog();
        ShowDialog(getString(R.string.general_unconfirmed),
                getString(Enumeration.ForceLogoutReason.ACCOUNT_UNCOMFIRMED.getMessageResID()),
                getString(R.string.resend_confirmation_email),
                getString(R.string.general_Cancel),
                new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(DialogFragment dialogFragment) {
                        super.onPositiveClickListener(dialogFragment);
                        dialogFragment.dismiss();

                        // A separate progress dialog covers the resend request and is removed
                        // whether it succeeds or fails.
                        vShowProgressDialog(getString(R.string.general_please_wait), false);

                        ResendConfirmationEmail_API resendConfirmationEmail_api = new ResendConfirmationEmail_API(mContext);
                        // The email and password are read from the input fields at the moment of
                        // the click, not from the values used in the failed login.
                        resendConfirmationEmail_api.setHeaderParameters(et_Login_EmailAddress.getText().toString().trim(), et_Login_Password.getText().toString());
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
                    }
                });
    }

    private void setViewsFocusListeners() {
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only when a field gains focus. The parent activity scrolls to the field
                // first, and then a posted smoothScrollTo to the field's bottom runs after the
                // pending layout pass.
                if (v.hasFocus()) {
                    mParentActivity.scrollToView(v);
                    v.requestFocus();
                    scrollView.post(() -> scrollView.smoothScrollTo(0, v.getBottom()));
                }
            }
        };
        et_Login_EmailAddress.setOnFocusChangeListener(focusChangeListener);
        et_Login_Password.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * With call history, a general statistics request is sent using the stored email, a password
     * derived with a fresh timestamp, and that timestamp. loginDone runs whether the request
     * succeeds or fails.
     */
    private void handleLoginSuccess(boolean addCallHistory) {
        if (addCallHistory) {
            String timeStamp = AppUtil.sGetFileTime32CurrentTimeStamp();
            String userPassword = mUserInfoUtil.sGetUserEncryptedPassword(mUserInfoUtil.getUsrEmail(), mUserInfoUtil.getUserPassword(), timeStamp);
            GetGeneralStatistics_API getGeneralStatistics_api = new GetGeneralStatistics_API(mContext);
            getGeneralStatistics_api.setHeaderParameters(mUserInfoUtil.getUsrEmail(), userPassword, timeStamp);
            getGeneralStatistics_api.setListener(new ResponseListener() {
                @Override
                public void onSuccessResponse(ServerResponse response) {
                    loginDone();
                }

                @Override
                public void onFailedResponse(ServerResponse response) {
                    loginDone();
                }
            }).sendRequest();
        } else {
            loginDone();
        }
    }

    private void loginDone() {
        // Clears the in-flight flag and the progress dialog before leaving the screen.
        isAuthenticating = false;
        vRemoveProgressDialog();
        // Branded-partner reseller users in the cosmic flavors download the reseller's resources
        // before the wizard opens; everyone else goes straight to it.
        if ((AppUtil.isCosmicFlavor() || AppUtil.isAOSCosmicFlavor() || AppUtil.isAOSCosmicFlavorTest()) &&
                mAccountInfoUtil.getIsResellerUser() && mResellerUtil.getResellerType() == Enumeration.ResellerType.BrandedPartner) {
            getResellerResourcesThenResume();
        } else {
            goToInitialWizard();
        }
    }

    @Override
    protected boolean onBackPressed() {
        // With no login in flight, this returns true without consulting the base class; during a
        // login it defers to the base.
        if (!isAuthenticating) return true;

        return super.onBackPressed();
    }

    /**
     * Only a successful download opens the wizard. The failed and started callbacks do nothing, so
     * the user stays on this screen with the dialog already removed.
     */
    private void getResellerResourcesThenResume() {
        ((LoginActivity) getActivity()).downloadResellerResources(new ResourcesDownloadListener() {
            @Override
            public void onDownloadSuccess() {

                goToInitialWizard();
            }

            @Override
            public void onDownloadFailed() {
            }

            @Override
            public void onDownloadStarted() {
            }
        });
    }

    private void goToInitialWizard() {
        // Acts only while attached to a live, non-finishing activity; a callback that arrives late
        // does nothing.
        if (isAdded() && !isDetached() && getActivity() != null && !getActivity().isFinishing()) {
            // The registration status is saved before the wizard opens.
            SharedPrefUtil.setUserRegistrationStatus(mContext, Enumeration.UserRegistrationStatus.StillAtInitialWizard);
            try {
                startActivity(new Intent(mContext, InitialWizardActivity.class));
                // The login activity is finished after the wizard starts. An IllegalStateException
                // from startActivity skips both calls.
                getActivity().finish();
            } catch (java.lang.IllegalStateException e) {
            }
        }
    }
}
