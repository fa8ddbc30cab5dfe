/*
 * Shows the sort options of a dialog as rows, each holding two opposite sort types, and highlights
 * the cell of the selected type. The constructor builds the rows once by pairing consecutive
 * SortType values. onBindViewHolder then paints each row from that list and the selectedState
 * field. Taps on either cell of any row reach this adapter's onClick, which hands the tapped view
 * to the SortClickListener, so the listener decides which type was chosen.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.SortClickListener;
import com.obrono.intelli.entities.SortItem;
import com.obrono.intelli.enumerations.Enumeration;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class SortDialogAdapter extends
		RecyclerView.Adapter<SortDialogAdapter.ViewHolder> implements
		View.OnClickListener {

	/**
	 * Holds one row's views. Both state cells use the outer adapter as their click listener, so
	 * every tap goes through its single onClick.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		View firstStateView;
		View secondStateView;
		AutofitTextView mItemName;
		ImageView mItemIcon1;
		ImageView mItemIcon2;

		public ViewHolder(View v) {
			super(v);
			mItemName = (AutofitTextView) v
					.findViewById(R.id.sort_type_text);
			mItemIcon1 = (ImageView) v
					.findViewById(R.id.sort_type_icon_1);
			mItemIcon2 = (ImageView) v
					.findViewById(R.id.sort_type_icon_2);

			this.firstStateView = v.findViewById(R.id.item_state_1_view);
			this.secondStateView = v.findViewById(R.id.item_state_2_view);

			// Add click listeners to clickable views
			firstStateView.setOnClickListener(SortDialogAdapter.this);
			secondStateView.setOnClickListener(SortDialogAdapter.this);
		}

	}

	private ArrayList<SortItem> mDataset = new ArrayList<SortItem>();
	/**
	 * Sort type drawn as highlighted. Changing it through setSelectedState does not redraw
	 * anything by itself; the new value only shows when rows are bound again.
	 */
	private Enumeration.SortType selectedState = Enumeration.SortType.DateModifiedDescending;
	private SortClickListener mEventsListener;
	private Context mContext;

	public SortDialogAdapter(SortClickListener eventsListener, Context context) {
		mContext = context;
		mEventsListener = eventsListener;
		mDataset = generateTypesList();
	}

	public ArrayList<SortItem> getDataSet() {
		return mDataset;
	}

	public void setSelectedState(Enumeration.SortType state) {
		selectedState = state;
	}

	public void onClick(View v) {
		// Passes the raw cell view, not a position or sort type, so the receiver must work out the
		// row and the cell itself.
		mEventsListener.onSortItemClick(v);
	}

	@Override
	public SortDialogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.sort_types_item, parent, false);
		ViewHolder vh = new ViewHolder(view);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		SortItem currentItem = mDataset.get(position);

		int stringId = currentItem.getSelectedState().getmResourceText();
		String resourceString = mContext.getString(stringId);

		holder.mItemName.setText(resourceString);
		holder.mItemIcon1.setImageResource(currentItem.getStateList().get(0)
				.getmResourceImage());
		holder.mItemIcon2.setImageResource(currentItem.getStateList().get(1)
				.getmResourceImage());

		// Highlights the cell whose index in the pair matches the selection. For a pair [X, Y]
		// with selectedState Y, indexOf gives 1, so the second cell turns blue and the first is
		// set to white.
		if (currentItem.getStateList().contains(selectedState)) {
			if (currentItem.getStateList().indexOf(selectedState) == 0) {
				holder.firstStateView.setBackgroundColor(mContext
						.getResources().getColor(R.color.md_blue_100));
				holder.secondStateView.setBackgroundColor(mContext
						.getResources().getColor(R.color.white));
			} else {
				holder.secondStateView.setBackgroundColor(mContext
						.getResources().getColor(R.color.md_blue_100));
				holder.firstStateView.setBackgroundColor(mContext
						.getResources().getColor(R.color.white));
			}
		} else {
			// Both cells are reset to white here because holders are recycled; in the
			// highlighted branch above the other cell is reset to white as well.
			holder.firstStateView.setBackgroundColor(mContext.getResources()
					.getColor(R.color.white));
			holder.secondStateView.setBackgroundColor(mContext.getResources()
					.getColor(R.color.white));
		}
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	private ArrayList<SortItem> generateTypesList() {
		ArrayList<SortItem> items = new ArrayList<SortItem>();
		// Steps by two and takes values i and i+1 as one row, so the enum's declaration order
		// decides which types share a row: values 0 and 1 form row 0, and values 2 and 3 form row
		// 1.
		for (int i = 0; i < Enumeration.SortType.values().length; i = i + 2) {
			SortItem item = new SortItem();
			item.addItemState(Enumeration.SortType.values()[i]);
			item.addItemState(Enumeration.SortType.values()[i + 1]);
			items.add(item);
		}
		return items;
	}
}
