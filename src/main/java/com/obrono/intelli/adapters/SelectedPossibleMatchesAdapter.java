package com.obrono.intelli.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.EmptyFace;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of matches accepted on the possible-matches screen. While a face flies into the
 * strip an EmptyFace placeholder holds its slot (addEmptyHolder); addAdapterData then puts the
 * real face in that slot. A tap on a face (with its close mark) goes to the click listener, which
 * removes it again.
 */
public class SelectedPossibleMatchesAdapter extends RecyclerView.Adapter<SelectedPossibleMatchesAdapter.SelectedMatchViewHolder>
        implements View.OnClickListener {

    private final Context mContext;
    private final RecyclerViewClickListener mClickListener;
    private final relatedFacesLoadListener mLoadListener;
    private final List<AiFace> mFaces = new ArrayList<>();

    public SelectedPossibleMatchesAdapter(Context context, RecyclerViewClickListener listener, relatedFacesLoadListener loadListener) {
        this.mContext = context;
        this.mClickListener = listener;
        this.mLoadListener = loadListener;
    }

    @Override
    public SelectedMatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_selected_possible_match, parent, false);
        return new SelectedMatchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SelectedMatchViewHolder holder, int position) {
        AiFace face = mFaces.get(position);
        if (face instanceof EmptyFace) {
            // The slot stays empty until the flying face lands in it.
            ImageLoadingUtility.getLoaderInstance(mContext).cancelDisplayTask(holder.imgFace);
            holder.imgFace.setImageDrawable(null);
            holder.imgFace.setVisibility(View.INVISIBLE);
            holder.closeIcon.setVisibility(View.GONE);
            return;
        }
        holder.imgFace.setVisibility(View.VISIBLE);
        holder.imgFace.setScaleX(1);
        holder.imgFace.setScaleY(1);
        holder.imgFace.setAlpha(1f);
        holder.closeIcon.setVisibility(View.VISIBLE);
        ImageLoadingUtility.getLoaderInstance(mContext).displayImage(face.getFaceThumbPath(), holder.imgFace,
                ImageLoadingUtility.getFacesDisplayOptions(mContext), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // The flying copy is hidden anyway, so no face is left hanging over the
                        // strip.
                        notifyLoaded(view);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            holder.imgFace.setImageBitmap(loadedImage);
                        }
                        notifyLoaded(view);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
    }

    private void notifyLoaded(View view) {
        if (mLoadListener != null) {
            mLoadListener.onLoadSuccess(view);
        }
    }

    @Override
    public int getItemCount() {
        return mFaces.size();
    }

    /**
     * An AiFace, or the EmptyFace of a slot still waiting for its face.
     */
    public Object getItem(int position) {
        return mFaces.get(position);
    }

    public void addEmptyHolder(EmptyFace emptyFace) {
        mFaces.add(emptyFace);
        notifyItemInserted(mFaces.size() - 1);
    }

    /**
     * Fills the first waiting slot with the face, or appends it when none waits.
     */
    public void addAdapterData(AiFace face) {
        for (int i = 0; i < mFaces.size(); i++) {
            if (mFaces.get(i) instanceof EmptyFace) {
                mFaces.set(i, face);
                notifyItemChanged(i);
                return;
            }
        }
        mFaces.add(face);
        notifyItemInserted(mFaces.size() - 1);
    }

    public void removeItem(Object face) {
        for (int i = 0; i < mFaces.size(); i++) {
            // Placeholders carry no FaceID, which AiFace.equals cannot compare, so they are
            // passed over.
            if (!(mFaces.get(i) instanceof EmptyFace) && mFaces.get(i).equals(face)) {
                mFaces.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (mClickListener != null) {
            mClickListener.onItemClicked(view);
        }
    }

    class SelectedMatchViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imgFace;
        CircleImageView closeIcon;

        SelectedMatchViewHolder(View itemView) {
            super(itemView);
            imgFace = (CircleImageView) itemView.findViewById(R.id.img_ai_selected_match);
            closeIcon = (CircleImageView) itemView.findViewById(R.id.closeIcon);
            // The row itself is the click target, so the fragment finds its adapter position.
            itemView.setOnClickListener(SelectedPossibleMatchesAdapter.this);
        }
    }

    public interface relatedFacesLoadListener {
        void onLoadSuccess(View view);
    }
}
