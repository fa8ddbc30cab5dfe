/*
 * Holds headers, machines, folders and files as plain Objects in the base class's data list and
 * derives each one's view type from its class and folder test instead of storing it. Selection
 * lives on the G9DiscoverObject instances, so setSelectionMode, getSelectedItems and the bind step
 * all read and write the same flags. Removal edits data in place, drops headers left without files
 * and then redraws everything. Paging reaches the listener's onLoadMore by two paths: the
 * LoaderCallbacks set in the constructor and a tap on the error footer.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.obrono.intelli.R;
import com.obrono.intelli.customviews.BottomMenu.MediaTypeFilter;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverHeaderObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverMachineObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.IntelligentRecyclerClickListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of the discover screens: section headers (G9DiscoverHeaderObject, full width),
 * machines and folders (ListViewHolder rows, full width) and files (GridViewHolder cells with
 * their thumbnail or type icon, a play mark on videos, the favourite marks and the selection
 * check). Paging footers come from InfiniteLoadMoreRecyclerAdapter. Taps, long taps, load-more
 * and retry go to the IntelligentRecyclerClickListener; after each file or folder row is bound
 * the OnItemBoundListener may adjust it (FavoritesFragment's marks).
 */
public class DiscoverGalleryRecyclerAdapter extends InfiniteLoadMoreRecyclerAdapter<Object> {

    /**
     * View-type ids returned by getItemType; the loading and error footers are created through
     * their own hooks instead.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_LIST = 2;
    public static final int TYPE_GRID = 3;

    /**
     * Called last in onBindView for file, folder and machine rows, never for headers or footers,
     * so it can change anything the bind set.
     */
    public interface OnItemBoundListener {
        void afterOnBindView(RecyclerView.ViewHolder holder, int position, G9DiscoverObject item);
    }

    private final Context mContext;
    private final IntelligentRecyclerClickListener mClickListener;
    private OnItemBoundListener mOnItemBoundListener;
    /**
     * Read at bind time; an item's selected flag only shows while this is on.
     */
    private boolean mSelectionMode = false;
    /**
     * One shared loader, also used to cancel the pending load of a recycled cell.
     */
    private final ImageLoader mImageLoader;

    public DiscoverGalleryRecyclerAdapter(Context context, IntelligentRecyclerClickListener clickListener) {
        mContext = context;
        mClickListener = clickListener;
        mImageLoader = ImageLoadingUtility.getLoaderInstance(context);
        // Requests for the next page are routed to the same listener method as the error footer's
        // retry.
        setCallbacks(new LoaderCallbacks() {
            @Override
            public void loadNextItems() {
                if (mClickListener != null) {
                    mClickListener.onLoadMore();
                }
            }
        });
    }

    public void setOnItemBoundListener(OnItemBoundListener listener) {
        mOnItemBoundListener = listener;
    }

    public boolean isSelectionMode() {
        return mSelectionMode;
    }

