/*
 * A filter entry that carries only a tag string. It supplies no header, error or empty view,
 * reports view type 0 like MainFilter, and its bind step writes nothing, so a row holding it keeps
 * whatever the holder already shows.
 */
package com.obrono.intelli.customviews.BottomMenu;

import android.content.Context;
import android.view.View;

import com.thair.customviews.bottommenufilters.Filter;
import com.thair.customviews.bottommenufilters.FilterViewHolder;

public class TagFilter extends Filter {
    private String tag;
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public View addHeaderView(Context context) {
        return null;
    }

    @Override
    public View addErrorView(Context context) {
        return null;
    }

    @Override
    public View addEmptyView(Context context) {
        return null;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    /**
     * Leaves the holder untouched.
     */
    @Override
    public void onBindFilterViewHolder(Context context, FilterViewHolder holder, int position) {

    }
}
