/*
 * Lists the photos that show one face, or a chosen set of faces together, and offers the actions
 * that change that face. The faces in view live in relativeFacesStack: onCreate seeds it from the
 * argument, a tap on the related-faces strip pushes a face, back pops one, and a merge from the
 * possible-matches screen replaces the whole stack. Every change to the stack goes through
 * onStackChanged, which retitles the action bar, rebuilds the menu, reloads the photo list through
 * addFiltersToRequest and asks AiFacesManager again for faces related to the new stack. The
 * rename, hide, split and merge actions always act on the first face of the stack and appear only
 * while it is alone.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.intelli.R;
import com.obrono.intelli.activities.AIActivity;
import com.obrono.intelli.activities.PossibleMatchesActivity;
import com.obrono.intelli.adapters.RelativeAIFacesRecyclerAdapter;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.AiFacesManager;
import com.obrono.intelli.managers.FacesActionManager;
import com.obrono.intelli.utility.AppUtil;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.DialogFragment;
import com.thair.customviews.bottommenufilters.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The photos of one face (argument "SelectedFace"), listed by BaseDiscoverFragment through the
 * face search (SearchFiles with FaceDBIDs). Above the grid, the faces that share photos with it
 * (AiFacesManager.requestRelativeFaces); tapping one narrows the photos to those showing every
 * face picked so far (relativeFacesStack), and back steps out again. The menu renames, hides or
 * shows, splits a merged face, and opens PossibleMatchesActivity to merge it with its possible
 * matches. Any change to the face sets shouldRefreshFaces, so the faces list reloads on the way
 * back.
 */
