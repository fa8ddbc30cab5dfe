/*
 * Keeps its own copy of one chunk's items and binds each as a thumbnail cell with a cold-storage
 * marker and, while selection is on, a read-only checkbox. Selection flags live on the items
 * themselves, so they outlive rebinds and a later addData with the same objects. Tap positions are
 * resolved through the RecyclerView passed in, which must be the one showing this adapter.
 * Toggling an item also nudges the parent RestoreAdapter's running count, so that count and the
 * item flags have to be changed together.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;

import java.util.ArrayList;

/**
 * The grid of one day-chunk (up to six items) in RestoreAdapter's categorized photo view, bound
 * inside a header row's nested RecyclerView. Taps and long presses go to the shared listener with
 * this adapter, the position in the chunk and, for taps, the item's index in the parent's sorted
 * data set (the order of the full-screen viewer). Selecting an item here also moves the parent's
 * selected-items count, which the restore screen shows and checks.
 */
public class CategorizedGridAdapter extends RecyclerView.Adapter<CategorizedGridAdapter.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    private final Context mContext;
    private final RecyclerViewClickListener mListener;
    /**
     * The nested RecyclerView this adapter is set on; onClick and onLongClick map a tapped cell to
     * its chunk position through it.
     */
    private final RecyclerView mRecyclerView;
    private final RestoreAdapter mParentAdapter;
    /**
     * Filled only by addData, which copies the elements in, so later changes to the caller's list
     * do not show here until addData is called again.
     */
    private final ArrayList<G9RestoreObject> mDataSet = new ArrayList<>();
    /**
     * When false every bound cell hides its checkbox, while the items keep their selected flags.
     */
    private boolean isSelectionEnabled = false;

    public CategorizedGridAdapter(Context context, RecyclerViewClickListener listener, RecyclerView recyclerView, RestoreAdapter parentAdapter) {
        mContext = context;
        mListener = listener;
        mRecyclerView = recyclerView;
        mParentAdapter = parentAdapter;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_restore_itemIcon;
        protected CheckBox chk_restore_ItemSelect;
        protected ImageView restore_item_cold_storage_imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_restore_itemIcon = itemView.findViewById(R.id.iv_restore_itemIcon);
            chk_restore_ItemSelect = itemView.findViewById(R.id.chk_restore_ItemSelect);
            restore_item_cold_storage_imageView = itemView.findViewById(R.id.restore_item_cold_storage_marker);
            // The checkbox only shows the state; taps are left to the cell's own listeners set
            // below.
            chk_restore_ItemSelect.setClickable(false);
            itemView.setOnClickListener(CategorizedGridAdapter.this);
            itemView.setOnLongClickListener(CategorizedGridAdapter.this);
        }
    }

    /**
     * Replaces the whole chunk; null leaves the grid empty.
     */
    public void addData(ArrayList<G9RestoreObject> data) {
        mDataSet.clear();
        if (data != null)
            mDataSet.addAll(data);
        notifyDataSetChanged();
    }

    public void setSelectionStatus(boolean status) {
        isSelectionEnabled = status;
        notifyDataSetChanged();
    }

    public RecyclerView getCatgorizedRecyclerView() {
        return mRecyclerView;
    }

    public G9RestoreObject getItemAtPosition(int position) {
        return mDataSet.get(position);
    }

    /**
     * Selected items of this chunk only.
     */
    public int getSelectedItemsCount() {
        int count = 0;
        for (G9RestoreObject item : mDataSet) {
            if (item.getIsSelected())
                count++;
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Flips the item, moves the parent's selected count with it and updates the cell's checkbox
     * (or rebinds the cell when its holder is not at hand).
     */
    public void toggleItemSelection(G9RestoreObject item, ViewHolder viewHolder, int position) {
        item.setIsSelected(!item.getIsSelected());
        if (mParentAdapter != null) {
            // The parent's total moves by one instead of being recounted, e.g. 3 becomes 4 when
            // the item turns selected and 2 when it turns unselected; the clamp keeps a total
            // already at 0 from going to -1.
            int count = mParentAdapter.getSelectedItemsCount() + (item.getIsSelected() ? 1 : -1);
            mParentAdapter.setSelectedItemCount(Math.max(0, count));
        }
        // Setting the checkbox directly avoids a rebind, and making it visible shows the new state
        // even before selection mode has been rebound.
        if (viewHolder != null && viewHolder.chk_restore_ItemSelect != null) {
            viewHolder.chk_restore_ItemSelect.setVisibility(View.VISIBLE);
            viewHolder.chk_restore_ItemSelect.setChecked(item.getIsSelected());
        } else {
            notifyItemChanged(position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_restore_activity_item_grid_media, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        G9RestoreObject item = mDataSet.get(position);
        // Items without a thumbnail URL show their type's drawable and start no image load.
        if (AppUtil.isNullOrEmpty(item.getMediumThumbURL())) {
            holder.iv_restore_itemIcon.setImageResource(item.getDrawableResID());
        } else {
            holder.iv_restore_itemIcon.setBackgroundResource(R.drawable.background_shadow);
            ImageLoadingUtility.getLoaderInstance(mContext).displayImage(item.getMediumThumbURL(), holder.iv_restore_itemIcon);
        }
        holder.restore_item_cold_storage_imageView.setVisibility(item.isColdStorage() ? View.VISIBLE : View.GONE);
        if (isSelectionEnabled) {
            holder.chk_restore_ItemSelect.setVisibility(View.VISIBLE);
            holder.chk_restore_ItemSelect.setChecked(item.getIsSelected());
        } else {
            holder.chk_restore_ItemSelect.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // NO_POSITION while the cell is being removed or not yet laid out; the tap is then
        // ignored.
        int position = mRecyclerView.getChildAdapterPosition(v);
        if (position == RecyclerView.NO_POSITION || mListener == null)
            return;
        G9RestoreObject item = mDataSet.get(position);
        // The item's index in the parent's sorted set, found by indexOf (-1 if it is not there);
        // without a parent it is the chunk position.
        int viewPosition = mParentAdapter == null ? position : mParentAdapter.getmSortedDataSet().indexOf(item);
        mListener.onItemCliked(v, this, position, viewPosition);
    }

    @Override
    public boolean onLongClick(View v) {
        int position = mRecyclerView.getChildAdapterPosition(v);
        if (position != RecyclerView.NO_POSITION && mListener != null)
            mListener.onItemLongClicked(v, this, position);
        // Returning true consumes the long press even when no listener took it, so no tap follows
        // it.
        return true;
    }
}
