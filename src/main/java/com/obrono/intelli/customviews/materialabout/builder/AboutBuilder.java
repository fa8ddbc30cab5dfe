package com.obrono.intelli.customviews.materialabout.builder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.obrono.intelli.R;
import com.obrono.intelli.customviews.materialabout.views.AboutView;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.WebViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what an about card shows (cover, profile or brand photo, name, subtitle, brief, app
 * icon, name and copyright, link buttons and action buttons) and builds it as an AboutView. The
 * setters return the builder so calls can be chained. Links and actions appear in the order they
 * are added.
 */
public class AboutBuilder {

    private static final String FACEBOOK_URL = "https://www.facebook.com/";
    private static final String TWITTER_URL = "https://twitter.com/";
    private static final String GOOGLE_PLUS_URL = "https://plus.google.com/";

    /**
     * One button of the links or actions grid.
     */
    public static class Item {
        public final Drawable icon;
        public final String label;
        public final View.OnClickListener onClickListener;

        Item(Drawable icon, String label, View.OnClickListener onClickListener) {
            this.icon = icon;
            this.label = label;
            this.onClickListener = onClickListener;
        }
    }

    private final Context mContext;

    private int cover;
    private Drawable profilePhoto;
    private Drawable brandPhoto;
    private String name;
    private String subTitle;
    private String brief;
    private Drawable appIcon;
    private String appName;
    private String appCopyright;
    private boolean linksAnimated;
    private boolean wrapScrollView;
    private final List<Item> links = new ArrayList<>();
    private final List<Item> actions = new ArrayList<>();

    private AboutBuilder(Context context) {
        mContext = context;
    }

    /**
     * Links and web actions open pages through WebViewUtil, so the context should be the
     * activity that shows the card.
     */
    public static AboutBuilder with(Context context) {
        return new AboutBuilder(context);
    }

    public AboutBuilder setCover(int coverResId) {
        this.cover = coverResId;
        return this;
    }

    /**
     * The round photo in the middle of the card.
     */
    public AboutBuilder setProfilePhoto(int photoResId) {
        return setProfilePhoto(ContextCompat.getDrawable(mContext, photoResId));
    }

    public AboutBuilder setProfilePhoto(Drawable photo) {
        this.profilePhoto = photo;
        return this;
    }

    /**
     * A logo shown at its own shape in place of the round profile photo.
     */
    public AboutBuilder setBrandPhoto(Drawable photo) {
        this.brandPhoto = photo;
        return this;
    }

    public AboutBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public AboutBuilder setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public AboutBuilder setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    public AboutBuilder setAppIcon(int iconResId) {
        this.appIcon = ContextCompat.getDrawable(mContext, iconResId);
        return this;
    }

    public AboutBuilder setAppName(int appNameResId) {
        this.appName = mContext.getString(appNameResId);
        return this;
    }

    public AboutBuilder setAppCopyright(String copyright) {
        this.appCopyright = copyright;
        return this;
    }

    /**
     * The link buttons grow into place one after another when the card is shown.
     */
    public AboutBuilder setLinksAnimated(boolean animated) {
        this.linksAnimated = animated;
        return this;
    }

    /**
     * Puts the card in a ScrollView, for content that may be taller than the screen.
     */
    public AboutBuilder setWrapScrollView(boolean wrapScrollView) {
        this.wrapScrollView = wrapScrollView;
        return this;
    }

    public AboutBuilder addFacebookLink(String pageId) {
        return addLink(R.drawable.facebook_box, R.string.about_link_facebook, FACEBOOK_URL + pageId);
    }

    public AboutBuilder addTwitterLink(String account) {
        return addLink(R.drawable.ic_about_link, R.string.about_link_twitter, TWITTER_URL + account);
    }

    public AboutBuilder addGooglePlusLink(String account) {
        return addLink(R.drawable.ic_about_link, R.string.about_link_google_plus, GOOGLE_PLUS_URL + account);
    }

    /**
     * Opens this app's own page on Google Play.
     */
    public AboutBuilder addGooglePlayStoreLink() {
        links.add(new Item(ContextCompat.getDrawable(mContext, R.drawable.ic_about_rate), mContext.getString(R.string.about_link_google_play),
                view -> WebViewUtil.showGooglePlayPage(mContext, AppUtil.getCurrentAppPackageName())));
        return this;
    }

    private AboutBuilder addLink(int iconResId, int labelResId, String url) {
        links.add(new Item(ContextCompat.getDrawable(mContext, iconResId), mContext.getString(labelResId),
                view -> WebViewUtil.show(mContext, url)));
        return this;
    }

    /**
     * An action button that opens the url.
     */
    public AboutBuilder addAction(int iconResId, int titleResId, String url) {
        return addAction(iconResId, titleResId, view -> WebViewUtil.show(mContext, url));
    }

    public AboutBuilder addAction(int iconResId, int titleResId, View.OnClickListener onClickListener) {
        actions.add(new Item(ContextCompat.getDrawable(mContext, iconResId), mContext.getString(titleResId), onClickListener));
        return this;
    }

    /**
     * A new card each time it is called.
     */
    public AboutView build() {
        AboutView aboutView = new AboutView(mContext);
        aboutView.build(this);
        return aboutView;
    }

    public int getCover() {
        return cover;
    }

    public Drawable getProfilePhoto() {
        return profilePhoto;
    }

    public Drawable getBrandPhoto() {
        return brandPhoto;
    }

    public String getName() {
        return name;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getBrief() {
        return brief;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppCopyright() {
        return appCopyright;
    }

    public boolean isLinksAnimated() {
        return linksAnimated;
    }

    public boolean isWrapScrollView() {
        return wrapScrollView;
    }

    public List<Item> getLinks() {
        return links;
    }

    public List<Item> getActions() {
        return actions;
    }
}