public class AIFacesBrowseFragment extends BaseDiscoverFragment implements AiFacesManager.AiFacesListener,
        RelativeAIFacesRecyclerAdapter.relatedFacesLoadListener {

    /**
     * The faces whose shared photos are shown: the selected face first, then each related face
     * the user stepped into. PossibleMatchesFragment adds merged indices to the first one.
     */
    public static List<AiFace> relativeFacesStack = new ArrayList<>();

    /**
     * Set when the face was renamed, hidden, merged or split, or its photos deleted.
     */
    public boolean shouldRefreshFaces = false;

    /**
     * Taken from the argument, and replaced by the face the server kept after a merge.
     */
    private AiFace selectedFace;
    private AiFacesManager relatedFacesManager;
    private FacesActionManager facesActionManager;
    private RelativeAIFacesRecyclerAdapter relatedFacesAdapter;
    private View relatedFacesHeader;
    private RecyclerView relatedFacesRecycler;
    private TextView tvRelatedFacesTitle;
    /**
     * Keeps OnUpdateView, which runs on every resume, from asking for related faces again; a
     * failed request clears it so the next update retries.
     */
    private boolean relatedFacesRequested = false;

    public AIFacesBrowseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("SelectedFace")) {
            selectedFace = (AiFace) bundle.getSerializable("SelectedFace");
        }
        // A new list on each create, so a stack left in the static field by an earlier screen is
        // dropped. Without the argument the stack stays empty, and the title and related-faces
        // request then do nothing.
        relativeFacesStack = new ArrayList<>();
        if (selectedFace != null) {
            relativeFacesStack.add(selectedFace);
        }
        relatedFacesManager = new AiFacesManager(mContext, this);
        facesActionManager = new FacesActionManager(mContext);
        // The strip reacts only to plain clicks; the other three click callbacks are left empty or
        // return false. Passing this as the load listener makes the adapter call onLoadSuccess.
        relatedFacesAdapter = new RelativeAIFacesRecyclerAdapter(mContext, new RecyclerViewClickListener() {
            @Override
            public void onItemClicked(View v) {
                onRelatedFaceClicked(v);
            }

            @Override
            public void onItemCliked(View v, RecyclerView.Adapter adapter, int itemViewType, int position) {
            }

            @Override
            public boolean onItemLongClicked(View v) {
                return false;
            }

            @Override
            public void onItemLongClicked(View v, RecyclerView.Adapter adapter, int position) {
            }
        }, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done on every resume, so the title is set again when the user returns from another
        // screen.
        OnUpdateView();
    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        updateTitle();
        if (!relatedFacesRequested) {
            requestRelatedFaces();
        }
        // When the host reports that files were deleted elsewhere, the photo list reloads and the
        // faces list is marked for refresh; updateFilesAfterDelete gets false here, where
        // notifyFilesDeleted passes true.
        if (viewsListener != null && viewsListener.shouldUpdateTab()) {
            shouldRefreshFaces = true;
            requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
            viewsListener.updateFilesAfterDelete(false);
        }
    }

    // region BaseDiscoverFragment hooks

    @Override
    protected List<Filter> initFilters() {
        // This screen has no bottom filters.
        return null;
    }

    @Override
    protected View getAdditionalHeaderContentView() {
        // Built each time the base asks for header content. It starts visible only if the adapter
        // already holds related faces, as when the view is built again after they arrived;
        // otherwise onRequestAIFacesSuccess reveals it.
        relatedFacesHeader = LayoutInflater.from(mContext).inflate(R.layout.header_ai_faces_browse, null, false);
        tvRelatedFacesTitle = (TextView) relatedFacesHeader.findViewById(R.id.tv_relative_faces_title);
        relatedFacesRecycler = (RecyclerView) relatedFacesHeader.findViewById(R.id.recycler_relative_faces);
        relatedFacesRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        relatedFacesRecycler.setAdapter(relatedFacesAdapter);
        relatedFacesHeader.setVisibility(relatedFacesAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        return relatedFacesHeader;
    }

    /**
     * Every request lists only the photos that show all the faces of the stack.
     */
    @Override
    protected void addFiltersToRequest() {
        // Called before each listing request, so a changed stack takes effect on the next reload.
        mDiscoverListingManager.setFaceSciDBIDs(getStackFaceDBIDs());
    }

    @Override
    protected void handleBackPressed() {
    }

    @Override
    public String getAnalyticsCurrentPageName() {
        return "AI Faces Browse Screen";
    }

    @Override
    public String getAnalyticsCurrentPageCategory() {
        return "Faces Browse";
    }

    @Override
    public void onChangeConnectivityType(int connectionType) {
    }

    @Override
    public void OnBackupStatusUpdate(BackupStatus status, Enumeration.FileType fileType, String fileName, long uploadTypeOrFileSpace) {
    }

    @Override
    protected void requestDiscoverData(boolean append, boolean retry, Enumeration.FileTypeFlags header) {
        // Offline, only a toast is shown and no request is made, so the photos already listed stay
        // on screen.
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            showToast(getString(R.string.connection_NoInternetConnection));
            return;
        }
        super.requestDiscoverData(append, retry, header);
    }

    @Override
    protected void notifyFilesDeleted(List<G9DiscoverObject> discoverObject) {
        super.notifyFilesDeleted(discoverObject);
        // The host gets the deleted files as paths, collected in the order they were deleted.
        ArrayList<String> list = new ArrayList<>();
        for (G9DiscoverObject obj : discoverObject) {
            list.add(obj.getFilePath());
        }
        // The face's photo count changed; with none left the face may be gone.
        shouldRefreshFaces = true;
        viewsListener.updateFilesAfterDelete(true);
        viewsListener.fillDeletedFilesList(list);
    }

    // endregion

    private List<List<String>> getStackFaceDBIDs() {
        // One inner list per stack face, each holding all of that face's indices. For example a
        // merged face with indices [u1, m1] and then a plain face with index u2 give [[u1, m1],
        // [u2]].
        List<List<String>> faceDBIDs = new ArrayList<>();
        for (AiFace face : relativeFacesStack) {
            // A face with merged indices contributes them all, copied so later edits to the face
            // do not alter a list already handed out; any other face contributes only its own
            // unique index.
            if (face.getFaceDBIndex() != null && !face.getFaceDBIndex().isEmpty()) {
                faceDBIDs.add(new ArrayList<>(face.getFaceDBIndex()));
            } else {
                List<String> single = new ArrayList<>();
                single.add(face.getUniqueDBIndex());
                faceDBIDs.add(single);
            }
        }
        return faceDBIDs;
    }

    /**
     * A null or empty name shows as the unnamed-face string.
     */
    private String getFaceTitle(AiFace face) {
        return AppUtil.isNullOrEmpty(face.getFaceName()) ? getString(R.string.ai_face_unnamed) : face.getFaceName();
    }

    private void updateTitle() {
        // Only the fragment the host currently shows writes the action bar title, so a page kept
        // alive behind another does not overwrite it.
        if (getActivity() == null || relativeFacesStack.isEmpty()) return;
        if (viewsListener != null && viewsListener.getCurrentFragment() != this) return;
        StringBuilder title = new StringBuilder();
        for (AiFace face : relativeFacesStack) {
            // Names are joined in stack order, e.g. a stack of Anna then an unnamed face gives
            // "Anna & " followed by the unnamed string.
            if (title.length() > 0) {
                title.append(" & ");
            }
            title.append(getFaceTitle(face));
        }
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(title.toString());
    }

    // region related faces

    private void requestRelatedFaces() {
        // With an empty stack or no connection nothing is sent and the flag stays false, so a
        // later OnUpdateView tries again.
        if (relativeFacesStack.isEmpty() || !AppUtil.isInternetConnectionsAvailble(mContext)) return;
        relatedFacesRequested = true;
        // The related faces are looked up for the whole stack, so after each step they narrow
        // along with the photos.
        relatedFacesManager.requestRelativeFaces(getStackFaceDBIDs());
    }

    private void onRelatedFaceClicked(View view) {
        if (relatedFacesRecycler == null) return;
        // A view being removed or not yet laid out has no adapter position, and its click is
        // ignored.
        int position = relatedFacesRecycler.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        AiFace face = (AiFace) relatedFacesAdapter.getItem(position);
        relativeFacesStack.add(face);
        onStackChanged();
    }

    /**
     * The menu is rebuilt because which actions show depends on the stack size; photos and related
     * faces are both requested for the new stack.
     */
    private void onStackChanged() {
        updateTitle();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
        requestRelatedFaces();
    }

    @Override
    public void onRequestAIFacesStarted(boolean fullRefresh) {
    }

    @Override
    public void onRequestAIFacesSuccess(List<AiFace> aiFacesList, boolean fullRefresh) {
        // The manager's related-face indices go to the adapter together with the faces.
        relatedFacesAdapter.setAdapterData(aiFacesList, relatedFacesManager.getRelatedFacesDBIDs());
        if (relatedFacesHeader != null) {
            // An empty result hides the whole header instead of showing an empty strip.
            relatedFacesHeader.setVisibility(aiFacesList.isEmpty() ? View.GONE : View.VISIBLE);
            tvRelatedFacesTitle.setText(R.string.ai_faces_related_title);
            // Every new list is shown from its start, since the previous scroll position belongs
            // to the old stack.
            relatedFacesRecycler.scrollToPosition(0);
        }
    }

    @Override
    public void onRequestAIFacesFailed(ServerResponse response, boolean fullRefresh) {
        // Cleared so the next OnUpdateView or stack change asks again.
        relatedFacesRequested = false;
        // Faces from an earlier successful request stay on screen; the header hides only when
        // there is nothing to show.
        if (relatedFacesHeader != null && relatedFacesAdapter.getItemCount() == 0) {
            relatedFacesHeader.setVisibility(View.GONE);
        }
    }

    /**
     * The first related face has its picture: the strip fades in.
     */
    @Override
    public void onLoadSuccess(View view) {
        // Runs only while the strip is not fully opaque, so pictures that load later do not
        // restart the fade.
        if (relatedFacesRecycler != null && relatedFacesRecycler.getAlpha() < 1f) {
            relatedFacesRecycler.animate().alpha(1f).setDuration(300).start();
        }
    }

    // endregion

    // region face actions

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so this screen's menu replaces whatever items the menu already held.
        menu.clear();
        inflater.inflate(R.menu.ai_face_browse_menu, menu);
        // The face actions are for the selected face alone, not for a set of faces.
        boolean singleFace = relativeFacesStack.size() == 1;
        menu.findItem(R.id.action_face_rename).setVisible(singleFace);
        menu.findItem(R.id.action_face_possible_matches).setVisible(singleFace);
        MenuItem hideItem = menu.findItem(R.id.action_face_hide_show);
        hideItem.setVisible(singleFace);
        if (singleFace) {
            // The item names the opposite of the current state: a hidden face offers show, a
            // visible one hide.
            hideItem.setTitle(getString(relativeFacesStack.get(0).isHidden() ? R.string.ai_face_show : R.string.ai_face_hide));
        }
        // Split is offered only for a face that has other faces merged into it.
        menu.findItem(R.id.action_face_uncombine).setVisible(singleFace && relativeFacesStack.get(0).isFaceCombined());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh_data:
                // A manual refresh reloads the related faces as well as the photos.
                onRefresh();
                requestRelatedFaces();
                return true;
            case R.id.acton_sort:
                handleSortClick(true);
                return true;
            case R.id.action_face_rename:
                renameFace();
                return true;
            case R.id.action_face_hide_show:
                hideShowFace();
                return true;
            case R.id.action_face_uncombine:
                confirmUnCombineFace();
                return true;
            case R.id.action_face_possible_matches:
                // Merging needs the server, so without a connection the screen does not open.
                if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
                    showToast(getString(R.string.connection_NoInternetConnection));
                } else {
                    // onActivityResult below handles the result under POSSIBLE_MATCHES_REQUEST.
                    PossibleMatchesActivity.startActivityForResult(getActivity(), relativeFacesStack.get(0));
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void renameFace() {
        final AiFace face = relativeFacesStack.get(0);
        // A null name is replaced with an empty one before the dialog gets the face.
        if (face.getFaceName() == null) {
            face.setFaceName("");
        }
        AppUtil.showEditNameDialog(this, 0, face, new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                // The dialog's response carries the new name as a String; the local face and the
                // title change only after that success.
                face.setFaceName((String) response.getData());
                shouldRefreshFaces = true;
                updateTitle();
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                super.onFailedResponse(response);
                mRequestServerHandler.handleRequestErrors(response);
            }
        });
    }

    private void hideShowFace() {
        final AiFace face = relativeFacesStack.get(0);
        // The request asks for the opposite of the face's current state.
        final boolean hide = !face.isHidden();
        List<String> faceIDs = new ArrayList<>();
        faceIDs.add(face.getFaceID());
        // One entry for the one face, from its unique index to its user id.
        HashMap<String, Integer> uniqueDBIndexAndUserID = new HashMap<>();
        uniqueDBIndexAndUserID.put(face.getUniqueDBIndex(), face.getUserID());
        vShowProgressDialog(getString(R.string.general_please_wait), false);
        facesActionManager.hideShowFace(faceIDs, uniqueDBIndexAndUserID,
                hide ? Enumeration.FacesVisibility.Hide : Enumeration.FacesVisibility.Show, new ResponseListener() {
                    @Override
                    public void onSuccessResponse(ServerResponse response) {
                        vRemoveProgressDialog();
                        // The local flag flips only after the server agreed, and the rebuilt menu
                        // then shows the opposite action.
                        face.setHidden(hide);
                        shouldRefreshFaces = true;
                        showToast(getString(hide ? R.string.ai_face_hidden_msg : R.string.ai_face_shown_msg));
                        if (getActivity() != null) {
                            getActivity().invalidateOptionsMenu();
                        }
                    }

                    @Override
                    public void onFailedResponse(ServerResponse response) {
                        super.onFailedResponse(response);
                        vRemoveProgressDialog();
                        mRequestServerHandler.handleRequestErrors(response);
                    }
                });
    }

    private void confirmUnCombineFace() {
        // Only the positive button goes on to the split; cancel just closes the dialog.
        ShowDialog(getString(R.string.ai_face_uncombine_title), getString(R.string.ai_face_uncombine_msg),
                getString(R.string.ai_face_uncombine), getString(R.string.general_Cancel), new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(DialogFragment dialog) {
                        super.onPositiveClickListener(dialog);
                        dialog.dismiss();
                        unCombineFace();
                    }

                    @Override
                    public void onNegativeClickListener(DialogFragment dialog) {
                        super.onNegativeClickListener(dialog);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Splits off every face that was merged into the selected one; the selected face keeps only
     * its own index.
     */
    private void unCombineFace() {
        final AiFace face = relativeFacesStack.get(0);
        List<String> faceIDs = new ArrayList<>();
        faceIDs.add(face.getFaceID());
        // The own index is removed from a copy of all indices, leaving the merged ones; for
        // example [u, m1, m2] becomes [m1, m2], with u sent on its own.
        List<String> combinedIndices = new ArrayList<>(face.getFaceDBIndex());
        combinedIndices.remove(face.getUniqueDBIndex());
        vShowProgressDialog(getString(R.string.general_please_wait), false);
        facesActionManager.unCombineFace(faceIDs, combinedIndices, face.getUniqueDBIndex(), face.getUserID(), new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                vRemoveProgressDialog();
                // After success the face holds only its own index, so the next listing shows only
                // its own photos.
                List<String> ownIndex = new ArrayList<>();
                ownIndex.add(face.getUniqueDBIndex());
                face.setFaceDBIndex(ownIndex);
                face.setCombinedFacesIDs(new ArrayList<>(ownIndex));
                face.setCombined(false);
                shouldRefreshFaces = true;
                // Rebuilds the menu, which drops the split item, and reloads photos and related
                // faces for the single index.
                onStackChanged();
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                super.onFailedResponse(response);
                vRemoveProgressDialog();
                mRequestServerHandler.handleRequestErrors(response);
            }
        });
    }

    /**
     * The possible-matches screen merged faces into this one: the merged face (which may be
     * another of the merged faces, the one the server kept) takes the selected face's place with
     * all the merged indices.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AIActivity.POSSIBLE_MATCHES_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Missing data or a missing extra leaves combinedFace null; the list then still
                // reloads with the current stack.
                AiFace combinedFace = data == null ? null : (AiFace) data.getSerializableExtra(PossibleMatchesActivity.EXTRA_COMBINED_FACE);
                if (combinedFace != null) {
                    // The combined ids become the face's indices, so getStackFaceDBIDs asks for
                    // the photos of every merged face.
                    if (combinedFace.getCombinedFacesIDs() != null && !combinedFace.getCombinedFacesIDs().isEmpty()) {
                        combinedFace.setFaceDBIndex(new ArrayList<>(combinedFace.getCombinedFacesIDs()));
                    }
                    combinedFace.setCombined(combinedFace.isFaceCombined());
                    selectedFace = combinedFace;
                    // Any related faces the user had stepped into are dropped; the merged face
                    // stands alone again.
                    relativeFacesStack.clear();
                    relativeFacesStack.add(combinedFace);
                }
                shouldRefreshFaces = true;
                onStackChanged();
            }
            // This request code stops here whatever the result; other codes go on to the base.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // endregion

    /**
     * After the shared handling (pager, selection, search), back steps out of the last related
     * face picked; false once only the selected face is left, so the host closes the screen.
     */
    @Override
    public boolean onBackPressed() {
        // The base handles back first, and only when it does not is the stack popped.
        if (super.onBackPressed()) {
            return true;
        }
        // The selected face at the bottom of the stack is never popped.
        if (relativeFacesStack.size() > 1) {
            relativeFacesStack.remove(relativeFacesStack.size() - 1);
            onStackChanged();
            return true;
        }
        return false;
    }
}
