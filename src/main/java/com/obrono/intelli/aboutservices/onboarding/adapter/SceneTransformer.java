package com.obrono.intelli.aboutservices.onboarding.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Page transformer of the scene pager. The pager itself slides each scene page; every registered
 * scene is then told where its page is, so it can move its own layers at their own pace.
 */
public class SceneTransformer implements ViewPager.PageTransformer {

    /**
     * A scene that moves its layers with its page. The position is the pager's: 0 when the page
     * fills the pager, -1 one page to the left, 1 one page to the right.
     */
    public interface SceneChangeListener {
        void onSceneChanged(View page, float position);
    }

    private final List<SceneChangeListener> mSceneChangeListeners = new ArrayList<>();

    /**
     * Adding the same scene twice keeps one entry, so a scene is never moved twice per frame.
     */
    public void addSceneChangeListener(SceneChangeListener listener) {
        if (!mSceneChangeListeners.contains(listener)) {
            mSceneChangeListeners.add(listener);
        }
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Every scene hears about every page and acts only on its own.
        for (SceneChangeListener listener : mSceneChangeListeners) {
            listener.onSceneChanged(page, position);
        }
    }
}
