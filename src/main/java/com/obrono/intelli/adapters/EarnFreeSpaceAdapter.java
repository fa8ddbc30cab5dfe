/*
 * Shows bonus-space entries as rows with an icon, a title and a description whose bracketed part
 * is drawn in the accent colour, in enum declaration order. Rows whose enum name is a key in the
 * earned map are greyed and dimmed and use the ic_climed_items drawable with extra icon padding.
 * Other rows are reset to the defaults each holder saved when it was created. Tapping a row
 * forwards the view to the click listener only when the item is not yet earned, and greys the row
 * on every tap. refreshItem swaps in a new earned map and rebinds all rows.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.enumerations.Enumeration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class EarnFreeSpaceAdapter extends RecyclerView.Adapter<EarnFreeSpaceAdapter.ViewHolder> implements View.OnClickListener
{
    private RecyclerViewClickListener mListener;
    /**
     * The empty list is replaced by the constructor argument, which is stored as the same object
     * rather than a copy.
     */
    private ArrayList<Enumeration.BonusSpaceType> mDataset = new ArrayList<>();
    private Context mContext;

    /**
     * Keys are enum constant names as given by name(). Only key presence is checked here, and the
     * integer values are never read.
     */
    private HashMap<String, Integer> EarnedBonusSpace;

    public EarnFreeSpaceAdapter(Context context, RecyclerViewClickListener listener, ArrayList<Enumeration.BonusSpaceType> dataset, HashMap<String, Integer> bonusSpace)
    {
        this.mListener = listener;
        this.mContext = context;
        this.mDataset = dataset;
        this.EarnedBonusSpace = bonusSpace;
        // The sort works in place on the caller's list, so the caller also sees it in ordinal
        // order.
        Collections.sort(dataset, new CustomComparator());
    }

    @Override
    public void onClick(View v)
    {
        mListener.onItemClicked(v);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final View mView;
        public final ImageView mItemIcon;
        public final TextView mItemTitle;
        public final TextView mItemDesc;
        public final View mSeparator;
        public View arrow;
        /**
         * Captured when the holder is built so that unearned rows can restore the layout's own
         * text colours after the holder was greyed for an earned item.
         */
        private final ColorStateList mDefaultDescColors;
        /**
         * Stored as left, top, right, bottom, the same order setPadding takes them in.
         */
        private final int[] mDefaultIconPadding;

        public ViewHolder(View v)
        {
            super(v);
            mView = v;
            mItemIcon = v.findViewById(R.id.iv_earn_free_space_item_icon);
            mItemTitle = v.findViewById(R.id.tv_earn_free_space_item_title);
            mItemDesc = v.findViewById(R.id.tv_earn_free_space_item_desc);
            mSeparator = v.findViewById(R.id.v_earn_free_space_separator);
            arrow = v.findViewById(R.id.iv_earn_arrow);
            mDefaultDescColors = mItemDesc.getTextColors();
            mDefaultIconPadding = new int[]{mItemIcon.getPaddingLeft(), mItemIcon.getPaddingTop(), mItemIcon.getPaddingRight(), mItemIcon.getPaddingBottom()};
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.earn_free_space_item, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        final Enumeration.BonusSpaceType mItem = mDataset.get(position);
        holder.mItemIcon.setImageResource(mItem.getmIconResID());
        holder.mItemTitle.setText(mContext.getString(mItem.getTitleResID()));
        String descriptionText = mContext.getString(mItem.getDescResID());
        SpannableString s = new SpannableString(descriptionText);
        // Only the first '(' and the first ')' are used, and the span runs to end + 1 so both
        // brackets are coloured: in "Invite (50 MB)" start is 7 and end is 13, so the span covers
        // 7 to 14.
        int start = descriptionText.indexOf("(");
        int end = descriptionText.indexOf(")");
        if (start != -1 && end != -1)
        {
            s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.defaultAccentColor)), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.mItemDesc.setText(s);

        // A new listener is made on each bind so that it captures this position's item and holder.
        holder.mView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mListener != null)
                {
                    // The listener hears only about items missing from the earned map. The greying
                    // below runs on every tap, so the row looks claimed even before refreshItem
                    // delivers the new map.
                    if (!EarnedBonusSpace.containsKey(mItem.name()))
                    {

                        mListener.onItemClicked(v);
                    }

                    holder.mItemDesc.setTextColor(mContext.getResources().getColor(R.color.grey));
                    holder.mItemIcon.setImageResource(R.drawable.ic_climed_items);
                    holder.mItemDesc.setAlpha(0.35f);
                    holder.mItemTitle.setAlpha(0.35f);
                    holder.mSeparator.setAlpha(0.35f);
                    holder.arrow.setAlpha(0.35f);
                    // Converts 5 dp to pixels and rounds: density 2.0 gives (int) 10.5 = 10, and
                    // density 1.5 gives (int) 8.0 = 8.
                    int pad = (int) (5 * mContext.getResources().getDisplayMetrics().density + 0.5f);
                    holder.mItemIcon.setPadding(pad, pad, pad, pad);
                }
            }
        });
        // Greyed styling is applied to earned items and reset to the holder's defaults for unearned
        // items, so a recycled holder does not keep an earlier item's styling.
        if (EarnedBonusSpace.containsKey(mItem.name()))
        {
            holder.mItemDesc.setTextColor(mContext.getResources().getColor(R.color.grey));
            holder.mItemIcon.setImageResource(R.drawable.ic_climed_items);
            holder.mItemDesc.setAlpha(0.35f);
            holder.mItemTitle.setAlpha(0.35f);
            holder.mSeparator.setAlpha(0.35f);
            holder.arrow.setAlpha(0.35f);
            int pad = (int) (5 * mContext.getResources().getDisplayMetrics().density + 0.5f);
            holder.mItemIcon.setPadding(pad, pad, pad, pad);
        }
        else
        {
            holder.mItemDesc.setTextColor(holder.mDefaultDescColors);
            holder.mItemDesc.setAlpha(1f);
            holder.mItemTitle.setAlpha(1f);
            holder.mSeparator.setAlpha(1f);
            holder.arrow.setAlpha(1f);
            holder.mItemIcon.setPadding(holder.mDefaultIconPadding[0], holder.mDefaultIconPadding[1], holder.mDefaultIconPadding[2], holder.mDefaultIconPadding[3]);
        }

        // The separator is hidden on the last row and shown on every other row.
        if (position == mDataset.size() - 1)
        {
            holder.mSeparator.setVisibility(View.GONE);
        }
        else
        {
            holder.mSeparator.setVisibility(View.VISIBLE);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount()
    {
        return mDataset.size();
    }


    public Enumeration.BonusSpaceType getItem(int position)
    {
        return mDataset.get(position);
    }

    /**
     * Only the earned map changes, while the dataset and its order stay the same. Rebinding every
     * row lets each one pick greyed or default styling against the new keys.
     */
    public void refreshItem(HashMap<String, Integer> bonusSpace)
    {
        EarnedBonusSpace = bonusSpace;
        notifyDataSetChanged();
    }

    /**
     * Orders by ascending ordinal, giving the same result as Integer.compare on the two ordinals.
     */
    public class CustomComparator implements Comparator<Enumeration.BonusSpaceType>
    {
        @Override
        public int compare(Enumeration.BonusSpaceType o1, Enumeration.BonusSpaceType o2)
        {

            if (o1.ordinal() > o2.ordinal())
            {
                return 1;
            }
            else if (o1.ordinal() < o2.ordinal())
            {
                return -1;
            }

            return 0;
        }
    }
}
