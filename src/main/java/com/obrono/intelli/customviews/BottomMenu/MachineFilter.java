/*
 * Renders one machine choice in a bottom-menu filter list. The static factory inflates a row, and
 * onBindFilterViewHolder shows the icon from resID, the display name of the
 * G9DiscoverMachineObject, a check mark that follows the inherited selection flag, and a round
 * blue background behind the icon. The resource id and machine object must both be set before
 * binding. The machine type and the machine selection flag are carried for callers through getters
 * and setters. Error and empty views are inflated on demand with text from the base class.
 */
package com.obrono.intelli.customviews.BottomMenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverMachineObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.thair.customviews.bottommenufilters.Filter;
import com.thair.customviews.bottommenufilters.FilterViewHolder;

public class MachineFilter extends Filter {

    /**
     * Drawable resource for the row icon; an int field, so it is 0 until setResID is called.
     */
    private int resID;
    private boolean isMachineSelected;
    private G9DiscoverMachineObject machineObject;
    private Enumeration.MachineType machineType;
    private String backgroundColor;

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
        // Row type for single machines; in this package it differs from faces (1), emoji (2) and
        // machine group (4).
        return 5;
    }

    public static FilterViewHolder onCreateFilterViewHolder(Context context, ViewGroup parent) {
        // attachToRoot is false, so the view takes the parent's layout params and is added by the
        // caller.
        return new MachineFilter.MachineGroupFilterViewHolder(LayoutInflater.from(context).inflate(R.layout.machine_filter_layout, parent, false));
    }

    @Override
    public void onBindFilterViewHolder(Context context, FilterViewHolder holder, int viewType) {

        // Valid only for holders from onCreateFilterViewHolder above; others throw
        // ClassCastException.
        MachineGroupFilterViewHolder machineFilterViewHolder = (MachineGroupFilterViewHolder) holder;
        machineFilterViewHolder.img_filter.setImageResource(getResId());
        // Throws NullPointerException if setMachineObject was never called.
        machineFilterViewHolder.machine_name.setText(machineObject.getDisplayName());

        // Setting both states keeps a reused row from showing a stale check mark.
        if (isSelectedFilter()) {
            machineFilterViewHolder.item_checked_icon.setVisibility(View.VISIBLE);
        } else {
            machineFilterViewHolder.item_checked_icon.setVisibility(View.GONE);
        }

        // The same blue round background is applied on every bind, whatever the selection or
        // machine type.
        Drawable dr = ContextCompat.getDrawable(context, R.drawable.round_machine_background_blue);
        machineFilterViewHolder.machine_icon_layout.setBackground(dr);
    }

    public void setResID(int resID) {
        this.resID = resID;
    }

    public int getResId() {
        return resID;
    }

    public G9DiscoverMachineObject getMachineObject() {
        return machineObject;
    }

    public void setMachineObject(G9DiscoverMachineObject machineObject) {
        this.machineObject = machineObject;
    }

    public boolean getIsMachineSelected() {
        return isMachineSelected;
    }

    public void setIsMachineSelected(boolean machineSelected) {
        isMachineSelected = machineSelected;
    }

    public Enumeration.MachineType getMachineType() {
        return machineType;
    }

    public void setMachineType(Enumeration.MachineType machineType) {
        this.machineType = machineType;
    }

    /**
     * Caches the icon, check mark, name text and icon container for one inflated machine row.
     */
    private static class MachineGroupFilterViewHolder extends FilterViewHolder {

        /**
         * The layout must declare ShapeableImageView for both ids, or assignment from findViewById
         * throws ClassCastException.
         */
        ShapeableImageView img_filter, item_checked_icon;
        ConstraintLayout machine_icon_layout;
        MaterialTextView machine_name;

        public MachineGroupFilterViewHolder(View itemView) {
            super(itemView);
            this.viewFilter = itemView;
            img_filter = itemView.findViewById(R.id.img_filter);
            item_checked_icon = itemView.findViewById(R.id.item_checked_icon);
            machine_name = itemView.findViewById(R.id.machine_name);
            machine_icon_layout = itemView.findViewById(R.id.machine_icon_layout);
        }
    }
}
