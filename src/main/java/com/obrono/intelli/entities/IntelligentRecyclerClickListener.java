/*
 * Click listener that also asks for more items to be loaded, for lists that fill in as they
 * scroll.
 */
package com.obrono.intelli.entities;

public interface IntelligentRecyclerClickListener extends RecyclerViewClickListener {
    void onLoadMore();
}
