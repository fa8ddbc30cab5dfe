/*
 * Renders one detected-face choice in a bottom-menu filter list. The static factory inflates a row
 * with a circular image view, and onBindFilterViewHolder either shows a fixed add icon for the
 * entry whose id is the literal Face_see_more, or loads the AiFace thumbnail path asynchronously
 * through the shared Universal Image Loader. Error and empty views are inflated on demand with
 * text from the base class. The face object must be set for every entry except the add entry,
 * because its thumbnail path is read without a null check.
 */
package com.obrono.intelli.customviews.BottomMenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.ai.AiFace;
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

import de.hdodenhof.circleimageview.CircleImageView;

public class FacesFilter extends Filter {

    /**
     * Source of the thumbnail path; left unset only for the Face_see_more entry.
     */
    private AiFace faceObject;

    public FacesFilter() {
    }

    @Override
    public View addHeaderView(Context context) {
        return null;
    }

    @Override
    public View addErrorView(Context context) {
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
        // Row type for face entries; in this package it differs from emoji (2), machine group (4)
        // and machine (5).
        return 1;
    }

    public static FilterViewHolder onCreateFilterViewHolder(Context context, ViewGroup parent) {
        // attachToRoot is false, so the parent's layout params apply but the caller adds the view.
        return new FacesFilterViewHolder(LayoutInflater.from(context).inflate(R.layout.bottom_menu_faces_layout, parent, false));
    }

    @Override
    public void onBindFilterViewHolder(Context context, FilterViewHolder holder, int viewType) {
        // Valid only for holders from onCreateFilterViewHolder above; others throw
        // ClassCastException.
        FacesFilterViewHolder facesFilterViewHolder = (FacesFilterViewHolder) holder;
        // getId() must not be null here, since equals is called on it.
        if (getId().equals("Face_see_more")) {
            ImageLoader loader = ImageLoadingUtility.getLoaderInstance(context);
            // Cancels any in-flight face load on this reused view so it cannot replace the add
            // icon later.
            loader.cancelDisplayTask(facesFilterViewHolder.img_ai_face);
            facesFilterViewHolder.img_ai_face.setImageResource(R.drawable.ic_add_circle_grey_400_36dp);
        } else {
            // Throws NullPointerException if setFaceObject was not called for this entry.
            String thumbPath = getFaceObject().getFaceThumbPath();
            loadFaceThumb(context, facesFilterViewHolder, thumbPath);
        }
        if (isSelectedFilter()) {
            facesFilterViewHolder.item_checked_icon.setVisibility(View.GONE);
        } else {
            facesFilterViewHolder.item_checked_icon.setVisibility(View.GONE);
        }
    }

    public void setFaceObject(AiFace faceObject) {
        this.faceObject = faceObject;
    }

    public AiFace getFaceObject() {
        return faceObject;
    }

    /**
     * Caches the circular face view and the check-mark view for one inflated row.
     */
    private static class FacesFilterViewHolder extends FilterViewHolder {

        CircleImageView img_ai_face;
        ImageView item_checked_icon;

        public FacesFilterViewHolder(View itemView) {
            super(itemView);
            this.viewFilter = itemView;
            // The layout must declare a CircleImageView under this id, or the cast throws
            // ClassCastException.
            img_ai_face = (CircleImageView) itemView.findViewById(R.id.img_ai_face);
            item_checked_icon = itemView.findViewById(R.id.item_checked_icon);
        }
    }

    private void loadFaceThumb(Context context, FacesFilterViewHolder facesFilterViewHolder, String thumbPath) {
        ImageLoader loader = ImageLoadingUtility.getLoaderInstance(context);
        // The wrapper ties the load to this view, which lets the cancel call in the bind method
        // find it.
        ImageAware imageAware = new ImageViewAware(facesFilterViewHolder.img_ai_face);

        // Uses the faces display options, which decide the placeholder and failure images.
        DisplayImageOptions options = ImageLoadingUtility.getFacesDisplayOptions(context);

        // Decodes toward the medium thumbnail size; the final null means no progress listener.
        loader.displayImage(thumbPath, imageAware, options, new ImageSize(ImageLoadingUtility.MediumThumbWidth, ImageLoadingUtility.MediumThumbHeight), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // A null bitmap leaves the current image in place.
                if (bitmap != null)
                    facesFilterViewHolder.img_ai_face.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        }, null);
    }
}
