/*
 * Shows an onboarding tour made of two pagers that move together: a scene pager whose pages are
 * animated by a transformer, and a text pager that drives a page indicator. A layer laid over them
 * takes every touch and feeds it to both pagers, so one swipe moves both. While the text pager
 * scrolls from page 1 toward the next page, the start button slides up from below and the
 * indicator fades out; tapping the button acts as back. Each resume returns both pagers to page 0.
 */
package com.obrono.intelli.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obrono.intelli.R;
import com.obrono.intelli.aboutservices.onboarding.adapter.ScenePagerAdapter;
import com.obrono.intelli.aboutservices.onboarding.adapter.SceneTransformer;
import com.obrono.intelli.aboutservices.onboarding.adapter.TextPagerAdapter;
import com.obrono.intelli.aboutservices.onboarding.fragment.BaseSceneFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.rd.PageIndicatorView;

import java.util.List;

public class AboutServicesActivity extends BaseFragmentActivity {

    ViewPager mTutorialPager;
    ViewPager mTextPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_services);
        initServicesAboutView(savedInstanceState);
    }

    private void initServicesAboutView(Bundle savedInstanceState) {
        mTutorialPager = findViewById(R.id.tutorial_pager);
        mTextPager = (ViewPager) findViewById(R.id.text_pager);
        SceneTransformer sceneTransformer = new SceneTransformer();
        ScenePagerAdapter sceneAdapter = new ScenePagerAdapter(this,
                getSupportFragmentManager(), sceneTransformer);
        View touchInterceptorLayout = findViewById(R.id.touch_interceptor_layout);
        final Button start = (Button) findViewById(R.id.start);

        mTutorialPager.setAdapter(sceneAdapter);
        // Keeps three pages on each side of the current one created, not just the default one.
        mTutorialPager.setOffscreenPageLimit(3);
        // The true argument draws pages in reverse order; the same transformer was handed to the
        // adapter above.
        mTutorialPager.setPageTransformer(true, sceneTransformer);

        TextPagerAdapter textAdapter = new TextPagerAdapter(mContext);
        mTextPager.setAdapter(textAdapter);
        final PageIndicatorView mIndicator = findViewById(R.id.indicator);
        mIndicator.setViewPager(mTextPager);
        mTextPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Only scrolling out of page 1 moves the button. With positionOffset 0.25 and a
                // pager bottom of 800 px, the button sits 600 px down and the indicator alpha is
                // 0.75; at offset 1 both reach 0.
                if (position == 1) {
                    start.setVisibility(View.VISIBLE);
                    start.setTranslationY(mTextPager.getBottom()
                            * (1.0f - positionOffset));
                    mIndicator.setAlpha(1.0f - positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }
        });

        touchInterceptorLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both pagers get the same event stream, and returning true consumes it, so views
                // under this layer never receive touches.
                mTutorialPager.onTouchEvent(event);
                mTextPager.onTouchEvent(event);
                return true;
            }
        });

        start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AboutServicesActivity.this.onBackPressed();
            }
        });

        // restore listeners
        if (savedInstanceState != null) {
            // After recreation the fragment manager brings back the scene fragments, but this new
            // transformer has no listeners yet, so each restored BaseSceneFragment is registered
            // with it; each one must implement SceneChangeListener or the cast throws.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseSceneFragment) {
                    sceneTransformer.addSceneChangeListener((SceneTransformer.SceneChangeListener) fragment);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the background restarts the tour at the first
        // page, with animation.
        goToPageZero();
    }

    /**
     * Navigate to scene 0.
     */
    public void goToPageZero() {
        mTutorialPager.setCurrentItem(0, true);
        mTextPager.setCurrentItem(0, true);
    }
}
