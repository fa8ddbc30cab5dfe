/*
 * Hosts FavoritesFragment and is the host it calls back into: it starts and ends the shared
 * DiscoverActionMode, hands out the views the fragment needs, opens the media player and controls
 * app-bar dragging. While open it gathers the file paths the user unfavorites and the paths added
 * to or removed from the delete list. On a back press the fragment does not handle, both lists go
 * back to the caller in a RESULT_OK intent. A tab-refresh flag set after deletions is read back
 * through shouldUpdateTab, and several callbacks do nothing or return null.
 */
package com.obrono.intelli.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.fragments.BaseDiscoverFragment;
import com.obrono.intelli.fragments.FavoritesFragment;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DiscoverActionMode;
import com.google.android.material.appbar.AppBarLayout;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;

import java.util.ArrayList;

public class FavoritesActivity extends BaseFragmentActivity implements DiscoverActionMode.ActionModeControlsListener, BaseDiscoverFragment.RetrievingViewsListener, BaseDiscoverFragment.OnUpdateFavoriteStatusInActivityListener, BaseDiscoverFragment.OnAddOrDeleteItemsToDeleteListInActivityListener {

    private FavoritesFragment favoritesFragment;
    private DiscoverActionMode discoverActionMode;
    private View viewPagerCotnainer;
    private View detailsView;
    private AppBarLayout mAppBar;
    private CoordinatorLayout mRootCoordinatorLayout;
    private View blurOverlayView;
    /**
     * Written by updateFilesAfterDelete and read by shouldUpdateTab; false until a deletion
     * callback sets it.
     */
    public boolean shouldRefreshTabs = false;

    /**
     * Both lists start empty in onCreate and change only through the callbacks below until
     * onBackPressed returns them.
     */
    private ArrayList<String> unFavoritesFiles , deletedFiles;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        unFavoritesFiles = new ArrayList<>();
        deletedFiles = new ArrayList<>();
        favoritesFragment = new FavoritesFragment();
        // The listeners are set before the fragment is committed, so its callbacks reach this
        // activity from the start.
        favoritesFragment.setOnUpdateFavoriteStatusInActivityListener(this);
        favoritesFragment.setOnAddOrDeleteItemsToDeleteListInActivityListener(this);


        discoverActionMode = new DiscoverActionMode(FavoritesActivity.this);
        // Must run before the app bar calls below, since it is where mAppBar is assigned.
        initViews();

        // This class overrides setToolbarHomeAsBack with an empty body, so the call has no effect
        // here.
        setToolbarHomeAsBack(true);


        // The expanded state comes from the fragment created just above, and dragging the app bar
        // is then enabled.
        mAppBar.setExpanded(favoritesFragment.getWasAppbarExpanded(), true);
        switchAppBarOnOff(true);
        // replace runs on every creation, so after recreation a new FavoritesFragment takes the
        // place of any restored one.
        oFragmentManager.beginTransaction()
                .replace(R.id.fav_fragemnt_container, favoritesFragment)
                .commit();
        mTracker.registerScreen("Favorites Screen");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9999 with RESULT_OK is passed on to the fragment; other results stop
        // after the base handling.
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            favoritesFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts this screen for a result; the caller's onActivityResult receives intentId together
     * with the two file lists set in onBackPressed.
     */
    public static void startActivityForResult(Activity mContext, int intentId) {
        Intent intent = new Intent(mContext, FavoritesActivity.class);
        mContext.startActivityForResult(intent, intentId);
    }

