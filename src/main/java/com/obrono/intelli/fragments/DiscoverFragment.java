/*
 * The dashboard's discover tab ("DiscoverFragment" in selected_tab_name): every backed-up file,
 * newest first, narrowed with the bottom filters -- the filter button (media type, and the
 * machines grouped by kind; picking a machine opens it for folder browsing), the faces (a face
 * opens its photos in AIActivity, "see more" the faces list) and the life emojis (an emoji lists
 * the files with its tags; the search entry opens SearchTagsActivity for any tag). Text and
 * voice search come from the host's search bar.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.obrono.intelli.R;
import com.obrono.intelli.activities.AIActivity;
import com.obrono.intelli.activities.SearchTagsActivity;
import com.obrono.intelli.customviews.BottomMenu.EmojiFilter;
import com.obrono.intelli.customviews.BottomMenu.FacesFilter;
import com.obrono.intelli.customviews.BottomMenu.MachineFilter;
import com.obrono.intelli.customviews.BottomMenu.MachineGroupFilter;
import com.obrono.intelli.customviews.BottomMenu.MainFilter;
import com.obrono.intelli.customviews.BottomMenu.MediaTypeFilter;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverMachineObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.LifeEmojiObject;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.AiFacesManager;
import com.obrono.intelli.managers.DiscoverListingManager;
import com.obrono.intelli.managers.LifeEmojisManager;
import com.obrono.intelli.utility.AppUtil;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.myapp.base.server_requests.ServerResponse;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;
import com.thair.customviews.bottommenufilters.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves three manager listeners at once: machine listings fill the three machine groups under
 * mMainFilter, face results fill mFacesMainFilter and emoji results fill mEmojisMainFilter. Check
 * marks are never stored on their own; they are recomputed from the listing manager's current
 * media type and navigation stack, and from mSelectedEmojiId, whenever any of these change.
 */
