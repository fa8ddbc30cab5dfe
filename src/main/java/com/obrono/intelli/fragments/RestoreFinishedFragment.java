/*
 * Shows a full-size preview of one restore item passed in the arguments under the key "file".
 * Folders show their drawable resource; any other file type has its medium thumbnail URL loaded
 * into the image view by the shared image loader. With no arguments, the image view is left empty.
 */
package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;

public class RestoreFinishedFragment extends BaseFragment {
    @BindView(R.id.iv_fullView)
    ImageView iv_fullView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fullview, viewGroup,
                false);
        ButterKnife.bind(this, view);
        Bundle mArgs = getArguments();
        if (mArgs != null) {
            // When arguments exist, this key must hold a non-null G9RestoreObject, because the
            // value is cast and used at once.
            G9RestoreObject temp = (G9RestoreObject) mArgs.getSerializable("file");
            if (temp.getFileType() == Enumeration.FileType.FOLDER) {
                iv_fullView.setImageResource(temp.getDrawableResID());
            } else {
                ImageLoadingUtility.getLoaderInstance(mContext).displayImage(temp.getMediumThumbURL(), iv_fullView);
            }

        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.registerScreen("Restore Complete Screen");

    }


}
