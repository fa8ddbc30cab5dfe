/*
 * Shows the signed-in user's detected faces as a paged grid and lets them pick which faces stay
 * visible. Requests go out through AiFacesManager, and its AiFacesListener callbacks fill the
 * shared mFaces list that the adapter draws. The manager and mFaces live as long as the fragment,
 * while the bound views live only between onCreateView and onDestroyView, so every callback checks
 * getView() before it touches a view. In hide / show mode the request also asks for hidden faces
 * and mVisibleFaceIDs records the ticks. Submitting sends hide and show calls one after the other
 * and then leaves the mode, which reloads the list.
 */
package com.obrono.intelli.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.constants.ServerErrorCodes;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.AiFacesManager;
import com.obrono.intelli.managers.FacesActionManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.google.android.material.button.MaterialButton;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The faces tab: a grid of the faces found in the user's photos, paged from AiFacesManager
 * (ListFaces), with pull-to-refresh, sort (most photos / newest) and "top matches only". Tapping
 * a face tells the AiFacesClickListener (AIFacesTabFragment opens the face's photos). "Hide or
 * show faces" lists the hidden faces as well and lets the user tick the faces to keep visible;
 * submit sends the changes through FacesActionManager.hideShowFace, cancel drops them.
 */
public class AiFacesFragment extends BaseFragment implements AiFacesManager.AiFacesListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Bound by ButterKnife in onCreateView and released in onDestroyView, so these views are null
     * whenever the fragment has no view.
     */
    @BindView(R.id.recycler_ai_faces)
    RecyclerView mRecyclerAiFaces;
    @BindView(R.id.syncing_view)
    View mSyncingView;
    @BindView(R.id.swipe_to_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.layout_empty_view)
    View mEmptyView;
    @BindView(R.id.btn_ai_faces_cancel)
    MaterialButton btn_ai_faces_cancel;
    @BindView(R.id.btn_ai_faces_submit)
    MaterialButton btn_ai_faces_submit;
    @BindView(R.id.ll_ai_faces_buttons_container)
    View ll_ai_faces_buttons_container;
    @BindView(R.id.no_permission_error)
    View no_permission_error;
    @BindView(R.id.btn_empty_view_action)
    TextView btnEmptyViewAction;
    @BindView(R.id.text_empty)
    TextView tvEmptyText;

    public interface AiFacesClickListener {
        void onAiFaceClick(AiFace aiFace);
    }

    /**
     * May be null, and then a tap outside hide / show mode does nothing.
     */
    private AiFacesClickListener aiFaceClickListener;
    /**
     * Created once in onCreate and kept across view rebuilds; it holds the paging position, the
     * sort order and the hidden / top-only flags that each request uses.
     */
    private AiFacesManager aiFacesManager;
    private FacesActionManager facesActionManager;
    private AiFacesAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private Unbinder mUnbinder;
    /**
     * The adapter's backing list, filled by the success callback; it outlives the view, so a
     * rebuilt view can show it again without a new request.
     */
    private final List<AiFace> mFaces = new ArrayList<>();
    /**
     * Set when a request goes out and cleared by the success or failure callback; while it is set,
     * scrolling cannot start a second page request.
     */
    private boolean isLoading = false;
    /**
     * Set on the first request attempt, even one refused for lack of connection, so that
     * rebuilding the view does not request again.
     */
    private boolean wasRequested = false;
    /**
     * Toggled from the menu; reqestAIFaces ignores it while hide / show mode is on.
     */
    private boolean showTopOnly = false;
    /**
     * Hide / show mode: the hidden faces are listed too, and a tap ticks or unticks a face
     * instead of opening it.
     */
    private boolean isVisibilityMode = false;
    /**
     * FaceIDs of the faces to be visible once the visibility changes are submitted.
     */
    private final Set<String> mVisibleFaceIDs = new HashSet<>();

    public void setAiFaceClickListener(AiFacesClickListener aiFaceClickListener) {
        this.aiFaceClickListener = aiFaceClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        aiFacesManager = new AiFacesManager(mContext, this);
        facesActionManager = new FacesActionManager(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_ai_faces, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new AiFacesAdapter();
        // The column count comes from the manager, so the grid and the manager's paging use the
        // same figure.
        mLayoutManager = new GridLayoutManager(mContext, aiFacesManager.getGridSpanCount());
        mRecyclerAiFaces.setLayoutManager(mLayoutManager);
        mRecyclerAiFaces.setAdapter(mAdapter);
        mRecyclerAiFaces.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The next page is asked for once the last rows of the current one come in
                // sight.
                if (dy > 0 && !isLoading && aiFacesManager.stillHasMore()
                        && mLayoutManager.findLastVisibleItemPosition() >= mFaces.size() - 1 - (aiFacesManager.getPageItemsLimit() - aiFacesManager.getLoadMoreOffset())) {
                    reqestAIFaces(false);
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(this);
        btn_ai_faces_cancel.setOnClickListener(this);
        btn_ai_faces_submit.setOnClickListener(this);
        btnEmptyViewAction.setOnClickListener(this);

        // Every state view starts hidden; the request callbacks or updateEmptyView decide which
        // one to show.
        mEmptyView.setVisibility(View.GONE);
        no_permission_error.setVisibility(View.GONE);
        mSyncingView.setVisibility(View.GONE);
        // Keeps the cancel / submit bar in step with the mode when the view is rebuilt while hide
        // / show mode is on.
        ll_ai_faces_buttons_container.setVisibility(isVisibilityMode ? View.VISIBLE : View.GONE);

        if (!wasRequested) {
            reqestAIFaces(true);
        } else {
            // The data from the earlier request is already in mFaces; only the empty view needs
            // updating for the new view.
            updateEmptyView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        // The title is set each time the screen is shown, because the action bar belongs to the
        // activity and other screens change it.
        ActionBar actionBar = getActivity() != null ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_AIPageFragment));
        }
    }

    /**
     * Lists the faces from the first page (fullRefresh) or the next page.
     */
    public void reqestAIFaces(boolean fullRefresh) {
        wasRequested = true;
        // With no connection nothing is sent and isLoading stays false, so a later scroll or
        // refresh can try again.
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            showToast(getString(R.string.connection_NoInternetConnection));
            if (mFaces.isEmpty()) {
                updateEmptyView();
            }
            return;
        }
        isLoading = true;
        // The manager's flags are set just before each request, so every page of one listing uses
        // the same mode; top-only is never combined with hidden faces.
        aiFacesManager.setShowHiddenFaces(isVisibilityMode);
        aiFacesManager.setShowTopOnly(showTopOnly && !isVisibilityMode);
        aiFacesManager.requestAIFaces(fullRefresh);
    }

    // region AiFacesListener

    @Override
    public void onRequestAIFacesStarted(boolean fullRefresh) {
        if (getView() == null) return;
        no_permission_error.setVisibility(View.GONE);
        // The full-screen syncing view appears only for a first load with nothing listed and no
        // pull-to-refresh spinner already showing.
        if (fullRefresh && mFaces.isEmpty() && !mSwipeRefreshLayout.isRefreshing()) {
            mEmptyView.setVisibility(View.GONE);
            mSyncingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestAIFacesSuccess(List<AiFace> aiFacesList, boolean fullRefresh) {
        isLoading = false;
        if (fullRefresh) {
            // A full refresh replaces the list, and a next page is appended to it.
            mFaces.clear();
        }
        mFaces.addAll(aiFacesList);
        // In hide / show mode, each face the server reports as not hidden starts ticked, so
        // untouched faces keep their current state when submitted.
        if (isVisibilityMode) {
            for (AiFace face : aiFacesList) {
                if (!face.isHidden()) {
                    mVisibleFaceIDs.add(face.getFaceID());
                }
            }
        }
        // The data is stored before this check, so results that arrive without a view are still
        // shown once the view is rebuilt.
        if (getView() == null) return;
        mSwipeRefreshLayout.setRefreshing(false);
        mSyncingView.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
        if (fullRefresh) {
            mRecyclerAiFaces.scrollToPosition(0);
        }
        updateEmptyView();
    }

    @Override
    public void onRequestAIFacesFailed(ServerResponse response, boolean fullRefresh) {
        isLoading = false;
        if (getView() == null) return;
        mSwipeRefreshLayout.setRefreshing(false);
        mSyncingView.setVisibility(View.GONE);
        // An authorization error shows the no-permission view in place of the empty view and
        // leaves the list untouched.
        if (response != null && response.getState() == ServerResponse.ResponseState.ServiceError
                && response.getServerErrorCode() == ServerErrorCodes.AuthorizationError) {
            mEmptyView.setVisibility(View.GONE);
            no_permission_error.setVisibility(View.VISIBLE);
            return;
        }
        // With nothing listed the error takes the empty view's place and its button becomes a
        // retry; otherwise the faces already listed stay and a toast tells of the error.
        if (mFaces.isEmpty()) {
            tvEmptyText.setText(getErrorMessage(response));
            btnEmptyViewAction.setText(R.string.general_retry);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            showToast(getErrorMessage(response));
        }
    }

    // endregion

    private String getErrorMessage(ServerResponse response) {
        // A missing connection or a network-level failure takes precedence over any message from
        // the server; an empty or null message falls back to the general error text.
        if (!AppUtil.isInternetConnectionsAvailble(mContext)
                || (response != null && response.getState() == ServerResponse.ResponseState.NetworkError)) {
            return getString(R.string.connection_NoInternetConnection);
        }
        if (response != null && !AppUtil.isNullOrEmpty(response.getErrorMsg())) {
            return response.getErrorMsg();
        }
        return getString(R.string.general_GeneralError_msg);
    }

    private void updateEmptyView() {
        if (getView() == null) return;
        // The action button is labelled refresh here; onClick sends a full request whichever label
        // it shows.
        if (mFaces.isEmpty()) {
            tvEmptyText.setText(R.string.ai_faces_empty);
            btnEmptyViewAction.setText(R.string.general_refresh);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // The ticks are cleared because the reload seeds them again from the server's hidden
        // flags, so ticks that were not submitted are lost.
        if (isVisibilityMode) {
            mVisibleFaceIDs.clear();
        }
        mSwipeRefreshLayout.setRefreshing(true);
        reqestAIFaces(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ai_faces_cancel:
                setVisibilityMode(false);
                break;
            case R.id.btn_ai_faces_submit:
                submitVisibilityChanges();
                break;
            case R.id.btn_empty_view_action:
                reqestAIFaces(true);
                break;
        }
    }

    private void onFaceClicked(int position) {
        // getAdapterPosition can return NO_POSITION (-1) during a layout change, and this check
        // drops such taps.
        if (position < 0 || position >= mFaces.size()) return;
        AiFace face = mFaces.get(position);
        if (isVisibilityMode) {
            // Set.remove returns false when the ID is absent, so this pair toggles the tick; only
            // the row that changed is redrawn.
            if (!mVisibleFaceIDs.remove(face.getFaceID())) {
                mVisibleFaceIDs.add(face.getFaceID());
            }
            mAdapter.notifyItemChanged(position);
        } else if (aiFaceClickListener != null) {
            aiFaceClickListener.onAiFaceClick(face);
        }
    }

    // region hide / show faces

    private void setVisibilityMode(boolean enabled) {
        isVisibilityMode = enabled;
        // The ticks are cleared on entering and on leaving the mode, so ticks from one session
        // never carry over to the next.
        mVisibleFaceIDs.clear();
        if (getView() != null) {
            ll_ai_faces_buttons_container.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
        if (getActivity() != null) {
            // Rebuilds the options menu, which is empty while hide / show mode is on.
            getActivity().invalidateOptionsMenu();
        }
        // Cleared before the reload, because the list changes meaning between modes (hidden faces
        // listed or not) and must not mix with the new one.
        mFaces.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        reqestAIFaces(true);
    }

    /**
     * Sends the faces whose ticks changed: the unticked visible ones are hidden and the ticked
     * hidden ones shown; the list is then loaded again without the hidden faces.
     */
    private void submitVisibilityChanges() {
        final List<String> toHideIDs = new ArrayList<>();
        // Both maps are keyed by the face's unique DB index with the user ID as value, and are
        // passed alongside the face ID lists.
        final HashMap<String, Integer> toHide = new HashMap<>();
        final List<String> toShowIDs = new ArrayList<>();
        final HashMap<String, Integer> toShow = new HashMap<>();
        for (AiFace face : mFaces) {
            boolean visible = mVisibleFaceIDs.contains(face.getFaceID());
            // Only faces whose tick differs from their hidden flag are sent; for example, a ticked
            // face the server marks hidden is shown, and an unticked face that is not hidden is
            // hidden.
            if (visible && face.isHidden()) {
                toShowIDs.add(face.getFaceID());
                toShow.put(face.getUniqueDBIndex(), face.getUserID());
            } else if (!visible && !face.isHidden()) {
                toHideIDs.add(face.getFaceID());
                toHide.put(face.getUniqueDBIndex(), face.getUserID());
            }
        }
        // With nothing changed, no call is made and the mode simply ends.
        if (toHideIDs.isEmpty() && toShowIDs.isEmpty()) {
            setVisibilityMode(false);
            return;
        }
        vShowProgressDialog(getString(R.string.general_please_wait), false);
        // The final step of both paths: on success the mode ends and the list reloads; on failure
        // the dialog closes, the error handler runs and the mode stays, with the ticks kept.
        final ResponseListener showListener = new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                vRemoveProgressDialog();
                setVisibilityMode(false);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                super.onFailedResponse(response);
                vRemoveProgressDialog();
                mRequestServerHandler.handleRequestErrors(response);
            }
        };
        // Only shows to send, so a single call is made.
        if (toHideIDs.isEmpty()) {
            facesActionManager.hideShowFace(toShowIDs, toShow, Enumeration.FacesVisibility.Show, showListener);
            return;
        }
        // Hides go first and the shows only after they succeed; a failed hide reaches
        // showListener's failure path and the shows are never sent.
        facesActionManager.hideShowFace(toHideIDs, toHide, Enumeration.FacesVisibility.Hide, new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                if (toShowIDs.isEmpty()) {
                    showListener.onSuccessResponse(response);
                } else {
                    facesActionManager.hideShowFace(toShowIDs, toShow, Enumeration.FacesVisibility.Show, showListener);
                }
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                showListener.onFailedResponse(response);
            }
        });
    }

    // endregion

    // region menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so that a rebuild, such as the one triggered by invalidateOptionsMenu,
        // never duplicates items; in hide / show mode the menu stays empty.
        menu.clear();
        if (isVisibilityMode) {
            return;
        }
        inflater.inflate(R.menu.ai_faces_menu, menu);
        menu.findItem(R.id.action_faces_top_only).setChecked(showTopOnly);
        // Sorting by date checks the date item; any other sort order checks the relevance item.
        if (aiFacesManager.getSortType() == Enumeration.FaceSortOrder.DateDescending) {
            menu.findItem(R.id.action_faces_sort_date).setChecked(true);
        } else {
            menu.findItem(R.id.action_faces_sort_relevance).setChecked(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The list stays under a face's photos; the menu items then belong to that screen.
        if (getParentFragment() instanceof AIFacesTabFragment
                && ((AIFacesTabFragment) getParentFragment()).getCurrentFragment() != this) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.action_faces_sort_relevance:
                changeSort(Enumeration.FaceSortOrder.CountDescending);
                return true;
            case R.id.action_faces_sort_date:
                changeSort(Enumeration.FaceSortOrder.DateDescending);
                return true;
            case R.id.action_faces_top_only:
                showTopOnly = !showTopOnly;
                item.setChecked(showTopOnly);
                reqestAIFaces(true);
                return true;
            case R.id.action_faces_hide_show:
                setVisibilityMode(true);
                return true;
            case R.id.action_refresh_data:
                onRefresh();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void changeSort(Enumeration.FaceSortOrder sortOrder) {
        // Choosing the sort already in use sends no request.
        if (aiFacesManager.getSortType() == sortOrder) return;
        aiFacesManager.setSortFilter(sortOrder);
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        // Logged with the text of the chosen sort order.
        mTracker.registerActionPerformed("Faces", getString(sortOrder.getmResourceText()));
        reqestAIFaces(true);
    }

    // endregion

    /**
     * Back leaves the hide / show mode without sending anything.
     */
    @Override
    public boolean onBackPressed() {
        if (isVisibilityMode) {
            setVisibilityMode(false);
            return true;
        }
        return super.onBackPressed();
    }

    private class AiFacesAdapter extends RecyclerView.Adapter<AiFaceViewHolder> {

        @Override
        public AiFaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_ai_face, parent, false);
            return new AiFaceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final AiFaceViewHolder holder, int position) {
            AiFace face = mFaces.get(position);
            holder.tvName.setText(AppUtil.isNullOrEmpty(face.getFaceName()) ? "" : face.getFaceName());
            holder.tvName.setVisibility(AppUtil.isNullOrEmpty(face.getFaceName()) ? View.GONE : View.VISIBLE);
            if (isVisibilityMode) {
                // In hide / show mode a ticked face shows the check mark at full opacity and an
                // unticked one is dimmed to 40%; outside the mode both are reset, since holders
                // are reused between modes.
                boolean visible = mVisibleFaceIDs.contains(face.getFaceID());
                holder.imgChecked.setVisibility(visible ? View.VISIBLE : View.GONE);
                holder.imgFace.setAlpha(visible ? 1f : 0.4f);
            } else {
                holder.imgChecked.setVisibility(View.GONE);
                holder.imgFace.setAlpha(1f);
            }
            // The thumbnail is loaded through the shared Universal Image Loader instance with the
            // face display options; the completion callback puts the bitmap on the holder's image
            // as well.
            ImageLoadingUtility.getLoaderInstance(mContext).displayImage(face.getFaceThumbPath(), holder.imgFace,
                    ImageLoadingUtility.getFacesDisplayOptions(mContext), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (loadedImage != null) {
                                holder.imgFace.setImageBitmap(loadedImage);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        }

        @Override
        public int getItemCount() {
            return mFaces.size();
        }
    }

    private class AiFaceViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imgFace;
        ImageView imgChecked;
        TextView tvName;

        AiFaceViewHolder(View itemView) {
            super(itemView);
            imgFace = (CircleImageView) itemView.findViewById(R.id.img_ai_face);
            imgChecked = (ImageView) itemView.findViewById(R.id.item_checked_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_ai_face_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at tap time rather than capturing it at bind
                    // time, so the tap still finds the right face after items move.
                    onFaceClicked(getAdapterPosition());
                }
            });
        }
    }
}
