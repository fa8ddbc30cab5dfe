/*
 * ButterKnife binding for BaseDiscoverFragment. It covers the gallery, pull-to-refresh, syncing,
 * empty, error and permission views plus the new-data banner. The constructor assigns fifteen
 * views from the source layout to the fragment's fields, and unbind clears the target and nulls
 * those same fields. A missing id or a mismatched type makes construction fail, so every layout
 * used with this fragment needs all fifteen ids.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;
import com.obrono.intelligentgallery.views.GalleryView;
import com.google.android.material.button.MaterialButton;

public class BaseDiscoverFragment_ViewBinding implements Unbinder {
    private BaseDiscoverFragment target;

    public BaseDiscoverFragment_ViewBinding(BaseDiscoverFragment target, View source) {
        this.target = target;

        target.mErrorview = Utils.findRequiredView(source, R.id.rl_general_error_layout, "field 'mErrorview'");
        // The gallery view must be a GalleryView from the intelligentgallery views package.
        target.mGalleryView = Utils.findRequiredViewAsType(source, R.id.discover_gallery_view, "field 'mGalleryView'", GalleryView.class);
        target.mDiscoverPullToRefresh = Utils.findRequiredViewAsType(source, R.id.discover_main_pull_to_refresh, "field 'mDiscoverPullToRefresh'", SwipeRefreshLayout.class);
        target.discover_syncing_view = Utils.findRequiredView(source, R.id.discover_syncing_view, "field 'discover_syncing_view'");
        // mEmptyView comes from the id replacedevice_empty_layout, while emptyViewText and
        // emptyViewFilterImg below use text_empty and empty_view_filter_icon; all of these must
        // exist in the source tree.
        target.mEmptyView = Utils.findRequiredView(source, R.id.replacedevice_empty_layout, "field 'mEmptyView'");
        target.tvClearAllFilters = Utils.findRequiredViewAsType(source, R.id.tv_clear_filters, "field 'tvClearAllFilters'", TextView.class);
        target.tv_general_ErrMessage = Utils.findRequiredViewAsType(source, R.id.tv_general_ErrMessage, "field 'tv_general_ErrMessage'", TextView.class);
        target.btn_general_Err_retry = Utils.findRequiredViewAsType(source, R.id.btn_general_Err_retry, "field 'btn_general_Err_retry'", MaterialButton.class);
        target.emptyViewFilterImg = Utils.findRequiredViewAsType(source, R.id.empty_view_filter_icon, "field 'emptyViewFilterImg'", ImageView.class);
        target.emptyViewText = Utils.findRequiredViewAsType(source, R.id.text_empty, "field 'emptyViewText'", TextView.class);
        target.pull_down_TextView = Utils.findRequiredViewAsType(source, R.id.pull_down_TextView, "field 'pull_down_TextView'", TextView.class);
        target.no_permission_error = Utils.findRequiredView(source, R.id.no_permission_error, "field 'no_permission_error'");
        // Checked as a ViewGroup, so a plain View with this id fails the lookup.
        target.layoutAdditionalHeaderView = Utils.findRequiredViewAsType(source, R.id.layout_additional_header_view, "field 'layoutAdditionalHeaderView'", ViewGroup.class);
        // The field newDataBanner takes the view with id layout_new_data_found, while tvNewData is
        // the TextView whose id is newDataBanner; the two names cross over.
        target.newDataBanner = Utils.findRequiredView(source, R.id.layout_new_data_found, "field 'newDataBanner'");
        target.tvNewData = Utils.findRequiredViewAsType(source, R.id.newDataBanner, "field 'tvNewData'", TextView.class);
    }

    @Override
    public void unbind() {
        BaseDiscoverFragment target = this.target;
        // Throws when called again after the target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mErrorview = null;
        target.mGalleryView = null;
        target.mDiscoverPullToRefresh = null;
        target.discover_syncing_view = null;
        target.mEmptyView = null;
        target.tvClearAllFilters = null;
        target.tv_general_ErrMessage = null;
        target.btn_general_Err_retry = null;
        target.emptyViewFilterImg = null;
        target.emptyViewText = null;
        target.pull_down_TextView = null;
        target.no_permission_error = null;
        target.layoutAdditionalHeaderView = null;
        target.newDataBanner = null;
        target.tvNewData = null;
    }
}
