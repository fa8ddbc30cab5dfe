/*
 * Shows discover results narrowed to one search tag, on top of BaseDiscoverFragment, whose listing
 * manager, gallery view and sort recycler it drives. The tag comes from the fragment arguments at
 * creation, either the first text of a serialized SmartTag or a plain search query, or later from
 * updateArguments. addFiltersToRequest passes the tag and its source flag to the listing manager.
 * Every data request is refused with a toast when there is no connection. A sort dialog lets the
 * user choose a sort state and toggle folder visibility, and each change triggers a new request.
 * Deletions are reported back through viewsListener.
 */
package com.obrono.intelli.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.intelli.R;
import com.obrono.intelli.adapters.SortDialogAdapter;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverMachineObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.SortClickListener;
import com.obrono.intelli.entities.SortItem;
import com.obrono.intelli.entities.ai.SmartTag;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.mikepenz.actionitembadge.library.utils.BadgeStyle;
import com.rey.material.app.Dialog;
import com.thair.customviews.bottommenufilters.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AIBrowseFragment extends BaseDiscoverFragment implements SortClickListener {

    /**
     * Set true on an update pass or when a deletion empties the grid, and false when a deletion
     * leaves items behind.
     */
    public boolean shouldRefreshTags = false;
    private SmartTag smartTag;
    private String tag;
    /**
     * True only when the tag came from a SearchQuery argument; it is passed along with the tag to
     * setSearchTags.
     */
    private boolean isFromTagSuggested = false;
    protected SortDialogAdapter mSortAdapter;

    public AIBrowseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default sort is in place before any data is requested.
        mCurrentSortType = Enumeration.SortType.FileNameAscending;
        mSortAdapter = new SortDialogAdapter((SortClickListener) this, mContext);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // TagSearched wins over SearchQuery, and only the first element of the SmartTag's text
            // array is used. If neither key is present, tag stays null.
            if (bundle.containsKey("TagSearched")) {
                smartTag = (SmartTag) bundle.getSerializable("TagSearched");
                tag = smartTag.getTagText()[0];
            } else if (bundle.containsKey("SearchQuery")) {
                tag = bundle.getString("SearchQuery");
                isFromTagSuggested = true;
            }
        }
    }

    @Override
    public void onSortItemClick(View view) {
        Enumeration.SortType type;
        // The clicked button sits inside a sort cell, so its parent's adapter position indexes the
        // sort items. item_state_1_view selects the item's first state, and any other button
        // selects the second.
        int position = mSortRecycler.getChildAdapterPosition((View) view.getParent());
        if (view.getId() == R.id.item_state_1_view) {
            type = (Enumeration.SortType) ((SortItem) mSortAdapter.getDataSet().get(position)).getStateList().get(0);
        } else {
            type = (Enumeration.SortType) ((SortItem) mSortAdapter.getDataSet().get(position)).getStateList().get(1);
        }
        // Picking the sort that is already active returns at once, with no reload, and the dialog
        // stays open.
        if (type == mDiscoverListingManager.getSortType()) return;
        mSortAdapter.setSelectedState(type);
        mSortAdapter.notifyDataSetChanged();
        // The order is: update the selection, set the manager's sort, reload with append true and
        // no retry, dismiss the dialog, then track the chosen sort's label.
        mDiscoverListingManager.setSortFilter(type);
        requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
        hideSortDialog();
        mTracker.registerActionPerformed(getAnalyticsCurrentPageCategory(), getString(type.getmResourceText()));
    }

    /**
     * Replaces the tag and reloads; isFromTagSuggested keeps the value set in onCreate.
     */
    public void updateArguments(String newSearchQuery) {
        tag = newSearchQuery;
        requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs the update check every time the fragment resumes, so a pending update signal
        // from viewsListener is handled on return.
        OnUpdateView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();

        // After the reload, updateFilesAfterDelete is called with false, the counterpart of the
        // true passed in notifyFilesDeleted.
        if (viewsListener.shouldUpdateTab()) {
            shouldRefreshTags = true;
            requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
            viewsListener.updateFilesAfterDelete(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void OnViewRemoved() {
        super.OnViewRemoved();
    }

    @Override
    public void onChangeConnectivityType(int connectionType) {
    }

    @Override
    public void OnBackupStatusUpdate(BackupStatus status, Enumeration.FileType fileType, String fileName, long uploadTypeOrFileSpace) {
    }

    @Override
    protected List<Filter> initFilters() {
        return null;
    }

    @Override
    protected View getAdditionalHeaderContentView() {
        return null;
    }

    @Override
    protected void addFiltersToRequest() {
        mDiscoverListingManager.setSearchTags(tag, isFromTagSuggested);
    }

    @Override
    protected void handleBackPressed() {

    }

    @Override
    public String getAnalyticsCurrentPageName() {
        return "AI Things Browse Screen";
    }

    @Override
    public String getAnalyticsCurrentPageCategory() {
        return "Things Browse";
    }

    @Override
    protected void requestDiscoverData(boolean append, boolean retry, Enumeration.FileTypeFlags header) {
        // The connectivity check comes before super, so offline reloads, sort changes and
        // updateArguments only show a toast and send nothing.
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            showToast(getString(R.string.connection_NoInternetConnection));
            return;
        }
        super.requestDiscoverData(append, retry, header);
    }

    @Override
    public boolean onBackPressed() {
        // The listing manager gets the first chance to consume the back press; the base fragment
        // handles it only if the manager declines.
        if (mDiscoverListingManager.handleBackPress()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever the menu already holds, so only the items of ai_browse_action_menu
        // remain.
        menu.clear();
        inflater.inflate(R.menu.ai_browse_action_menu, menu);
        final MenuItem dailyGiftItem = menu.findItem(R.id.action_daily_gift);// this one should be lower priority
        final MenuItem dynamicGiftItem = menu.findItem(R.id.action_dynamic_gift);
        // The daily gift item shows only for free users when the enable_DailyGift resource is
        // true, and it carries a red badge until the gift has been requested. Otherwise both the
        // badge and the item are hidden.
        if (AppUtil.isFreeUser(mContext) && getResources().getBoolean(R.bool.enable_DailyGift)) {
            if (!SharedPrefUtil.wasDailyGiftRequested(mContext)) {
                // show the badge
                ActionItemBadge.update(this.getActivity(), dailyGiftItem, this.getResources().getDrawable(R.drawable.ic_gift),
                        new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.custom_badge, Color.RED,
                                Color.RED, Color.WHITE), " ");
            }
            dailyGiftItem.setVisible(true);
        } else {
            ActionItemBadge.hide(dailyGiftItem);
            dailyGiftItem.setVisible(false);
        }

        // A dynamic offer stored by the push handler replaces the daily gift item while its expiry
        // is at or after now. An expiry one minute ahead shows the dynamic item; one already past
        // leaves both items as set above.
        if (SharedPrefUtil.isDynamicOfferAvailable(mContext) && SharedPrefUtil.getDynamicOfferTimePeriod(mContext) >= System.currentTimeMillis()) {
            dailyGiftItem.setVisible(false);
            dynamicGiftItem.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_refresh_data:
                // Both handled items break out and still fall through to
                // super.onOptionsItemSelected, whose result is always returned.
                super.onRefresh();
                break;
            case R.id.acton_sort:
                handleSortClick(true);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void notifyFilesDeleted(List<G9DiscoverObject> discoverObject) {
        super.notifyFilesDeleted(discoverObject);
        // Gathers the paths of the deleted objects into an ArrayList for fillDeletedFilesList.
        ArrayList<String> list = new ArrayList<>();
        List<String> filesPathList = new ArrayList<>();
        for (G9DiscoverObject obj : discoverObject) {
            filesPathList.add(obj.getFilePath());
        }
        list.addAll(filesPathList);
        int count = mGalleryView.getRecyclerAdapter().getItemCount();
        // Both branches report the deletion in the same way. They differ only in
        // shouldRefreshTags, which becomes true when the gallery adapter has no items left.
        if (count == 0) {
            shouldRefreshTags = true;
            viewsListener.updateFilesAfterDelete(true);
            viewsListener.fillDeletedFilesList(list);
        } else {
            shouldRefreshTags = false;
            viewsListener.updateFilesAfterDelete(true);
            viewsListener.fillDeletedFilesList(list);
        }
    }

    /**
     * Preselects the current sort. The folder toggle lives in an AtomicBoolean so the anonymous
     * listeners can change it, and it is applied only when the dialog is cancelled.
     */
    private void showSortDialog(boolean showSortByMachines) {
        mSortAdapter.setSelectedState(mDiscoverListingManager.getSortType());
        final AtomicBoolean dontShowFolderManual = new AtomicBoolean(mDiscoverListingManager.dontShowFolders());
        ShowDialog(new onDialogListener() {
            @Override
            public void onBuildDoneListener(Dialog dialog) {
                super.onBuildDoneListener(dialog);
                try {
                    dialog.contentMargin(0);
                    dialog.setTitle(R.string.sort_title);
                    mSortRecycler = (RecyclerView) dialog.findViewById(R.id.sort_recycler_view);
                    mSortRecycler.setAdapter(mSortAdapter);
                    mSortRecycler.setLayoutManager(new GridLayoutManager(mContext, 3));

                    CheckBox showFolderCB = (CheckBox) dialog.findViewById(R.id.sort_dialog_show_folders_cb);
                    View divider = dialog.findViewById(R.id.sort_divider);
                    // The folder checkbox appears when machine sorting is requested at the root of
                    // the navigation stack, or in search results whose top entry is not a machine;
                    // otherwise it is hidden along with its divider.
                    if ((showSortByMachines && mDiscoverListingManager.getNavigationStack().isEmpty())
                            || (mDiscoverListingManager.isSearchAPI()
                            && !mDiscoverListingManager.getNavigationStack().isEmpty() && !(mDiscoverListingManager.getNavigationStack().peek() instanceof G9DiscoverMachineObject))) {
                        showFolderCB.setChecked(!dontShowFolderManual.get());
                        showFolderCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                dontShowFolderManual.set(!isChecked);
                            }
                        });
                    } else {
                        divider.setVisibility(View.GONE);
                        showFolderCB.setVisibility(View.GONE);
                    }
                    // Stored so that hideSortDialog can dismiss the dialog after a sort is chosen;
                    // if building failed before this line, the field is never set.
                    mSortDialog = dialog;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelListener(DialogInterface dialogInterface) {
                super.onCancelListener(dialogInterface);
                // The setting is applied only when the checkbox ends up different from the
                // manager's current value; toggling on and then off again sends no request.
                if (mDiscoverListingManager.dontShowFolders() != dontShowFolderManual.get()) {
                    mDiscoverListingManager.setDontShowFolders(dontShowFolderManual.get());
                    requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
                }
            }
        }, true, R.layout.sort_grid_view);
    }

    /**
     * Dismisses the dialog and clears the reference, so it expects mSortDialog to have been set by
     * showSortDialog.
     */
    private void hideSortDialog() {
        mSortDialog.dismiss();
        mSortDialog = null;
    }

}
