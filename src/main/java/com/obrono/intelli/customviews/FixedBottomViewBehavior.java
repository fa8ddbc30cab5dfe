package com.obrono.intelli.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Scrolling behaviour for a content view under an app bar that keeps one bottom view of that
 * content on screen. While the app bar is expanded the content reaches below the bottom of the
 * coordinator; the bottom view set with setLayout gets that hidden height as bottom padding, so
 * what it holds stays just above the screen's bottom edge.
 */
public class FixedBottomViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    private View mBottomView;

    public FixedBottomViewBehavior() {
        super();
    }

    public FixedBottomViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view to keep on screen; it should sit at the bottom of the content and have no bottom
     * padding of its own, since this behaviour owns that padding.
     */
    public void setLayout(View bottomView) {
        mBottomView = bottomView;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, child, layoutDirection);
        keepBottomViewOnScreen(parent, child);
        return handled;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        boolean changed = super.onDependentViewChanged(parent, child, dependency);
        keepBottomViewOnScreen(parent, child);
        return changed;
    }

    private void keepBottomViewOnScreen(CoordinatorLayout parent, View child) {
        if (mBottomView == null) return;
        int hiddenHeight = Math.max(0, child.getBottom() - parent.getHeight());
        // Only a change is applied, since new padding lays the content out again.
        if (mBottomView.getPaddingBottom() != hiddenHeight) {
            mBottomView.setPadding(mBottomView.getPaddingLeft(), mBottomView.getPaddingTop(),
                    mBottomView.getPaddingRight(), hiddenHeight);
        }
    }
}
