/*
 * Backs a restore browser's RecyclerView in three layouts: a flat list, a flat grid, or
 * day-grouped chunks of items each shown as a header over a nested three-column grid.
 * refreshDataSet filters and sorts the incoming objects into mDataset and, in the categorized
 * layout, builds the chunk map that getItemCount and header binding read from. Selection state
 * lives on each G9RestoreObject, while the adapter keeps running counters, the list of permissions
 * the selection still needs, and an SMS flag. Every selection path updates these together. Clicks
 * on any row are forwarded to the supplied RecyclerViewClickListener.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.intelli.R;
import com.obrono.intelli.customviews.AspectImageView;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.RestoreObjects.MachineRB;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppDateAndTimeUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.obrono.intelli.utility.PermissionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The adapter is its own click and long-click listener for every flat row, so a single listener
 * instance serves all holders.
 */
public class RestoreAdapter extends RecyclerView.Adapter<RestoreAdapter.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {


    /**
     * The PermissionUtil is built from the given context and is used only to check whether a
     * selected item's permissions are already granted.
     */
    public RestoreAdapter(Context context, RecyclerViewClickListener clickListener) {
        mListener = clickListener;
        mContext = context;
        mPermissionUtil = new PermissionUtil(mContext);


    }

    /**
     * The flag is read only when a header chunk is bound: if it is set, the nested grid shows
     * checkboxes even while isSelectionEnabled is false.
     */
    public boolean isMutltiSelectionOpened() {
        return isMutltiSelectionOpened;
    }

    public void setMutltiSelectionOpened(boolean mutltiSelectionOpened) {
        isMutltiSelectionOpened = mutltiSelectionOpened;
    }

    private RecyclerViewClickListener mListener;
    /**
     * Flattened copy of the chunks in display order; refreshDataSet refills it only in the
     * categorized layout and otherwise leaves it untouched.
     */
    private ArrayList<G9RestoreObject> mSortedDataSet = new ArrayList<>();

