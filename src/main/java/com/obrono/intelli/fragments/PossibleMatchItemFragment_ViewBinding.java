/*
 * Binds PossibleMatchItemFragment's image, text and button fields by looking up their ids in the
 * inflated layout, checking each view's type. unbind sets the three fields back to null and
 * forgets the target, so it can run only once before throwing IllegalStateException.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;
import com.rey.material.widget.Button;

import de.hdodenhof.circleimageview.CircleImageView;

public class PossibleMatchItemFragment_ViewBinding implements Unbinder {
  private PossibleMatchItemFragment target;

  public PossibleMatchItemFragment_ViewBinding(PossibleMatchItemFragment target, View source) {
    this.target = target;

    // The button is bound as the library's Button type imported above, so the layout view must be
    // of that type.
    target.imgSelectedFace = Utils.findRequiredViewAsType(source, R.id.img_selected_face, "field 'imgSelectedFace'", CircleImageView.class);
    target.tvNoMoreFaces = Utils.findRequiredViewAsType(source, R.id.tv_no_more_faces, "field 'tvNoMoreFaces'", TextView.class);
    target.btnDone = Utils.findRequiredViewAsType(source, R.id.btn_possible_match_done, "field 'btnDone'", Button.class);
  }

  @Override
  public void unbind() {
    PossibleMatchItemFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgSelectedFace = null;
    target.tvNoMoreFaces = null;
    target.btnDone = null;
  }
}
