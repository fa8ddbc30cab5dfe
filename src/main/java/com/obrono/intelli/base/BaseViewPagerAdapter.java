package com.obrono.intelli.base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a fixed list of BaseFragment pages, each with a tab title, added with addFrag
 * before setupAdapter. Pages are kept alive while the pager exists.
 */
public class BaseViewPagerAdapter extends FragmentPagerAdapter {

    private final List<BaseFragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private BaseFragment mCurrentFragment;

    /**
     * The context is not needed by the adapter itself; the pages come from manager. Pages get
     * setUserVisibleHint calls as they come and go, which tab fragments rely on.
     */
    public BaseViewPagerAdapter(Context context, FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    public void addFrag(BaseFragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    /**
     * Attaches this adapter to the pager and the tabs, keeps offscreenPageLimit pages on each side
     * alive, and opens page (ignored when out of range).
     */
    public void setupAdapter(ViewPager viewPager, TabLayout tabLayout, int page, int offscreenPageLimit) {
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        viewPager.setAdapter(this);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }
        if (page >= 0 && page < getCount()) {
            viewPager.setCurrentItem(page, false);
        }
    }

    /**
     * After the activity is recreated the manager hands back its restored page instead of the one
     * added here; the list then holds that instance, so getFragment returns the page on screen.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
        mFragmentList.set(position, fragment);
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mCurrentFragment = (BaseFragment) object;
    }

    /**
     * The page the pager shows now; null until the pager has laid out its first page.
     */
    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * The first page of the given class, or null when there is none.
     */
    public BaseFragment getFragment(Class<? extends BaseFragment> fragmentClass) {
        for (BaseFragment fragment : mFragmentList) {
            if (fragmentClass.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }
}
