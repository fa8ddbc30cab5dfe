package com.obrono.intelli.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.intelli.R;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.enumerations.Enumeration;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The dashboard's grid of backed-up data types: one cell per file type with its icon, its name
 * and how many files of that type this device has backed up. The counts are read from the local
 * database of uploaded files each time a cell is bound.
 */
public class DashboardStatsGridLayoutAdapter extends RecyclerView.Adapter<DashboardStatsGridLayoutAdapter.StatViewHolder> {

    private final Context mContext;
    private final ArrayList<Enumeration.FileType> mFileTypes;

    /**
     * The list is kept as given, so the caller's later changes to it show after a notify call.
     */
    public DashboardStatsGridLayoutAdapter(Context context, ArrayList<Enumeration.FileType> fileTypes) {
        this.mContext = context;
        this.mFileTypes = fileTypes != null ? fileTypes : new ArrayList<Enumeration.FileType>();
    }

    @Override
    public StatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_stats_grid_item, parent, false);
        return new StatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StatViewHolder holder, int position) {
        Enumeration.FileType fileType = mFileTypes.get(position);
        // Types without resources (Unknown) keep the cell's default icon and an empty name.
        if (fileType.getResColoredImageId() != 0) {
            holder.icon.setImageResource(fileType.getResColoredImageId());
        } else {
            holder.icon.setImageDrawable(holder.defaultIcon);
        }
        holder.name.setText(fileType.getResStringId() != 0 ? mContext.getString(fileType.getResStringId()) : "");
        long count = DBManager.getInstance(mContext).getUploadedFilesCount(fileType);
        holder.count.setText(String.format(Locale.US, "%d", count));
    }

    @Override
    public int getItemCount() {
        return mFileTypes.size();
    }

    static class StatViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final Drawable defaultIcon;
        final TextView name;
        final TextView count;

        StatViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.dashboard_stat_icon);
            defaultIcon = icon.getDrawable();
            name = itemView.findViewById(R.id.dashboard_stat_name);
            count = itemView.findViewById(R.id.dashboard_stat_count);
        }
    }
}
