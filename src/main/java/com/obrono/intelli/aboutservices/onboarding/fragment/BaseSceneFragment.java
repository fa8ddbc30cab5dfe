package com.obrono.intelli.aboutservices.onboarding.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obrono.intelli.R;
import com.obrono.intelli.aboutservices.onboarding.adapter.SceneTransformer;
import com.obrono.intelli.aboutservices.onboarding.helper.ViewHelper;

/**
 * One scene of the services tutorial: an image on a round backdrop. While its page slides, the
 * two layers lag behind the page at different paces, so the image seems to float above the
 * backdrop, and both fade out as the page leaves.
 */
public class BaseSceneFragment extends Fragment implements SceneTransformer.SceneChangeListener {

    private static final String ARG_IMAGE = "scene_image";

    /** Share of the page's travel each layer gives back: the backdrop lags most, so it looks farthest. */
    private static final float BACKDROP_LAG = 0.75f;
    private static final float IMAGE_LAG = 0.5f;

    private View mBackdropLayer;
    private ImageView mImageLayer;

    public BaseSceneFragment() {
        // Required empty public constructor
    }

    public static BaseSceneFragment newInstance(int imageRes) {
        BaseSceneFragment fragment = new BaseSceneFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE, imageRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_services_scene, container, false);
        mBackdropLayer = view.findViewById(R.id.about_services_scene_backdrop);
        mImageLayer = (ImageView) view.findViewById(R.id.about_services_scene_image);
        if (getArguments() != null) {
            mImageLayer.setImageResource(getArguments().getInt(ARG_IMAGE));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBackdropLayer = null;
        mImageLayer = null;
    }

    @Override
    public void onSceneChanged(View page, float position) {
        if (page != getView() || mImageLayer == null || getActivity() == null) {
            return;
        }
        // Pages further than one page away are off screen and keep their layers where they were.
        if (position <= -1f || position >= 1f) {
            return;
        }
        // The page slides by one display width per page; each layer is pushed back against it
        // by its share of that distance.
        float pageTravel = position * ViewHelper.getDisplaySize(getActivity()).x;
        mBackdropLayer.setTranslationX(-pageTravel * BACKDROP_LAG);
        mImageLayer.setTranslationX(-pageTravel * IMAGE_LAG);

        float shown = 1f - Math.abs(position);
        mBackdropLayer.setAlpha(shown);
        mImageLayer.setAlpha(shown);
    }
}
