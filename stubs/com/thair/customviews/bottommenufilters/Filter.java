/*
 * Stand-in for com.thair.customviews.bottommenufilters.Filter, a private library that no registry
 * serves. Written from the filters in com.obrono.intelli.customviews.BottomMenu and their callers.
 */
package com.thair.customviews.bottommenufilters;

import android.content.Context;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One item of a {@link BottomFiltersMenu}. A subclass supplies its row through a public static
 * {@code FilterViewHolder onCreateFilterViewHolder(Context, ViewGroup)} (found by the menu for the
 * subclass's view type) and binds it in {@link #onBindFilterViewHolder}. A filter may own
 * sub-filters, which the menu shows in its upper panel while the filter is opened; until they are
 * loaded the panel shows the loading, empty or error state of {@link #getSubFiltersState()}.
 * Serializable so that filter lists can travel in intent extras.
 */
public abstract class Filter implements Serializable {

    public static final int STATE_SUCCESS = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_ERROR = 3;

    private String id;
    private String name;
    private boolean isSelectedFilter;
    private boolean isSearchFilter;
    private String errorViewText;
    private String emptyViewText;
    private ArrayList<Filter> subFilters = new ArrayList<>();
    private int subFiltersState = STATE_SUCCESS;

    /** A view shown above the sub-filters while this filter is opened, or null. */
    public abstract View addHeaderView(Context context);

    /** The view shown in place of the sub-filters when their state is STATE_ERROR, or null. */
    public abstract View addErrorView(Context context);

    /** The view shown in place of the sub-filters when their state is STATE_EMPTY, or null. */
    public abstract View addEmptyView(Context context);

    /** Filters of one class share a view type; it picks the class whose holder is created. */
    public abstract int getViewType();

    public abstract void onBindFilterViewHolder(Context context, FilterViewHolder holder, int position);

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelectedFilter() {
        return isSelectedFilter;
    }

    public void setSelectedFilter(boolean selectedFilter) {
        isSelectedFilter = selectedFilter;
    }

    public boolean getIsSearchFilter() {
        return isSearchFilter;
    }

    public void setIsSearchFilter(boolean searchFilter) {
        isSearchFilter = searchFilter;
    }

    public String getErrorViewText() {
        return errorViewText;
    }

    public void setErrorViewText(String errorViewText) {
        this.errorViewText = errorViewText;
    }

    public String getEmptyViewText() {
        return emptyViewText;
    }

    public void setEmptyViewText(String emptyViewText) {
        this.emptyViewText = emptyViewText;
    }

    public List<Filter> getSubFilters() {
        return subFilters;
    }

    public void setSubFilters(List<? extends Filter> subFilters) {
        this.subFilters = new ArrayList<>();
        if (subFilters != null) {
            this.subFilters.addAll(subFilters);
        }
    }

    public int getSubFiltersState() {
        return subFiltersState;
    }

    public void setSubFiltersState(int subFiltersState) {
        this.subFiltersState = subFiltersState;
    }
}
