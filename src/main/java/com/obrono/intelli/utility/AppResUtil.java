package com.obrono.intelli.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.obrono.intelli.R;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.SessionInfoUtils.MultiTenantInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;

import java.io.File;
import java.util.Calendar;

/**
 * Use For To Get App Related Resources
 */

public class AppResUtil {

    public static String getAppName(Context mContext) {
        // A resource flag, not a runtime setting, decides the source; when it is set, a fresh
        // ResellerInfoUtil supplies the brand name.
        if (mContext.getResources().getBoolean(R.bool.IsResellerHasData)) {
            ResellerInfoUtil resellerInfoUtil = new ResellerInfoUtil(mContext);
            return resellerInfoUtil.getBrandName();
        } else {
            return mContext.getString(R.string.app_name);
        }
    }

    public static String getSupportEmail(Context mContext) {
        // Same selection as getAppName: the reseller contact address when reseller data is
        // flagged, otherwise the bundled support_email string.
        if (mContext.getResources().getBoolean(R.bool.IsResellerHasData)) {
            ResellerInfoUtil resellerInfoUtil = new ResellerInfoUtil(mContext);
            return resellerInfoUtil.getContactSupport();
        } else {
            return mContext.getString(R.string.support_email);
        }
    }

    @SuppressWarnings("deprecation")
    public static Drawable getAppLogo(Context mContext) {
        // Only the Cosmic flavors look for a logo file in the app's storage folder. If the file is
        // absent or cannot be decoded into a Drawable, the bundled ic_icon is used, as it is for
        // every other flavor.
        if (AppUtil.isCosmicFlavor() || AppUtil.isAOSCosmicFlavor() || AppUtil.isAOSCosmicFlavorTest()) {
            File file = new File(DataStorage.getZoolzIntelliFolder(mContext), "universal_logo_png");
            if (file.exists()) {
                Drawable drawable = Drawable.createFromPath(file.getPath());
                return (drawable != null) ? drawable : mContext.getResources().getDrawable(R.drawable.ic_icon);
            }
        }
        return mContext.getResources().getDrawable(R.drawable.ic_icon);
    }

    public static int getAppTheme(Context context) {
        // Flavor checks run first and in this order, so a build matching one of them never
        // consults reseller colors.
        if (AppUtil.isUnlicloudFlavor()) {
            return R.style.Theme_AppTheme_colors_light_blue_red;
        } else if (AppUtil.isBackupGuru()) {
            return R.style.Theme_AppTheme_colors_backup_guru;
        } else if (AppUtil.isSafepots()) {
            return R.style.Theme_AppTheme_colors_safepots;
        } else if (AppUtil.isAOSBoxHomeFlavor() || AppUtil.isAOSBoxHomeTestFlavor()) {
            return R.style.Theme_AppTheme;
        } else {
            ResellerInfoUtil resellerInfoUtil = new ResellerInfoUtil(context);
            Enumeration.AppThemeColors colors = resellerInfoUtil.getAppThemeColor();
            if ("ZoolzIntelligent".equals("AlbumSaver")) {
                return R.style.Theme_AppTheme;
            }
            // Reseller color choices map to fixed style pairs; any value without a case falls back
            // to the base Theme_AppTheme.
            switch (colors) {
                case Pink:
                    return R.style.Theme_AppTheme_colors_pink_yellow;
                case Blue:
                    return R.style.Theme_AppTheme_colors_light_blue_red;
                case Charcoal:
                    return R.style.Theme_AppTheme_colors_grey_light_green;
                case Cyan:
                    return R.style.Theme_AppTheme_colors_cyan_pink;
                case Gray:
                    return R.style.Theme_AppTheme_colors_blue_grey_orange;
                case Orange:
                    return R.style.Theme_AppTheme_colors_deep_orange_green;
                case Purple:
                    return R.style.Theme_AppTheme_colors_deep_purple_lime;
                case Teal:
                    return R.style.Theme_AppTheme_colors_teal_amber;
                default:
                    return R.style.Theme_AppTheme;
            }
        }
    }

    public static int getPrimaryColor(Context mContext) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so a reference attribute is followed to its final color and the
        // packed ARGB value is left in data.
        mContext.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    public static int getAccentColor(Context mContext) {
        TypedValue typedValue = new TypedValue();
        mContext.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        return typedValue.data;
    }

    public static int getPrimaryLightColor(Context mContext) {
        TypedValue typedValue = new TypedValue();
        mContext.getTheme().resolveAttribute(R.attr.colorPrimaryLight, typedValue, true);
        return typedValue.data;
    }

    public static int getPrimaryDarkColor(Context mContext) {
        TypedValue typedValue = new TypedValue();
        mContext.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        return typedValue.data;
    }

    public static String getAppCopyrights(Context mContext) {
        ResellerInfoUtil resellerInfoUtil = new ResellerInfoUtil(mContext);
        Enumeration.ResellerType resellerType = resellerInfoUtil.getResellerType();
        if (resellerType == Enumeration.ResellerType.Partner) {
            MultiTenantInfoUtil multiTenantInfoUtil = new MultiTenantInfoUtil(mContext);
            return mContext.getString(R.string.setting_CopyRightsSummery, String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), multiTenantInfoUtil.getAppCompanyName());
        }
        return mContext.getString(R.string.setting_CopyRightsSummery, String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), resellerInfoUtil.getAppCompanyName());
    }

    public static String getAppDesc(Context mContext) {

        // Uses the reseller description when reseller data is flagged, otherwise the app_desc
        // string.
        if (mContext.getResources().getBoolean(R.bool.IsResellerHasData)) {
            ResellerInfoUtil resellerInfoUtil = new ResellerInfoUtil(mContext);
            return resellerInfoUtil.getAppCompanyDescription();
        } else {
            return mContext.getString(R.string.app_desc);
        }

    }

}