public class DiscoverFragment extends BaseDiscoverFragment implements DiscoverListingManager.OnMachinesListener,
        LifeEmojisManager.OnGetLifeEmojisListener, AiFacesManager.AiFacesListener {

    /**
     * onActivityResult reads the chosen tags under this code, and openSearchTags starts
     * SearchTagsActivity with it.
     */
    public static final int REQUEST_SEARCH_TAGS = 1221;
    /**
     * AIActivity's and FavoritesActivity's lists (deleted, favourited, unfavourited paths) come
     * back to the host under these request codes, and the host passes them on here.
     */
    public static final int REQUEST_AI_ACTIVITY = 189;
    public static final int REQUEST_FAVORITES = 190;
    /**
     * Id of the extra "see more" entry added after the real faces. Real faces get ids "0" to "19",
     * so this id can't match one of them, and onFilterClicked uses it to tell the two cases apart.
     */
    private static final String FACE_SEE_MORE_ID = "Face_see_more";
    /**
     * Caps the real faces in the menu, so the faces filter holds at most 21 entries once "see
     * more" is added.
     */
    private static final int MAX_FACES_IN_FILTER = 20;

    /**
     * Always built by initFilters. It is null before initFilters runs, so callers check it before
     * syncing check marks.
     */
    private MainFilter mMainFilter;
    /**
     * Stays null when the plan disables AI faces, and every faces path checks for that.
     */
    private MainFilter mFacesMainFilter;
    /**
     * Stays null when the plan disables AI labels, and every emoji path checks for that.
     */
    private MainFilter mEmojisMainFilter;
    /**
     * Keeps the media type entries so their single selection can be reset without walking
     * mMainFilter's sub-filters.
     */
    private final ArrayList<MediaTypeFilter> mMediaTypeFilters = new ArrayList<>();
    /**
     * Holds the PC, Mobile and Services groups in that order. onMachinesListingSuccess refills
     * each one from the full machine list.
     */
    private final ArrayList<MachineGroupFilter> mMachineGroupFilters = new ArrayList<>();
    /**
     * Created only when the emoji filter exists, so it is null exactly when mEmojisMainFilter is
     * null.
     */
    private LifeEmojisManager mLifeEmojisManager;
    /**
     * Created only when the faces filter exists, so fullRefresh and retries check it for null.
     */
    private AiFacesManager mAiFacesManager;
    /**
     * Id of the emoji whose tags drive the current listing, or null. searchTags sets it, and a
     * second tap on that emoji or clearAllFilters clears it. updateEmojiSelection reads it, and it
     * is passed to SearchTagsActivity.
     */
    private String mSelectedEmojiId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default order, newest modified first, before any listing is requested.
        mCurrentSortType = Enumeration.SortType.DateModifiedDescending;
        // Registers here so the machine callbacks reach this fragment and fill the groups when
        // initFilters later requests machines.
        mDiscoverListingManager.setOnMachinesListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initSearch returns without wiring anything if searchView is still null at this point.
        initSearch();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the title and registers the screen only when this tab is the one the host
        // shows.
        if (viewsListener.getCurrentFragment() == this)
            OnUpdateView();
    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        // Without a view there is nothing to title, so tracking is skipped as well.
        if (getView() == null)
            return;
        // The second argument is true while a machine or folder is open, meaning there is a level
        // to go back to.
        onNavigationUpdate(getNavigationTitle(), !mDiscoverListingManager.getNavigationStack().isEmpty());
        mTracker.registerScreen(getAnalyticsCurrentPageName());
    }

    @Override
    public String getAnalyticsCurrentPageName() {
        return "Discover Page";
    }

    @Override
    public String getAnalyticsCurrentPageCategory() {
        return "Discover";
    }

    /**
     * At the root this is the discover title. Otherwise it is the top entry's display name, or its
     * file name when the display name is null or empty. For example, a folder with display name ""
     * and file name "Photos" gives "Photos".
     */
    private String getNavigationTitle() {
        if (mDiscoverListingManager.getNavigationStack().isEmpty())
            return getString(R.string.discover_title);
        G9DiscoverObject top = mDiscoverListingManager.getNavigationStack().peek();
        return AppUtil.isNullOrEmpty(top.getDisplayName()) ? top.getFileName() : top.getDisplayName();
    }

    @Override
    public void onNavigationUpdate(String title, boolean isBack) {
        // An empty title falls back to the discover title. Check marks are synced only after
        // initFilters has built mMainFilter.
        super.onNavigationUpdate(AppUtil.isNullOrEmpty(title) ? getString(R.string.discover_title) : title, isBack);
        if (mMainFilter != null) {
            updateMainFilterChecks();
            notifyFiltersChanged();
        }
    }

    // region search

    private void initSearch() {
        if (searchView == null)
            return;
        searchView.setVoiceSearch(true);
        searchView.setVoiceIcon(getResources().getDrawable(R.drawable.ic_microphone));
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The flag is set before the query runs. It goes back to false only when an emoji
                // listing is left or all filters are cleared.
                shouldClearSearchOnBack = true;
                submitSearchQuery(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the search view itself, so results are fetched
                // only on submit.
                return false;
            }
        });
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tapped suggestion goes through the same path as a typed query, using the
                // item's toString as the text.
                shouldClearSearchOnBack = true;
                submitSearchQuery(adapterView.getItemAtPosition(i).toString());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For every request code, a cancelled result or one without an intent is ignored.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;
        if (requestCode == REQUEST_SEARCH_TAGS) {
            ArrayList<String> tags = data.getStringArrayListExtra(SearchTagsActivity.EXTRA_SELECTED_TAGS);
            // A null or empty tag list starts no search.
            if (tags == null || tags.isEmpty())
                return;
            boolean isMultiple = data.getBooleanExtra(SearchTagsActivity.EXTRA_IS_MULTIPLE_TAGS, false);
            String emojiId = data.getStringExtra(SearchTagsActivity.EXTRA_SELECTED_EMOJI_FILTER_ID);
            // The emoji id is kept only for multiple-tag results. A single-tag pick sets
            // mSelectedEmojiId to null, so a highlighted emoji loses its highlight.
            searchTags(tags, isMultiple, isMultiple ? emojiId : null);
        } else if (requestCode == REQUEST_AI_ACTIVITY || requestCode == REQUEST_FAVORITES) {
            // Each list may be absent from the intent, and onFilesChangedElsewhere treats a null
            // list as empty.
            onFilesChangedElsewhere(data.getStringArrayListExtra("deleteFilesList"),
                    data.getStringArrayListExtra("unfavoritesFilesList"), data.getStringArrayListExtra("favoritesFilesList"));
        }
    }

    /**
     * Tags are joined with commas, so ["beach", "sea"] becomes "beach,sea". The emoji highlight is
     * updated before the new listing is requested with the current media type.
     */
    private void searchTags(List<String> tags, boolean isMultiple, String emojiId) {
        mSelectedEmojiId = emojiId;
        shouldClearSearchOnBack = true;
        mDiscoverListingManager.setSearchTags(TextUtils.join(",", tags), false);
        mDiscoverListingManager.setIsSearchFoMultipleTags(isMultiple);
        updateEmojiSelection();
        requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
    }

    // endregion

    /**
     * Files deleted, unfavourited or favourited on another screen (paths) are shown so here.
     */
    public void onFilesChangedElsewhere(ArrayList<String> deletedPaths, ArrayList<String> unfavoritePaths, ArrayList<String> favoritePaths) {
        // Deleted items are collected and handed to notifyFilesDeleted after the loop, so the list
        // being iterated is not changed during it.
        ArrayList<G9DiscoverObject> deleted = new ArrayList<>();
        for (G9DiscoverObject item : mDiscoverListingManager.getItems()) {
            String path = item.getFilePath();
            // Items without a path can't match any of the returned paths.
            if (path == null)
                continue;
            // A deleted path wins over an unfavourite, and an unfavourite wins over a favourite. A
            // path in both favourite lists ends up unfavourited.
            if (deletedPaths != null && deletedPaths.contains(path))
                deleted.add(item);
            else if (unfavoritePaths != null && unfavoritePaths.contains(path))
                item.setIsFavoriteFile(false);
            else if (favoritePaths != null && favoritePaths.contains(path))
                item.setIsFavoriteFile(true);
        }
        // When something was deleted, notifyFilesDeleted takes over. Favourite-only changes just
        // redraw the adapter, and only when the view and adapter exist.
        if (!deleted.isEmpty())
            notifyFilesDeleted(deleted);
        else if (getView() != null && mGalleryView.getRecyclerAdapter() != null)
            mGalleryView.getRecyclerAdapter().notifyDataSetChanged();
    }

    @Override
    public void fullRefresh() {
        // Machines, faces and emojis are reloaded for the filters before the base refresh runs.
        // The faces and emojis managers are null when their filters are disabled.
        mDiscoverListingManager.requestMachines(true);
        if (mAiFacesManager != null)
            mAiFacesManager.requestAIFaces(true);
        if (mLifeEmojisManager != null)
            mLifeEmojisManager.requestLifeEmojis();
        super.fullRefresh();
    }

    // region filters

    @Override
    protected List<Filter> initFilters() {
        // The menu shows the filters in list order: the main filter, then faces, then emojis when
        // enabled.
        List<Filter> filters = new ArrayList<>();

        mMainFilter = new MainFilter();
        mMainFilter.setId("Filters");
        mMainFilter.setName(getString(R.string.discover_filter_filters));
        mMainFilter.setResID(R.drawable.ic_bottom_menu_filter);
        mMainFilter.setType(MainFilter.SelectedFilterType.other);
        Enumeration.FileTypeFlags[] types = {Enumeration.FileTypeFlags.All, Enumeration.FileTypeFlags.Photos,
                Enumeration.FileTypeFlags.Videos, Enumeration.FileTypeFlags.Audio, Enumeration.FileTypeFlags.Documents};
        List<Filter> subFilters = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            MediaTypeFilter mediaTypeFilter = new MediaTypeFilter();
            mediaTypeFilter.setId(types[i].name());
            mediaTypeFilter.setName(types[i].name());
            mediaTypeFilter.setFileTypeFlags(types[i]);
            // Only the last media type, Documents, draws a separator, which divides the media
            // types from the machine groups added after them.
            mediaTypeFilter.setHasSeparator(i == types.length - 1);
            // The initial check follows the manager's current media type, so a rebuilt menu keeps
            // the selection.
            mediaTypeFilter.setSelectedFilter(types[i] == mDiscoverListingManager.getCurrentFilter());
            mMediaTypeFilters.add(mediaTypeFilter);
            subFilters.add(mediaTypeFilter);
        }
        // Imports has no group of its own. onMachinesListingSuccess lists them under Services.
        Enumeration.MachineType[] machineTypes = {Enumeration.MachineType.PC, Enumeration.MachineType.Mobile, Enumeration.MachineType.Services};
        for (Enumeration.MachineType machineType : machineTypes) {
            MachineGroupFilter groupFilter = new MachineGroupFilter();
            groupFilter.setId(machineType.name());
            groupFilter.setName(machineType.name());
            groupFilter.setResID(MediaTypeFilter.getFilterDrawable(machineType));
            groupFilter.setSelectedMachineType(machineType.getMachineType());
            // Each group shows loading until a machines callback sets its state.
            groupFilter.setSubFiltersState(Filter.STATE_LOADING);
            groupFilter.setEmptyViewText(getString(R.string.discover_no_machines));
            groupFilter.setErrorViewText(getString(R.string.discover_machines_failed));
            mMachineGroupFilters.add(groupFilter);
            subFilters.add(groupFilter);
        }
        mMainFilter.setSubFilters(subFilters);
        filters.add(mMainFilter);

        // When the plan disables AI faces, no faces filter or faces manager is created.
        if (!mPlanInfoUtil.IsAIFacesDisabled(mContext)) {
            mFacesMainFilter = new MainFilter();
            mFacesMainFilter.setId("Faces");
            mFacesMainFilter.setName(getString(R.string.faces_activity_title));
            mFacesMainFilter.setResID(R.drawable.full_faces_black_24px);
            mFacesMainFilter.setType(MainFilter.SelectedFilterType.face);
            mFacesMainFilter.setSubFiltersState(Filter.STATE_LOADING);
            mFacesMainFilter.setEmptyViewText(getString(R.string.discover_no_faces));
            mFacesMainFilter.setErrorViewText(getString(R.string.discover_faces_failed));
            filters.add(mFacesMainFilter);
        }

        if (!mPlanInfoUtil.IsAILabelsDisabled(mContext)) {
            mEmojisMainFilter = new MainFilter();
            mEmojisMainFilter.setId("Emojis");
            mEmojisMainFilter.setName(getString(R.string.discover_filter_emojis));
            mEmojisMainFilter.setResID(R.drawable.ic_bottom_menu_search);
            mEmojisMainFilter.setType(MainFilter.SelectedFilterType.emoji);
            mEmojisMainFilter.setSubFiltersState(Filter.STATE_LOADING);
            mEmojisMainFilter.setEmptyViewText(getString(R.string.discover_no_emojis));
            mEmojisMainFilter.setErrorViewText(getString(R.string.discover_emojis_failed));
            filters.add(mEmojisMainFilter);
        }

        // Requests are sent only after every filter exists, so the listener callbacks have filters
        // to fill.
        mDiscoverListingManager.requestMachines(false);
        if (mFacesMainFilter != null) {
            mAiFacesManager = new AiFacesManager(mContext, this);
            mAiFacesManager.setShowTopOnly(true);
            mAiFacesManager.requestAIFaces(true);
        }
        if (mEmojisMainFilter != null) {
            mLifeEmojisManager = new LifeEmojisManager(mContext, this);
            mLifeEmojisManager.requestLifeEmojis();
        }
        return filters;
    }

    @Override
    protected void onFilterClicked(Filter filter) {
        // Taps are ignored when the host offers no bottom menu.
        BottomFiltersMenu filtersMenu = viewsListener.getBottomFiltersMenu();
        if (filtersMenu == null)
            return;
        if (filter instanceof MainFilter) {
            // Tapping the open main filter closes it. Either way, a main filter in error state
            // retries its load on each tap.
            if (filtersMenu.getOpenedFilter() == filter)
                filtersMenu.hideSubFilters();
            else
                filtersMenu.showSubFilters(filter);
            retryFailedSubFilters(filter);
        } else if (filter instanceof MediaTypeFilter) {
            Enumeration.FileTypeFlags type = ((MediaTypeFilter) filter).getFileTypeFlags();
            // Single selection: only the tapped media type stays checked.
            for (MediaTypeFilter mediaTypeFilter : mMediaTypeFilters)
                mediaTypeFilter.setSelectedFilter(mediaTypeFilter == filter);
            updateMainFilterChecks();
            notifyFiltersChanged();
            mTracker.registerActionPerformed(getAnalyticsCurrentPageCategory(), "Filter " + type.name());
            requestDiscoverData(true, false, type);
        } else if (filter instanceof MachineGroupFilter) {
            // A group always opens its machine list, and an error state triggers a fresh machines
            // request.
            filtersMenu.showSubFilters(filter);
            if (filter.getSubFiltersState() == Filter.STATE_ERROR)
                mDiscoverListingManager.requestMachines(true);
        } else if (filter instanceof MachineFilter) {
            // Picking a machine closes the menu and clears any earlier navigation, so the machine
            // becomes the only root opened.
            G9DiscoverMachineObject machine = ((MachineFilter) filter).getMachineObject();
            filtersMenu.hideSubFilters();
            mDiscoverListingManager.clearNavigation();
            mDiscoverListingManager.openFolder(machine);
        } else if (filter instanceof FacesFilter) {
            filtersMenu.hideSubFilters();
            // "See more" opens the whole faces list for a result, which comes back under
            // REQUEST_AI_ACTIVITY. A single face is opened without a result.
            if (FACE_SEE_MORE_ID.equals(filter.getId()))
                AIActivity.startActivityWithResult(getActivity(), REQUEST_AI_ACTIVITY, Enumeration.AItypes.Faces);
            else
                AIActivity.startActivity(getActivity(), Enumeration.AItypes.Faces, ((FacesFilter) filter).getFaceObject());
        } else if (filter instanceof EmojiFilter) {
            if (filter.getIsSearchFilter()) {
                openSearchTags(filtersMenu);
            } else if (filter.getId() != null && filter.getId().equals(mSelectedEmojiId)) {
                // A second tap on the selected emoji leaves its listing.
                mSelectedEmojiId = null;
                updateEmojiSelection();
                mDiscoverListingManager.removeSearch();
                shouldClearSearchOnBack = false;
                requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
            } else {
                // Emojis with no tags do nothing. Otherwise their tags are searched as a
                // multiple-tag search tied to this emoji's id.
                LifeEmojiObject emoji = ((EmojiFilter) filter).getLifeEmojiObject();
                if (emoji != null && emoji.getTags() != null && !emoji.getTags().isEmpty())
                    searchTags(emoji.getTags(), true, filter.getId());
            }
        }
    }

    private void openSearchTags(BottomFiltersMenu filtersMenu) {
        // Nothing opens while the emoji filter is absent or has no entries yet.
        if (mEmojisMainFilter == null || mEmojisMainFilter.getSubFilters().isEmpty())
            return;
        int[] location = new int[2];
        filtersMenu.getLocationOnScreen(location);
        // The reveal starts at the menu's horizontal centre and top edge. A menu at x=0, y=1700
        // with width 1080 gives (540, 1700).
        int revealX = location[0] + filtersMenu.getWidth() / 2;
        int revealY = location[1];
        // The end radius is the screen diagonal, for example hypot(1080, 1920) = 2202. That
        // reaches every corner from any origin on the screen.
        int endRadius = (int) Math.hypot(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        // Passes a copy of the emoji entries and the current emoji id, so the other screen can
        // show what is selected.
        SearchTagsActivity.startActivityForResult(this, REQUEST_SEARCH_TAGS, new ArrayList<>(mEmojisMainFilter.getSubFilters()),
                revealX, revealY, endRadius, mSelectedEmojiId);
    }

    private void retryFailedSubFilters(Filter mainFilter) {
        // Only the faces and emojis filters in error state are retried here. Machine groups retry
        // in onFilterClicked.
        if (mainFilter.getSubFiltersState() != Filter.STATE_ERROR)
            return;
        if (mainFilter == mFacesMainFilter && mAiFacesManager != null)
            mAiFacesManager.requestAIFaces(true);
        else if (mainFilter == mEmojisMainFilter && mLifeEmojisManager != null)
            mLifeEmojisManager.requestLifeEmojis();
    }

    /**
     * Derives every check from manager state. The first check means the media type isn't All, and
     * the second means a machine or folder is open. For example, Photos with nothing open gives
     * the first check, no second check, and a selected main filter.
     */
    private void updateMainFilterChecks() {
        if (mMainFilter == null)
            return;
        boolean machineOpened = !mDiscoverListingManager.getNavigationStack().isEmpty();
        mMainFilter.setShowSecondCheck(machineOpened);
        mMainFilter.setShowFirstCheck(mDiscoverListingManager.getCurrentFilter() != Enumeration.FileTypeFlags.All);
        mMainFilter.setSelectedFilter(machineOpened || mDiscoverListingManager.getCurrentFilter() != Enumeration.FileTypeFlags.All);
        G9DiscoverMachineObject openedMachine = null;
        // Walks the whole stack and keeps the last machine object it meets.
        for (G9DiscoverObject object : mDiscoverListingManager.getNavigationStack()) {
            if (object instanceof G9DiscoverMachineObject)
                openedMachine = (G9DiscoverMachineObject) object;
        }
        for (MachineGroupFilter groupFilter : mMachineGroupFilters) {
            boolean anySelected = false;
            // The casts hold because onMachinesListingSuccess fills groups only with MachineFilter
            // entries.
            for (Filter sub : groupFilter.getSubFilters()) {
                // Machines are compared by identity (==), not by GUID.
                boolean selected = openedMachine != null && ((MachineFilter) sub).getMachineObject() == openedMachine;
                sub.setSelectedFilter(selected);
                ((MachineFilter) sub).setIsMachineSelected(selected);
                // A group is marked when any of its machines is the opened one.
                anySelected |= selected;
            }
            groupFilter.setAnyMachineSelected(anySelected);
        }
    }

    private void updateEmojiSelection() {
        if (mEmojisMainFilter == null)
            return;
        // The search entry is never highlighted. An emoji is highlighted only when its id equals
        // mSelectedEmojiId.
        for (Filter filter : mEmojisMainFilter.getSubFilters())
            filter.setSelectedFilter(!filter.getIsSearchFilter() && filter.getId() != null && filter.getId().equals(mSelectedEmojiId));
        // The emoji main filter is checked whenever an emoji id is set.
        mEmojisMainFilter.setSelectedFilter(mSelectedEmojiId != null);
        notifyFiltersChanged();
    }

    private void notifyFiltersChanged() {
        // viewsListener may be null, and the shared menu is redrawn only while this fragment is
        // the current one.
        BottomFiltersMenu filtersMenu = viewsListener == null ? null : viewsListener.getBottomFiltersMenu();
        if (filtersMenu != null && viewsListener.getCurrentFragment() == this)
            filtersMenu.notifyFiltersChanged();
    }

    @Override
    protected void clearAllFilters() {
        // Media types reset to All, the emoji and navigation are cleared, and the checks are
        // recomputed before the base clears its own state.
        for (MediaTypeFilter mediaTypeFilter : mMediaTypeFilters)
            mediaTypeFilter.setSelectedFilter(mediaTypeFilter.getFileTypeFlags() == Enumeration.FileTypeFlags.All);
        mSelectedEmojiId = null;
        shouldClearSearchOnBack = false;
        mDiscoverListingManager.clearNavigation();
        updateEmojiSelection();
        updateMainFilterChecks();
        notifyFiltersChanged();
        super.clearAllFilters();
    }

    @Override
    protected boolean areFiltersApplied() {
        // An open machine or folder counts as an applied filter even with media type All.
        return super.areFiltersApplied() || !mDiscoverListingManager.getNavigationStack().isEmpty();
    }

    // endregion

    // region machines, faces and emojis for the filters

    @Override
    public void onMachinesListingStart() {
        // Every group shows loading while machines are fetched.
        for (MachineGroupFilter groupFilter : mMachineGroupFilters)
            groupFilter.setSubFiltersState(Filter.STATE_LOADING);
        notifyFiltersChanged();
    }

    @Override
    public void onMachinesListingSuccess(ArrayList<G9DiscoverMachineObject> machines) {
        for (MachineGroupFilter groupFilter : mMachineGroupFilters) {
            // The group's type is read from the first element of its machine-type array.
            int groupType = groupFilter.getSelectedMachineType()[0];
            ArrayList<MachineFilter> machineFilters = new ArrayList<>();
            for (G9DiscoverMachineObject machine : machines) {
                // Machines without a type are grouped as PC.
                Enumeration.MachineType type = machine.getType() == null ? Enumeration.MachineType.PC : machine.getType();
                // Imports are listed with the services they came from.
                int machineGroup = type == Enumeration.MachineType.Imports ? Enumeration.MachineType.Services.getMachineType()
                        : type == Enumeration.MachineType.Mobile ? Enumeration.MachineType.Mobile.getMachineType()
                        : type == Enumeration.MachineType.Services ? Enumeration.MachineType.Services.getMachineType()
                        : Enumeration.MachineType.PC.getMachineType();
                if (machineGroup != groupType)
                    continue;
                MachineFilter machineFilter = new MachineFilter();
                machineFilter.setId(machine.getMachineGUID());
                machineFilter.setName(machine.getDisplayName());
                machineFilter.setMachineObject(machine);
                machineFilter.setMachineType(type);
                // Imports use the Services icon, matching the group they sit in.
                machineFilter.setResID(MediaTypeFilter.getFilterDrawable(type == Enumeration.MachineType.Imports ? Enumeration.MachineType.Services : type));
                machineFilters.add(machineFilter);
            }
            groupFilter.setSubFilters(machineFilters);
            // A group left without machines shows its empty text instead of an empty list.
            groupFilter.setSubFiltersState(machineFilters.isEmpty() ? Filter.STATE_EMPTY : Filter.STATE_SUCCESS);
        }
        // Checks are recomputed so the new entries show which machine is open.
        updateMainFilterChecks();
        notifyFiltersChanged();
    }

    @Override
    public void onMachinesListingFailed(ServerResponse serverResponse) {
        for (MachineGroupFilter groupFilter : mMachineGroupFilters)
            groupFilter.setSubFiltersState(Filter.STATE_ERROR);
        notifyFiltersChanged();
    }

    @Override
    public void onRequestAIFacesStarted(boolean fullRefresh) {
        // Loading is shown only while no faces are listed, so a refresh keeps the old faces
        // visible.
        if (mFacesMainFilter != null && mFacesMainFilter.getSubFilters().isEmpty()) {
            mFacesMainFilter.setSubFiltersState(Filter.STATE_LOADING);
            notifyFiltersChanged();
        }
    }

    @Override
    public void onRequestAIFacesSuccess(List<AiFace> aiFacesList, boolean fullRefresh) {
        if (mFacesMainFilter == null)
            return;
        ArrayList<Filter> faceFilters = new ArrayList<>();
        if (aiFacesList != null) {
            for (AiFace face : aiFacesList) {
                // Stops after 20 faces, whatever the list length.
                if (faceFilters.size() >= MAX_FACES_IN_FILTER)
                    break;
                FacesFilter facesFilter = new FacesFilter();
                // Ids are list positions, "0" to "19".
                facesFilter.setId(String.valueOf(faceFilters.size()));
                facesFilter.setName(face.getFaceName());
                facesFilter.setFaceObject(face);
                faceFilters.add(facesFilter);
            }
        }
        // "See more" is added only after at least one face. With no faces, the filter shows its
        // empty state.
        if (!faceFilters.isEmpty()) {
            FacesFilter seeMore = new FacesFilter();
            seeMore.setId(FACE_SEE_MORE_ID);
            seeMore.setName(getString(R.string.discover_faces_see_more));
            faceFilters.add(seeMore);
        }
        mFacesMainFilter.setSubFilters(faceFilters);
        // Any face list yields success. An empty list gives the empty state.
        mFacesMainFilter.setSubFiltersState(faceFilters.isEmpty() ? Filter.STATE_EMPTY : Filter.STATE_SUCCESS);
        notifyFiltersChanged();
    }

    @Override
    public void onRequestAIFacesFailed(ServerResponse response, boolean fullRefresh) {
        if (mFacesMainFilter == null)
            return;
        mFacesMainFilter.setSubFiltersState(Filter.STATE_ERROR);
        notifyFiltersChanged();
    }

    @Override
    public void onRequestLifeEmojisStarted() {
        // Loading is shown only while no emojis are listed, so existing entries stay during a
        // reload.
        if (mEmojisMainFilter != null && mEmojisMainFilter.getSubFilters().isEmpty()) {
            mEmojisMainFilter.setSubFiltersState(Filter.STATE_LOADING);
            notifyFiltersChanged();
        }
    }

    @Override
    public void onRequestLifeEmojisSuccess(ArrayList<LifeEmojiObject> emojis) {
        if (mEmojisMainFilter == null)
            return;
        ArrayList<Filter> emojiFilters = new ArrayList<>();
        // The search entry always comes first, so after success the list is never empty and the
        // state is success even with no emojis.
        EmojiFilter searchFilter = new EmojiFilter();
        searchFilter.setId("Emoji_search");
        searchFilter.setName(getString(R.string.search_hint));
        searchFilter.setIsSearchFilter(true);
        emojiFilters.add(searchFilter);
        if (emojis != null) {
            for (LifeEmojiObject emoji : emojis) {
                EmojiFilter emojiFilter = new EmojiFilter();
                emojiFilter.setId(emoji.getId());
                emojiFilter.setName(emoji.getDisplayName());
                emojiFilter.setLifeEmojiObject(emoji);
                emojiFilters.add(emojiFilter);
            }
        }
        mEmojisMainFilter.setSubFilters(emojiFilters);
        mEmojisMainFilter.setSubFiltersState(Filter.STATE_SUCCESS);
        // Reapplies the highlight by id to the new entries and redraws the menu.
        updateEmojiSelection();
    }

    @Override
    public void onRequestLifeEmojisFailed(ServerResponse errorResponse) {
        if (mEmojisMainFilter == null)
            return;
        mEmojisMainFilter.setSubFiltersState(Filter.STATE_ERROR);
        notifyFiltersChanged();
    }

    // endregion

    @Override
    protected View getAdditionalHeaderContentView() {
        // No extra header content above the listing.
        return null;
    }

    @Override
    protected void addFiltersToRequest() {
        // Adds no request parameters here. It only re-syncs the check marks with the manager
        // state.
        if (mMainFilter != null) {
            updateMainFilterChecks();
            notifyFiltersChanged();
        }
    }

    @Override
    protected void handleBackPressed() {
    }

    @Override
    public boolean onBackPressed() {
        // Checks are refreshed only when the base handled back, so leaving the last folder clears
        // the second check.
        boolean handled = super.onBackPressed();
        if (handled && mMainFilter != null) {
            updateMainFilterChecks();
            notifyFiltersChanged();
        }
        return handled;
    }
}
