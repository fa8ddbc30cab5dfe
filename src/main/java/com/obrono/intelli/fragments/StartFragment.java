package com.obrono.intelli.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.intelli.R;
import com.obrono.intelli.activities.LoginActivity;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.utility.AppResUtil;
import com.google.android.material.button.MaterialButton;

/**
 * First screen of LoginActivity on builds with a start screen: the person chooses between signing
 * in and creating a new account, and can open the licence agreement and the privacy policy.
 * LoginActivity brings this screen back when Back is pressed on the login or signup screen.
 */
public class StartFragment extends BaseFragment {

    @BindView(R.id.btn_create_new_account)
    MaterialButton btn_create_new_account;
    @BindView(R.id.btn_sign_in)
    MaterialButton btn_sign_in;
    @BindView(R.id.intelli_logo)
    ImageView mLogoImageView;
    @BindView(R.id.terms_and_conditions)
    TextView termsTextView;
    @BindView(R.id.layout_background)
    ImageView backgroundImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start, container, false);
        ButterKnife.bind(this, view);

        mLogoImageView.setContentDescription(AppResUtil.getAppName(mContext));

        // Builds without sign up only offer signing in.
        if (!getResources().getBoolean(R.bool.enable_SignUp)) {
            btn_create_new_account.setVisibility(View.GONE);
        }

        // The host's own fragment instances are shown, so LoginActivity finds them again by their
        // class-name tag after recreation.
        btn_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity loginActivity = (LoginActivity) getActivity();
                if (loginActivity != null) {
                    loginActivity.replaceFragment(loginActivity.loginFragment);
                }
            }
        });

        btn_create_new_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity loginActivity = (LoginActivity) getActivity();
                if (loginActivity != null) {
                    loginActivity.replaceFragment(loginActivity.signupFragment);
                }
            }
        });

        setTermsText();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.registerScreen("Start Screen");
    }

    /**
     * "By continuing you agree to the <licence agreement> and the <privacy policy>", each name a
     * link to its page.
     */
    private void setTermsText() {
        String eula = getString(R.string.layout_eula);
        String privacyPolicy = getString(R.string.layout_privacy_policy);
        String fullText = getString(R.string.start_terms_text, eula, privacyPolicy);

        SpannableString spannable = new SpannableString(fullText);
        addLink(spannable, fullText, eula, getString(R.string.eulaURL));
        addLink(spannable, fullText, privacyPolicy, getString(R.string.privacyPolicyURL));

        termsTextView.setText(spannable);
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void addLink(SpannableString spannable, String fullText, String linkText, final String url) {
        int linkStart = fullText.indexOf(linkText);
        if (linkStart < 0) {
            return;
        }
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        }, linkStart, linkStart + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void openUrl(String url) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException | IllegalStateException e) {
            mG9Log.Log("StartFragment - could not open " + url + " : " + e.getMessage());
        }
    }
}
