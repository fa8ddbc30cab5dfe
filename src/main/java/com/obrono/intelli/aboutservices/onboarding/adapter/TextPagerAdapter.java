/*
 * Builds the text pages of the services tutorial by inflating one page per position from two
 * parallel string arrays. The pager calls instantiateItem, which adds the page view to the
 * container and returns that same view as the page's key. isViewFromObject matches by identity and
 * destroyItem removes the view, so all three depend on the key being the view itself.
 */
package com.obrono.intelli.aboutservices.onboarding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.obrono.intelli.R;

/**
 * The title and text under each scene of the services tutorial. Page i explains scene i of
 * ScenePagerAdapter, so both pagers have the same number of pages.
 */
public class TextPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final String[] mTitles;
    private final String[] mTexts;

    public TextPagerAdapter(Context context) {
        mContext = context;
        mTitles = context.getResources().getStringArray(R.array.about_services_titles);
        mTexts = context.getResources().getStringArray(R.array.about_services_texts);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflating with attachToRoot false lets the container supply the layout params, while the
        // view is added by hand below.
        View page = LayoutInflater.from(mContext).inflate(R.layout.about_services_text_page, container, false);
        ((TextView) page.findViewById(R.id.about_services_title)).setText(mTitles[position]);
        ((TextView) page.findViewById(R.id.about_services_text)).setText(mTexts[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The count comes only from the titles, so the texts array needs at least as many entries;
        // position 2 with two texts would throw.
        return mTitles.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
