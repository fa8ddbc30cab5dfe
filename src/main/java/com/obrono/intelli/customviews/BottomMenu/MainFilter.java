/*
 * A bottom-menu filter entry that draws its name, an icon, a tint showing whether it is selected,
 * and two check marks into a list row. The static onCreateFilterViewHolder inflates
 * main_filter_layout and wraps it in MainFilterViewHolder. onBindFilterViewHolder casts to that
 * holder type, so every row it binds must come from this factory. The type field picks where the
 * icon comes from: an emoji with a LifeEmojiObject loads a remote icon through the image loader,
 * and every other case uses the resource id. The selection flag from the base Filter then picks
 * the tint colours.
 */
package com.obrono.intelli.customviews.BottomMenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.LifeEmojiObject;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.thair.customviews.bottommenufilters.Filter;
import com.thair.customviews.bottommenufilters.FilterViewHolder;

public class MainFilter extends Filter {
    /**
     * Drawable resource id for face and other entries, and for emoji entries that have no
     * LifeEmojiObject; it stays 0 until setResID is called.
     */
    private int resID;
    private boolean isShowFirstCheck;
    private boolean isShowSecondCheck;
    private AiFace face;
    private LifeEmojiObject lifeEmojiObject;

    public enum SelectedFilterType {
        emoji, face, other
    }

    /**
     * Entries start as other, so a plain resource icon with the accent tint when selected is what
     * you get unless setType is called.
     */
    private SelectedFilterType type = SelectedFilterType.other;

    @Override
    public View addHeaderView(Context context) {
        // Adds no header view.
        return null;
    }

    @Override
    public View addErrorView(Context context) {
        // The view is inflated with a null root, so it is not attached anywhere here; the caller
        // decides where it goes.
        View view = LayoutInflater.from(context).inflate(R.layout.filter_error_view, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_filter_error_view);
        tv.setText(getErrorViewText());
        return view;
    }

