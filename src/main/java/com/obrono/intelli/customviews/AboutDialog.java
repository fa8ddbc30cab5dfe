package com.obrono.intelli.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.obrono.intelli.R;
import com.obrono.intelli.activities.EasterEggActivity;
import com.obrono.intelli.customviews.materialabout.builder.AboutBuilder;
import com.obrono.intelli.customviews.materialabout.views.AboutView;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SessionInfoUtils.PlanInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;

/**
 * The About screen of SettingsFragment in the intelligent flavor: an about card (AboutBuilder)
 * with the app logo, name, version and description, the signed-in account with its storage and
 * mobiles quota, the app's links and its copyright. Tapping the logo five times, while the Easter
 * egg is enabled and not yet claimed, closes the dialog and opens EasterEggActivity for result
 * REQUEST_CLAIM_EASTER_EGG.
 */
public class AboutDialog extends Dialog {

    public static final int REQUEST_CLAIM_EASTER_EGG = 155;
    private static final int EASTER_EGG_TAPS = 5;

    private final Activity mActivity;
    private int logoClickTimes = 0;

    public AboutDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        AboutBuilder builder = AboutBuilder.with(mActivity)
                .setCover(R.drawable.header)
                .setProfilePhoto(AppResUtil.getAppLogo(mActivity))
                .setName(AppResUtil.getAppName(mActivity))
                .setSubTitle(mActivity.getString(R.string.about_version, getVersionName()))
                .setBrief(AppResUtil.getAppDesc(mActivity) + "\n\n" + getAccountInfo())
                .setAppCopyright(AppResUtil.getAppCopyrights(mActivity))
                .setWrapScrollView(true)
                .setLinksAnimated(true);

        // As on the other About screen, a link whose string resource is empty is left out.
        if (!AppUtil.isNullOrEmpty(mActivity.getString(R.string.facebook_zoolzinteli_Page_id)))
            builder.addFacebookLink(mActivity.getString(R.string.facebook_zoolzinteli_Page_id));
        if (!AppUtil.isNullOrEmpty(mActivity.getString(R.string.twitter_account)))
            builder.addTwitterLink(mActivity.getString(R.string.twitter_account));
        if (!AppUtil.isAOSFlavor())
            builder.addGooglePlayStoreLink();

        AboutView about = builder.build();
        ImageView closeButton = about.findViewById(R.id.about_holder_close_btn);
        closeButton.setImageResource(R.drawable.ic_close_white_24dp);
        closeButton.setOnClickListener(view -> dismiss());
        setContentView(about);

        // The card takes most of the screen width; a dialog window would otherwise wrap it.
        if (getWindow() != null) {
            int width = Math.round(mActivity.getResources().getDisplayMetrics().widthPixels * 0.9f);
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if (mActivity.getResources().getBoolean(R.bool.enable_EasterEgg)) {
            about.getIvProfilePhoto().setOnClickListener(this::onLogoClicked);
        }
    }

    /**
     * Only the fifth tap counts; once the egg is claimed further taps do nothing.
     */
    private void onLogoClicked(View logoView) {
        if (++logoClickTimes == EASTER_EGG_TAPS && !SharedPrefUtil.isEasterEggClaimed(mActivity)) {
            logoClickTimes = 0;
            dismiss();
            mActivity.startActivityForResult(new Intent(mActivity, EasterEggActivity.class), REQUEST_CLAIM_EASTER_EGG);
        }
    }

    /**
     * The e-mail of the signed-in account, then "used/allowed Storage" and, when the plan
     * counts them, "used/allowed mobiles". An allowed capacity of -1 means unlimited.
     */
    private String getAccountInfo() {
        UserInfoUtil userInfoUtil = new UserInfoUtil(mActivity);
        PlanInfoUtil planInfoUtil = new PlanInfoUtil(mActivity);

        float allowedCapacity = userInfoUtil.getUsrAllowedCapacity();
        String allowed = allowedCapacity == -1 ? mActivity.getString(R.string.unlimeted_storage) : AppUtil.formatSize(allowedCapacity);
        StringBuilder info = new StringBuilder();
        String email = userInfoUtil.isUsrLoggedWithSocialMedia() ? userInfoUtil.getUsrSocialEmail() : userInfoUtil.getUsrEmail();
        if (!AppUtil.isNullOrEmpty(email)) {
            info.append(email).append("\n");
        }
        info.append(AppUtil.formatSize(userInfoUtil.getUsedCapacity())).append("/").append(allowed)
                .append(" ").append(mActivity.getString(R.string.general_text_storage));

        long allowedMobiles = planInfoUtil.getPlanAllowedMobiles();
        if (allowedMobiles > 0) {
            info.append("\n").append(userInfoUtil.getUserUsedMobiles()).append("/").append(allowedMobiles)
                    .append(" ").append(mActivity.getString(R.string.general_mobiles));
        }
        return info.toString();
    }

    private String getVersionName() {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