    /**
     * Turns the selection checks on or off; leaving selection mode unselects every item.
     */
    public void setSelectionMode(boolean selectionMode) {
        mSelectionMode = selectionMode;
        // Clearing the flags here means that selection mode always starts again with nothing
        // selected.
        if (!selectionMode) {
            for (Object item : data) {
                if (item instanceof G9DiscoverObject) {
                    ((G9DiscoverObject) item).setSelected(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The selected files, headers left out.
     */
    public ArrayList<G9DiscoverObject> getSelectedItems() {
        ArrayList<G9DiscoverObject> selected = new ArrayList<>();
        for (Object item : data) {
            // Headers are G9DiscoverObjects too and are excluded by name; a selected machine or
            // folder is still returned.
            if (item instanceof G9DiscoverObject && !(item instanceof G9DiscoverHeaderObject)
                    && ((G9DiscoverObject) item).isSelected()) {
                selected.add((G9DiscoverObject) item);
            }
        }
        return selected;
    }

    /**
     * Number of files (not headers, machines or footers) in the list.
     */
    public int getFilesCount() {
        int count = 0;
        for (Object item : data) {
            // Only TYPE_GRID items count, which leaves out folders and machines listed as rows.
            if (item instanceof G9DiscoverObject && getTypeOf(item) == TYPE_GRID) {
                count++;
            }
        }
        return count;
    }

    public int getPositionOf(G9DiscoverObject object) {
        // Matches by the item class's equals; -1 when the object is not in the list.
        return data.indexOf(object);
    }

    /**
     * Removes the given files (matched by hash id and path) and any header left with no files.
     */
    public void removeObjects(List<G9DiscoverObject> objects) {
        for (G9DiscoverObject toRemove : objects) {
            // Walks backward so that removing index i does not shift entries not yet checked;
            // every match is removed, not just the first.
            for (int i = data.size() - 1; i >= 0; i--) {
                Object item = data.get(i);
                if (item instanceof G9DiscoverObject && !(item instanceof G9DiscoverHeaderObject)
                        && isSameObject((G9DiscoverObject) item, toRemove)) {
                    data.remove(i);
                }
            }
        }
        // A header goes when it is last or directly followed by another header, meaning its
        // section lost all its files. E.g. [H1, a, H2, b] after removing b is [H1, a, H2], and H2
        // at the end is dropped. Going backward also clears a chain of empty headers in one pass.
        for (int i = data.size() - 1; i >= 0; i--) {
            if (data.get(i) instanceof G9DiscoverHeaderObject
                    && (i == data.size() - 1 || data.get(i + 1) instanceof G9DiscoverHeaderObject)) {
                data.remove(i);
            }
        }
        // A full refresh, since the removed positions can be scattered.
        notifyDataSetChanged();
    }

    public static boolean isSameObject(G9DiscoverObject first, G9DiscoverObject second) {
        if (first == second) {
            return true;
        }
        // Equal hash ids plus matching paths: both empty, or both present and equal. E.g. id 7
        // with path "/a" and id 7 with no path are not the same object.
        return first.getHashID() == second.getHashID()
                && AppUtil.isNullOrEmpty(first.getFilePath()) == AppUtil.isNullOrEmpty(second.getFilePath())
                && (AppUtil.isNullOrEmpty(first.getFilePath()) || first.getFilePath().equals(second.getFilePath()));
    }

    /**
     * Headers, rows and footers take the whole width of a grid.
     */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup(final int spanCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions outside data, such as a paging footer after the last item, take the
                // whole width.
                if (position < 0 || position >= data.size()) {
                    return spanCount;
                }
                return getItemViewType(position) == TYPE_GRID ? 1 : spanCount;
            }
        };
    }

    private static int getTypeOf(Object item) {
        if (item instanceof G9DiscoverHeaderObject) {
            return TYPE_HEADER;
        }
        if (item instanceof G9DiscoverMachineObject) {
            return TYPE_LIST;
        }
        // A folder or machine-typed object becomes a row even when it is not a
        // G9DiscoverMachineObject.
        if (item instanceof G9DiscoverObject && isFolder((G9DiscoverObject) item)) {
            return TYPE_LIST;
        }
        return TYPE_GRID;
    }

    /**
     * A folder by its type, or by the server's category (folders of exported data, such as the
     * contacts folder, take the type of their content).
     */
    public static boolean isFolder(G9DiscoverObject item) {
        // The null check comes before the comparison with the int category value, which unboxes
        // the file type.
        return item.getFileTypeEnum() == Enumeration.FileType.FOLDER || item.getFileTypeEnum() == Enumeration.FileType.MACHINE
                || (item.getFileType() != null && item.getFileType() == Enumeration.CategoryFileType.Folders.getValue());
    }

    @Override
    protected int getItemType(int position) {
        return getTypeOf(data.get(position));
    }

    @Override
    protected ViewHolder onCreateLoadingView(LayoutInflater inflater, ViewGroup parent) {
        return new FooterViewHolder(inflater.inflate(R.layout.item_discover_loading, parent, false));
    }

    @Override
    protected ViewHolder onCreateErrorView(LayoutInflater inflater, ViewGroup parent) {
        return new FooterViewHolder(inflater.inflate(R.layout.item_discover_error, parent, false));
    }

    @Override
    protected ViewHolder onCreateView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return new HeaderViewHolder(inflater.inflate(R.layout.item_discover_header, parent, false));
            case TYPE_LIST:
                return new ListViewHolder(inflater.inflate(R.layout.item_discover_list, parent, false));
            default:
                return new GridViewHolder(inflater.inflate(R.layout.item_discover_grid, parent, false));
        }
    }

    /**
     * The loading footer has nothing to bind.
     */
    @Override
    protected void onBindLoadingView(ViewHolder holder) {
    }

    @Override
    protected void onBindErrorView(ViewHolder holder) {
        // A tap on the error footer removes it and asks for the same page again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeErrorView();
                if (mClickListener != null) {
                    mClickListener.onLoadMore();
                }
            }
        });
    }

    @Override
    protected void onBindView(final ViewHolder holder, int position) {
        Object item = data.get(position);
        // Headers only get their text; their holders never get click listeners, so taps on them do
        // nothing.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).tvHeader.setText(((G9DiscoverHeaderObject) item).getHeaderText());
            return;
        }
        // Anything that is not a header is cast here, so data may only hold headers and
        // G9DiscoverObjects.
        final G9DiscoverObject object = (G9DiscoverObject) item;
        DefaultViewHolder viewHolder = (DefaultViewHolder) holder;
        // Falls back to the file name when there is no display name.
        viewHolder.tvName.setText(AppUtil.isNullOrEmpty(object.getDisplayName()) ? object.getFileName() : object.getDisplayName());
        bindThumb(viewHolder, object);

        // Boolean.TRUE.equals treats a null favourite flag as not favourite.
        viewHolder.favoriteIcon.setVisibility(Boolean.TRUE.equals(object.getIsFavoriteFile()) ? View.VISIBLE : View.GONE);
        // Always hidden at this point; the bound listener at the end may show it again.
        viewHolder.favoriteMediaNotDownloadedIcon.setVisibility(View.GONE);
        viewHolder.selectedIcon.setVisibility(mSelectionMode && object.isSelected() ? View.VISIBLE : View.GONE);
        // The activated state lets the row's drawables reflect selection, and only while selection
        // mode is on.
        viewHolder.itemView.setActivated(mSelectionMode && object.isSelected());
        // Items being deleted are dimmed to 40% until they are removed.
        viewHolder.itemView.setAlpha(object.isBeingDeleted() ? 0.4f : 1f);

        if (viewHolder instanceof GridViewHolder) {
            ((GridViewHolder) viewHolder).playIcon.setVisibility(object.getFileTypeEnum() == Enumeration.FileType.Video ? View.VISIBLE : View.GONE);
        } else if (viewHolder instanceof ListViewHolder) {
            ListViewHolder listHolder = (ListViewHolder) viewHolder;
            if (object instanceof G9DiscoverMachineObject) {
                listHolder.tvDetails.setText(((G9DiscoverMachineObject) object).getMachineNickName());
            } else {
                listHolder.tvDetails.setText(object.getParentPath());
            }
            // The detail line is hidden when empty, e.g. a folder without a parent path or a
            // machine without a nickname.
            listHolder.tvDetails.setVisibility(AppUtil.isNullOrEmpty(listHolder.tvDetails.getText().toString()) ? View.GONE : View.VISIBLE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because the one given to onBindView goes stale
                // after inserts or removals.
                int pos = holder.getAdapterPosition();
                if (mClickListener != null && pos != RecyclerView.NO_POSITION) {
                    // The third argument is the view type, so the listener can tell a folder or
                    // machine row from a file cell.
                    mClickListener.onItemCliked(v, DiscoverGalleryRecyclerAdapter.this, getItemViewType(pos), pos);
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mClickListener.onItemLongClicked(v, DiscoverGalleryRecyclerAdapter.this, pos);
                    return true;
                }
                // Returning false when nothing took the long press leaves the normal click
                // handling to go on.
                return false;
            }
        });

        if (mOnItemBoundListener != null) {
            mOnItemBoundListener.afterOnBindView(holder, position, object);
        }
    }

    private void bindThumb(DefaultViewHolder holder, G9DiscoverObject object) {
        // Stops a load still running for this recycled view, so an image meant for its previous
        // item does not land on it.
        mImageLoader.cancelDisplayTask(holder.thumb);
        int iconRes = getIconRes(object);
        // Only photos, and videos with a content URI, use a loaded thumbnail, and only in grid
        // cells; list rows always show an icon.
        boolean hasThumb = object.getFileTypeEnum() == Enumeration.FileType.Photos
                || (object.getFileTypeEnum() == Enumeration.FileType.Video && object.isContentUri());
        if (holder instanceof GridViewHolder && hasThumb && !AppUtil.isNullOrEmpty(object.getMeduimThumbURL())) {
            holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A copy of the shared discover options whose loading and failure placeholders are
            // this item's icon, leaving the shared options as they are.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cloneFrom(ImageLoadingUtility.getDiscoverOptions(mContext))
                    .showImageOnLoading(iconRes)
                    .showImageOnFail(iconRes)
                    .build();
            mImageLoader.displayImage(object.getMeduimThumbURL(), holder.thumb, options);
        } else {
            // CENTER_INSIDE keeps a type icon at its size instead of cropping it like a photo.
            holder.thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.thumb.setImageResource(iconRes);
        }
    }

    /**
     * The picture shown for an item without a thumbnail: its type's icon (the machine kind for a
     * machine).
     */
    public static int getIconRes(G9DiscoverObject object) {
        int res = 0;
        // Any exception from the item's getters ends in the unknown-type icon.
        try {
            if (object instanceof G9DiscoverMachineObject) {
                Enumeration.MachineType type = ((G9DiscoverMachineObject) object).getType();
                // A machine without a type gets the PC drawable.
                return MediaTypeFilter.getFilterDrawable(type == null ? Enumeration.MachineType.PC : type);
            }
            // Tried in order: the item's own default thumb, then its type's coloured icon, then
            // ic_unknown_type, with 0 meaning no resource at each step.
            res = object.getDefaultThumbResID();
            if (res == 0 && object.getFileTypeEnum() != null)
                res = object.getFileTypeEnum().getResColoredImageId();
        } catch (Exception e) {
            res = 0;
        }
        return res != 0 ? res : R.drawable.ic_unknown_type;
    }

    @Override
    public ImageView getImage(ViewHolder holder) {
        // Null for headers and footers, which have no image.
        return holder instanceof DefaultViewHolder ? ((DefaultViewHolder) holder).thumb : null;
    }

    /**
     * A file or folder row: its picture, name, favourite marks and selection check.
     */
    public static class DefaultViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView tvName;
        public ImageView favoriteIcon;
        public ImageView favoriteMediaNotDownloadedIcon;
        public ImageView selectedIcon;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.discover_item_thumb);
            tvName = (TextView) itemView.findViewById(R.id.discover_item_name);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.discover_item_favorite_icon);
            favoriteMediaNotDownloadedIcon = (ImageView) itemView.findViewById(R.id.discover_item_not_downloaded_icon);
            selectedIcon = (ImageView) itemView.findViewById(R.id.discover_item_selected_icon);
        }
    }

    public static class GridViewHolder extends DefaultViewHolder {
        public ImageView playIcon;

        public GridViewHolder(View itemView) {
            super(itemView);
            playIcon = (ImageView) itemView.findViewById(R.id.discover_item_play_icon);
        }
    }

    public static class ListViewHolder extends DefaultViewHolder {
        public TextView tvDetails;

        public ListViewHolder(View itemView) {
            super(itemView);
            tvDetails = (TextView) itemView.findViewById(R.id.discover_item_details);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView tvHeader;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvHeader = (TextView) itemView.findViewById(R.id.discover_header_text);
        }
    }

    /**
     * Footers need no fields: the loading footer is static and the error footer only gets its
     * click listener.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
