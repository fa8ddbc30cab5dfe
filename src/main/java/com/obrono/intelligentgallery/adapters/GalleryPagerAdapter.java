/*
 * Supplies the pages of a pager through RecyclePagerAdapter, so each page holder is built once in
 * code and then reused for later pages. On every bind the adapter first clears the zoom and hides
 * the play icon and spinner, then passes the holder, position and item to the PageBinder, which
 * may show them again. setDataSet replaces the items and pulls the current page back into range.
 * Because the base class answers POSITION_NONE, notifyDataSetChanged rebuilds every page shown.
 */
package com.obrono.intelligentgallery.adapters;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrono.intelligentgallery.lib.views.GestureImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen pages of a {@link com.obrono.intelligentgallery.views.GalleryView}: one page
 * per item of the data set, each a zoomable image with a centred loading spinner and a centred
 * play icon (hidden by default). What a page shows is left to the {@link PageBinder}.
 */
public class GalleryPagerAdapter extends RecyclePagerAdapter<GalleryPagerAdapter.PageViewHolder> {

    public interface PageBinder {
        void onBindPage(PageViewHolder holder, int position, Object item);

        /**
         * The page leaves the pager; stop any image load into it.
         */
        void onRecyclePage(PageViewHolder holder);
    }

    /**
     * The adapter's own copy of the items; the list returned by getDataSet is this live list, and
     * edits made through it are not shown until notifyDataSetChanged is called.
     */
    private ArrayList<Object> mDataSet = new ArrayList<>();
    /**
     * Stored only: setCurrentPage does not check bounds or move the pager.
     */
    private int mCurrentPage = 0;
    private PageBinder mPageBinder;

    public void setPageBinder(PageBinder pageBinder) {
        mPageBinder = pageBinder;
    }

    /**
     * Copies the items and rebuilds the pages; the current page is kept inside the new bounds.
     */
    public void setDataSet(List<?> dataSet) {
        // A fresh list rather than clear(), so a list handed out earlier by getDataSet keeps its
        // old items.
        mDataSet = new ArrayList<>();
        if (dataSet != null) {
            mDataSet.addAll(dataSet);
        }
        // Example: current page 7 with 3 new items gives 2; with no items it gives 0, not -1.
        if (mCurrentPage >= mDataSet.size()) {
            mCurrentPage = Math.max(0, mDataSet.size() - 1);
        }
        notifyDataSetChanged();
    }

    public ArrayList<Object> getDataSet() {
        return mDataSet;
    }

    public Object getItem(int position) {
        return mDataSet.get(position);
    }

    public int indexOf(Object item) {
        return mDataSet.indexOf(item);
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent) {
        return new PageViewHolder(new FrameLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        // A reused holder may still be zoomed or showing the icon or spinner from its last page,
        // so all three are reset before the binder decides what this item needs.
        holder.image.resetZoom();
        holder.playIcon.setVisibility(ImageView.GONE);
        holder.progress.setVisibility(ProgressBar.GONE);
        // Without a binder the page gets only the reset above.
        if (mPageBinder != null) {
            mPageBinder.onBindPage(holder, position, mDataSet.get(position));
        }
    }

    @Override
    public void onRecycleViewHolder(PageViewHolder holder) {
        // Runs before the base class puts the holder in its reuse queue, so the binder can stop
        // loads aimed at this holder before another page takes it.
        if (mPageBinder != null) {
            mPageBinder.onRecyclePage(holder);
        }
    }

    public static class PageViewHolder extends RecyclePagerAdapter.ViewHolder {
        public final GestureImageView image;
        public final ProgressBar progress;
        public final ImageView playIcon;

        PageViewHolder(FrameLayout root) {
            super(root);
            // The frame fills the pager, and the image fills the frame, so its base matrix fits
            // the picture to the whole page.
            root.setBackgroundColor(Color.BLACK);
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            image = new GestureImageView(root.getContext());
            root.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            progress = new ProgressBar(root.getContext());
            progress.setIndeterminate(true);
            root.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            playIcon = new ImageView(root.getContext());
            playIcon.setImageResource(android.R.drawable.ic_media_play);
            playIcon.setContentDescription("Play");
            // 72 dp in pixels, e.g. density 2 gives a 144 px square.
            int size = (int) (72 * root.getResources().getDisplayMetrics().density);
            root.addView(playIcon, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        }
    }
}
