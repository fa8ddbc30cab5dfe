/*
 * Renders one emoji choice in a bottom-menu filter list. The static factory inflates a row and
 * wraps it in a private holder, and onBindFilterViewHolder fills that holder from the inherited
 * Filter state and the LifeEmojiObject set on this instance. A search entry shows a fixed search
 * icon; any other entry loads the object's icon URL asynchronously through the shared Universal
 * Image Loader instance. The check mark follows the selection flag, and error and empty views are
 * inflated on demand with text from the base class.
 */
package com.obrono.intelli.customviews.BottomMenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.LifeEmojiObject;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.thair.customviews.bottommenufilters.Filter;
import com.thair.customviews.bottommenufilters.FilterViewHolder;

import java.io.Serializable;

public class EmojiFilter extends Filter implements Serializable {
    /**
     * Supplies the icon URL for non-search entries and must be set before such an entry is bound.
     */
    private LifeEmojiObject lifeEmojiObject;

    @Override
    public View addHeaderView(Context context) {
        // This filter supplies no header view.
        return null;
    }

    @Override
    public View addErrorView(Context context) {
        // Inflating with a null root means the XML root's layout attributes are not applied until
        // the view is added to a parent.
        View layDownView = LayoutInflater.from(context).inflate(R.layout.filter_error_view, null);
        TextView errorViewText = layDownView.findViewById(R.id.tv_filter_error_view);
        errorViewText.setText(getErrorViewText());
        return layDownView;
    }

    @Override
    public View addEmptyView(Context context) {
        View layDownView = LayoutInflater.from(context).inflate(R.layout.filter_empty_view, null);
        TextView emtyViewText = layDownView.findViewById(R.id.tv_filter_empty_view);
        emtyViewText.setText(getEmptyViewText());
        return layDownView;
    }

    @Override
    public int getViewType() {
        // Row type for emoji entries; in this package it differs from faces (1), machine group (4)
        // and machine (5).
        return 2;
    }

    public static FilterViewHolder onCreateFilterViewHolder(Context context, ViewGroup parent) {
        // Inflates against the parent with attachToRoot false, so the parent's layout params are
        // used but the caller attaches the view.
        return new TagsFilterViewHolder(LayoutInflater.from(context).inflate(R.layout.bottom_menu_tags_layout, parent, false));
    }

    @Override
    public void onBindFilterViewHolder(Context context, FilterViewHolder holder, int viewType) {
        // The cast holds only for holders made by onCreateFilterViewHolder above; any other holder
        // type throws ClassCastException.
        TagsFilterViewHolder tagsFilterViewHolder = (TagsFilterViewHolder) holder;
        if (getIsSearchFilter()) {
            // Cancels any pending thumbnail load for this reused view, so a late bitmap cannot
            // overwrite the search icon.
            ImageLoadingUtility.getLoaderInstance(context).cancelDisplayTask(tagsFilterViewHolder.img_ai_thing);
            tagsFilterViewHolder.img_ai_thing.setImageResource(R.drawable.ic_bottom_menu_search);
        } else {
            // Throws NullPointerException if setLifeEmojiObject was never called for this
            // non-search entry.
            String thumbPath = getLifeEmojiObject().getIconUrl();
            loadThumb(context, tagsFilterViewHolder, thumbPath);
        }
        // Both branches set visibility so a reused row never keeps the previous entry's check
        // state.
        if (isSelectedFilter()) {
            tagsFilterViewHolder.item_checked_icon.setVisibility(View.VISIBLE);
        } else {
            tagsFilterViewHolder.item_checked_icon.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the thumbnail and check-mark views looked up once per inflated row.
     */
    private static class TagsFilterViewHolder extends FilterViewHolder {

        ImageView img_ai_thing;
        ImageView item_checked_icon;

        public TagsFilterViewHolder(View itemView) {
            super(itemView);
            this.viewFilter = itemView;
            img_ai_thing = itemView.findViewById(R.id.img_ai_thing);
            item_checked_icon = itemView.findViewById(R.id.item_checked_icon);
        }
    }

    private void loadThumb(Context context, TagsFilterViewHolder tagsFilterViewHolder, String thumbPath) {
        ImageLoader loader = ImageLoadingUtility.getLoaderInstance(context);
        // Wrapping the view lets the loader tie the task to it, which is what cancelDisplayTask in
        // the bind method relies on.
        ImageAware imageAware = new ImageViewAware(tagsFilterViewHolder.img_ai_thing);

        DisplayImageOptions options = ImageLoadingUtility.getEmojiOptions(context);

        // The medium thumbnail size is the target decode size; the trailing null means no progress
        // listener.
        loader.displayImage(thumbPath, imageAware, options, new ImageSize(ImageLoadingUtility.MediumThumbWidth, ImageLoadingUtility.MediumThumbHeight), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // A failure is only logged; the view shows whatever the emoji display options set
                // for failures.
                Log.e("Load image failed", "uri:" + s);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // A null bitmap is ignored so the view keeps its current image.
                if (bitmap != null)
                    tagsFilterViewHolder.img_ai_thing.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        }, null);
    }

    public LifeEmojiObject getLifeEmojiObject() {
        return lifeEmojiObject;
    }

    public void setLifeEmojiObject(LifeEmojiObject lifeEmojiObject) {
        this.lifeEmojiObject = lifeEmojiObject;
    }
}
