/*
 * Click handlers for RecyclerView items. There are two forms each for click and long click: one
 * with only the view, and one with the adapter and position, and the click form also has the view
 * type.
 */
package com.obrono.intelli.entities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface RecyclerViewClickListener {
    void onItemClicked(View v);
    void onItemCliked(View v, RecyclerView.Adapter adapter, int itemViewType, int position);
    boolean onItemLongClicked(View v);
    void onItemLongClicked(View v, RecyclerView.Adapter adapter, int position);
}
