/*
 * Callback told of each View added to a grid, with its position index.
 */
package com.obrono.intelli.entities;

import android.view.View;

public interface StaggeredTextGridViewListener {
    public void onViewAdded(View view, int index);
}
