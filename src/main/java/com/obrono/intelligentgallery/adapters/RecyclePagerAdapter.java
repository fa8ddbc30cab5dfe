package com.obrono.intelligentgallery.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A ViewPager adapter that works like a RecyclerView adapter: pages are view holders created by
 * {@link #onCreateViewHolder(ViewGroup)} and filled by {@link #onBindViewHolder}; the holder of a
 * page that leaves the pager is kept and reused for the next page that comes in.
 * notifyDataSetChanged rebinds every page that is shown.
 */
public abstract class RecyclePagerAdapter<VH extends RecyclePagerAdapter.ViewHolder> extends PagerAdapter {

    private final Queue<VH> mCache = new ArrayDeque<>();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH holder, int position);

    /**
     * Called when the holder's page leaves the pager, before the holder is kept for reuse.
     */
    public void onRecycleViewHolder(VH holder) {
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        VH holder = mCache.poll();
        if (holder == null) {
            holder = onCreateViewHolder(container);
        }
        holder.mPosition = position;
        container.addView(holder.itemView);
        onBindViewHolder(holder, position);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        VH holder = (VH) object;
        container.removeView(holder.itemView);
        onRecycleViewHolder(holder);
        mCache.offer(holder);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((ViewHolder) object).itemView == view;
    }

    /**
     * Pages are rebuilt on every notifyDataSetChanged, as item positions may have moved.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    public static class ViewHolder {
        public final View itemView;
        int mPosition = -1;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView should not be null");
            }
            this.itemView = itemView;
        }

        /**
         * Position of the page this holder was last bound to.
         */
        public int getPosition() {
            return mPosition;
        }
    }
}
