/*
 * Connects thirteen views of an ImageDescriptionActivity layout to the activity's fields by id,
 * and releases them again. Each lookup goes through Butterknife's Utils, which throws when a
 * required view is missing or of another type, naming the quoted field in the message. unbind may
 * run only once: it drops the stored activity and sets every bound field back to null.
 */
package com.obrono.intelli.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;
import com.rd.PageIndicatorView;
import com.rey.material.widget.Button;

import pl.droidsonroids.gif.GifImageView;

public class ImageDescriptionActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which sets it to null to mark the bindings as cleared.
   */
  private ImageDescriptionActivity target;

  public ImageDescriptionActivity_ViewBinding(ImageDescriptionActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ImageDescriptionActivity_ViewBinding(ImageDescriptionActivity target, View source) {
    this.target = target;

    // The fields are written directly, so none of them can be private in ImageDescriptionActivity.
    target.viewPagerDescriptions = Utils.findRequiredViewAsType(source, R.id.descriptions_view_pager, "field 'viewPagerDescriptions'", ViewPager.class);
    target.mPageIndicatorView = Utils.findRequiredViewAsType(source, R.id.pageIndicatorView, "field 'mPageIndicatorView'", PageIndicatorView.class);
    target.currentImage = Utils.findRequiredViewAsType(source, R.id.img_descriptions, "field 'currentImage'", ImageView.class);
    target.btnShareDescription = Utils.findRequiredViewAsType(source, R.id.btn_share_description, "field 'btnShareDescription'", Button.class);
    target.btnDownloadDescription = Utils.findRequiredViewAsType(source, R.id.btn_download_description, "field 'btnDownloadDescription'", Button.class);
    target.scanningView = Utils.findRequiredViewAsType(source, R.id.scanning_view, "field 'scanningView'", GifImageView.class);
    target.layoutGeneratingDescriptions = Utils.findRequiredViewAsType(source, R.id.layout_generating_descriptions, "field 'layoutGeneratingDescriptions'", LinearLayout.class);
    // Bound as a plain View, so no type check is made.
    target.viewTransparent = Utils.findRequiredView(source, R.id.transparent_view, "field 'viewTransparent'");
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.generate_descriptions_error, "field 'emptyView'", TextView.class);
    target.buttonsView = Utils.findRequiredViewAsType(source, R.id.layout_buttons, "field 'buttonsView'", LinearLayout.class);
    target.tvZoolzUrl = Utils.findRequiredViewAsType(source, R.id.tv_zoolz_url, "field 'tvZoolzUrl'", TextView.class);
    target.iVBlured = Utils.findRequiredViewAsType(source, R.id.img_base_image_bellow_blur, "field 'iVBlured'", ImageView.class);
    target.layoutText = Utils.findRequiredViewAsType(source, R.id.layout_text, "field 'layoutText'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ImageDescriptionActivity target = this.target;
    // A second unbind fails here instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared.
    this.target = null;

    // Clearing every field means the activity holds none of these views after unbind.
    target.viewPagerDescriptions = null;
    target.mPageIndicatorView = null;
    target.currentImage = null;
    target.btnShareDescription = null;
    target.btnDownloadDescription = null;
    target.scanningView = null;
    target.layoutGeneratingDescriptions = null;
    target.viewTransparent = null;
    target.emptyView = null;
    target.buttonsView = null;
    target.tvZoolzUrl = null;
    target.iVBlured = null;
    target.layoutText = null;
  }
}
