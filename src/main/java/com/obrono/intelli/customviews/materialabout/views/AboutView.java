/*
 * Inflates the about card layout once, either directly or inside a ScrollView, then looks up its
 * parts and fills them from an AboutBuilder, hiding each part the builder left empty. Link and
 * action buttons come from the builder's two item lists: addItems inflates one button per item and
 * adds it to the matching AutoFitGridLayout in list order, optionally with a staggered grow-in
 * animation. build() must run before getIvProfilePhoto() returns anything but null.
 */
package com.obrono.intelli.customviews.materialabout.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrono.intelli.R;
import com.obrono.intelli.customviews.materialabout.builder.AboutBuilder;

import java.util.List;

/**
 * The about card that AboutBuilder.build() returns. Callers find its parts by id: app_icon,
 * app_title and app_name (the app section), about_holder_close_btn (the close button; the caller
 * sets its image and click) and actions (the AutoFitGridLayout of action buttons). Parts the
 * builder has no value for are hidden.
 */
public class AboutView extends FrameLayout {

    /**
     * Length in milliseconds of each link button's grow-in animation.
     */
    private static final long LINK_ANIMATION_DURATION = 300;
    /**
     * Extra start delay per button, so button i starts i * 80 ms after the first.
     */
    private static final long LINK_ANIMATION_DELAY_STEP = 80;

    private ImageView ivCover;
    private ImageView ivProfilePhoto;
    private ImageView ivBrandPhoto;
    private TextView tvName;
    private TextView tvSubTitle;
    private TextView tvBrief;
    private AutoFitGridLayout linksHolder;
    private AutoFitGridLayout actionsHolder;
    private View appHolder;
    private ImageView ivAppIcon;
    private TextView tvAppName;
    private TextView tvCopyright;

    public AboutView(Context context) {
        this(context, null);
    }

    public AboutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AboutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fills the card from the builder; called once by AboutBuilder.build().
     */
    public void build(AboutBuilder builder) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false so the card can go either into a ScrollView or straight
        // into this FrameLayout in the branch below.
        View card = inflater.inflate(R.layout.material_about_view, this, false);
        if (builder.isWrapScrollView()) {
            ScrollView scrollView = new ScrollView(getContext());
            scrollView.addView(card);
            // Width matches this view and height wraps the card, so the ScrollView scrolls only
            // when the card is taller than the space it is given.
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            addView(card);
        }

        // findViewById searches this view's whole subtree, so the lookups find the parts whether
        // or not the card sits inside the ScrollView.
        ivCover = findViewById(R.id.about_cover);
        ivProfilePhoto = findViewById(R.id.about_profile_photo);
        ivBrandPhoto = findViewById(R.id.about_brand_photo);
        tvName = findViewById(R.id.about_name);
        tvSubTitle = findViewById(R.id.about_sub_title);
        tvBrief = findViewById(R.id.about_brief);
        linksHolder = findViewById(R.id.about_links);
        actionsHolder = findViewById(R.id.actions);
        appHolder = findViewById(R.id.about_app_holder);
        ivAppIcon = findViewById(R.id.app_icon);
        tvAppName = findViewById(R.id.app_name);
        tvCopyright = findViewById(R.id.about_copyright);

        // 0 is the builder's unset value for the cover resource; the layout's own cover image then
        // stays.
        if (builder.getCover() != 0) {
            ivCover.setImageResource(builder.getCover());
        }

        // The brand photo takes the profile photo's place; the round view stays in the layout,
        // hidden, so getIvProfilePhoto() never returns null.
        if (builder.getBrandPhoto() != null) {
            ivBrandPhoto.setImageDrawable(builder.getBrandPhoto());
            ivBrandPhoto.setVisibility(VISIBLE);
            ivProfilePhoto.setVisibility(GONE);
        } else if (builder.getProfilePhoto() != null) {
            ivProfilePhoto.setImageDrawable(builder.getProfilePhoto());
        } else {
            ivProfilePhoto.setVisibility(GONE);
        }

        setTextOrHide(tvName, builder.getName());
        setTextOrHide(tvSubTitle, builder.getSubTitle());
        setTextOrHide(tvBrief, builder.getBrief());
        setTextOrHide(tvCopyright, builder.getAppCopyright());

        if (builder.getAppIcon() != null) {
            ivAppIcon.setImageDrawable(builder.getAppIcon());
        } else {
            ivAppIcon.setVisibility(GONE);
        }
        setTextOrHide(tvAppName, builder.getAppName());
        if (builder.getAppIcon() == null && TextUtils.isEmpty(builder.getAppName())) {
            appHolder.setVisibility(GONE);
        }

        addItems(inflater, linksHolder, builder.getLinks(), builder.isLinksAnimated());
        // Action buttons are never animated; only links honour the builder's flag.
        addItems(inflater, actionsHolder, builder.getActions(), false);
    }

    /**
     * Empty or null text hides the view, so a part the builder never set takes no space.
     */
    private static void setTextOrHide(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(GONE);
        } else {
            textView.setText(text);
        }
    }

    private void addItems(LayoutInflater inflater, ViewGroup holder, List<AboutBuilder.Item> items, boolean animated) {
        // An empty list hides its whole holder, so no empty grid is left in the card.
        if (items.isEmpty()) {
            holder.setVisibility(GONE);
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            AboutBuilder.Item item = items.get(i);
            // Inflated against the holder for its layout params but not attached, because addView
            // below attaches it once it is filled in.
            View itemView = inflater.inflate(R.layout.material_about_item, holder, false);
            ((ImageView) itemView.findViewById(R.id.about_item_icon)).setImageDrawable(item.icon);
            ((TextView) itemView.findViewById(R.id.about_item_label)).setText(item.label);
            // The label doubles as the content description, so screen readers read the button as
            // its label.
            itemView.setContentDescription(item.label);
            itemView.setOnClickListener(item.onClickListener);
            if (animated) {
                // Each button grows from nothing a little after the one before it.
                itemView.setScaleX(0f);
                // Both axes start at zero, so the button is invisible until its animation begins.
                // With 4 links, the last starts after 3 * 80 = 240 ms and is full size at 540 ms.
                itemView.setScaleY(0f);
                itemView.animate().scaleX(1f).scaleY(1f)
                        .setStartDelay(i * LINK_ANIMATION_DELAY_STEP)
                        .setDuration(LINK_ANIMATION_DURATION)
                        .start();
            }
            holder.addView(itemView);
        }
    }

    /**
     * The round profile photo (the app logo in the About card).
     */
    public ImageView getIvProfilePhoto() {
        return ivProfilePhoto;
    }
}
