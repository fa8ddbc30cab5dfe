/*
 * Adapts the shared discover listing to favorites: it fixes the sort to newest-modified first,
 * puts the listing manager in favorites mode and keeps the sort menu item hidden. Download and
 * open actions depend on three facts read together: whether the favorites-download setting is on,
 * the per-item status in dbManager keyed by the item's hash ID as a string, and whether the
 * favorite's local file exists. When all three point to a missing favorite copy, the transcoded
 * media is fetched through mDiscoverActionManager; otherwise a plain single-file download runs.
 * Selecting an item in the pager also stamps its last-opened time in the database.
 */
package com.obrono.intelli.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.intelli.R;
import com.obrono.intelli.activities.FavoritesActivity;
import com.obrono.intelli.adapters.DiscoverGalleryRecyclerAdapter;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DownloadItemListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.myapp.base.server_requests.ServerResponse;
import com.thair.customviews.bottommenufilters.Filter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends BaseDiscoverFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentSortType = Enumeration.SortType.DateModifiedDescending;
        // These are set after super.onCreate, so they replace whatever the base class set up
        // there.
        mDiscoverListingManager.setIsFavorites(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSearch();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the base refresh and records a screen-view event on every resume.
        OnUpdateView();
    }

    @Override
    public String getAnalyticsCurrentPageName() {
        return "Favorites Screen";
    }


    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        mTracker.registerScreen(getAnalyticsCurrentPageName());
    }

    private void initSearch() {
        searchView.setAnimationDuration(1000);
        searchView.setVoiceSearch(true);
        searchView.setVoiceIcon(getResources().getDrawable(R.drawable.ic_microphone));

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only typed submissions set this flag; picking a suggestion below submits without
                // it.
                shouldClearSearchOnBack = true;
                submitSearchQuery(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true consumes each keystroke, so the list is filtered only on submit
                // or on a suggestion click.
                return true;
            }
        });

        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String query = adapterView.getItemAtPosition(i).toString();
                submitSearchQuery(query);
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // The casts here and in onSearchViewClosed assume the host is FavoritesActivity;
                // any other host throws ClassCastException when the search view opens or closes.
                mAppBar.setExpanded(true);
                ((FavoritesActivity) getActivity()).switchAppBarOnOff(true);
            }

            @Override
            public void onSearchViewClosed() {
                ((FavoritesActivity) getActivity()).switchAppBarOnOff(false);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The sort item is hidden here and again after each listing, in case the base class shows
        // it while rebuilding results.
        if (mMenuSortItem != null)
            mMenuSortItem.setVisible(false);
    }

    @Override
    public void onItemInPagerSelected(int position) {
        super.onItemInPagerSelected(position);

        // When the pager holds one item or none, this method leaves the button and the last-opened
        // time alone; onViewPagerOpened covers the page first shown.
        if (mGalleryView.getPagerAdapter().getDataSet() == null || mGalleryView.getPagerAdapter().getDataSet().size() <= 1)
            return;

        // Guards against a position past the end, for example position 5 in a five-item set.
        if (mGalleryView.getPagerAdapter().getDataSet().size() > position) {
            G9DiscoverObject mItem = (G9DiscoverObject) mGalleryView.getPagerAdapter().getDataSet().get(position);

            handleDownloadButtonView(mItem);
            dbManager.updateLastTimeFavItemOpened(String.valueOf(mItem.getHashID()));
        }
    }

    @Override
    public void onListingSuccess(ArrayList<? extends G9DiscoverObject> mainDataSet, ArrayList<G9DiscoverObject> loadedDataSet, boolean allItemsLoaded, String queryText, boolean fromSearch, boolean ignoreSubTitle, boolean showSubTitle) {
        // ignoreSubTitle is always passed on as false, whatever the caller sent.
        super.onListingSuccess(mainDataSet, loadedDataSet, allItemsLoaded, queryText, fromSearch, false, showSubTitle);

        if (mMenuSortItem != null)
            mMenuSortItem.setVisible(false);
    }

    protected void showActionMode() {
        super.showActionMode();
    }

    @Override
    public void afterOnBindView(RecyclerView.ViewHolder holder, int position, G9DiscoverObject mItem) {
        // The cast requires a DefaultViewHolder; grid and list holders get the same icon handling,
        // and other holder types get none.
        DiscoverGalleryRecyclerAdapter.DefaultViewHolder mHolder = (DiscoverGalleryRecyclerAdapter.DefaultViewHolder) holder;
        if (mHolder instanceof DiscoverGalleryRecyclerAdapter.GridViewHolder) {
            handleFavoritesIcons(mHolder, mItem);
        } else if (mHolder instanceof DiscoverGalleryRecyclerAdapter.ListViewHolder) {
            handleFavoritesIcons(mHolder, mItem);
        }
    }

    private void handleFavoritesIcons(DiscoverGalleryRecyclerAdapter.DefaultViewHolder mHolder, G9DiscoverObject mItem) {
        // Every item on this screen is already a favorite, so the favorite marker is always
        // hidden.
        mHolder.favoriteIcon.setVisibility(View.GONE);

        if (SharedPrefUtil.isDownloadFavoritesEnabled(mContext)) {
            // The not-downloaded marker shows only when favorite downloads are on and the stored
            // status is neither Downloaded nor Downloading; with the setting off, its visibility
            // is left as it was.
            if (dbManager.getFavoriteFileDownloadStatus(String.valueOf(mItem.getHashID())) == Enumeration.DownloadStatus.Downloaded ||
                    dbManager.getFavoriteFileDownloadStatus(String.valueOf(mItem.getHashID())) == Enumeration.DownloadStatus.Downloading) {
                mHolder.favoriteMediaNotDownloadedIcon.setVisibility(View.GONE);
            } else {
                mHolder.favoriteMediaNotDownloadedIcon.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void fullRefresh() {
        onRefresh();
    }

    @Override
    public void onChangeConnectivityType(int connType) {
    }

    @Override
    public void onNavigationUpdate(String title, boolean isBack) {
        try {
            // Title and back arrow are left to the dashboard when it is the current fragment; a
            // null or empty title falls back to the favorites label.
            if (!(viewsListener.getCurrentFragment() instanceof DashboardFragment)) {
                viewsListener.setToolbarHomeAsBack(isBack);
                getActivity().setTitle(AppUtil.isNullOrEmpty(title) ? getString(R.string.general_favorites) : title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewPagerOpened() {
        super.onViewPagerOpened();

        // Assumes the current page index lies inside the data set; there is no bounds check here.
        int position = mGalleryView.getPagerAdapter().getCurrentPage();
        final G9DiscoverObject mItem = (G9DiscoverObject) mGalleryView.getPagerAdapter().getDataSet().get(position);
        handleDownloadButtonView(mItem);
        dbManager.updateLastTimeFavItemOpened(String.valueOf(mItem.getHashID()));
    }

    /**
     * Favorites ignore single-item updates from the base class.
     */
    @Override
    protected void updateItem(G9DiscoverObject mUpdatedItem) { }

    @Override
    protected void downloadButtonAction(G9DiscoverObject mItemToBeDownloaded, boolean fromSnackBar) {
        // The passed item and flag are ignored; the action always targets the pager's current
        // page.
        downloadFileIfNotExist(mGalleryView.getPagerAdapter().getCurrentPage());
    }

    private boolean isFavFileExist(G9DiscoverObject mItem) {
        // The false argument goes to generateFavoriteFilePath unchanged; only whether the file is
        // on disk is tested.
        String favFilePath = DataStorage.generateFavoriteFilePath(mContext, mItem, false);
        File favFile = new File(favFilePath);

        if (favFile.exists()) return true;

        return false;
    }

    private void downloadFileIfNotExist(int position) {
        final G9DiscoverObject mItem = (G9DiscoverObject) mGalleryView.getPagerAdapter().getItem(position);
        // The favorite-copy path runs only when no local file exists, the status is
        // NotDownloadedYet and the setting is on; with the setting off, for example, every press
        // goes to the plain download in the else branch.
        if (!isFavFileExist(mItem) &&
                dbManager.getFavoriteFileDownloadStatus(String.valueOf(mItem.getHashID())) == Enumeration.DownloadStatus.NotDownloadedYet &&
                SharedPrefUtil.isDownloadFavoritesEnabled(mContext)) {

            Enumeration.DownloadStatus downloadStatus = dbManager.getFavoriteFileDownloadStatus(String.valueOf(mItem.getHashID()));

            if (downloadStatus == Enumeration.DownloadStatus.Downloaded) {
                showToast(getString(R.string.already_downloaded));
                return;
            }

            if (downloadStatus == Enumeration.DownloadStatus.NotDownloadedYet) {
                mDiscoverActionManager.copyOrDownloadTranscodedeMedia((BaseFragmentActivity) getActivity(), mItem, new OnFavoriteFileDownloadListener() {
                    @Override
                    public void OnDownloadSuccess(G9RestoreObject mRestoreObject, boolean shouldRefresh) {
                        // With shouldRefresh the whole list reloads on the UI thread, skipped if
                        // the fragment is detached; otherwise only this item is updated from the
                        // restore object. Failures are ignored.
                        if (shouldRefresh) {
                            if (getActivity() == null)
                                return;

                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    onRefresh();
                                }
                            });
                        } else {
                            updateDiscoverItem(mItem, mRestoreObject, true);
                        }
                    }

                    @Override
                    public void OnDownloadFailed(ServerResponse resultObj) {
                    }
                });
            }
        } else {
            try {
                // The clone gets an empty download URL, so the item held by the pager keeps its
                // own URL.
                G9DiscoverObject tempItem = (G9DiscoverObject) mItem.clone();
                tempItem.setDownloadURL("");
                mDiscoverActionManager.downloadSingleFile((BaseFragmentActivity) getActivity(), tempItem, new DownloadItemListener() {
                    @Override
                    public void onDownloadStarted() {
                        showSnackBar(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), getString(R.string.download_started), "");
                    }

                    @Override
                    public void onDownloadFailed() {
                        ShowDialog(
                                mContext.getString(R.string.download_finished_failed_title),
                                mContext.getString(R.string.download_finished_failed_msg),
                                mContext.getString(R.string.general_OK));
                    }
                }, false, true, false);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void handleDownloadButtonView(G9DiscoverObject mItem) {
        if (mDownloadOption != null) {
            if (mItem.getFileTypeEnum().equals(Enumeration.FileType.Photos)) {
                // Photos never show the download option.
                hideView(mDownloadOption);
            } else {

                int position = mGalleryView.getPagerAdapter().getCurrentPage();

                if (mGalleryView.getPagerAdapter().getDataSet().size() > 0 && position < mGalleryView.getPagerAdapter().getDataSet().size()) {
                    G9DiscoverObject g9DiscoverObject = (G9DiscoverObject) mGalleryView.getPagerAdapter().getDataSet().get(position);

                    // The label changes only when the item is the one on the current page, so
                    // calls for other pages have no effect.
                    if (mItem.getHashID() == g9DiscoverObject.getHashID()) {
                        // The favorites label shows when pressing the button would take the
                        // favorite-copy path in downloadFileIfNotExist; otherwise the generic
                        // download label shows.
                        if (!isFavFileExist(mItem) && dbManager.getFavoriteFileDownloadStatus(String.valueOf(mItem.getHashID())) == Enumeration.DownloadStatus.NotDownloadedYet &&
                                dbManager.getFavoriteFileDownloadStatus(String.valueOf(mItem.getHashID())) != Enumeration.DownloadStatus.Downloading &&
                                SharedPrefUtil.isDownloadFavoritesEnabled(mContext)) {
                            ((TextView) mDownloadOption).setText(R.string.download_favorites);
                        } else {
                            ((TextView) mDownloadOption).setText(R.string.general_download);
                        }
                    }
                }
            }
        }
    }

    protected void deleteFavFromRecycler(G9DiscoverObject mItem) {
        List<G9DiscoverObject> mList = new ArrayList<>();
        mList.add(mItem);

        // When the last item is on screen and the exit animation is not already running, removal
        // is deferred: the pager animates out and the item waits in pendingDeleteItems. In every
        // other case it is removed at once.
        if (mGalleryView.getAnimator() != null && !mGalleryView.getAnimator().isLeaving() && mGalleryView.getPagerAdapter().getDataSet().size() == 1) {
            mGalleryView.animationExit();
            pendingDeleteItems = mList;
        } else {
            notifyFilesDeleted(mList);
        }
        // Re-selects the current page so its download button and last-opened time match the item
        // now shown.
        onItemInPagerSelected(mGalleryView.getPagerAdapter().getCurrentPage());
    }

    @Override
    protected void handleOpenDocument(G9DiscoverObject mCurrentItem) {

        // With favorite downloads off, documents open through the base behaviour.
        if (!SharedPrefUtil.isDownloadFavoritesEnabled(mContext)) {
            super.handleOpenDocument(mCurrentItem);
            return;
        }

        //Check if file exists
        String mFullFilePath = AppUtil.removeFilePrefix(mCurrentItem.getDownloadURL());
        File file = new File(mFullFilePath);

        // A missing or zero-length file starts a fetch and returns without opening anything; the
        // success callback refreshes the list or updates the item.
        if (!file.exists() || file.length() <= 0) {
            mDiscoverActionManager.copyOrDownloadTranscodedeMedia((BaseFragmentActivity) getActivity(), mCurrentItem, new OnFavoriteFileDownloadListener() {
                @Override
                public void OnDownloadSuccess(G9RestoreObject restoreObject, boolean shouldRefresh) {
                    if (shouldRefresh) {
                        if (getActivity() == null)
                            return;

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                onRefresh();
                            }
                        });
                    } else {
                        updateDiscoverItem(mCurrentItem, restoreObject, true);
                    }
                }

                @Override
                public void OnDownloadFailed(ServerResponse resultObj) {
                }
            });
            return;
        }

        // Prefixing a dot lets getFileExtensionFromUrl return the bare extension, so "pdf" becomes
        // ".pdf" and then "pdf", which maps to application/pdf; an unknown extension yields a null
        // MIME type.
        String mFileExtension = MimeTypeMap.getFileExtensionFromUrl("." + mCurrentItem.getExtension());
        String mMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mFileExtension);

        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setDataAndType(Uri.fromFile(file), mMimeType);
        // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        // Without a matching app, the toast appends the raw extension to the message.
        if (AppUtil.checkIfAppAvailable(mContext, mIntent)) {
            mContext.startActivity(mIntent);
        } else {
            showToast(mContext.getString(R.string.no_app_to_handle_file) + mCurrentItem.getExtension());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.acton_sort:
                // The sort click is handled here and returns true, so the base class does not
                // process it as well.
                handleSortClick(true);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void handleBackPressed() {

    }

    @Override
    protected List<Filter> initFilters() {
        // No bottom-menu filters are supplied for favorites.
        return null;
    }

    @Override
    protected View getAdditionalHeaderContentView() {
        return null;
    }

    @Override
    public String getVideoCastUrl(G9DiscoverObject mItem) {
        // The cast URL is the stored SD transcoded video URL for this favorite.
        return dbManager.getFavFileUrl(mItem, "TranscodedVideoSdURL");
    }

    @Override
    protected void addFiltersToRequest() {

    }

    /**
     * Listener for favorite toggles plus download results.
     */
    public interface OnFavoriteItemSelectedListener {

        void OnUnFavoriteItem();

        void OnFavoriteItem();

        void OnDownloadSuccess(G9RestoreObject mRestoreObject, boolean shouldRefresh);

        void OnDownloadFailed(ServerResponse resultObj);
    }

    /**
     * Result callbacks for fetching a favorite's transcoded copy; downloadFileIfNotExist and
     * handleOpenDocument both implement it.
     */
    public interface OnFavoriteFileDownloadListener {

        void OnDownloadSuccess(G9RestoreObject mRestoreObject, boolean shouldRefresh);

        void OnDownloadFailed(ServerResponse resultObj);

    }

}
