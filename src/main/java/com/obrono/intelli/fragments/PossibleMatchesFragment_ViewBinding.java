/*
 * Connects PossibleMatchesFragment's @BindView fields to views in an inflated layout and clears
 * them again. The constructor looks each view up by id in source, casts it to the field's type and
 * assigns it to the fragment. A missing view makes the lookup fail with a message naming the
 * field. unbind nulls the same fields and the target reference.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Created by ButterKnife.bind; the fragment's fields are usable only between construction and
 * unbind.
 */
public class PossibleMatchesFragment_ViewBinding implements Unbinder {
  private PossibleMatchesFragment target;

  public PossibleMatchesFragment_ViewBinding(PossibleMatchesFragment target, View source) {
    this.target = target;

    target.mSyncingView = Utils.findRequiredView(source, R.id.syncing_view, "field 'mSyncingView'");
    target.imgSelectedFace = Utils.findRequiredViewAsType(source, R.id.img_selected_face, "field 'imgSelectedFace'", CircleImageView.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btn_possible_match_Item_close, "field 'btnClose'", ImageButton.class);
    // The skip and combine buttons are bound as the material library's ImageButton, not the
    // framework one used for btnClose.
    target.btnSkip = Utils.findRequiredViewAsType(source, R.id.btn_possible_match_Item_skip, "field 'btnSkip'", com.rey.material.widget.ImageButton.class);
    target.possibleFacesRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_possible_faces, "field 'possibleFacesRecyclerView'", RecyclerView.class);
    target.btnCombine = Utils.findRequiredViewAsType(source, R.id.btn_possible_match_Item_combine, "field 'btnCombine'", com.rey.material.widget.ImageButton.class);
    target.img_animation_face_to = Utils.findRequiredViewAsType(source, R.id.img_animation_face_to, "field 'img_animation_face_to'", CircleImageView.class);
    target.img_animation_face = Utils.findRequiredViewAsType(source, R.id.img_animation_face, "field 'img_animation_face'", CircleImageView.class);
    target.img_animation_face_from = Utils.findRequiredViewAsType(source, R.id.img_animation_face_from, "field 'img_animation_face_from'", CircleImageView.class);
  }

  @Override
  public void unbind() {
    PossibleMatchesFragment target = this.target;
    // A second unbind finds target already null and throws, so bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSyncingView = null;
    target.imgSelectedFace = null;
    target.mPager = null;
    target.btnClose = null;
    target.btnSkip = null;
    target.possibleFacesRecyclerView = null;
    target.btnCombine = null;
    target.img_animation_face_to = null;
    target.img_animation_face = null;
    target.img_animation_face_from = null;
  }
}
