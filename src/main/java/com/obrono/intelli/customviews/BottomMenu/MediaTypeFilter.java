/*
 * A bottom-menu filter entry for one file type, reporting view type 3. The static factory inflates
 * media_type_filter_layout into MediaTypeFilterViewHolder, which onBindFilterViewHolder casts back
 * before showing or hiding the separator, setting the icon and toggling the check mark. Two static
 * getFilterDrawable overloads map file types and machine types to bottom-menu icons. For All, bind
 * uses the disabled filter icon, while getFilterDrawable(All) returns the plain filter icon.
 */
package com.obrono.intelli.customviews.BottomMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.intelli.R;
import com.obrono.intelli.enumerations.Enumeration;
import com.thair.customviews.bottommenufilters.Filter;
import com.thair.customviews.bottommenufilters.FilterViewHolder;

public class MediaTypeFilter extends Filter {
    @Override
    public View addHeaderView(Context context) {
        return null;
    }

    @Override
    public View addErrorView(Context context) {
        // The view is inflated with a null root and left detached for the caller to place.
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
        // Distinct from the 0 that MainFilter and TagFilter return, so this row layout gets its
        // own holder type.
        return 3;
    }

    /**
     * Must be set before binding: with null, the All comparison fails and getFilterDrawable
     * switches on null, which throws NullPointerException.
     */
    private Enumeration.FileTypeFlags fileTypeFlags;

    public Enumeration.FileTypeFlags getFileTypeFlags() {
        return fileTypeFlags;
    }

    public void setFileTypeFlags(Enumeration.FileTypeFlags fileTypeFlags) {
        this.fileTypeFlags = fileTypeFlags;
    }

    /**
     * When true, a separator is drawn on the row; it defaults to hidden.
     */
    private boolean hasSeparator = false;

    public boolean isHasSeparator() {
        return hasSeparator;
    }

    public void setHasSeparator(boolean hasSeparator) {
        this.hasSeparator = hasSeparator;
    }

    public static FilterViewHolder onCreateFilterViewHolder(Context context, ViewGroup parent) {
        return new MediaTypeFilterViewHolder(LayoutInflater.from(context).inflate(R.layout.media_type_filter_layout, parent, false));
    }

    @Override
    public void onBindFilterViewHolder(Context context, FilterViewHolder holder, int position) {
        MediaTypeFilterViewHolder mediaTypeFilterViewHolder = (MediaTypeFilterViewHolder) holder;
        // GONE removes the separator's space entirely, unlike the INVISIBLE check marks in
        // MainFilter.
        if (hasSeparator) {
            mediaTypeFilterViewHolder.v_seperator.setVisibility(View.VISIBLE);
        } else {
            mediaTypeFilterViewHolder.v_seperator.setVisibility(View.GONE);
        }

        // All gets the disabled filter icon here; every other value goes through
        // getFilterDrawable.
        if (getFileTypeFlags() == Enumeration.FileTypeFlags.All) {
            mediaTypeFilterViewHolder.img_filter.setImageResource(R.drawable.ic_bottom_menu_filter_disable);
        } else {
            mediaTypeFilterViewHolder.img_filter.setImageResource(getFilterDrawable(getFileTypeFlags()));
        }

        // The check mark follows the base Filter selection flag and is removed from layout when
        // not selected.
        if (isSelectedFilter()) {
            mediaTypeFilterViewHolder.item_checked_icon.setVisibility(View.VISIBLE);
        } else {
            mediaTypeFilterViewHolder.item_checked_icon.setVisibility(View.GONE);
        }
    }

    private static class MediaTypeFilterViewHolder extends FilterViewHolder {
        View v_seperator;
        ImageView img_filter;
        ImageView item_checked_icon;

        public MediaTypeFilterViewHolder(View itemView) {
            super(itemView);
            img_filter = (ImageView) itemView.findViewById(R.id.img_filter);
            v_seperator = itemView.findViewById(R.id.v_media_type_filter_separator);
            item_checked_icon = (ImageView) itemView.findViewById(R.id.item_checked_icon);
            // viewFilter is set to the row for the base holder after the child lookups.
            this.viewFilter = itemView;
        }
    }

    /**
     * Values without their own case fall to the default filter icon, the same one All returns; a
     * null argument throws NullPointerException from the switch.
     */
    public static int getFilterDrawable(Enumeration.FileTypeFlags fileTypeFlags) {
        switch (fileTypeFlags) {
            case All:
                return R.drawable.ic_bottom_menu_filter;
            case Photos:
                return R.drawable.ic_bottom_menu_images;
            case Videos:
                return R.drawable.ic_bottom_menu_videos;
            case Audio:
                return R.drawable.ic_bottom_menu_audio;
            case Documents:
                return R.drawable.ic_bottom_menu_documents;
            default:
                return R.drawable.ic_bottom_menu_filter;
        }
    }

    /**
     * PC, Mobile and Services each map to their own icon, and any other machine type falls back to
     * the generic filter icon; null throws.
     */
    public static int getFilterDrawable(Enumeration.MachineType machineType) {
        switch (machineType) {
            case PC:
                return R.drawable.ic_bottom_menu_computers;
            case Mobile:
                return R.drawable.ic_phone;
            case Services:
                return R.drawable.ic_bottom_menu_audio_cloud_servises;
            default:
                return R.drawable.ic_bottom_menu_filter;
        }
    }
}
