/*
 * Stand-in for com.thair.customviews.bottommenufilters.FilterViewHolder, a private library that no
 * registry serves. Written from the holders in com.obrono.intelli.customviews.BottomMenu.
 */
package com.thair.customviews.bottommenufilters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of a {@link BottomFiltersMenu}. Subclasses set {@link #viewFilter} to the view that
 * takes the tap; the menu falls back to the whole row when it is left null.
 */
public class FilterViewHolder extends RecyclerView.ViewHolder {

    protected View viewFilter;

    public FilterViewHolder(View itemView) {
        super(itemView);
    }

    public View getViewFilter() {
        return viewFilter != null ? viewFilter : itemView;
    }
}
