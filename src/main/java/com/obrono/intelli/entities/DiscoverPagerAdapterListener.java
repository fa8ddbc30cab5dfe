/*
 * Callbacks from the Discover pager for thumbnail loads, clicks, long clicks and rotation.
 */
package com.obrono.intelli.entities;

import android.view.View;

public interface DiscoverPagerAdapterListener {
    void onLargeThumbCompleted();
    void onPageClicked(View view);
    void onPageLongClicked(View view);
    void onPageRotated(int position, int rotation);
}