    public void switchAppBarOnOff(boolean flag){

        // Only phones and tablets in portrait get the change, and only once the app bar has layout
        // params.
        if ((!AppUtil.bIsTablet(mContext) || AppUtil.isTabletProttait(mContext)) && mAppBar.getLayoutParams() != null) {
            CoordinatorLayout.LayoutParams mParams;
            if (AppUtil.bIsTablet(mContext) && !AppUtil.isTabletProttait(mContext)) {
                LinearLayout linearLayout = (LinearLayout) mAppBar.getParent();
                mParams = (CoordinatorLayout.LayoutParams) linearLayout.getLayoutParams();
            } else {
                mParams = (CoordinatorLayout.LayoutParams) mAppBar.getLayoutParams();
            }

            if (mParams != null) {
                // A new AppBarLayout.Behavior replaces whatever behavior the params held; its drag
                // callback answers with flag, so true lets the user drag the app bar and false
                // blocks dragging.
                CoordinatorLayout.Behavior appBarLayoutBehaviour = new AppBarLayout.Behavior();
                AppBarLayout.Behavior appBarLayoutBehaviourTemp = (AppBarLayout.Behavior) appBarLayoutBehaviour;
                final boolean finalFlag = flag;
                appBarLayoutBehaviourTemp.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                        return finalFlag;
                    }
                });
                mParams.setBehavior(appBarLayoutBehaviourTemp);
            }
        }
    }

    /**
     * Looks up the views that later methods use without null checks, so it has to run in onCreate
     * before any of them.
     */
    public void initViews() {

        addToolbar(R.id.toolbar, getString(R.string.general_favorites), true);
        viewPagerCotnainer = findViewById(R.id.discover_view_pager_container);
        detailsView = findViewById(R.id.discover_details_view);
        mAppBar = (AppBarLayout) findViewById(R.id.appbar);
        mRootCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.Favorites_root_coordinator);
        blurOverlayView = findViewById(R.id.blured_view);
    }

    @Override
    public void startActionMode() {
        // The started flag keeps start from running on an action mode already started;
        // finishActionMode checks the same flag before finishing.
        if (!discoverActionMode.isActionsModStarted) {
            discoverActionMode.start();
        }
    }

    /**
     * @param title is the title of the action mod
     */
    @Override
    public void updateActionModeText(String title) {
        discoverActionMode.setTitle(title);
    }

    @Override
    public void finishActionMode() {
        if (discoverActionMode.isActionsModStarted) {
            discoverActionMode.finish();
        }
    }

    @Override
    public View getViewPagerContainer() {
        return viewPagerCotnainer;
    }

    @Override
    public AppBarLayout getAppBarLayout() {
        return mAppBar;
    }

    @Override
    public void setSearchSuggestions(String[] suggestions) {

    }

    @Override
    public void setToolbarHomeAsBack(boolean shouldBceBack) {

    }

    @Override
    public void setBannerBackgroundBlack(boolean shouldBecomeBlack) {

    }

    private void showBluredView() {
        blurOverlayView.animate().alpha(0).start();
        blurOverlayView.setVisibility(View.VISIBLE);
        // The overlay is made visible and animated to 0.7 alpha over 500 ms.
        blurOverlayView.animate().alpha(0.7f).setDuration(500).start();
    }

    public void hideBluredView() {
        // The view becomes GONE only when the 500 ms fade ends; until then it stays VISIBLE, so a
        // back press during the fade calls this again.
        blurOverlayView.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                blurOverlayView.setVisibility(View.GONE);
            }
        }).start();
    }

    @Override
    public View getRootCoordinatorLayout() {
        return mRootCoordinatorLayout;
    }

    @Override
    public View getDetailsView() {
        return detailsView;
    }

    @Override
    public BaseFragment getCurrentFragment() {
        return favoritesFragment;

    }

    @Override
    public DiscoverActionMode getDiscoverActionMode() {
        return discoverActionMode;
    }

    @Override
    public void OnFavoriteItems(ArrayList<String> items) {
    }

    /**
     * The object goes in under "mediaObject", the same key AviVideoPlayerActivity reads.
     */
    @Override
    public void openMediaPlayer(G9DiscoverObject mediaObject) {
        Intent mediaPlayerIntent = new Intent(mContext, MediaPlayerActivity.class);
        mediaPlayerIntent.putExtra("mediaObject", mediaObject);
        startActivity(mediaPlayerIntent);
    }

    @Override
    public void searchClicked() {
        if (favoritesFragment.getSearchView() != null) {
            favoritesFragment.getSearchView().showSearch(true);
        }
    }

    @Override
    public void fillDeletedFilesList(ArrayList<String> deletedFilePaths) {

    }


    @Override
    public BottomFiltersMenu getBottomFiltersMenu() {
        return null;
    }

    @Override
    public ArrayList<String> getDeletedFilesList() {
        return null;
    }

    @Override
    public void showHideTabNoConnectionIcon() {

    }

    @Override
    public void switchDiscoverAVIndicator(boolean shouldShow) {

    }


    @Override
    public void updateFilesAfterDelete(boolean shouldUpdate) {
        shouldRefreshTabs = shouldUpdate;
    }


    @Override
    public boolean shouldUpdateTab() {
        return shouldRefreshTabs;
    }

    @Override
    public void closeSearchIfOpened() {
        if (favoritesFragment.getSearchView() != null) {
            favoritesFragment.getSearchView().closeSearch();
            favoritesFragment.getSearchView().clearFocus();
        }
    }

    @Override
    public void onBackPressed() {

        // A visible overlay takes the back press: it is hidden and nothing else happens.
        if (blurOverlayView.getVisibility() == View.VISIBLE) {
            hideBluredView();
            return;
        }

        // The fragment gets the next back press; only if it reports false is the result set,
        // before super.onBackPressed closes the screen, so the caller receives both lists.
        if(!favoritesFragment.onBackPressed()) {
            Intent data = new Intent();
            data.putExtra("unfavoritesFilesList", unFavoritesFiles);
            data.putExtra("deleteFilesList", deletedFiles);
            setResult(RESULT_OK, data);

            super.onBackPressed();
        }
    }


    @Override
    public void OnUnFavoriteItems(ArrayList<String> items) {
        // Paths are appended with no duplicate check.
        unFavoritesFiles.addAll(items);
    }

    @Override
    public void OnAddOrDeleteItemsToDeleteListInActivity(ArrayList<G9DiscoverObject> deletedItems, boolean isAdded) {
        // Objects are reduced to their file paths; on removal, removeAll drops every entry equal
        // to any of those paths, duplicates included.
        ArrayList<String> deletedFilePath = new ArrayList<>();
        for(G9DiscoverObject obj : deletedItems){
            deletedFilePath.add(obj.getFilePath());
        }

        if (isAdded)
            deletedFiles.addAll(deletedFilePath);
        else deletedFiles.removeAll(deletedFilePath);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fragment's view update is posted to run 300 ms after the configuration change
        // instead of at once.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (favoritesFragment != null)
                    favoritesFragment.OnUpdateView();
            }
        }, 300);
    }

}
