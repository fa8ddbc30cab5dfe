/*
 * Shows a single face candidate passed in through the arguments. An EmptyFace instance switches
 * the view to a no-more-faces message with a Done button, and that button reports back to the
 * hosting activity through the possibleMatchItem interface. Any other face has its thumbnail
 * loaded asynchronously into the circular image view. The host activity must implement the
 * interface or attachment fails.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.entities.EmptyFace;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rey.material.widget.Button;

import de.hdodenhof.circleimageview.CircleImageView;

public class PossibleMatchItemFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The hosting activity, cast in onAttach; onClick calls it when Done is pressed.
     */
    private possibleMatchItem listener;
    @BindView(R.id.img_selected_face)
    CircleImageView imgSelectedFace;
    @BindView(R.id.tv_no_more_faces)
    TextView tvNoMoreFaces;
    @BindView(R.id.btn_possible_match_done)
    Button btnDone;

    private AiFace aiFace;

    public CircleImageView getImgSelectedFace() {
        return imgSelectedFace;
    }

    public PossibleMatchItemFragment() {
        // Required empty public constructor
    }

    public interface possibleMatchItem {
        void onDoneClicked();
    }

    /**
     * Use this factory: onCreate reads "faceToMatch" from the arguments with no null check, so a
     * fragment built without arguments fails there.
     */
    public static PossibleMatchItemFragment newInstance(AiFace aiFace) {
        PossibleMatchItemFragment fragment = new PossibleMatchItemFragment();
        Bundle args = new Bundle();
        args.putSerializable("faceToMatch", aiFace);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface turns the cast failure into an
        // IllegalStateException naming the activity.
        try {
            listener = (possibleMatchItem) getActivity();
        } catch (ClassCastException e) {
            throw new IllegalStateException(getActivity().toString() + " must implement possibleMatchesresult");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        aiFace = (AiFace) getArguments().getSerializable("faceToMatch");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_possible_match_item, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The check is by type, so any EmptyFace shows the message and the button instead of a
        // thumbnail.
        if (aiFace instanceof EmptyFace) {
            imgSelectedFace.setVisibility(View.GONE);
            tvNoMoreFaces.setVisibility(View.VISIBLE);
            btnDone.setVisibility(View.VISIBLE);
            // The click listener is set only in this branch, so Done responds only when it is
            // visible.
            btnDone.setOnClickListener(this);
        } else {
            // Loads from aiFace.getFaceThumbPath() with the loader's face display options.
            loadFaceThumb(imgSelectedFace,aiFace);
            btnDone.setVisibility(View.GONE);
            tvNoMoreFaces.setVisibility(View.GONE);
            imgSelectedFace.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void loadFaceThumb(final CircleImageView imgAiFace, AiFace aiFace) {
        ImageLoadingUtility.getLoaderInstance(mContext).displayImage(aiFace.getFaceThumbPath(), imgAiFace,
                ImageLoadingUtility.getFacesDisplayOptions(mContext), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // The image is hidden when loading starts and shown again in
                        // onLoadingComplete only when a bitmap arrives; the failure and cancel
                        // callbacks set nothing.
                        imgAiFace.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            imgAiFace.setImageBitmap(bitmap);
                            imgAiFace.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Only the Done button id is handled; other views fall through without action.
        switch (view.getId()){
            case R.id.btn_possible_match_done:
                listener.onDoneClicked();
                break;
        }
    }
}
