/*
 * Lists MachineRB entries as device rows showing a platform icon, a display name, a last-activity
 * line and a backup-size line. refreshDataSet replaces the list and can first sort it in place,
 * newest modification date first. Each holder remembers the position it was last bound to. When
 * tapped, it passes the item at that position in the current list, and the index itself, to
 * ReplaceDeviceAdapterListener.handleDeviceClicked.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.RestoreObjects.MachineRB;
import com.obrono.intelli.fragments.ReplaceDeviceAdapterListener;
import com.obrono.intelli.utility.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ReplaceDeviceAdapter extends RecyclerView.Adapter<ReplaceDeviceAdapter.ViewHolder>
{
    private ReplaceDeviceAdapterListener mEventsListener;
    /**
     * Starts empty, so the item count is 0 until refreshDataSet supplies data.
     */
    private ArrayList<MachineRB> mDataset = new ArrayList<>();
    private Context mContext;

    public ReplaceDeviceAdapter(ReplaceDeviceAdapterListener eventsListener, Context context)
    {
        this.mEventsListener = eventsListener;
        this.mContext = context;
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView mItemText;
        public TextView mItemSubText;
        public TextView mItemSubSize;
        public ImageView mItemIcon;
        public View rv_replace_device_itemBackground;
        /**
         * Set at the end of onBindViewHolder and read by the click listener later.
         */
        public int objectPosition;

        private View.OnClickListener mOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The item is looked up at click time, so after refreshDataSet a holder that has
                // not been rebound resolves its old index against the new list.
                mEventsListener.handleDeviceClicked(mDataset.get(objectPosition),objectPosition);

            }
        };

        public ViewHolder(View v)
        {
            super(v);
            mItemText = (TextView) v.findViewById(R.id.rv_replace_device_itemText);
            mItemSubText = (TextView) v.findViewById(R.id.rv_replace_device_itemSubText);
            mItemSubSize = (TextView) v.findViewById(R.id.rv_replace_device_size);
            mItemIcon = (ImageView) v.findViewById(R.id.rv_replace_device_itemIcon);
            rv_replace_device_itemBackground = (View) v.findViewById(R.id.rv_replace_device_itemBackground);

            v.setOnClickListener(mOnClickListener);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ReplaceDeviceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // create a new view
        View v;

        // Both branches inflate the same layout, so view type 1 for MACHINE rows and 0 for the
        // rest produce identical holders.
        switch (viewType)
        {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.replace_device_rv_item, parent, false);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.replace_device_rv_item, parent, false);
                break;
        }
        return new ReplaceDeviceAdapter.ViewHolder(v);
    }

    public void refreshDataSet(ArrayList<MachineRB> data, boolean sort)
    {
        if (sort)
        {
            // The sort reorders the caller's list in place. Collections.sort accepts the
            // G9RestoreObject comparator here only because MachineRB is a G9RestoreObject subtype.
            Collections.sort(data, new ReplaceDeviceAdapter.CustomComparator());
        }
        mDataset = data;
        this.notifyDataSetChanged();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int objectPosition)
    {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final MachineRB item = mDataset.get(objectPosition);

        if (item.isIOSDevice())
        {
            holder.mItemIcon.setImageResource(R.drawable.ic_phone_iphone_pl_24dp);
        }
        else
        {
            holder.mItemIcon.setImageResource(R.drawable.ic_phone_android_pl_24dp);
        }

        holder.mItemText.setText(item.getDisplayName());

        // Title and subtitle are made visible on every bind.
        handleViewsVisibility(holder);

        final String text1, text2;
        if (AppUtil.isNullOrEmpty(item.getlastActivityDate()))
        {
            text1 = mContext.getString(R.string.general_not_backed_up);
            // Size is hidden when there is no activity date and shown again otherwise.
            holder.mItemSubSize.setVisibility(View.GONE);
        }
        else
        {
            text1 = mContext.getString(R.string.last_active_on) + " " + item.getlastActivityDate();
            holder.mItemSubSize.setVisibility(View.VISIBLE);
        }

        // A size above zero shows the backup_size label with the formatted size, and zero or a
        // negative size shows the not-backed-up text. That size line may already be hidden when
        // there is no activity date.
        if (item.getObjectSize() > 0)
        {
            text2 = mContext.getString(R.string.backup_size) + " " + item.getStringObjectSize();
        }
        else
        {
            text2 = mContext.getString(R.string.general_not_backed_up);
        }

        holder.mItemSubText.setText(text1);
        holder.mItemSubSize.setText(text2);

        holder.objectPosition = objectPosition;
    }

    private void handleViewsVisibility(ViewHolder holder)
    {
        // The null checks let a layout without these ids bind without failing.
        if (holder.mItemSubText != null)
        {
            holder.mItemSubText.setVisibility(View.VISIBLE);
        }
        if (holder.mItemText != null)
        {
            holder.mItemText.setVisibility(View.VISIBLE);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount()
    {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only MACHINE entries get view type 1, and every other file type gets 0.
        switch (mDataset.get(position).getFileType())
        {
            case MACHINE:
                return 1;
        }
        return 0;
    }

    public class CustomComparator implements Comparator<G9RestoreObject>
    {
        @Override
        public int compare(G9RestoreObject o1, G9RestoreObject o2)
        {
            // Sorts in descending order: comparing dates 200 and 100 returns -1, so the newer
            // entry comes first.
            if (o1.getModificationDate() > o2.getModificationDate())
            {
                return -1;
            }
            else if (o1.getModificationDate() < o2.getModificationDate())
            {
                return 1;
            }
            return 0;
        }
    }
}
