/*
 * RecyclerView adapter for a details list of name and value pairs, choosing one of three value
 * TextViews per row according to the row's label. refreshDataSet swaps in a new list and redraws,
 * and onBindViewHolder picks the value view by comparing the label with localized strings.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.DetailsItemModel;

import java.util.ArrayList;

public class DetailsViewRecyclerAdapter extends RecyclerView.Adapter<DetailsViewRecyclerAdapter.ViewHolder> {
    private ArrayList<DetailsItemModel> mDataset;
    private Context mContext;

    public DetailsViewRecyclerAdapter(Context context){
        mDataset = new ArrayList<>();
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_view_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Clears the list held so far, which is the list given in the previous call, then keeps
     * itemsList itself rather than a copy and redraws every row.
     */
    public void refreshDataSet(ArrayList<DetailsItemModel> itemsList){
        mDataset.clear();
        mDataset = itemsList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DetailsItemModel currentItem = mDataset.get(position);
        // All three value views are hidden first, because holders are recycled and may still show
        // a view left over from another row.
        holder.mItemDesc.setVisibility(View.GONE);
        holder.mItemDescNormalTV.setVisibility(View.GONE);
        holder.mItemDescNormalMultiLine.setVisibility(View.GONE);
        holder.mItemName.setText(currentItem.getItemName());
        // Labels are matched against localized strings, so the match follows the app's language.
        // The name label gets the single-line view, the path label gets the multi-line view so
        // that a long path wraps, and every other label gets the default value view.
        if (currentItem.getItemName().equals(mContext.getString(R.string.details_name))) {
            holder.mItemDescNormalTV.setVisibility(View.VISIBLE);
            holder.mItemDescNormalTV.setText(currentItem.getItemValue());
        } else if (currentItem.getItemName().equals(mContext.getString(R.string.details_path))) {
            holder.mItemDescNormalMultiLine.setVisibility(View.VISIBLE);
            holder.mItemDescNormalMultiLine.setText(currentItem.getItemValue());
        } else {
            holder.mItemDesc.setVisibility(View.VISIBLE);
            holder.mItemDesc.setText(currentItem.getItemValue());
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Looks up the label view and the three alternative value views once, when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mItemName;
        TextView mItemDesc;
        TextView mItemDescNormalTV;
        TextView mItemDescNormalMultiLine;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemName = (TextView) itemView.findViewById(R.id.details_name);
            mItemDesc = (TextView) itemView.findViewById(R.id.details_value);
            mItemDescNormalTV = (TextView) itemView.findViewById(R.id.tv_details_value);
            mItemDescNormalMultiLine = (TextView) itemView.findViewById(R.id.tv_details_value_multiline);

        }
    }
}
