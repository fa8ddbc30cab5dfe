/*
 * Callback receiving the View that was clicked to pick a sort.
 */
package com.obrono.intelli.entities;

import android.view.View;

public interface SortClickListener {
    public void onSortItemClick(View view);
}
