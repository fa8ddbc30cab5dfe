package com.obrono.intelli.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.fragments.FullViewFragment;
import com.obrono.intelli.fragments.RestoreFragment;

import java.util.ArrayList;

/**
 * Hosts the restore browser (RestoreFragment) and its full-screen photo viewer: a pager of
 * FullViewFragment pages laid over the browser. Back closes the viewer first, then goes up one
 * level in the browser, and leaves the screen only from the machine list.
 */
public class RestoreActivity extends BaseFragmentActivity {

    /**
     * With the tag, onCreate finds the fragment restored after recreation instead of adding a
     * second one.
     */
    private static final String RESTORE_FRAGMENT_TAG = "RestoreFragment";

    /**
     * The thumbnail of the photo shown in the viewer, in the browser's list.
     */
    public ImageView mThumb;

    /**
     * Set in onCreate and used for both the viewer's pages and back handling.
     */
    private RestoreFragment mRestoreFragment;
    private ViewPager mFullViewPager;
    /**
     * Records whether the open viewer came from the grid; while it is false, paging also moves the
     * browser's list.
     */
    private boolean mViewerFromGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_browser);
        addToolbar(R.id.restore_browser_toolbar, getString(R.string.general_restore), true);
        mFullViewPager = findViewById(R.id.restore_full_view_pager);

        // The fragment is only reused when the tag's fragment really is a RestoreFragment.
        // Otherwise a new one replaces the container's content.
        Fragment existing = getSupportFragmentManager().findFragmentByTag(RESTORE_FRAGMENT_TAG);
        if (existing instanceof RestoreFragment) {
            mRestoreFragment = (RestoreFragment) existing;
        } else {
            mRestoreFragment = new RestoreFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.restore_browser_container, mRestoreFragment, RESTORE_FRAGMENT_TAG)
                    .commit();
        }
    }

    /**
     * Opens the viewer at position. From the categorized grid the pages are sortedList (the grid's
     * order); from the linear list they are the browser's list, and paging also scrolls the list.
     */
    public void displayFullViewImage(View itemView, int position, boolean fromGrid, ArrayList<G9RestoreObject> sortedList) {
        // The pages are a copy, so later changes to the browser's list don't alter an open viewer.
        // An out-of-range position leaves the viewer closed.
        final ArrayList<G9RestoreObject> pages = new ArrayList<>(fromGrid && sortedList != null ? sortedList : mRestoreFragment.getFilesList());
        if (position < 0 || position >= pages.size())
            return;

        // mThumb keeps its previous value when itemView is null or holds no image with that id.
        if (itemView != null) {
            View thumb = itemView.findViewById(R.id.iv_restore_itemIcon);
            if (thumb instanceof ImageView)
                mThumb = (ImageView) thumb;
        }
        mViewerFromGrid = fromGrid;

        // Old listeners are removed, and the new one is added only after setCurrentItem, so the
        // initial jump doesn't scroll the browser's list.
        mFullViewPager.clearOnPageChangeListeners();
        mFullViewPager.setAdapter(new FullViewPagerAdapter(getSupportFragmentManager(), pages));
        mFullViewPager.setCurrentItem(position, false);
        mFullViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                if (!mViewerFromGrid)
                    mRestoreFragment.updateAdapterPosition(page);
            }
        });
        mFullViewPager.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    private boolean isFullViewShowing() {
        return mFullViewPager != null && mFullViewPager.getVisibility() == View.VISIBLE;
    }

    /**
     * Removing the adapter drops the page fragments. The next displayFullViewImage builds new
     * ones.
     */
    private void hideFullView() {
        mFullViewPager.setVisibility(View.GONE);
        mFullViewPager.clearOnPageChangeListeners();
        mFullViewPager.setAdapter(null);
        if (getSupportActionBar() != null)
            getSupportActionBar().show();
    }

    @Override
    public void onBackPressed() {
        if (isFullViewShowing()) {
            hideFullView();
            return;
        }
        // Back goes to the browser first; the screen is left only when the browser reports that it
        // did not go up a level.
        if (mRestoreFragment != null && mRestoreFragment.handleBackPressed())
            return;
        super.onBackPressed();
    }

    private static class FullViewPagerAdapter extends FragmentStatePagerAdapter {
        private final ArrayList<G9RestoreObject> mPages;

        FullViewPagerAdapter(FragmentManager fragmentManager, ArrayList<G9RestoreObject> pages) {
            // Only the page on screen is resumed; its neighbours are created but held in the
            // started state.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mPages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            FullViewFragment fragment = new FullViewFragment();
            Bundle args = new Bundle();
            // Each page gets its item as a Serializable argument under the key "file".
            args.putSerializable("file", mPages.get(position));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return mPages.size();
        }
    }
}
