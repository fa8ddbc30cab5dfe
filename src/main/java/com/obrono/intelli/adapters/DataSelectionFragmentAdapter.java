/*
 * Binds a list of backup data categories to a RecyclerView as one checkable row per category.
 * Photo and video rows use a larger layout that adds an expandable choice between all media and
 * camera-only media. getItemViewType returns each item's FileType ordinal, and onCreateViewHolder
 * maps it back to a layout. onBindViewHolder fills the row through setDataViews and, for media,
 * setExpandableMediaDataViews, then overrides the row's state from permission and SIM checks.
 * Selection, expansion and camera-only choices are written straight into the G9SelectionObject
 * items, which getItemsList and getItemsByType read back; rows lacking permissions forward clicks
 * to the DataSelectionsPermissionListener instead of toggling.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.DataSelectionsPermissionListener;
import com.obrono.intelli.entities.SelectionObjects.G9SelectionObject;
import com.obrono.intelli.entities.SelectionObjects.Photos;
import com.obrono.intelli.entities.SelectionObjects.Videos;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.PermissionUtil;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class DataSelectionFragmentAdapter extends RecyclerView.Adapter<DataSelectionFragmentAdapter.ViewHolder> {

    /**
     * Items in display order; the index in this list is the adapter position used by every bind
     * and by getItemViewType.
     */
    private ArrayList<G9SelectionObject> ItemsList;
    /**
     * Must be a BaseFragmentActivity, because binding and updateCountAndSize cast it to reach
     * mPermissionUtil; any other Context throws ClassCastException on the first bind.
     */
    private Context mContext;
    /**
     * May be null; requestPermission then does nothing, so clicks on rows lacking permissions have
     * no effect.
     */
    DataSelectionsPermissionListener mPermissionListener;

    public DataSelectionFragmentAdapter(Context context, ArrayList<G9SelectionObject> itemsList, DataSelectionsPermissionListener permissionListener) {

        // The AlbumSaver flavor has no SMS / MMS or call log backup
        if ("ZoolzIntelligent".equals("AlbumSaver")) {
            ArrayList<G9SelectionObject> tmpList = new ArrayList<>();
            for (G9SelectionObject item : itemsList) {
                if (item.getFolderType() == Enumeration.FileType.Messages || item.getFolderType() == Enumeration.FileType.CallLog) {
                } else {
                    tmpList.add(item);
                }
            }
            ItemsList = tmpList;
        } else {
            ItemsList = itemsList;
        }

        mContext = context;
        mPermissionListener = permissionListener;
    }

    /**
     * Common base type so the adapter's generic parameter covers both row layouts; it adds nothing
     * to RecyclerView.ViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Views of the plain row layout. The media holder extends it, so every holder this adapter
     * creates can be cast to this type in onBindViewHolder; the shadow background is set once, at
     * creation.
     */
    public class defaultDataViewHolder extends ViewHolder {
        protected CheckBox checkbox;
        protected TextView textView;
        protected TextView fileCount;
        protected TextView fileSize;
        protected View itemStats;
        protected ImageView itemIcon;
        protected TextView permissionNotGrantedText;
        protected TextView categoryFileName;
        protected View disabledView;

        public defaultDataViewHolder(View v) {
            super(v);
            v.setBackgroundResource(R.drawable.background_shadow);
            itemStats = v.findViewById(R.id.item_stats);
            checkbox = (CheckBox) v.findViewById(R.id.cb_data_selections);
            textView = (TextView) v.findViewById(R.id.tv_data_selections_name);
            fileCount = (TextView) v.findViewById(R.id.tv_data_selections_count);
            fileSize = (TextView) v.findViewById(R.id.tv_data_selections_size);
            itemIcon = (ImageView) v.findViewById(R.id.iv_data_selections_icon);
            permissionNotGrantedText = (TextView) v.findViewById(R.id.tv_item_permission_not_granted);
            categoryFileName = (TextView) v.findViewById(R.id.tv_category_file_name);
            disabledView = v.findViewById(R.id.disabledView);
        }
    }

    /**
     * Returns the whole list, unselected items included, as soon as any one item is selected, and
     * null when none is selected or the list is empty. A null result therefore means nothing is
     * selected, and a non-null result still has to be filtered by getSelectionStatus.
     */
    public List<G9SelectionObject> getItemsList() {
        for (G9SelectionObject object : this.ItemsList) {
            if (object.getSelectionStatus())
                return ItemsList;
        }

        return null;
    }

    /**
     * Linear search that returns the first item of the given type, or null when no item has it,
     * for example when the list is empty.
     */
    public G9SelectionObject getItemsByType(Enumeration.FileType fileFolderType) {
        for (G9SelectionObject object : this.ItemsList) {
            if (object.getFolderType().equals(fileFolderType))
                return object;
        }

        return null;
    }

    /**
     * Adds the all and camera-only radio buttons, the collapsible panel holding them, its expand
     * button, and an overlay that enableDisableChild shows while the category is unselected.
     */
    public class expandableMediaDataViewHolder extends defaultDataViewHolder {
        protected RadioButton rb_dataselection_media_all;
        protected RadioButton rb_dataselection_media_dcim;
        protected FrameLayout fl_dataselection_media_expandView;
        protected ImageButton ib_dataselection_media_expand;
        protected View v_dataselection_disableView;
        protected View arrowView;

        public expandableMediaDataViewHolder(View v) {
            super(v);

            rb_dataselection_media_all = (RadioButton) v.findViewById(R.id.rb_dataselection_media_all);
            rb_dataselection_media_dcim = (RadioButton) v.findViewById(R.id.rb_dataselection_media_dcim);
            fl_dataselection_media_expandView = (FrameLayout) v.findViewById(R.id.fl_dataselection_media_expandView);
            ib_dataselection_media_expand = (ImageButton) v.findViewById(R.id.ib_dataselection_media_expand);
            v_dataselection_disableView = v.findViewById(R.id.v_dataselection_disableView);
        }
    }

    @Override
    public DataSelectionFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is the FileType ordinal from getItemViewType, so values()[viewType] recovers
        // the type. Photos and Video here must stay in step with the check in onBindViewHolder,
        // which casts those rows to expandableMediaDataViewHolder.
        switch (Enumeration.FileType.values()[viewType]) {
            case Photos:
            case Video:
                ViewGroup expandableMediaRowView = (ViewGroup) inflater.inflate(R.layout.expandable_media_data_selections_row, parent, false);
                return new expandableMediaDataViewHolder(expandableMediaRowView);
            default:
                ViewGroup defaultRowView = (ViewGroup) inflater.inflate(R.layout.data_selections_row, parent, false);
                return new defaultDataViewHolder(defaultRowView);
        }
    }

    @Override
    public void onBindViewHolder(final DataSelectionFragmentAdapter.ViewHolder holder, final int position) {
        // The same model object is changed by the click listeners, so selection and expansion
        // survive view recycling.
        final G9SelectionObject currentItem = ItemsList.get(position);
        final defaultDataViewHolder viewHolder = (defaultDataViewHolder) holder;

        // setDataViews runs first and installs the toggle listeners; the permission branch below
        // then replaces them on the same views, so reversing this order would let rows without
        // permissions toggle.
        setDataViews(currentItem, viewHolder);

        if (currentItem.getFolderType() == Enumeration.FileType.Photos || currentItem.getFolderType() == Enumeration.FileType.Video) {
            setExpandableMediaDataViews(currentItem, (expandableMediaDataViewHolder) holder);
        }

        // The result drives both the three-way branch below and the final stats visibility.
        boolean allPermissionsGranted = ((BaseFragmentActivity) mContext).mPermissionUtil.checkIfAllPermissionsGranted(currentItem.getObjectPermissions());

        // With a permission missing, the row is dimmed and deselected in the model, and every
        // click target (overlay, checkbox and row) asks for the item's permissions instead of
        // toggling.
        if (!allPermissionsGranted) {
            holder.itemView.setAlpha((float) 0.5);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing a correctly sized array makes toArray fill and return a
                    // GPermissions[] rather than an Object[].
                    PermissionUtil.GPermissions[] permissionsArray = new PermissionUtil.GPermissions[currentItem.getObjectPermissions().size()];
                    requestPermission(currentItem.getFolderType(), currentItem.getObjectPermissions().toArray(permissionsArray));
                }
            };
            // Deselects the model so a category shown as unavailable is not reported as selected
            // by getItemsList.
            ItemsList.get(position).setSelectionStatus(false);
            viewHolder.permissionNotGrantedText.setVisibility(View.VISIBLE);
            viewHolder.disabledView.setVisibility(View.VISIBLE);
            viewHolder.disabledView.setOnClickListener(listener);
            viewHolder.checkbox.setOnClickListener(listener);
            viewHolder.itemStats.setVisibility(View.GONE);
            viewHolder.checkbox.setChecked(false);
            viewHolder.checkbox.setEnabled(false);
            holder.itemView.setOnClickListener(listener);
        } else if (Build.VERSION.SDK_INT < 33 && !AppUtil.bDeviceHasIMEICode(mContext) && (currentItem.getFolderType() == Enumeration.FileType.Messages || currentItem.getFolderType() == Enumeration.FileType.CallLog)) {
            ItemsList.get(position).setSelectionStatus(false);
            viewHolder.itemStats.setVisibility(View.VISIBLE);
            viewHolder.permissionNotGrantedText.setVisibility(View.VISIBLE);
            viewHolder.permissionNotGrantedText.setText(mContext.getString(R.string.general_no_sim_card));
            viewHolder.checkbox.setOnClickListener(null);
            viewHolder.disabledView.setVisibility(View.GONE);

            viewHolder.itemStats.setVisibility(View.GONE);
            viewHolder.checkbox.setChecked(false);
            viewHolder.checkbox.setEnabled(false);
            // setDataViews set a row listener earlier, which made the row clickable; turning that
            // off here stops row taps from toggling the selection.
            viewHolder.itemView.setClickable(false);
            viewHolder.itemView.setAlpha(1f);
            viewHolder.checkbox.setAlpha(0.5f);
            viewHolder.textView.setAlpha(0.5f);
            viewHolder.itemIcon.setAlpha(0.5f);
            viewHolder.permissionNotGrantedText.setAlpha(0.5f);


        } else {
            // Full reset for the permitted case, needed because a recycled holder may still carry
            // the disabled state of another category.
            holder.itemView.setAlpha((float) 1);
            viewHolder.disabledView.setVisibility(View.GONE);
            viewHolder.checkbox.setEnabled(true);
            viewHolder.itemStats.setVisibility(View.VISIBLE);
            viewHolder.permissionNotGrantedText.setVisibility(View.GONE);
        }

        //Calendars and call log hide their stats, except call log on devices without IMEI
        if (currentItem.getFolderType() == Enumeration.FileType.Calendars || currentItem.getFolderType() == Enumeration.FileType.CallLog) {
            // This uses the same API level and IMEI test as the no-SIM branch, so CallLog stats
            // reappear exactly when that branch ran; in every other case Calendars and CallLog
            // keep their stats hidden.
            if (Build.VERSION.SDK_INT < 33 && !AppUtil.bDeviceHasIMEICode(mContext) && currentItem.getFolderType() == Enumeration.FileType.CallLog) {
                viewHolder.itemStats.setVisibility(View.VISIBLE);
            } else {
                viewHolder.itemStats.setVisibility(View.GONE);
            }
        } else if (allPermissionsGranted) {
            viewHolder.itemStats.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fills the name, icon, checkbox and counts from the model. It installs one listener on both
     * the row and its checkbox, and that listener flips the model's selection.
     */
    private void setDataViews(final G9SelectionObject currentItem, final defaultDataViewHolder viewHolder) {
        viewHolder.textView.setText(mContext.getString(currentItem.getNameResID()));
        viewHolder.itemIcon.setImageResource(currentItem.getDrawableResID());

        //Also the checkbox state has to be changed, and not only the model's object state
        viewHolder.checkbox.setChecked(currentItem.getSelectionStatus());

        updateCountAndSize(viewHolder, currentItem);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both the checkbox and the whole row; for a row click, the
                // checkbox is looked up inside the clicked view.
                CheckBox checkBox = (v instanceof CheckBox) ?
                        (CheckBox) v :
                        (CheckBox) v.findViewById(R.id.cb_data_selections);

                // The model is the source of truth. The new state is the inverse of the stored
                // selection and is written to both the checkbox and the model, which also
                // overrides the checkbox's own toggle on click.
                boolean itemState = currentItem.getSelectionStatus();
                checkBox.setChecked(!itemState);
                currentItem.setSelectionStatus(!itemState);
                // Re-dims or re-enables the media panel; it has no effect for plain rows.
                enableDisableChild(viewHolder, currentItem);
            }
        };
        viewHolder.itemView.setOnClickListener(listener);
        viewHolder.checkbox.setOnClickListener(listener);
    }

    /**
     * Restores the expanded state and the radio choice from the model on every bind. It then
     * installs one listener, dispatched by view id, that is shared by both radio buttons and the
     * expand button.
     */
    private void setExpandableMediaDataViews(final G9SelectionObject currentItem, final expandableMediaDataViewHolder viewHolder) {

        if (currentItem.isExpanded()) {
            viewHolder.fl_dataselection_media_expandView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.fl_dataselection_media_expandView.setVisibility(View.GONE);
        }

        // Means all media unless the Photos or Videos flag says otherwise; only those two types
        // reach this method from onBindViewHolder.
        boolean dcimOnly = false;
        if (currentItem.getFolderType() == Enumeration.FileType.Photos) {
            viewHolder.rb_dataselection_media_all.setText(mContext.getString(R.string.data_selections_AllPhotos));
            viewHolder.rb_dataselection_media_dcim.setText(mContext.getString(R.string.data_selections_OnlyCameraPhotos));
            dcimOnly = ((Photos) currentItem).getDCIMOnly();
        }

        if (currentItem.getFolderType() == Enumeration.FileType.Video) {
            viewHolder.rb_dataselection_media_all.setText(mContext.getString(R.string.data_selections_AllVideos));
            viewHolder.rb_dataselection_media_dcim.setText(mContext.getString(R.string.data_selections_OnlyCameraVideos));
            dcimOnly = ((Videos) currentItem).getDCIMOnly();
        }
        // Exactly one button ends up checked, chosen from the model flag: dcimOnly true checks the
        // camera-only button and clears the all button.
        viewHolder.rb_dataselection_media_all.setCheckedImmediately(!dcimOnly);
        viewHolder.rb_dataselection_media_dcim.setCheckedImmediately(dcimOnly);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rb_dataselection_media_all:
                        // Acts only when the click left this button checked. The listener clears
                        // the other button itself, stores the flag on the model, and redraws the
                        // count and size from the model.
                        if (((RadioButton) v).isChecked()) {
                            viewHolder.rb_dataselection_media_dcim.setChecked(false);
                            updateDCIMStatus(currentItem, false);
                            updateCountAndSize(viewHolder, currentItem);
                        }
                        break;
                    case R.id.rb_dataselection_media_dcim:
                        if (((RadioButton) v).isChecked()) {
                            viewHolder.rb_dataselection_media_all.setChecked(false);
                            updateDCIMStatus(currentItem, true);
                            updateCountAndSize(viewHolder, currentItem);
                        }
                        break;
                    case R.id.ib_dataselection_media_expand:
                        // Flips the model's flag first, so the panel follows the stored state;
                        // binding reads the same flag to restore the panel after recycling.
                        currentItem.setExpanded(!currentItem.isExpanded());
                        if (currentItem.isExpanded()) {
                            viewHolder.fl_dataselection_media_expandView.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.fl_dataselection_media_expandView.setVisibility(View.GONE);
                        }
                        rotateExpandableViewArrow(viewHolder.ib_dataselection_media_expand);
                        break;
                }
            }
        };

        viewHolder.rb_dataselection_media_all.setOnClickListener(listener);
        viewHolder.rb_dataselection_media_dcim.setOnClickListener(listener);
        viewHolder.ib_dataselection_media_expand.setOnClickListener(listener);

        // Applies the selected or unselected look to the panel right after binding, not only on
        // clicks.
        enableDisableChild(viewHolder, currentItem);
    }


    /**
     * Shows the category name and item count only when all permissions are granted and the row is
     * not a Messages or CallLog row on a device without an IMEI code; otherwise it hides them
     * together with the stats block.
     */
    private void updateCountAndSize(final defaultDataViewHolder viewHolder, final G9SelectionObject object) {
        //If "SMS / MMS" / "Call Log" has no SIM card, or a permission is missing -> hide the Stats fields
        if ((!AppUtil.bDeviceHasIMEICode(mContext) && (object.getFolderType() == Enumeration.FileType.Messages || object.getFolderType() == Enumeration.FileType.CallLog)) || !((BaseFragmentActivity) mContext).mPermissionUtil.checkIfAllPermissionsGranted(object.getObjectPermissions())) {
            viewHolder.categoryFileName.setVisibility(View.GONE);
            viewHolder.fileCount.setVisibility(View.GONE);
            viewHolder.itemStats.setVisibility(View.GONE);
        } else {
            viewHolder.categoryFileName.setText(mContext.getString(object.getNameResID()));
            viewHolder.categoryFileName.setVisibility(View.VISIBLE);
            viewHolder.fileCount.setText(object.getStringObjectCount());
            viewHolder.fileCount.setVisibility(View.VISIBLE);
        }

        // A size of zero or below hides the size line, so 0 hides it while 2048 shows the text
        // from getStringObjectSize.
        if (object.getObjectSize() <= 0) {
            viewHolder.fileSize.setVisibility(View.GONE);
        } else {
            viewHolder.fileSize.setVisibility(View.VISIBLE);
            viewHolder.fileSize.setText(object.getStringObjectSize());
        }

    }

    /**
     * Writes the camera-only flag on the Photos or Videos subclass; for any other type it does
     * nothing.
     */
    private void updateDCIMStatus(G9SelectionObject currentItem, boolean dcimStatus) {
        if (currentItem.getFolderType() == Enumeration.FileType.Photos) {
            ((Photos) currentItem).setDCIMOnly(dcimStatus);
        }

        if (currentItem.getFolderType() == Enumeration.FileType.Video) {
            ((Videos) currentItem).setDCIMOnly(dcimStatus);
        }
    }

    /**
     * Affects only media rows. A selected item shows its panel at full opacity with no overlay,
     * and an unselected one dims the panel to 0.4 and covers it with the overlay view.
     */
    private void enableDisableChild(ViewHolder holder, G9SelectionObject object) {
        if (holder instanceof expandableMediaDataViewHolder) {
            if (object.getSelectionStatus()) {
                ((expandableMediaDataViewHolder) holder).fl_dataselection_media_expandView.setAlpha((float) 1);
                ((expandableMediaDataViewHolder) holder).v_dataselection_disableView.setVisibility(View.GONE);
            } else {
                ((expandableMediaDataViewHolder) holder).fl_dataselection_media_expandView.setAlpha((float) 0.4);
                ((expandableMediaDataViewHolder) holder).v_dataselection_disableView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never asks for view types or bindings
        // on it.
        if (ItemsList != null)
            return ItemsList.size();
        else return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal doubles as the view type that onCreateViewHolder turns back into a
        // FileType.
        return ItemsList.get(position).getFolderType().ordinal();
    }

    /**
     * Replaces the items and redraws every row; the parameter shadows the field, hence
     * this.ItemsList in the assignments.
     */
    public void updateData(ArrayList<G9SelectionObject> ItemsList) {

        // The AlbumSaver flavor has no SMS / MMS or call log backup
        if ("ZoolzIntelligent".equals("AlbumSaver")) {
            ArrayList<G9SelectionObject> tmpList = new ArrayList<>();
            for (G9SelectionObject item : ItemsList) {
                if (item.getFolderType() == Enumeration.FileType.Messages || item.getFolderType() == Enumeration.FileType.CallLog) {
                } else {
                    tmpList.add(item);
                }
            }
            this.ItemsList = tmpList;
        } else {
            this.ItemsList = ItemsList;
        }

        // Full refresh, since no per-item difference is computed.
        notifyDataSetChanged();
    }

    /**
     * Turns the arrow half a turn over 300 ms. From exactly 90 degrees it adds 180, and from any
     * other angle it subtracts 180, so alternate clicks move it from 90 to 270 and back from 270
     * to 90.
     */
    private void rotateExpandableViewArrow(View ib_dataselection_media_expand) {
        if (ib_dataselection_media_expand.getRotation() == 90) {
            ib_dataselection_media_expand.animate()
                    .rotationBy(180)
                    .setDuration(300)
                    .setInterpolator(new LinearInterpolator())
                    .start();
        } else {
            ib_dataselection_media_expand.animate()
                    .rotationBy(-180)
                    .setDuration(300)
                    .setInterpolator(new LinearInterpolator())
                    .start();
        }
    }

    /**
     * Passes the category and its required permissions to the listener; with no listener set, the
     * request is dropped.
     */
    private void requestPermission(Enumeration.FileType type, PermissionUtil.GPermissions[] permissions) {
        if (mPermissionListener != null) {
            mPermissionListener.onPermissionRequested(type, permissions);
        }
    }

}
