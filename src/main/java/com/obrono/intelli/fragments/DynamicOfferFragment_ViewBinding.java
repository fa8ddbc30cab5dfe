/*
 * Fills DynamicOfferFragment's twelve view fields from an inflated layout and later clears them.
 * The constructor looks up each id under source and assigns the widget to the matching field. It
 * throws if an id is missing or, for typed lookups, if the widget is of another class. unbind()
 * nulls all twelve fields and the stored target, and a second call throws IllegalStateException.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;
import com.obrono.intelli.customviews.HTMLTextView;
import com.google.android.material.button.MaterialButton;
import com.robinhood.ticker.TickerView;

public class DynamicOfferFragment_ViewBinding implements Unbinder {
  private DynamicOfferFragment target;

  @UiThread
  public DynamicOfferFragment_ViewBinding(DynamicOfferFragment target, View source) {
    this.target = target;

    target.mTimerView = Utils.findRequiredViewAsType(source, R.id.dynamic_offer_timer, "field 'mTimerView'", TickerView.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btn_dynamic_offer_close, "field 'btnClose'", ImageButton.class);
    target.imgOffer = Utils.findRequiredViewAsType(source, R.id.img_dynamic_offer_image, "field 'imgOffer'", ImageView.class);
    target.btnClaimOffer = Utils.findRequiredViewAsType(source, R.id.btn_dynamic_offer_claim, "field 'btnClaimOffer'", MaterialButton.class);
    // The three HTMLTextView fields need those exact custom widgets in the layout, not plain
    // TextViews.
    target.textViewFooter = Utils.findRequiredViewAsType(source, R.id.tv_dynamic_offer_footer, "field 'textViewFooter'", HTMLTextView.class);
    target.textViewDescription = Utils.findRequiredViewAsType(source, R.id.tv_dynamic_offer_description, "field 'textViewDescription'", HTMLTextView.class);
    target.textViewOfferTitle = Utils.findRequiredViewAsType(source, R.id.tv_dynamic_offer_title, "field 'textViewOfferTitle'", HTMLTextView.class);
    target.offerEndText = Utils.findRequiredViewAsType(source, R.id.tv_offer_end, "field 'offerEndText'", TextView.class);
    target.timeLayout = Utils.findRequiredViewAsType(source, R.id.layout_timer, "field 'timeLayout'", LinearLayout.class);
    target.offerTimeInText = Utils.findRequiredViewAsType(source, R.id.tv_offer_time, "field 'offerTimeInText'", TextView.class);
    // leftView and rightView are untyped lookups, so any View under these ids is accepted.
    target.leftView = Utils.findRequiredView(source, R.id.left_side_view, "field 'leftView'");
    target.rightView = Utils.findRequiredView(source, R.id.right_side_view, "field 'rightView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DynamicOfferFragment target = this.target;
    // A null target means unbind() already ran; because it is cleared before the fields, any
    // repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's view fields are null, so any of its code that touches them later
    // sees null.
    target.mTimerView = null;
    target.btnClose = null;
    target.imgOffer = null;
    target.btnClaimOffer = null;
    target.textViewFooter = null;
    target.textViewDescription = null;
    target.textViewOfferTitle = null;
    target.offerEndText = null;
    target.timeLayout = null;
    target.offerTimeInText = null;
    target.leftView = null;
    target.rightView = null;
  }
}
