package com.obrono.intelligentgallery.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obrono.intelligentgallery.adapters.GalleryPagerAdapter;

/**
 * A grid of items (a RecyclerView with the host's adapter and layout manager) that opens a
 * full-screen pager of items on {@link #openPager(int)} and closes it again with
 * {@link #animationExit()}. The pager is laid over the grid, or over the container set with
 * {@link #setPagerContainer(ViewGroup)}; an overlay view (the host's page actions) can be laid
 * over the pages. Opening, page changes and closing are told to the {@link OnPagerListener}.
 */
public class GalleryView extends FrameLayout {

    private static final long ANIMATION_DURATION = 250;

    public interface OnPagerListener {
        void onPagerOpened(int position);

        void onPageSelected(int position);

        void onPagerClosed();
    }

    private final RecyclerView mRecyclerView;
    private final FrameLayout mPagerFrame;
    private final ViewPager mViewPager;
    private final ViewsAnimator mAnimator = new ViewsAnimator();
    private GalleryPagerAdapter mPagerAdapter;
    private ViewGroup mPagerContainer;
    private View mPagerOverlay;
    private OnPagerListener mOnPagerListener;

    public GalleryView(Context context) {
        this(context, null);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setClipToPadding(false);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mPagerFrame = new FrameLayout(context);
        mPagerFrame.setBackgroundColor(Color.BLACK);
        mPagerFrame.setClickable(true);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        mPagerFrame.addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mPagerAdapter != null) {
                    mPagerAdapter.setCurrentPage(position);
                }
                if (mOnPagerListener != null && isPagerOpened()) {
                    mOnPagerListener.onPageSelected(position);
                }
            }
        });
        setPagerAdapter(new GalleryPagerAdapter());
    }

    /**
     * Scrolling is the grid's, so a pull-to-refresh parent waits until the grid is at its top.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return mRecyclerView.canScrollVertically(direction);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setRecyclerAdapter(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    public RecyclerView.Adapter getRecyclerAdapter() {
        return mRecyclerView.getAdapter();
    }

    public void setPagerAdapter(GalleryPagerAdapter pagerAdapter) {
        mPagerAdapter = pagerAdapter;
        mViewPager.setAdapter(pagerAdapter);
    }

    public GalleryPagerAdapter getPagerAdapter() {
        return mPagerAdapter;
    }

    public void setOnPagerListener(OnPagerListener onPagerListener) {
        mOnPagerListener = onPagerListener;
    }

    /**
     * The view the pager is laid over when opened; null lays it over this view.
     */
    public void setPagerContainer(ViewGroup pagerContainer) {
        if (isPagerOpened()) {
            detachPager();
        }
        mPagerContainer = pagerContainer;
    }

    /**
     * A view laid over the pages while the pager is open (for example a bar of actions).
     */
    public void setPagerOverlay(View overlay) {
        if (mPagerOverlay != null) {
            mPagerFrame.removeView(mPagerOverlay);
        }
        mPagerOverlay = overlay;
        if (overlay != null) {
            if (overlay.getParent() != null) {
                ((ViewGroup) overlay.getParent()).removeView(overlay);
            }
            mPagerFrame.addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isPagerOpened() {
        return mPagerFrame.getParent() != null;
    }

    public ViewsAnimator getAnimator() {
        return mAnimator;
    }

    /**
     * Shows the pager at the given page, fading and growing in.
     */
    public void openPager(int position) {
        if (mPagerAdapter == null || mPagerAdapter.getCount() == 0) {
            return;
        }
        position = Math.max(0, Math.min(position, mPagerAdapter.getCount() - 1));
        mPagerAdapter.setCurrentPage(position);
        if (!isPagerOpened()) {
            ViewGroup container = mPagerContainer != null ? mPagerContainer : this;
            container.addView(mPagerFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mViewPager.setCurrentItem(position, false);
        mAnimator.enter();
        if (mOnPagerListener != null) {
            mOnPagerListener.onPagerOpened(position);
        }
    }

    /**
     * Moves the open pager to the given page.
     */
    public void setCurrentPage(int position, boolean smooth) {
        mPagerAdapter.setCurrentPage(position);
        mViewPager.setCurrentItem(position, smooth);
    }

    /**
     * Fades and shrinks the pager out, then removes it and tells the listener.
     */
    public void animationExit() {
        if (!isPagerOpened() || mAnimator.isLeaving()) {
            return;
        }
        mAnimator.exit();
    }

    /**
     * Removes the pager at once, with no animation and no listener call.
     */
    public void closePagerNow() {
        mPagerFrame.animate().cancel();
        mAnimator.mLeaving = false;
        detachPager();
    }

    private void detachPager() {
        if (mPagerFrame.getParent() != null) {
            ((ViewGroup) mPagerFrame.getParent()).removeView(mPagerFrame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A pager laid over an outside container must not outlive this view.
        if (mPagerContainer != null) {
            closePagerNow();
        }
    }

    /**
     * Runs the pager's enter and exit animations and tells whether the exit is running.
     */
    public class ViewsAnimator {
        private boolean mLeaving;

        public boolean isLeaving() {
            return mLeaving;
        }

        void enter() {
            mLeaving = false;
            mPagerFrame.animate().cancel();
            mPagerFrame.setAlpha(0f);
            mPagerFrame.setScaleX(0.9f);
            mPagerFrame.setScaleY(0.9f);
            mPagerFrame.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION)
                    .setListener(null).start();
        }

        void exit() {
            mLeaving = true;
            mPagerFrame.animate().cancel();
            mPagerFrame.animate().alpha(0f).scaleX(0.9f).scaleY(0.9f).setDuration(ANIMATION_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!mLeaving) {
                                return;
                            }
                            mLeaving = false;
                            detachPager();
                            if (mOnPagerListener != null) {
                                mOnPagerListener.onPagerClosed();
                            }
                        }
                    }).start();
        }
    }
}