    public MachineRB getCurrentMachine() {
        return mCurrentMachine;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public RestoreAdapter setCurrentMachine(MachineRB mCurrentMachine) {
        this.mCurrentMachine = mCurrentMachine;
        return this;
    }

    /**
     * The list can hold the same permission several times when more than one selected item needs
     * it. This collapses duplicates through a HashSet and writes them back, so the result follows
     * set iteration order rather than selection order. The stored list itself is returned and
     * replaced.
     */
    public ArrayList<PermissionUtil.GPermissions> getRequiredPermissions() {

        Set<PermissionUtil.GPermissions> hs = new HashSet<>();
        hs.addAll(mPermissionsList);
        mPermissionsList.clear();
        mPermissionsList.addAll(hs);

        return mPermissionsList;
    }

    /**
     * Keys are the formatted day for a day's first chunk and "_day_n" for later chunks.
     * LinkedHashMap keeps insertion order, which makes adapter position n map to the n-th key.
     */
    private Map<String, ArrayList<G9RestoreObject>> mDataHashedMap = new LinkedHashMap<>();



    /**
     * Base holder with no views of its own; each subclass looks up the views for its layout, and
     * onBindViewHolder tells them apart with instanceof.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Permissions still missing for the current selection, added and removed one occurrence at a
     * time by queueObjectPermissions, so it may contain repeats.
     */
    ArrayList<PermissionUtil.GPermissions> mPermissionsList = new ArrayList<>();
    /**
     * Replaced on every header bind, so it refers to the nested adapter of the most recently bound
     * chunk.
     */
    CategorizedGridAdapter categorizedGridAdapter;
    PermissionUtil mPermissionUtil;
    private Context mContext;
    private ArrayList<G9RestoreObject> mDataset = new ArrayList<>();
    private boolean isSelectionEnabled = false;
    /**
     * Running counters kept in step with item selection flags. clearSelectedItems zeroes all four,
     * and removeSMSSelection adjusts only two of them.
     */
    private int selectedFilesCount = 0;
    private ViewType mCurrentViewType = ViewType.LinearView;
    /**
     * When set, selecting an item first clears any other selection, and toggleSelectAllItems only
     * clears.
     */
    private boolean onlySingleSelection = false;
    private int selectedFoldersCount = 0;
    /**
     * Counts selected items whose server path starts with "2".
     */
    private int externalFilesCount = 0;
    private int selectedExportedTypesCount = 0;
    public boolean shouldRequestSmsDefaultAppDialog = false;
    /**
     * Position recorded when an SMS restore object is selected or deselected; removeSMSSelection
     * indexes mDataset with it.
     */
    private int smsObjectPosition;
    private MachineRB mCurrentMachine;
    private boolean isMutltiSelectionOpened = false;

    /**
     * In the categorized layout, positions count chunks, not items. For example, 14 items on one
     * day make 3 positions.
     */
    @Override
    public int getItemCount() {

        if (mCurrentViewType == ViewType.categorizedGrid) {
            return mDataHashedMap.size();
        } else {
            return mDataset.size();
        }
    }

    private enum ItemViewHolderTypes {ListType, GridType, MediaGridType, HeaderType}


    /**
     * The view type follows the adapter's layout mode rather than the item, except in the plain
     * grid, where photos and videos get the media cell and everything else gets the icon cell.
     */
    @Override
    public int getItemViewType(int position) {

        if (mCurrentViewType == ViewType.LinearView) {
            return ItemViewHolderTypes.ListType.ordinal();
        } else if (mCurrentViewType == ViewType.categorizedGrid) {
            return ItemViewHolderTypes.HeaderType.ordinal();
        } else if (mDataset.get(position).getFileType() == Enumeration.FileType.Photos || mDataset.get(position).getFileType() == Enumeration.FileType.Video) {
            return ItemViewHolderTypes.MediaGridType.ordinal();
        } else {
            return ItemViewHolderTypes.GridType.ordinal();
        }
    }

    /**
     * Rebinds everything so each visible row shows or hides its checkbox.
     */
    public void setSelectionStatus(boolean status) {
        this.isSelectionEnabled = status;
        notifyDataSetChanged();
    }

    /**
     * Only sets the flag; existing selections stay until the next toggle.
     */
    public void setSingleSelectionOnly(boolean onlyOneSelection) {
        onlySingleSelection = onlyOneSelection;
    }

    public CategorizedGridAdapter getCategorizedAdapter() {
        return categorizedGridAdapter;
    }

    /**
     * Selects every unselected item when fewer than all are selected, and otherwise deselects them
     * all, then rebinds the whole list.
     */
    public void toggleSelectAllItems() {

        // In the categorized layout, the checkbox mode flips on each call, in addition to the
        // select-all change below.
        if (mCurrentViewType == ViewType.categorizedGrid) {
            isSelectionEnabled = isSelectionEnabled ? false: true;
        }


        // Single-selection mode never selects all; it just clears the selection and returns.
        if (onlySingleSelection) {
            clearSelectedItems();
            notifyDataSetChanged();
            return;
        }

        // The check compares the counter against the list size. With 10 items and 3 selected, the
        // 7 unselected ones are marked and counted, and the 3 already selected are left as they
        // are.
        if (selectedFilesCount < mDataset.size()) {

            for (G9RestoreObject item :
                    mDataset) {


                AppUtil.getFileTypeByServerPath(item.getServerPath());
                if (!item.getIsSelected()) {
                    item.setIsSelected(true);
                    selectedFilesCount++;
                    if (item.getFileType() == Enumeration.FileType.FOLDER)
                        selectedFoldersCount++;
                    if (item.isExportedType())
                        selectedExportedTypesCount++;

                    if (item.getServerPath().startsWith("2"))
                        externalFilesCount++;
                    // The index is found by identity lookup per item, and is only recorded when
                    // the item is an SMS restore object.
                    queueObjectPermissions(item, mDataset.indexOf(item));
                }
            }
        } else {
            for (G9RestoreObject item :
                    mDataset) {
                if (item.getIsSelected()) {
                    item.setIsSelected(false);
                    selectedFilesCount--;
                    if (item.getFileType() == Enumeration.FileType.FOLDER)
                        selectedFoldersCount--;
                    if (item.isExportedType())
                        selectedExportedTypesCount--;

                    if (item.getServerPath().startsWith("2"))
                        externalFilesCount--;
                }
            }
            // After the per-item decrements, the counters are forced to zero and the permission
            // list and SMS flag are dropped, so no leftover counts survive a full deselect.
            // selectedExportedTypesCount is left at whatever the decrements produced.
            selectedFilesCount = 0;
            selectedFoldersCount = 0;
            externalFilesCount = 0;
            mPermissionsList.clear();
            shouldRequestSmsDefaultAppDialog = false;
        }
        notifyDataSetChanged();

    }

    /**
     * Flips one item's selection, updates the counters and permission queue to match, then
     * refreshes only its checkbox when possible. The caller passes the item, the holder showing
     * it, and its adapter position.
     */
    public void toggleItemSelection(G9RestoreObject item, ViewHolder viewHolder, int position) {


        //If the selected item is not previously selected return a single selection
        if (onlySingleSelection && !item.getIsSelected()) {

            // In single-selection mode the previous pick is cleared and only its row rebinds. Any
            // exception in that lookup falls back to a full clear and refresh.
            try {
                G9RestoreObject previousObject = getSelectedItem();
                int previousObjectPosition = mDataset.indexOf(previousObject);
                clearSelectedItems();
                notifyItemChanged(previousObjectPosition);
            } catch (Exception ex) {
                clearSelectedItems();
                notifyDataSetChanged();
            }
        }

        // The counters below follow the new state: +1 on select, -1 on deselect, with the folder,
        // exported and "2"-path counters moving only for matching items.
        item.setIsSelected(!item.getIsSelected());

        if (item.getIsSelected()) {

            selectedFilesCount++;
            if (item.getFileType() == Enumeration.FileType.FOLDER)
                selectedFoldersCount++;
            if (item.isExportedType())
                selectedExportedTypesCount++;

            if (item.getServerPath().startsWith("2"))
                externalFilesCount++;

        } else {
            selectedFilesCount--;
            if (item.getFileType() == Enumeration.FileType.FOLDER)
                selectedFoldersCount--;
            if (item.isExportedType())
                selectedExportedTypesCount--;

            if (item.getServerPath().startsWith("2"))
                externalFilesCount--;
        }
        // Runs after the flag flips, because queueObjectPermissions branches on the item's current
        // selection.
        queueObjectPermissions(item, position);

        //handle checkbox operations
        try {
            // The checkbox is updated in place to avoid a full rebind. When the holder's layout
            // has no such checkbox, or the lookup throws, the row is rebound by position instead.
            CheckBox chkMarkedRestoreFile = viewHolder.itemView.findViewById(R.id.chk_restore_ItemSelect);

            if(chkMarkedRestoreFile!=null){

                chkMarkedRestoreFile.setVisibility(View.VISIBLE);
                chkMarkedRestoreFile.setChecked(item.getIsSelected());

            }
            else
            {
                //refresh the item by index
                notifyItemChanged(position);
            }
        }
       catch (Exception ex){
            //refresh the item by index
            notifyItemChanged(position);
        }

    }

    public ArrayList<G9RestoreObject> getmSortedDataSet() {
        return mSortedDataSet;
    }

    public int getSelectedItemsCount() {
        return selectedFilesCount;
    }

    /**
     * Overwrites only the file counter; the folder, external and exported counters are not
     * touched.
     */
    public void setSelectedItemCount(int count) {
        selectedFilesCount = count;
    }

    public int getSelectedFoldersCount() {
        return selectedFoldersCount;
    }

    public int getExternalFilesCount() {
        return externalFilesCount;
    }

    public int getSelectedExportedTypesCount() {
        return selectedExportedTypesCount;
    }

    /**
     * Returns the first selected item in list order, or null when none is selected.
     */
    public G9RestoreObject getSelectedItem() {
        for (G9RestoreObject item :
                mDataset) {
            if (item.getIsSelected())
                return item;
        }
        return null;
    }

    /**
     * Resets every item flag, every counter, the permission list and the SMS flag, but does not
     * notify the view. Callers refresh afterwards.
     */
    public void clearSelectedItems() {
        for (G9RestoreObject item :
                mDataset) {
            if (item.getIsSelected())
                item.setIsSelected(false);
        }

        shouldRequestSmsDefaultAppDialog = false;
        mPermissionsList.clear();
        selectedFilesCount = 0;
        selectedFoldersCount = 0;
        selectedExportedTypesCount = 0;
        externalFilesCount = 0;
    }

    public ArrayList<G9RestoreObject> getDataSet() {
        return mDataset;
    }


    /**
     * On select, adds each of the item's permissions that is not yet granted. On deselect, removes
     * one occurrence of each, so a permission another selected item still needs stays queued as
     * long as it was added twice.
     */
    private void queueObjectPermissions(G9RestoreObject item, int position) {

        if (item.getIsSelected()) {
            for (PermissionUtil.GPermissions item_permission :
                    item.getObjectPermissions()) {

                if (!mPermissionUtil.checkIfAllPermissionsGranted(item_permission))
                    mPermissionsList.add(item_permission);
            }

        } else {
            for (PermissionUtil.GPermissions item_permission :
                    item.getObjectPermissions()) {
                mPermissionsList.remove(item_permission);
            }
        }

        // For an SMS restore object, the dialog flag mirrors its current selection and its
        // position is remembered for removeSMSSelection.
        if (AppUtil.isSmsRestoreObject(item.getServerPath())) {
            shouldRequestSmsDefaultAppDialog = item.getIsSelected();
            smsObjectPosition = position;
        }
    }

    /**
     * Does not rebuild the chunk map or notify the view. A later refreshDataSet is needed before
     * the categorized layout has headers to show.
     */
    public void setCurrentViewType(ViewType mCurrentViewType) {
        this.mCurrentViewType = mCurrentViewType;
    }

    public ViewType getCurrentViewType() {
        return mCurrentViewType;
    }

    /**
     * Indexes the flat list, so in the categorized layout the argument is an item index, not a
     * chunk position.
     */
    public G9RestoreObject getItemAtPosition(int position) {
        return mDataset.get(position);
    }

    /**
     * Inflates one of four layouts according to the ordinal returned by getItemViewType; any
     * unmatched value gets the list row.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == ItemViewHolderTypes.GridType.ordinal()) {
            ViewGroup basicItemsHolder = (ViewGroup) inflater.inflate(R.layout.adapter_restore_activity_item_grid, parent, false);
            return new GridItemViewHolder(basicItemsHolder);

        } else if (viewType == ItemViewHolderTypes.MediaGridType.ordinal()) {
            ViewGroup basicItemsHolder = (ViewGroup) inflater.inflate(R.layout.adapter_restore_activity_item_grid_media, parent, false);
            return new MediaGridItemViewHolder(basicItemsHolder);
        } else if (viewType == ItemViewHolderTypes.HeaderType.ordinal()) {
            ViewGroup basicItemsHolder = (ViewGroup) inflater.inflate(R.layout.restoration_item_header, parent, false);
            return new HeaderViewHolder(basicItemsHolder);
        } else {
            ViewGroup basicItemsHolder = (ViewGroup) inflater.inflate(R.layout.adapter_restore_activity_item_list, parent, false);
            return new ListItemViewHolder(basicItemsHolder);
        }

    }

    /**
     * Works on a copy, so the caller's list is never modified. Calendar items, found by file type
     * or by display name, are dropped, and the rest are ordered newest first before replacing
     * mDataset.
     */
    public void refreshDataSet(ArrayList<G9RestoreObject> dataset) {

        ArrayList<G9RestoreObject> mfilteredDataSet = new ArrayList<>(dataset);

        // Iterate backwards to avoid skipping elements after removal
        for (int i = mfilteredDataSet.size() - 1; i >= 0; i--) {
            G9RestoreObject item = mfilteredDataSet.get(i);
            if (item.getFileType() == Enumeration.FileType.Calendars ||
                    item.getDisplayName().equals(mContext.getString(R.string.dataType_calender))) {
                mfilteredDataSet.remove(i);
            }
        }

// Sort the dataset based on modification date, descending
        Collections.sort(mfilteredDataSet, new Comparator<G9RestoreObject>() {
            // The parameters are named in reverse, so comparing o1 to o2 sorts descending. For
            // example, timestamps 100 and 200 end up as 200, 100.
            @Override
            public int compare(G9RestoreObject o2, G9RestoreObject o1) {
                // Descending order: latest (greater timestamp) first
                return Long.compare(o1.getModificationDate(), o2.getModificationDate());
            }
        });

// Update mDataset
        mDataset.clear();
        mDataset.addAll(mfilteredDataSet);


        // Grouping uses the already sorted list. Each day key is therefore first inserted for its
        // newest item, and days appear newest first.
        if (mCurrentViewType == ViewType.categorizedGrid) {
            mDataHashedMap.clear();
            LinkedHashMap<String, ArrayList<G9RestoreObject>> tempGroupedMap = new LinkedHashMap<>();
            final int CHUNK_SIZE = 6;

            // 1. Group items by day
            for (G9RestoreObject item : mfilteredDataSet) {
                String dayKey = AppDateAndTimeUtil.getFormattedDate(item.getModificationDate());
                if (!tempGroupedMap.containsKey(dayKey)) {
                    tempGroupedMap.put(dayKey, new ArrayList<>());
                }
                tempGroupedMap.get(dayKey).add(item);
            }

            // 2. Break each day into chunks of size CHUNK_SIZE
            int totalChunks = 0;
            int totalItemsInChunks = 0;

            for (Map.Entry<String, ArrayList<G9RestoreObject>> entry : tempGroupedMap.entrySet()) {
                String dayKey = entry.getKey();
                ArrayList<G9RestoreObject> dayItems = entry.getValue();

                int dayItemCount = dayItems.size();
                // Worked case: 14 items on a day give ceil(14/6) = 3 chunks covering indexes
                // [0,6), [6,12) and [12,14). The keys are the day, "_day_1" and "_day_2".
                int chunkNumber = (int) Math.ceil(dayItemCount / (double) CHUNK_SIZE);

                Log.d("RestoreAdapter", "Day: " + dayKey + ", Items: " + dayItemCount + ", Chunks: " + chunkNumber);

                for (int i = 0; i < chunkNumber; i++) {
                    // Calculate fromIndex and toIndex
                    // i=0 → 0,6 | i=1 → 6,12 | i=2 → 12,18 | i=3 → 18,24...
                    // No overlap between chunks
                    int fromIndex = i * CHUNK_SIZE;
                    int toIndex = Math.min(fromIndex + CHUNK_SIZE, dayItemCount);

                    List<G9RestoreObject> subList = dayItems.subList(fromIndex, toIndex);
                    // Copied out of the subList so that each chunk is independent of the day's
                    // backing list.
                    ArrayList<G9RestoreObject> listToAdd = new ArrayList<>(subList);

                    // First chunk gets day name, subsequent chunks get day name with index
                    String finalKey = (i == 0) ? dayKey : "_" + dayKey + "_" + i;

                    // Chunks are placed straight into the adapter's map in day order, so their
                    // position in the map is their adapter position.
                    mDataHashedMap.put(finalKey, listToAdd);
                    totalChunks++;
                    totalItemsInChunks += listToAdd.size();

                    Log.d("RestoreAdapter", "  Chunk " + i + ": fromIndex=" + fromIndex + ", toIndex=" + toIndex + ", chunkSize=" + listToAdd.size());
                }
            }

            Log.d("RestoreAdapter", "Total Chunks: " + totalChunks + ", Total Items in Chunks: " + totalItemsInChunks);

            // 3. Rebuild the flattened dataset from the chunks in order
            mSortedDataSet.clear();
            // Follows the map's insertion order, so the flat result matches what the header rows
            // display, chunk after chunk.
            for (List<G9RestoreObject> chunk : mDataHashedMap.values()) {
                mSortedDataSet.addAll(chunk);
            }
            Log.d("RestoreAdapter", "mSortedDataSet size: " + mSortedDataSet.size());
        }

        // Turns off checkbox mode and clears the SMS state. The selection counters and the
        // permission list are left as they were.
        isSelectionEnabled = false;
        smsObjectPosition = 0;
        shouldRequestSmsDefaultAppDialog = false;

        Log.d("RestoreAdapter", "mDataset size: " + mDataset.size());
        notifyDataSetChanged();
    }

    /**
     * Deselects the item at the remembered SMS position and lowers the file and exported-type
     * counters by one each. The permission list is left as it is.
     */
    public void removeSMSSelection() {
        mDataset.get(smsObjectPosition).setIsSelected(false);
        notifyDataSetChanged();
        shouldRequestSmsDefaultAppDialog = false;
        selectedFilesCount--;
        selectedExportedTypesCount--;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Read by position from the flat list before the holder type is checked.
        final G9RestoreObject item = mDataset.get(position);

        String tv_itemText = item.getDisplayName();
        String tv_itemSubText = "";
        String tv_itemStatusText = "";

        int drawableResource = item.getDrawableResID();

        String mediumThumbURL = "";

        // Every row starts enabled, clickable and fully opaque, before the switch below dims the
        // rows it disables. A recycled view therefore does not keep a dimmed or disabled state
        // from an earlier item.
        holder.itemView.setClickable(true);
        holder.itemView.setEnabled(true);
        holder.itemView.setAlpha(1f);

        // Works out the title, subtitle, status text and thumbnail URL by file type before they
        // are applied to whichever holder this is.
        switch (item.getFileType()) {

            case Photos:

                mediumThumbURL = item.getMediumThumbURL();
                break;

            case Video:

                tv_itemText = item.getDisplayName();
                mediumThumbURL = item.getMediumThumbURL();
                tv_itemSubText = String.format("%1$s, %2$s", AppDateAndTimeUtil.getFormattedDateAndTime(item.getModificationDate()), item.getFormatedObjectSize());
                break;

                        // Messages, call logs and calendars are dimmed and disabled, then fall
                        // through into Contacts. All four show the modification date as their
                        // title and date plus size as their subtitle.
                        case Messages:
                        case CallLog:
                        case Calendars:
                            holder.itemView.setClickable(false);
                            holder.itemView.setEnabled(false);
                            holder.itemView.setAlpha(0.5f);
                        case Contacts:

                            tv_itemSubText = String.format("%1$s, %2$s", AppDateAndTimeUtil.getFormattedDateAndTime(item.getModificationDate()), item.getFormatedObjectSize());
                            tv_itemText = AppDateAndTimeUtil.getFormattedDate(item.getModificationDate());
                            break;

            // MACHINE items are cast to MachineRB, so any object with this file type must be one.
            case MACHINE:

                MachineRB machine = (MachineRB) item;

                switch (machine.getStatus()) {
                    case Active:

                        // An active machine with no last-activity date shows a not-backed-up
                        // subtitle; otherwise the date string is formatted after the "last active
                        // on" label.
                        if (AppUtil.isNullOrEmpty(machine.getlastActivityDate())) {
                            tv_itemSubText = mContext.getString(R.string.general_not_backed_up);
                        } else {

                            String lastActivityDate = machine.getlastActivityDate();

                            if (!lastActivityDate.equals(""))
                                tv_itemSubText = mContext.getString(R.string.last_active_on) + " " + AppDateAndTimeUtil.getDateAndTimeFromString(lastActivityDate);
                            else
                                tv_itemSubText = mContext.getString(R.string.last_active_on) + " " + AppDateAndTimeUtil.getDateAndTimeFromString(machine.getlastActivityDate());
                        }
                        break;

                    // Suspended machines are dimmed and cannot be clicked. Archived ones stay
                    // active but get a status label.
                    case Suspend:
                        tv_itemSubText = mContext.getString(R.string.general_suspended);
                        holder.itemView.setClickable(false);
                        holder.itemView.setEnabled(false);
                        holder.itemView.setAlpha(0.5f);
                        break;

                    case Archive:
                        tv_itemStatusText = mContext.getString(R.string.general_archived);
                        break;
                }
                break;
        }

        if (holder instanceof ListItemViewHolder) {

            ListItemViewHolder listItemViewHolder = (ListItemViewHolder) holder;
            listItemViewHolder.tv_restore_itemText.setText(tv_itemText);

            // Documents, music and OCR items get their date-and-size subtitle only in the list
            // layout.
            if (item.getFileType() == Enumeration.FileType.Documents
                    || item.getFileType() == Enumeration.FileType.Music
                    || item.getFileType() == Enumeration.FileType.OCR) {
                tv_itemSubText = String.format("%1$s, %2$s", AppDateAndTimeUtil.getFormattedDateAndTime(item.getModificationDate()), item.getFormatedObjectSize());
            }

            listItemViewHolder.tv_restore_itemSubText.setText(tv_itemSubText);
            listItemViewHolder.tv_status_restore.setText(tv_itemStatusText);
            // The subtitle is collapsed when empty, so single-line rows do not keep a blank line.
            if (!AppUtil.isNullOrEmpty(tv_itemSubText)) {
                listItemViewHolder.tv_restore_itemSubText.setVisibility(View.VISIBLE);
            } else {
                listItemViewHolder.tv_restore_itemSubText.setVisibility(View.GONE);
            }

            // Items with no medium thumbnail URL show their type drawable; otherwise the image
            // loader fills the icon from the URL.
            if (item.getMediumThumbURL().isEmpty())
                listItemViewHolder.iv_restore_itemIcon.setImageResource(drawableResource);
            else
                ImageLoadingUtility.getLoaderInstance(mContext).displayImage(item.getMediumThumbURL(), listItemViewHolder.iv_restore_itemIcon);

            if(item.isColdStorage())
                listItemViewHolder.restore_item_cold_storage_imageView.setVisibility(View.VISIBLE);
            else
                listItemViewHolder.restore_item_cold_storage_imageView.setVisibility(View.GONE);

            // Each row both shows or hides and re-checks its checkbox, so a recycled view never
            // keeps an earlier item's checkbox state.
            if (isSelectionEnabled) {
                listItemViewHolder.chk_restore_ItemSelect.setVisibility(View.VISIBLE);
                listItemViewHolder.chk_restore_ItemSelect.setChecked(item.getIsSelected());
            } else
                listItemViewHolder.chk_restore_ItemSelect.setVisibility(View.GONE);

        }
        else if(holder instanceof GridItemViewHolder){

            GridItemViewHolder gridItemViewHolder = (GridItemViewHolder) holder;
            gridItemViewHolder.tv_restore_itemText.setText(item.getDisplayName());
            gridItemViewHolder.iv_restore_itemIcon.setImageResource(item.getDrawableResID());

            if(item.isColdStorage())
                gridItemViewHolder.restore_item_cold_storage_imageView.setVisibility(View.VISIBLE);
            else
                gridItemViewHolder.restore_item_cold_storage_imageView.setVisibility(View.GONE);


            if (isSelectionEnabled) {
                gridItemViewHolder.chk_restore_ItemSelect.setVisibility(View.VISIBLE);
                gridItemViewHolder.chk_restore_ItemSelect.setChecked(item.getIsSelected());
            } else
                gridItemViewHolder.chk_restore_ItemSelect.setVisibility(View.GONE);
        }
        else if(holder instanceof MediaGridItemViewHolder){

            MediaGridItemViewHolder  mediaGridItemViewHolder = (MediaGridItemViewHolder) holder;
            mediaGridItemViewHolder.iv_restore_itemIcon.setBackgroundResource(R.drawable.background_shadow);
            // mediumThumbURL is set only for Photos and Video, the two types that get this cell.
            ImageLoadingUtility.getLoaderInstance(mContext).displayImage(mediumThumbURL, mediaGridItemViewHolder.iv_restore_itemIcon);

            if(item.isColdStorage())
                mediaGridItemViewHolder.restore_item_cold_storage_imageView.setVisibility(View.VISIBLE);
            else
                mediaGridItemViewHolder.restore_item_cold_storage_imageView.setVisibility(View.GONE);


            if (isSelectionEnabled) {
                mediaGridItemViewHolder.chk_restore_ItemSelect.setVisibility(View.VISIBLE);
                mediaGridItemViewHolder.chk_restore_ItemSelect.setChecked(item.getIsSelected());
            } else
                mediaGridItemViewHolder.chk_restore_ItemSelect.setVisibility(View.GONE);
        } else if (holder instanceof HeaderViewHolder) {



            // Header positions index the chunk map's keys in insertion order.
            List<String> mKeyList = new ArrayList<>(mDataHashedMap.keySet());

            // Continuation chunks are keyed with a leading "_" and get no visible header
            String headerText = mKeyList.get(position);
            if (headerText != null && !headerText.startsWith("_") && !headerText.isEmpty()) {
                ((HeaderViewHolder) holder).discover_item_header.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).discover_item_header.setText(headerText);
            } else {
                ((HeaderViewHolder) holder).discover_item_header.setVisibility(View.GONE);
            }


            // Every cell in the nested grid spans one of the three columns.
            final int spanCount = 3;
            GridLayoutManager nestedGridLayoutManager = new GridLayoutManager(mContext, spanCount);
            nestedGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });

