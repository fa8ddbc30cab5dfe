/*
 * Stand-in for com.yalantis.phoenix.PullToRefreshView (Yalantis Phoenix library), which no registry
 * serves. Written from DashboardFragment and its view binding. Built on the served
 * androidx SwipeRefreshLayout; the library's animated scenery is not drawn.
 */
package com.yalantis.phoenix;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A container around one scrolling child: pulling the child down past its top shows a spinner and
 * calls the refresh listener; {@link #setRefreshing(boolean)} ends (or shows) the spinner, and
 * setEnabled(false) turns the pull off.
 */
public class PullToRefreshView extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public PullToRefreshView(Context context) {
        super(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** There is a single refresh style here, so any type keeps the spinner as it is. */
    public void setRefreshStyle(int type) {
    }
}
