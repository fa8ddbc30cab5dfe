/*
 * Stand-in for com.alexvasilkov.android.commons.ui.Views (alexvasilkov android-commons library),
 * which no registry serves. Written from AITabFragment and DescriptionsPagerAdapter.
 */
package com.alexvasilkov.android.commons.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Typed view look-up and inflation, to save the casts at the call sites. */
public final class Views {

    private Views() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int viewId) {
        return (T) activity.findViewById(viewId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View parent, int viewId) {
        return (T) parent.findViewById(viewId);
    }

    /** Inflates a layout with the parent's layout params, without attaching it to the parent. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T inflate(ViewGroup parent, int layoutId) {
        return (T) LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }
}
