/*
 * Binds AIFragment's RecyclerView field to the rv_ai view in the inflated layout and clears it
 * again on unbind.
 */
package com.obrono.intelli.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;

public class AIFragment_ViewBinding implements Unbinder {
    private AIFragment target;

    public AIFragment_ViewBinding(AIFragment target, View source) {
        this.target = target;

        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.rv_ai, "field 'mRecycler'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AIFragment target = this.target;
        // The target is nulled on the first unbind, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecycler = null;
    }
}
