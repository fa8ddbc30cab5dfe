/*
 * Renders the entry that stands for a group of machines in a bottom-menu filter list. The static
 * factory inflates a row, and onBindFilterViewHolder shows the icon from resID and then uses the
 * inherited sub-filter state to choose between a progress bar, a red close icon or neither.
 * Selected machine types and an any-selected flag are stored here for callers. Error and empty
 * views are inflated on demand with text from the base class.
 */
package com.obrono.intelli.customviews.BottomMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.obrono.intelli.R;
import com.thair.customviews.bottommenufilters.Filter;
import com.thair.customviews.bottommenufilters.FilterViewHolder;

public class MachineGroupFilter extends Filter {

    private int resID;
    /**
     * Kept as passed: separate ints get a fresh array, but a caller-supplied int[] is shared, so
     * later changes to it show here.
     */
    private int[] selectedMachineType;
    private boolean isAnyMachineSelected;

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
        // Row type for machine groups; in this package it differs from faces (1), emoji (2) and
        // machine (5).
        return 4;
    }

    public static FilterViewHolder onCreateFilterViewHolder(Context context, ViewGroup parent) {
        // attachToRoot is false, so the parent's layout params apply while the caller adds the
        // view.
        return new MachineGroupFilter.MachineGroupFilterViewHolder(LayoutInflater.from(context).inflate(R.layout.machine_group_filter_layout, parent, false));
    }

    @Override
    public void onBindFilterViewHolder(Context context, FilterViewHolder holder, int viewType) {

        // Valid only for holders from onCreateFilterViewHolder above; others throw
        // ClassCastException.
        MachineGroupFilterViewHolder machineGroupFilterViewHolder = (MachineGroupFilterViewHolder) holder;
        // resID is 0 until setResID is called.
        machineGroupFilterViewHolder.img_filter.setImageResource(getResId());

        // Each listed state sets both indicator views, so a reused row never keeps the previous
        // row's spinner or error icon.
        switch (getSubFiltersState()) {
            case STATE_SUCCESS:
                machineGroupFilterViewHolder.machine_group_error_or_empty.setVisibility(View.GONE);
                machineGroupFilterViewHolder.machine_group_loading.setVisibility(View.GONE);
                break;
            case STATE_LOADING:
                machineGroupFilterViewHolder.machine_group_error_or_empty.setVisibility(View.GONE);
                machineGroupFilterViewHolder.machine_group_loading.setVisibility(View.VISIBLE);
                break;
            // An empty sub-filter list shows no indicator, the same as success.
            case STATE_EMPTY:
                machineGroupFilterViewHolder.machine_group_error_or_empty.setVisibility(View.GONE);
                machineGroupFilterViewHolder.machine_group_loading.setVisibility(View.GONE);
                break;
            case STATE_ERROR:
                // The error icon is set only here; other states hide this view, so its drawable
                // does not matter for them.
                machineGroupFilterViewHolder.machine_group_error_or_empty.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_close_red_24dp, context.getTheme()));
                machineGroupFilterViewHolder.machine_group_error_or_empty.setVisibility(View.VISIBLE);
                machineGroupFilterViewHolder.machine_group_loading.setVisibility(View.GONE);
                break;
        }

        if (isAnyMachineSelected()){
            machineGroupFilterViewHolder.item_checked_icon.setVisibility(View.GONE);
        } else {
            machineGroupFilterViewHolder.item_checked_icon.setVisibility(View.GONE);
        }
    }

    public void setResID(int resID) {
        this.resID = resID;
    }

    public int getResId() {
        return resID;
    }

    /**
     * Varargs lets callers pass single types, several types or an existing array; passing none
     * stores an empty array.
     */
    public void setSelectedMachineType(int... selectedMachineType) {
        this.selectedMachineType = selectedMachineType;
    }

    public int[] getSelectedMachineType() {
        return selectedMachineType;
    }

    public boolean isAnyMachineSelected() {
        return isAnyMachineSelected;
    }

    public void setAnyMachineSelected(boolean anyMachineSelected) {
        this.isAnyMachineSelected = anyMachineSelected;
    }

    private static class MachineGroupFilterViewHolder extends FilterViewHolder {

        ImageView img_filter, item_checked_icon;
        ImageView machine_group_error_or_empty;
        ProgressBar machine_group_loading;

        public MachineGroupFilterViewHolder(View itemView) {
            super(itemView);
            img_filter = itemView.findViewById(R.id.img_filter);
            machine_group_error_or_empty = itemView.findViewById(R.id.machine_group_error_or_empty);
            machine_group_loading = itemView.findViewById(R.id.machine_group_loading);
            item_checked_icon = itemView.findViewById(R.id.item_checked_icon);
            this.viewFilter = itemView;
        }
    }
}