    @Override
    public View addEmptyView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.filter_empty_view, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_filter_empty_view);
        tv.setText(getEmptyViewText());
        return view;
    }

    @Override
    public int getViewType() {
        // MainFilter and TagFilter both report view type 0, and MediaTypeFilter reports 3.
        return 0;
    }

    public static FilterViewHolder onCreateFilterViewHolder(Context context, ViewGroup parent) {
        // attachToRoot is false, so the row is returned detached and the list attaches it itself.
        return new MainFilterViewHolder(LayoutInflater.from(context).inflate(R.layout.main_filter_layout, parent, false));
    }

    @Override
    public void onBindFilterViewHolder(Context context, FilterViewHolder holder, int position) {
        // Throws ClassCastException if the holder was not built by onCreateFilterViewHolder above.
        MainFilterViewHolder mainFilterViewHolder = (MainFilterViewHolder) holder;
        mainFilterViewHolder.tvFilterName.setText(getName());
        // Each bind sets square corners rather than leaving whatever radius the holder had before.
        mainFilterViewHolder.filterIcon.setCornerRadius(0);
        switch (getType()) {
            case emoji:
                if (getLifeEmojiObject() == null) {
                    mainFilterViewHolder.filterIcon.setImageResource(getResId());
                } else {
                    // The thumbnail loads asynchronously, so the icon shows its previous image
                    // until loadThumb's listener sets the bitmap.
                    loadThumb(context, mainFilterViewHolder.filterIcon, getLifeEmojiObject().getIconUrl());
                }
                break;

            case face:
                mainFilterViewHolder.filterIcon.setImageResource(getResId());
                break;

            case other:
                mainFilterViewHolder.filterIcon.setImageResource(getResId());
                break;
        }

        // When selected, other, face and resource-backed emoji icons get the accent tint. A
        // selected emoji with a LifeEmojiObject instead has its tint cleared with null, so the
        // loaded thumbnail keeps its own colours. The name text turns accent in every selected
        // case.
        if (isSelectedFilter()) {
            if (getType() == SelectedFilterType.other) {
                mainFilterViewHolder.filterIcon.setColorFilter(AppResUtil.getAccentColor(context));
            } else if (getType() == SelectedFilterType.face) {
                mainFilterViewHolder.filterIcon.setColorFilter(AppResUtil.getAccentColor(context));
            } else if (getType() == SelectedFilterType.emoji && lifeEmojiObject == null) {
                mainFilterViewHolder.filterIcon.setColorFilter(AppResUtil.getAccentColor(context));
            } else {
                mainFilterViewHolder.filterIcon.setColorFilter(null);
            }
            mainFilterViewHolder.tvFilterName.setTextColor(AppResUtil.getAccentColor(context));
        } else {
            // When not selected, every type, including a loaded emoji thumbnail, is tinted
            // raisin_black, and so is the name.
            if (getType() == SelectedFilterType.other) {
                mainFilterViewHolder.filterIcon.setColorFilter(ContextCompat.getColor(context, R.color.raisin_black));
            } else {
                mainFilterViewHolder.filterIcon.setColorFilter(ContextCompat.getColor(context, R.color.raisin_black));
            }
            mainFilterViewHolder.tvFilterName.setTextColor(ContextCompat.getColor(context, R.color.raisin_black));
        }

        // The second-check flag drives firstCheckImage (mainFilter_machineSelectedCheck), and the
        // first-check flag below drives secondCheckImage (mainFilter_mediaTypeSelectedCheck).
        // INVISIBLE keeps each mark's space, so the row layout does not shift when a mark toggles.
        if (isShowSecondCheck()) {
            mainFilterViewHolder.firstCheckImage.setVisibility(View.VISIBLE);
        } else {
            mainFilterViewHolder.firstCheckImage.setVisibility(View.INVISIBLE);
        }

        if (isShowFirstCheck()) {
            mainFilterViewHolder.secondCheckImage.setVisibility(View.VISIBLE);
        } else {
            mainFilterViewHolder.secondCheckImage.setVisibility(View.INVISIBLE);
        }
    }

    public void setResID(int id) {
        this.resID = id;
    }

    public int getResId() {
        return resID;
    }

    public boolean isShowFirstCheck() {
        return isShowFirstCheck;
    }

    public void setShowFirstCheck(boolean isShowFirstCheck) {
        this.isShowFirstCheck = isShowFirstCheck;
    }

    public boolean isShowSecondCheck() {
        return isShowSecondCheck;
    }

    public void setShowSecondCheck(boolean isShowSecondCheck) {
        this.isShowSecondCheck = isShowSecondCheck;
    }

    public AiFace getFace() {
        return face;
    }

    public void setFace(AiFace face) {
        this.face = face;
    }

    public SelectedFilterType getType() {
        return type;
    }

    public void setType(SelectedFilterType type) {
        this.type = type;
    }

    public LifeEmojiObject getLifeEmojiObject() {
        return lifeEmojiObject;
    }

    public void setLifeEmojiObject(LifeEmojiObject lifeEmojiObject) {
        this.lifeEmojiObject = lifeEmojiObject;
    }

    /**
     * Looks up the four child views once per inflated row; viewFilter is set to the row itself for
     * the base holder.
     */
    private static class MainFilterViewHolder extends FilterViewHolder {
        RoundedImageView filterIcon;
        TextView tvFilterName;
        ImageView firstCheckImage;
        ImageView secondCheckImage;

        public MainFilterViewHolder(View itemView) {
            super(itemView);
            this.viewFilter = itemView;
            filterIcon = (RoundedImageView) itemView.findViewById(R.id.img_filter);
            tvFilterName = (TextView) itemView.findViewById(R.id.tv_filter_name);
            firstCheckImage = (ImageView) itemView.findViewById(R.id.mainFilter_machineSelectedCheck);
            secondCheckImage = (ImageView) itemView.findViewById(R.id.mainFilter_mediaTypeSelectedCheck);
        }
    }

    /**
     * Picks display options by the current type: the faces options for face, and the discover
     * options for emoji and anything else. It then asks the shared loader for the image at the
     * medium thumbnail size. Only onLoadingComplete does anything, so on a failure or cancel the
     * icon keeps whatever it already showed.
     */
    private void loadThumb(Context context, ImageView icon, String url) {
        DisplayImageOptions displayImageOptions;
        switch (getType()) {
            case emoji:
                displayImageOptions = ImageLoadingUtility.getDiscoverOptions(context);
                break;
            case face:
                displayImageOptions = ImageLoadingUtility.getFacesDisplayOptions(context);
                break;
            default:
                displayImageOptions = ImageLoadingUtility.getDiscoverOptions(context);
                break;

        }

        ImageLoadingUtility.getLoaderInstance(context)
                .displayImage(url, new ImageViewAware(icon), displayImageOptions, new ImageSize(ImageLoadingUtility.MediumThumbWidth, ImageLoadingUtility.MediumThumbHeight), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // A completed load can still deliver a null bitmap; skipping it leaves the
                        // current image in place instead of blanking the icon.
                        if (loadedImage != null) {
                            icon.setImageBitmap(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }, null);
    }

}
