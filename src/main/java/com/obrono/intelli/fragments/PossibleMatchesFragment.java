/*
 * Shows one face, taken from the "faceToMatch" argument, and pages through candidate matches that
 * PossibleMachFacesManager fetches for it. Skip shrinks the current candidate and moves on.
 * Combine flies a copy of the candidate into a horizontal strip, then adds it to
 * toCombineFaceList, to the strip adapter and to the first entry of
 * AIFacesBrowseFragment.relativeFacesStack. Tapping a face in the strip removes it from all three.
 * onDoneClicked or BackAndCombine sends the list to FacesActionManager and reports the outcome to
 * the host activity, which onAttach requires to implement possibleMatchesResult.
 */
package com.obrono.intelli.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.intelli.R;
import com.obrono.intelli.adapters.MatchesSlidePagerAdapter;
import com.obrono.intelli.adapters.SelectedPossibleMatchesAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.RequestServerHandler;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.EmptyFace;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.listeners.PossibleMatchesFragmentListener;
import com.obrono.intelli.managers.FacesActionManager;
import com.obrono.intelli.managers.PossibleMachFacesManager;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.DialogFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PossibleMatchesFragment extends BaseFragment implements PossibleMachFacesManager.PossibleMachFacesManagerListener,
        PossibleMatchesFragmentListener,
        SelectedPossibleMatchesAdapter.relatedFacesLoadListener,
        RecyclerViewClickListener,
        View.OnClickListener {

    /**
     * Overlay shown while the match request runs; made transparent in onViewCreated so the screen
     * behind stays visible.
     */
    @BindView(R.id.syncing_view)
    View mSyncingView;
    @BindView(R.id.img_selected_face)
    CircleImageView imgSelectedFace;
    /**
     * Pages of candidate faces; its touches are consumed, so it moves only through skipFace.
     */
    @BindView(R.id.pager)
    ViewPager mPager;
    @BindView(R.id.btn_possible_match_Item_close)
    ImageButton btnClose;
    @BindView(R.id.btn_possible_match_Item_skip)
    com.rey.material.widget.ImageButton btnSkip;
    @BindView(R.id.recycler_possible_faces)
    RecyclerView possibleFacesRecyclerView;
    @BindView(R.id.btn_possible_match_Item_combine)
    com.rey.material.widget.ImageButton btnCombine;
    /**
     * Target view whose width and screen centre set where the flying copy shrinks to.
     */
    @BindView(R.id.img_animation_face_to)
    CircleImageView img_animation_face_to;
    @BindView(R.id.img_animation_face)
    CircleImageView img_animation_face;
    /**
     * Copy of the current candidate that is moved and scaled during the combine animation;
     * onLoadSuccess hides it.
     */
    @BindView(R.id.img_animation_face_from)
    CircleImageView img_animation_face_from;
    private MatchesSlidePagerAdapter mPagerAdapter;
    private AiFace aiFace;
    private FacesActionManager facesActionManager;
    /**
     * Faces to send for combining; onViewCreated seeds it with the face being matched, so it holds
     * more than one entry only after a candidate is added.
     */
    private List<AiFace> toCombineFaceList;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Host activity cast in onAttach; every result and close request goes through it.
     */
    private possibleMatchesResult matchesresult;
    private SelectedPossibleMatchesAdapter selectedPossibleMatchesAdapter;
    private PossibleMachFacesManager possibleMachFacesManager;

    public PossibleMatchesFragment() {
    }

    /**
     * Runs the combine request as soon as the listener reports that selection is done.
     */
    @Override
    public void onDoneClicked() {
        combineFaces();
    }

    /**
     * Contract for the host: (true, combined face) on success, (false, null) on skip or failure,
     * and close() when the close button is pressed.
     */
    public interface possibleMatchesResult {
        void onPossibleMatchesDataChanged(boolean isSuccess, AiFace data);

        void close();
    }

    /**
     * our container activity must implement this interface in order to receive event callbacks
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast uses getActivity(); a host that does not implement the interface fails here
            // with IllegalStateException instead of failing later at the first callback.
            matchesresult = (possibleMatchesResult) getActivity();
        }
        catch (ClassCastException e) {
            throw new IllegalStateException(getActivity().toString() + " must implement possibleMatchesresult");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Horizontal, reversed and stacked from the end; addingFaceAnimationStart scrolls to the
        // last adapter position so the newest entry comes into view.
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayout.HORIZONTAL, false);
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.registerScreen("Possible Matches Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View mainView = LayoutInflater.from(mContext).inflate(R.layout.fragment_possible_matches, container, false);
        // Fills the @BindView fields; onViewCreated uses them, so it must run before that.
        ButterKnife.bind(this, mainView);

        return mainView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnCombine.setOnClickListener(this);
        btnSkip.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        mPagerAdapter = new MatchesSlidePagerAdapter(getChildFragmentManager());
        selectedPossibleMatchesAdapter = new SelectedPossibleMatchesAdapter(mContext, this, this);

        mPager.setAdapter(mPagerAdapter);

        possibleFacesRecyclerView.setLayoutManager(linearLayoutManager);
        possibleFacesRecyclerView.setAdapter(selectedPossibleMatchesAdapter);

        mSyncingView.setBackgroundColor(Color.TRANSPARENT);

        // Returning true consumes every touch, so the user cannot swipe between candidates.
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Needs a Serializable AiFace under "faceToMatch" in the arguments.
        aiFace = (AiFace) getArguments().getSerializable("faceToMatch");

        possibleMachFacesManager = new PossibleMachFacesManager(mContext, this);
        facesActionManager = new FacesActionManager(mContext);

        toCombineFaceList = new ArrayList<>();
        toCombineFaceList.add(aiFace);

        loadFaceThumb(imgSelectedFace, aiFace);

        // The buttons stay hidden until onRequestPossibleMachFacesSuccess has results to show.
        possibleMachFacesManager.requestPossibleMachFaces(true, aiFace);
        setButtonsVisibility(false);
    }

    private void showSyncingView() {
        mSyncingView.setVisibility(View.VISIBLE);
    }

    private void hideSyncingView() {
        mSyncingView.setVisibility(View.GONE);
    }

    private void loadFaceThumb(CircleImageView imgv, AiFace face) {
        ImageLoadingUtility.getLoaderInstance(mContext).displayImage(face.getFaceThumbPath(), imgv);
    }

    /**
     * Needs at least one added candidate besides the seeded face; with the seed alone it reports
     * (false, null) to the host without a request.
     */
    private void combineFaces() {
        if (toCombineFaceList.size() > 1) {
            vShowProgressDialog(getString(R.string.general_please_wait), false);
            facesActionManager.combineFaces(toCombineFaceList, new ResponseListener() {
                @Override
                public void onSuccessResponse(ServerResponse response) {
                    vRemoveProgressDialog();
                    // On success the response data is cast to the combined AiFace and passed up.
                    AiFace data = (AiFace) response.getData();
                    matchesresult.onPossibleMatchesDataChanged(true, data);
                }

                @Override
                public void onFailedResponse(ServerResponse response) {
                    super.onFailedResponse(response);
                    vRemoveProgressDialog();
                    // Only a service error with code 2017 gets the Retry/Skip dialog; Retry calls
                    // combineFaces again with the same list, and Skip reports (false, null).
                    if (response.getState() == ServerResponse.ResponseState.ServiceError && response.getServerErrorCode() == 2017) {
                        ShowDialog(getString(R.string.Combine_faces_error_dialog_title), getString(R.string.Combine_faces_error_dialog_msg),
                                getString(R.string.general_retry),
                                getString(R.string.general_Skip), new onDialogListener() {
                                    @Override
                                    public void onPositiveClickListener(DialogFragment dialog) {
                                        super.onPositiveClickListener(dialog);
                                        dialog.dismiss();
                                        combineFaces();
                                    }

                                    @Override
                                    public void onNegativeClickListener(DialogFragment dialog) {
                                        super.onNegativeClickListener(dialog);
                                        dialog.dismiss();
                                        matchesresult.onPossibleMatchesDataChanged(false, null);
                                    }
                                });

                    } else {
                        // Other failures go to the shared error handler, and the host hears
                        // (false, null) only after that handler finishes.
                        mRequestServerHandler.handleRequestErrors(response, new RequestServerHandler.onFinisheHandleErrorsListener() {
                            @Override
                            public void onHandleFinishedListener() {
                                matchesresult.onPossibleMatchesDataChanged(false, null);
                            }
                        });
                    }
                }
            }, RequestManager.SendResponseBroadcast.FALSE);
        } else {
            matchesresult.onPossibleMatchesDataChanged(false, null);
        }
        // Runs right after the request is sent, not on its response. It logs added faces as a
        // percentage of pager pages. For example, 3 listed faces (seed plus 2) over 5 pages gives
        // 2 * 100 / 5 = 40. The check avoids division by zero when the pager is empty.
        if (mPagerAdapter.getCount() != 0)
            mTracker.registerSettingChanged("Possible Matches", "Combine Faces", Long.valueOf((toCombineFaceList.size() - 1) * 100L / mPagerAdapter.getCount()));
    }

    /**
     * Besides the local list, the first DB index of the added face goes into both ID lists of the
     * first entry of the shared static stack, when that stack has one. removeNoMatchFaceAnimation
     * undoes the same two additions.
     */
    private void addFaceToCombineFaceList(AiFace addedFace) {
        toCombineFaceList.add(addedFace);
        if (AIFacesBrowseFragment.relativeFacesStack != null && AIFacesBrowseFragment.relativeFacesStack.size() > 0) {
            AIFacesBrowseFragment.relativeFacesStack.get(0).getCombinedFacesIDs().add((String) addedFace.getFaceDBIndex().get(0));
            AIFacesBrowseFragment.relativeFacesStack.get(0).getFaceDBIndex().add((String) addedFace.getFaceDBIndex().get(0));
        }
    }

    /**
     * True when index is the pager's last page, e.g. index 4 with 5 pages.
     */
    private boolean checkLastPagerItem(int index) {
        if (index == (mPagerAdapter.getCount() - 1)) {
            return true;
        } else
            return false;
    }

    public void BackAndCombine() {
        combineFaces();
    }

    /**
     * INVISIBLE rather than GONE, so the buttons keep their space in the layout.
     */
    private void setButtonsVisibility(boolean visible) {
        if (visible) {
            btnCombine.setVisibility(View.VISIBLE);
            btnSkip.setVisibility(View.VISIBLE);
        } else {
            btnCombine.setVisibility(View.INVISIBLE);
            btnSkip.setVisibility(View.INVISIBLE);
        }
    }

    private void showNoMatchesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.no_possible_matches_error_msg);
        builder.setTitle(R.string.no_possible_matches_error_title);
        // Not cancelable, so OK is the only way out, and OK finishes the host activity.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.general_OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().finish();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

        // getButton is read after show(), when the dialog's buttons exist; the null check covers a
        // missing button.
        Button buttonbackground = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (buttonbackground != null) {
            buttonbackground.setTextColor(ContextCompat.getColor(mContext, R.color.defaultAccentColor));
        }
    }

    public void skipNoMatchFaceAnimation() {
        try {
            MatchesSlidePagerAdapter mPagerAdapter = (MatchesSlidePagerAdapter) this.mPagerAdapter;
            // instantiateItem on an existing position returns the page fragment that is already
            // showing, whose image is then animated.
            PossibleMatchItemFragment matchItemFragment = (PossibleMatchItemFragment) mPagerAdapter.instantiateItem(mPager, mPager.getCurrentItem());

            final CircleImageView original = matchItemFragment.getImgSelectedFace();

            // Shrinks and fades the current candidate over 250 ms. Skip is disabled while it runs,
            // and the page advances on end or cancel.
            original.animate()
                    .scaleX(0)
                    .scaleY(0)
                    .alpha(0)
                    .setDuration(250)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            original.setVisibility(View.VISIBLE);
                            btnSkip.setClickable(false);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            original.setVisibility(View.GONE);
                            skippingFaceAnimationEnd();
                            btnSkip.setClickable(true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            original.setVisibility(View.GONE);
                            skippingFaceAnimationEnd();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .start();
        } catch (Exception ex) {
            // If the page or its image cannot be reached, the page advances without animating.
            skippingFaceAnimationEnd();
        }
    }

    /**
     * Advances one page. On the last page it first hides the buttons and appends an EmptyFace
     * page. For example, with 4 pages and current item 3, an empty fifth page is added and shown,
     * leaving nothing more to skip or combine.
     */
    private void skipFace(int currentItem) {
        if (!checkLastPagerItem(currentItem)) {
            mPager.setCurrentItem(currentItem + 1, true);
        } else {
            btnSkip.setClickable(false);
            setButtonsVisibility(false);
            mPagerAdapter.addFaces(new EmptyFace());
            mPager.setCurrentItem(currentItem + 1, true);
        }
    }

    /**
     * Reads the current candidate before skipFace, because skipFace changes the current item. The
     * candidate is added to both the combine list and the strip, and both buttons become clickable
     * again.
     */
    public void addingFaceAnimationEnd() {
        addFaceToCombineFaceList(mPagerAdapter.getCurrentFacePosition(mPager.getCurrentItem()));
        addFaceToSelectedList(mPagerAdapter.getCurrentFacePosition(mPager.getCurrentItem()));
        btnCombine.setClickable(true);
        btnSkip.setClickable(true);
        skipFace(mPager.getCurrentItem());
    }

    /**
     * An EmptyFace holder takes the new slot in the strip while the copy flies in; onItemClicked
     * ignores such holders.
     */
    public void addingFaceAnimationStart() {
        selectedPossibleMatchesAdapter.addEmptyHolder(new EmptyFace());
        possibleFacesRecyclerView.smoothScrollToPosition(selectedPossibleMatchesAdapter.getItemCount() - 1);
    }

    private void skippingFaceAnimationEnd() {
        skipFace(mPager.getCurrentItem());
    }

    @Override
    public void onRequestPossibleMachFacesStarted(boolean isRefresh) {
        showSyncingView();
    }

    @Override
    public void onRequestPossibleMachFacesSuccess(List<AiFace> faces, boolean isRefresh) {
        // An empty result is handled like a failed request: the no-matches dialog, which ends the
        // activity.
        if (faces.isEmpty()) {
            hideSyncingView();
            showNoMatchesDialog();
        } else {
            setButtonsVisibility(true);
            // The buttons are shown only when at least one candidate exists.
            mPagerAdapter.setFacesList(faces);
            hideSyncingView();
        }
    }

    @Override
    public void onRequestPossibleMachFacesFailed(ServerResponse response, boolean isRefresh) {
        hideSyncingView();
        showNoMatchesDialog();
    }

    @Override
    public boolean onItemLongClicked(View v) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: close goes to the host, skip runs the shrink animation, and
        // combine runs the fly-in animation.
        switch (v.getId()) {
            case R.id.btn_possible_match_Item_close:
                matchesresult.close();
                break;
            case R.id.btn_possible_match_Item_skip:
                skipNoMatchFaceAnimation();
                break;
            case R.id.btn_possible_match_Item_combine:
                animAddingFaceToList();
                break;
        }
    }

    @Override
    public void onItemClicked(View v) {

        // A view whose tag holds a View is treated as a child of that row, so the tagged row view
        // is used; otherwise the clicked view is taken as the row.
        View clickedView = v.getTag() != null && v.getTag() instanceof View ? (View) v.getTag() : v;
        int position = possibleFacesRecyclerView.getChildAdapterPosition(clickedView);
        // NO_POSITION means the view is no longer bound to an adapter item.
        if (position != RecyclerView.NO_POSITION) {
            if (selectedPossibleMatchesAdapter.getItem(position) instanceof EmptyFace)
                return;
            removeNoMatchFaceAnimation((CircleImageView) clickedView.findViewById(R.id.img_ai_selected_match),
                    (CircleImageView) clickedView.findViewById(R.id.closeIcon), position);
        }
    }

    @Override
    public void onItemCliked(View v, final RecyclerView.Adapter adapter, final int position, final int id) {
    }

    @Override
    public void onItemLongClicked(View v, final RecyclerView.Adapter adapter, final int position) {
    }

    /**
     * Starts a 250 ms shrink of the tapped thumbnail, but removes the face from the list, the
     * shared stack and the adapter at once, without waiting for the animation. Animation errors
     * are swallowed so the removal still happens.
     */
    private void removeNoMatchFaceAnimation(final CircleImageView circleImageView, CircleImageView closeIcon, int position) {

        final AiFace selectedFace = (AiFace) selectedPossibleMatchesAdapter.getItem(position);

        try {
            circleImageView.animate()
                    .scaleX(0)
                    .scaleY(0)
                    .alpha(0)
                    .setDuration(250)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            circleImageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();

        } catch (Exception ex) {
        }

        // Removes the face by equality from the combine list, then its first DB index from both ID
        // lists of the shared stack's first entry.
        toCombineFaceList.remove(selectedFace);
        if (AIFacesBrowseFragment.relativeFacesStack != null && AIFacesBrowseFragment.relativeFacesStack.size() > 0) {
            String removedIndex = (String) selectedFace.getFaceDBIndex().get(0);
            AIFacesBrowseFragment.relativeFacesStack.get(0).getCombinedFacesIDs().remove(removedIndex);
            AIFacesBrowseFragment.relativeFacesStack.get(0).getFaceDBIndex().remove(removedIndex);
        }
        selectedPossibleMatchesAdapter.removeItem(selectedFace);
    }

    /**
     * Places the copy over the candidate image. The left/top of the pager plus the image's
     * left/top give its position, and it takes the image's drawable, scale 1 and size. If any step
     * throws, the add completes without animation.
     */
    private void animAddingFaceToList() {
        try {
            MatchesSlidePagerAdapter mPagerAdapter = (MatchesSlidePagerAdapter) this.mPagerAdapter;
            PossibleMatchItemFragment matchItemFragment = (PossibleMatchItemFragment) mPagerAdapter.instantiateItem(mPager, mPager.getCurrentItem());

            CircleImageView imgSelectPossibleFace = matchItemFragment.getImgSelectedFace();

            img_animation_face_from.setImageDrawable(imgSelectPossibleFace.getDrawable());
            img_animation_face_from.setX(mPager.getLeft() + imgSelectPossibleFace.getLeft());
            img_animation_face_from.setY(mPager.getTop() + imgSelectPossibleFace.getTop());
            img_animation_face_from.setScaleX((float) 1);
            img_animation_face_from.setScaleY((float) 1);
            img_animation_face_from.clearAnimation();

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_animation_face_from.getLayoutParams();
            params.width = imgSelectPossibleFace.getWidth();
            params.height = imgSelectPossibleFace.getHeight();

            addingFaceToListAnimation(imgSelectPossibleFace, img_animation_face_from, params.width);
        } catch (Exception ex) {
            addingFaceAnimationEnd();
        }
    }

    private void addingFaceToListAnimation(final CircleImageView original,
                                           CircleImageView clone,
                                           float fromFaceWidth) {

        // Ratio of target width to source width; e.g. a 48 px target and a 192 px source give
        // 0.25.
        float SCALE_RATIO = img_animation_face_to.getWidth() / fromFaceWidth;

        int[] location = new int[2];
        clone.getLocationOnScreen(location);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) clone.getLayoutParams();
        // Centre points come from on-screen positions plus half the layout-param size. For
        // example, a copy centred at (300, 800) and a target at (100, 1500) translate by (-200,
        // +700).
        int fromX = location[0] + clone.getLayoutParams().width / 2;
        int fromY = location[1] + clone.getLayoutParams().height / 2;


        int[] cloneToLocation = new int[2];
        img_animation_face_to.getLocationOnScreen(cloneToLocation);
        int toX = cloneToLocation[0] + img_animation_face_to.getLayoutParams().width / 2;
        int toY = cloneToLocation[1] + img_animation_face_to.getLayoutParams().height / 2;

        clone.animate()
                .scaleX(SCALE_RATIO)
                .scaleY(SCALE_RATIO)
                .translationXBy(toX - fromX)
                .translationYBy(toY - fromY)
                .setDuration(250)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Both buttons are locked until addingFaceAnimationEnd so a second tap
                        // cannot start an overlapping add; the original image is hidden so only
                        // the copy is seen moving.
                        btnCombine.setClickable(false);
                        btnSkip.setClickable(false);
                        addingFaceAnimationStart();
                        img_animation_face_from.setVisibility(View.VISIBLE);
                        original.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        addingFaceAnimationEnd();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Cancel completes the add the same way as a normal end, so the face is
                        // never lost.
                        addingFaceAnimationEnd();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    private void addFaceToSelectedList(AiFace face) {
        selectedPossibleMatchesAdapter.addAdapterData(face);
    }

    /**
     * Called by the strip adapter when an item's image has loaded; only then is the flying copy
     * hidden, so it covers the slot until the real thumbnail is drawn.
     */
    @Override
    public void onLoadSuccess(View v) {
        img_animation_face_from.setVisibility(View.GONE);
    }

}
