package com.obrono.intelli.aboutservices.onboarding.adapter;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obrono.intelli.R;
import com.obrono.intelli.aboutservices.onboarding.fragment.BaseSceneFragment;

/**
 * One scene fragment per page of the services tutorial, each with its image from
 * R.array.about_services_scene_images. TextPagerAdapter has one text page for each scene.
 */
public class ScenePagerAdapter extends FragmentPagerAdapter {

    private final int[] mSceneImages;
    private final SceneTransformer mSceneTransformer;

    public ScenePagerAdapter(Context context, FragmentManager fragmentManager,
                             SceneTransformer sceneTransformer) {
        super(fragmentManager);
        mSceneTransformer = sceneTransformer;

        TypedArray images = context.getResources().obtainTypedArray(R.array.about_services_scene_images);
        mSceneImages = new int[images.length()];
        for (int i = 0; i < mSceneImages.length; i++) {
            mSceneImages[i] = images.getResourceId(i, 0);
        }
        images.recycle();
    }

    /**
     * Runs only when the FragmentManager has no fragment for the page yet, so each new scene is
     * registered with the transformer here once.
     */
    @Override
    public Fragment getItem(int position) {
        BaseSceneFragment fragment = BaseSceneFragment.newInstance(mSceneImages[position]);
        mSceneTransformer.addSceneChangeListener(fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return mSceneImages.length;
    }
}
