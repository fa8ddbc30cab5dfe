package com.obrono.intelli.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.enumerations.Enumeration;

/**
 * The rows of AIFragment: one card per AI feature (Enumeration.AItypes), in the enum's order, so
 * a row's position is the ordinal AIActivity opens its page with. Taps go to the click listener
 * with the row view. The fragment animates the rows in with a layout animation; resetAnimationState
 * clears what an interrupted animation left on them first.
 */
public class AIAdapter extends RecyclerView.Adapter<AIAdapter.AITypeViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final RecyclerViewClickListener mClickListener;
    private final Enumeration.AItypes[] mTypes = Enumeration.AItypes.values();

    public AIAdapter(Context context, RecyclerViewClickListener listener) {
        this.mContext = context;
        this.mClickListener = listener;
    }

    @Override
    public AITypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_ai_type, parent, false);
        return new AITypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AITypeViewHolder holder, int position) {
        Enumeration.AItypes type = getItem(position);
        switch (type) {
            case Faces:
                holder.imgIcon.setImageResource(R.drawable.full_faces_black_24px);
                holder.tvTitle.setText(R.string.faces_activity_title);
                holder.tvDescription.setText(R.string.ai_type_faces_desc);
                break;
            case Tags:
                holder.imgIcon.setImageResource(R.drawable.ic_photo);
                holder.tvTitle.setText(R.string.tags_activity_title);
                holder.tvDescription.setText(R.string.ai_type_tags_desc);
                break;
        }
        // A row rebound mid-animation starts again from its resting state.
        holder.itemView.clearAnimation();
        holder.itemView.setAlpha(1f);
        holder.itemView.setTranslationY(0f);
    }

    @Override
    public int getItemCount() {
        return mTypes.length;
    }

    public Enumeration.AItypes getItem(int position) {
        return mTypes[position];
    }

    /**
     * Rebinds every row, so each is back at full alpha and its place before the next layout
     * animation runs.
     */
    public void resetAnimationState() {
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (mClickListener != null) {
            mClickListener.onItemClicked(view);
        }
    }

    class AITypeViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView tvTitle;
        TextView tvDescription;

        AITypeViewHolder(View itemView) {
            super(itemView);
            imgIcon = (ImageView) itemView.findViewById(R.id.img_ai_type_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_ai_type_title);
            tvDescription = (TextView) itemView.findViewById(R.id.tv_ai_type_desc);
            itemView.setOnClickListener(AIAdapter.this);
        }
    }
}