            ((HeaderViewHolder) holder).dataRecyclerView.setLayoutManager(nestedGridLayoutManager);

            // A new nested adapter is created on every bind and handed this adapter, so it can
            // reach the shared selection state. The public field is overwritten each time.
            categorizedGridAdapter = new CategorizedGridAdapter(mContext, mListener, ((HeaderViewHolder) holder).dataRecyclerView,this);
            // Checkboxes appear when selection is enabled here or multi-selection has been opened,
            // and are hidden only when both are off.
            if (isSelectionEnabled) { // user configrtation of selection states
                categorizedGridAdapter.setSelectionStatus(true);
            } else if (!isMutltiSelectionOpened) {
                categorizedGridAdapter.setSelectionStatus(false);
            } else
                categorizedGridAdapter.setSelectionStatus(true);

            // Supplies this chunk's items, at most six, to the nested grid.
            categorizedGridAdapter.addData(mDataHashedMap.get(mKeyList.get(position)));
            ((HeaderViewHolder) holder).dataRecyclerView.setAdapter(categorizedGridAdapter);

        }


    }


    //Inner Classes
    private class ListItemViewHolder extends ViewHolder {

        protected ImageView iv_restore_itemIcon;
        protected CheckBox chk_restore_ItemSelect;
        protected TextView tv_restore_itemText;
        protected ImageView restore_item_cold_storage_imageView;
        protected TextView tv_restore_itemSubText;
        protected TextView tv_status_restore;

        public ListItemViewHolder(View holderView) {

            super(holderView);

            iv_restore_itemIcon = (ImageView) holderView.findViewById(R.id.iv_restore_itemIcon);
            chk_restore_ItemSelect = holderView.findViewById(R.id.chk_restore_ItemSelect);
            restore_item_cold_storage_imageView = holderView.findViewById(R.id.restore_item_cold_storage_marker);
            // Checkboxes are not clickable, so taps reach the row's listener and selection goes
            // through the click callback.
            chk_restore_ItemSelect.setClickable(false);
            tv_restore_itemText = (TextView) holderView.findViewById(R.id.tv_restore_itemText);
            tv_restore_itemSubText = (TextView) holderView.findViewById(R.id.tv_restore_itemSubText);
            tv_status_restore = holderView.findViewById(R.id.status_restore);

            holderView.setOnClickListener(RestoreAdapter.this);
            holderView.setOnLongClickListener(RestoreAdapter.this);

        }
    }

    private class GridItemViewHolder extends ViewHolder {

        protected ImageView iv_restore_itemIcon;
        protected CheckBox chk_restore_ItemSelect;
        protected ImageView restore_item_cold_storage_imageView;
        protected TextView tv_restore_itemText;

        public GridItemViewHolder(View holderView) {

            super(holderView);

            iv_restore_itemIcon = holderView.findViewById(R.id.iv_restore_itemIcon);
            chk_restore_ItemSelect = holderView.findViewById(R.id.chk_restore_ItemSelect);
            restore_item_cold_storage_imageView = holderView.findViewById(R.id.restore_item_cold_storage_marker);
            tv_restore_itemText = holderView.findViewById(R.id.tv_restore_itemText);
            chk_restore_ItemSelect.setClickable(false);

            holderView.setOnClickListener(RestoreAdapter.this);
            holderView.setOnLongClickListener(RestoreAdapter.this);

        }
    }

    /**
     * Carries the day label and the nested RecyclerView for one chunk; it has no click listeners
     * of its own.
     */
    public class HeaderViewHolder extends ViewHolder {

        TextView discover_item_header;
        RecyclerView dataRecyclerView;

        HeaderViewHolder(View v) {

            super(v);
            discover_item_header = (TextView) v.findViewById(R.id.discover_item_header);
            dataRecyclerView = v.findViewById(R.id.dataRecyclerView);

        }
    }

    public class MediaGridItemViewHolder extends ViewHolder {

        public AspectImageView iv_restore_itemIcon;
        protected CheckBox chk_restore_ItemSelect;
        public ImageView restore_item_cold_storage_imageView;

        public MediaGridItemViewHolder(View holderView) {

            super(holderView);

            iv_restore_itemIcon = holderView.findViewById(R.id.iv_restore_itemIcon);
            restore_item_cold_storage_imageView = holderView.findViewById(R.id.restore_item_cold_storage_marker);
            chk_restore_ItemSelect = holderView.findViewById(R.id.chk_restore_ItemSelect);
            chk_restore_ItemSelect.setClickable(false);

            holderView.setOnClickListener(RestoreAdapter.this);
            holderView.setOnLongClickListener(RestoreAdapter.this);

        }
    }

    /**
     * Forwards the tapped row view as is; the listener must work out the position itself.
     */
    @Override
    public void onClick(View v) {

        mListener.onItemClicked(v);
    }

    /**
     * Returning true consumes the long press, so no ordinary click follows it.
     */
    @Override
    public boolean onLongClick(View v) {

        mListener.onItemLongClicked(v);

        return true;
    }

    /**
     * LinearView maps to list rows and categorizedGrid to chunk headers; GridView chooses between
     * the media and icon cells per item.
     */
    public enum ViewType {

        LinearView, GridView, categorizedGrid
    }
}
