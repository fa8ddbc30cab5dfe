package com.obrono.intelli.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.intelli.R;
import com.obrono.intelli.customviews.BottomMenu.EmojiFilter;
import com.obrono.intelli.customviews.BottomMenu.TagFilter;
import com.thair.customviews.bottommenufilters.Filter;
import com.thair.customviews.bottommenufilters.FilterViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker of SearchTagsActivity: emoji filters (shown as the bottom menu shows them, with a
 * check on the emoji whose id was selected before) and tag filters (one text row each, the
 * results of a typed tag search). A tap hands the filter to the {@link OnTagSelectedListener}.
 */
public class SearchFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_EMOJI = 0;
    private static final int TYPE_TAG = 1;

    public interface OnTagSelectedListener {
        void onTagSelected(Filter selectedFilter);
    }

    private final Context mContext;
    private final OnTagSelectedListener mListener;
    private final List<Filter> mItems = new ArrayList<>();
    private String mSelectedEmojiId;

    public SearchFilterAdapter(Context context, OnTagSelectedListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * The emoji filter with this id is shown checked; null checks none.
     */
    public void setSelectedEmojiId(String selectedEmojiId) {
        mSelectedEmojiId = selectedEmojiId;
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows with the given filters (null or empty leaves the list empty).
     */
    public void updateItems(List<? extends Filter> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void removeItems() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position) instanceof EmojiFilter ? TYPE_EMOJI : TYPE_TAG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMOJI) {
            return EmojiFilter.onCreateFilterViewHolder(mContext, parent);
        }
        return new TagViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_discover_search_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Filter filter = mItems.get(position);
        View clickView = holder.itemView;
        if (holder instanceof FilterViewHolder) {
            filter.setSelectedFilter(mSelectedEmojiId != null && mSelectedEmojiId.equals(filter.getId()));
            filter.onBindFilterViewHolder(mContext, (FilterViewHolder) holder, position);
            clickView = ((FilterViewHolder) holder).getViewFilter();
        } else {
            TagViewHolder tagHolder = (TagViewHolder) holder;
            tagHolder.tvTag.setText(filter instanceof TagFilter ? ((TagFilter) filter).getTag() : filter.getName());
        }
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTagSelected(filter);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTag;

        TagViewHolder(View itemView) {
            super(itemView);
            tvTag = (TextView) itemView.findViewById(R.id.tv_search_tag);
        }
    }
}
