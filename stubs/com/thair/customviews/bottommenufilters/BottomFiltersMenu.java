/*
 * Stand-in for com.thair.customviews.bottommenufilters.BottomFiltersMenu, a private library that no
 * registry serves. Written from the filters in com.obrono.intelli.customviews.BottomMenu and the
 * screens that host the menu.
 */
package com.thair.customviews.bottommenufilters;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A bar of filters along the bottom of a screen: a horizontal row of the main filters, and above
 * it a panel that shows the sub-filters of the filter opened with {@link #showSubFilters}, or that
 * filter's header, loading, empty or error view. Rows are created by the public static
 * {@code onCreateFilterViewHolder(Context, ViewGroup)} of the filter's class and bound by the
 * filter itself; the host handles taps through {@link OnFilterClickListener} and calls
 * {@link #notifyFiltersChanged()} after changing selection or state.
 */
public class BottomFiltersMenu extends LinearLayout {

    private static final String TAG = "BottomFiltersMenu";

    public interface OnFilterClickListener {
        /** A main filter or a sub-filter of the opened filter was tapped. */
        void onFilterClick(Filter filter);
    }

    private final FilterAdapter mMainAdapter = new FilterAdapter();
    private final FilterAdapter mSubAdapter = new FilterAdapter();
    private final LinearLayout mSubPanel;
    private final FrameLayout mSubContent;
    private final RecyclerView mSubRecycler;
    private OnFilterClickListener mListener;
    private Filter mOpenedFilter;

    public BottomFiltersMenu(Context context) {
        this(context, null);
    }

    public BottomFiltersMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mSubPanel = new LinearLayout(context);
        mSubPanel.setOrientation(VERTICAL);
        mSubPanel.setVisibility(GONE);
        mSubContent = new FrameLayout(context);
        mSubRecycler = newRow(context, mSubAdapter);
        mSubPanel.addView(mSubContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mSubPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addView(newRow(context, mMainAdapter), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static RecyclerView newRow(Context context, FilterAdapter adapter) {
        RecyclerView row = new RecyclerView(context);
        row.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        row.setAdapter(adapter);
        return row;
    }

    public void setOnFilterClickListener(OnFilterClickListener listener) {
        mListener = listener;
    }

    public void setFilters(List<? extends Filter> filters) {
        mMainAdapter.setItems(filters);
    }

    public List<Filter> getFilters() {
        return mMainAdapter.mItems;
    }

    /** Rebinds both rows and, when a filter is opened, its panel to the filters' current state. */
    public void notifyFiltersChanged() {
        mMainAdapter.notifyDataSetChanged();
        if (mOpenedFilter != null) {
            showSubFilters(mOpenedFilter);
        }
    }

    /** Opens the panel for the given filter: its header, then its sub-filters or their state. */
    public void showSubFilters(Filter filter) {
        mOpenedFilter = filter;
        Context context = getContext();
        mSubContent.removeAllViews();
        mSubPanel.removeAllViews();

        View header = filter.addHeaderView(context);
        if (header != null) {
            mSubPanel.addView(header);
        }
        mSubPanel.addView(mSubContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View content;
        switch (filter.getSubFiltersState()) {
            case Filter.STATE_LOADING:
                ProgressBar progress = new ProgressBar(context);
                progress.setIndeterminate(true);
                content = progress;
                break;
            case Filter.STATE_EMPTY:
                content = orText(filter.addEmptyView(context), filter.getEmptyViewText());
                break;
            case Filter.STATE_ERROR:
                content = orText(filter.addErrorView(context), filter.getErrorViewText());
                break;
            default:
                mSubAdapter.setItems(filter.getSubFilters());
                content = mSubRecycler;
                break;
        }
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        mSubContent.addView(content, new FrameLayout.LayoutParams(
                content == mSubRecycler ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mSubPanel.setVisibility(VISIBLE);
    }

    public void hideSubFilters() {
        mOpenedFilter = null;
        mSubPanel.setVisibility(GONE);
        mSubContent.removeAllViews();
    }

    /** The filter whose panel is open, or null. */
    public Filter getOpenedFilter() {
        return mOpenedFilter;
    }

    private View orText(View view, String text) {
        if (view != null) {
            return view;
        }
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private static class NameHolder extends FilterViewHolder {
        NameHolder(TextView itemView) {
            super(itemView);
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        final List<Filter> mItems = new ArrayList<>();
        /** The filter class that creates the holders of each view type. */
        final SparseArray<Class<?>> mTypes = new SparseArray<>();

        void setItems(List<? extends Filter> items) {
            mItems.clear();
            if (items != null) {
                mItems.addAll(items);
            }
            for (Filter filter : mItems) {
                if (mTypes.get(filter.getViewType()) == null) {
                    mTypes.put(filter.getViewType(), filter.getClass());
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).getViewType();
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Class<?> type = mTypes.get(viewType);
            try {
                Method create = type.getMethod("onCreateFilterViewHolder", Context.class, ViewGroup.class);
                return (FilterViewHolder) create.invoke(null, parent.getContext(), parent);
            } catch (ReflectiveOperationException e) {
                // A filter class without the static factory gets a row that shows its name.
                Log.w(TAG, "No onCreateFilterViewHolder in " + type, e);
                return new NameHolder(new TextView(parent.getContext()));
            }
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            final Filter filter = mItems.get(position);
            if (holder instanceof NameHolder) {
                ((TextView) holder.itemView).setText(filter.getName());
            } else {
                filter.onBindFilterViewHolder(holder.itemView.getContext(), holder, position);
            }
            holder.getViewFilter().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onFilterClick(filter);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }
}
