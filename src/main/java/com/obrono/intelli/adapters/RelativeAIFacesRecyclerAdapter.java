/*
 * Shows one row per AiFace, with its thumbnail loaded through ImageLoadingUtility and a
 * shared-photos label. The count comes from matching the face's first DB index against the
 * FaceEntitiy list passed alongside it in setAdapterData: a match shows that entity's count, and
 * no match clears the label. Every row's item view sends clicks to the adapter, which forwards
 * them to the RecyclerViewClickListener. When a thumbnail finishes loading for the holder at
 * position 0, relatedFacesLoadListener.onLoadSuccess receives that view. Until setAdapterData
 * runs, the face list is null and the item count is 0.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.entities.ai.FaceEntitiy;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RelativeAIFacesRecyclerAdapter extends RecyclerView.Adapter <RelativeAIFacesRecyclerAdapter.AIFacesViewHolder> implements
        View.OnClickListener
{

    private Context mContext;
    private List <FaceEntitiy> relatedFaces;
    private List <AiFace> aiFaceList;

    private RecyclerViewClickListener mClickListener;
    private relatedFacesLoadListener relatedFacesLoadListener;

    public RelativeAIFacesRecyclerAdapter(Context context, RecyclerViewClickListener listener, relatedFacesLoadListener relatedFacesLoadListener)
    {
        this.mContext = context;
        this.mClickListener = listener;
        this.relatedFaces = new ArrayList <>();
        this.relatedFacesLoadListener = relatedFacesLoadListener;
    }

    @Override
    public AIFacesViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.relative_row_ai_faces, parent, false);
        AIFacesViewHolder viewHolder = new AIFacesViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AIFacesViewHolder holder, int position)
    {

        // load faces image and shared photos count if available
        loadFaceThumb(holder, aiFaceList.get(position));
        // The face's DB index list must hold at least one entry, and the first one must be a
        // String, because the cast and get(0) apply to it directly.
        String sharedPhotosCount = getRelativeFaceCount((String) aiFaceList.get(position).getFaceDBIndex().get(0));
        // An empty string means no entity matched, and the count text is then cleared.
        if (!sharedPhotosCount.equals(""))
        {
            String photosSubString = mContext.getString(R.string.dataType_Photos);
            // The singular word is used only for exactly "1", while a count of 3 gives "3 "
            // followed by the plural string. Locale.US keeps the format the same on every device.
            if (sharedPhotosCount.equals("1"))
            {
                photosSubString = mContext.getString(R.string.general_title_photo);
            }
            holder.tvSharedPhotosCount.setText(String.format(Locale.US, "%s %s", sharedPhotosCount, photosSubString));
        }
        else
        {
            holder.tvSharedPhotosCount.setText("");
        }
    }

    @Override
    public int getItemCount()
    {
        if (aiFaceList == null)
        {
            return 0;
        }
        return aiFaceList.size();
    }

    @Override
    public void onClick(View view)
    {
        if (mClickListener != null)
        {
            mClickListener.onItemClicked(view);
        }
    }

    public void setAdapterData(List <AiFace> faceList, List <FaceEntitiy> faceEntities)
    {
        relatedFaces = faceEntities;
        // Faces are copied into a new list, so removeItem never changes the caller's list, while
        // faceEntities is kept by reference.
        aiFaceList = new ArrayList <>();
        aiFaceList.addAll(faceList);
        notifyDataSetChanged();
    }

    class AIFacesViewHolder extends RecyclerView.ViewHolder
    {
        CircleImageView imgAiFace;
        TextView        tvSharedPhotosCount;

        public AIFacesViewHolder(View itemView)
        {
            super(itemView);

            imgAiFace = (CircleImageView) itemView.findViewById(R.id.img_ai_face);
            tvSharedPhotosCount = (TextView) itemView.findViewById(R.id.tv_shared_photos_count);
            // One adapter instance listens on every row, so the click handler receives the row
            // view and the caller must work out the position itself.
            itemView.setOnClickListener(RelativeAIFacesRecyclerAdapter.this);
        }
    }

    public Object getItem(int position)
    {
        return aiFaceList.get(position);
    }

    public void removeItem(Object fileObject)
    {
        // Removes the first element equal to the given object, then rebinds all rows.
        aiFaceList.remove(fileObject);
        notifyDataSetChanged();
    }

    private String getRelativeFaceCount(String dbIndex)
    {
        for (FaceEntitiy relatedItem : relatedFaces)
        {
            // The first entity whose DB indices equal the index string wins, and its count is
            // turned into the returned text.
            if (relatedItem.getDBIndices().equals(dbIndex))
            {
                return String.valueOf(relatedItem.getCount());
            }
        }
        return "";
    }

    private void loadFaceThumb(final AIFacesViewHolder holder, AiFace face)
    {
        ImageLoadingUtility.getLoaderInstance(mContext).displayImage(face.getFaceThumbPath(), holder.imgAiFace,
                ImageLoadingUtility.getFacesDisplayOptions(mContext), new ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {

                        if (loadedImage != null)
                        {
                            holder.imgAiFace.setImageBitmap(loadedImage);

                            // Only the holder at position 0 when loading completes calls the load
                            // listener, while every other row just shows its bitmap.
                            if (holder.getPosition() == 0)
                            {
                                relatedFacesLoadListener.onLoadSuccess(view);
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                    }
                });
    }

    public interface relatedFacesLoadListener
    {
        void onLoadSuccess(View view);
    }
}
