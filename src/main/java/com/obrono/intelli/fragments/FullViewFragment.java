/*
 * Shows one restore item full-screen in a GestureImageView. A folder item shows its drawable
 * resource and loads nothing. Any other item loads its medium thumbnail first and then, once that
 * completes, loads its large thumbnail into the same view with the large-thumb display options.
 * The loading view stays visible from the start of the medium load until the large load ends in
 * any way, or until the medium load fails or is cancelled.
 */
package com.obrono.intelli.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.obrono.intelligentgallery.lib.views.GestureImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class FullViewFragment extends BaseFragment {

    @BindView(R.id.iv_fullView)
    GestureImageView iv_fullView;

    @BindView(R.id.full_view_fragment_root)
    View mRootView;

    @BindView(R.id.img_loading_view_full)
    View mLoadingView;

    /**
     * The medium listener chains into the large load; the large listener only hides the loading
     * view.
     */
    ImageLoadingListener mMediumImageLoadListener;
    ImageLoadingListener mLargeImageLoadListener;

    /**
     * Taken from the "file" argument; it stays null when there are no arguments, and then the view
     * shows nothing.
     */
    G9RestoreObject mCurrentRestoreObject = null;

    private DisplayImageOptions mLargeThumbDisplayOptions;

    public FullViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMediumLoadListener();
        initLargeLoadListener();
        // These options are passed only to the large-thumbnail request.
        mLargeThumbDisplayOptions = ImageLoadingUtility.getDiscoverLargeThumbOptions(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fullview, container, false);
        ButterKnife.bind(this, rootView);
        Bundle args = getArguments();
        if (args != null) {
            mCurrentRestoreObject = (G9RestoreObject) args.getSerializable("file");
            // Folders show a fixed drawable, so the loading view is never shown for them.
            if (mCurrentRestoreObject.getFileType() == Enumeration.FileType.FOLDER) {
                iv_fullView.setImageResource(mCurrentRestoreObject.getDrawableResID());
                return rootView;
            } else {
                ImageLoadingUtility.getLoaderInstance(mContext).displayImage(mCurrentRestoreObject.getMediumThumbURL(), iv_fullView, mMediumImageLoadListener);
            }
        }

        return rootView;
    }


    /**
     * Gives callers the image view; it is null until onCreateView binds it.
     */
    public GestureImageView getImageView() {
        return iv_fullView;
    }


    private void initMediumLoadListener() {
        mMediumImageLoadListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Loading view is hidden on failure and cancel, since no large image will be
                // requested then.
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A new large listener is made for each completed medium load.
                initLargeLoadListener();
                // Loads into the same image view, so the large image replaces the medium one.
                ImageLoadingUtility.getLoaderInstance(mContext).displayImage(mCurrentRestoreObject.getLargeThumbURL(), iv_fullView, mLargeThumbDisplayOptions, mLargeImageLoadListener);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                mLoadingView.setVisibility(View.GONE);
            }
        };
    }


    private void initLargeLoadListener() {
        mLargeImageLoadListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                mLoadingView.setVisibility(View.GONE);
            }
        };
    }


}
