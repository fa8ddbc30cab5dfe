/*
 * Shows the user's tags as a word cloud and hands a tapped tag to a TagClickedListener.
 * AITagsManager loads the tags, and its callbacks switch between a syncing view, an empty or error
 * view with one action button, and the cloud, which showTags builds word by word from
 * StaggeredTextViewAdapter. The loaded tags stay in mAiTags, so a view built again draws them
 * without a new request. A tap scales the word and fades the cloud before calling the listener,
 * and animateTagsReversed undoes both. A one-time showcase points at the first word, and only
 * while this tab is the one shown.
 */
package com.obrono.intelli.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrono.intelli.R;
import com.obrono.intelli.adapters.StaggeredTextViewAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.customviews.IntelliShowCaseSequense;
import com.obrono.intelli.entities.ai.AiTags;
import com.obrono.intelli.entities.ai.SmartTag;
import com.obrono.intelli.managers.AITagsManager;
import com.obrono.intelli.utility.AppUtil;
import com.google.android.material.chip.ChipGroup;
import com.myapp.base.server_requests.ServerResponse;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * The things tab: a cloud of the tags found in the user's files (AITagsManager, GetRelativeTags),
 * each word sized by its weight (StaggeredTextViewAdapter). Tapping a word fades the cloud out and
 * tells the TagClickedListener (AITabFragment opens the files with that tag);
 * animateTagsReversed brings the cloud back when the user returns. The tag names also become the
 * suggestions of the things search, which the search item opens. The first time tags are shown
 * on this tab, a showcase points at the cloud.
 */
public class AITagsFragment extends BaseFragment implements AITagsManager.OnGetAITagsListener,
        StaggeredTextViewAdapter.TagClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Preference key that, once set, stops the showcase for good.
     */
    private static final String PREF_TAGS_SHOWCASE_SHOWN = "AITagsShowCaseShown";
    /**
     * Length in milliseconds of the tap animation and of its reverse.
     */
    private static final int TAGS_ANIMATION_DURATION = 300;

    /**
     * Receives the tag once the tap animation has ended.
     */
    public interface TagClickedListener {
        void onTagClickedListener(SmartTag smartTag);
    }

    /**
     * The showcase shown over the cloud; the host asks it whether it is showing before it
     * handles back.
     */
    protected IntelliShowCaseSequense sequence;

    private TagClickedListener tagClickedListener;
    private BaseDiscoverFragment.RetrievingViewsListener viewsListener;
    private AITagsManager aiTagsManager;
    private AiTags mAiTags;
    /**
     * Set when a request starts and cleared only in the success or failure callback, so
     * OnUpdateView does not send a second request while one runs.
     */
    private boolean isRequesting = false;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ChipGroup mTagsCloud;
    private View mSyncingView;
    private View mEmptyView;
    private TextView tvEmptyText;
    private TextView btnEmptyViewAction;

    public void setTagClickedListener(TagClickedListener tagClickedListener) {
        this.tagClickedListener = tagClickedListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created once and kept across later attaches.
        if (sequence == null && getActivity() != null) {
            sequence = new IntelliShowCaseSequense(getActivity());
        }
        // Without an activity that implements the interface, the search item falls through to the
        // base handling.
        if (getActivity() instanceof BaseDiscoverFragment.RetrievingViewsListener) {
            viewsListener = (BaseDiscoverFragment.RetrievingViewsListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aiTagsManager = new AITagsManager(mContext, this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The base's items are kept and this menu is added to them.
        inflater.inflate(R.menu.ai_tags_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search && viewsListener != null) {
            viewsListener.searchClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * AITabFragment passes on whether its tab is the one shown; the showcase waits for that.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // The showcase needs the cloud, so before the view exists this does nothing and showTags
        // tries again later.
        super.setMenuVisibility(menuVisible);
        if (menuVisible && mTagsCloud != null) {
            showTagsShowCase();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_ai_tags, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
        mTagsCloud = (ChipGroup) view.findViewById(R.id.tags_cloud);
        mSyncingView = view.findViewById(R.id.syncing_view);
        mEmptyView = view.findViewById(R.id.layout_empty_view);
        tvEmptyText = (TextView) view.findViewById(R.id.text_empty);
        btnEmptyViewAction = (TextView) view.findViewById(R.id.btn_empty_view_action);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        btnEmptyViewAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTags(true);
            }
        });
        // Both views start hidden; the request callbacks or showTags decide which to show.
        mSyncingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        // Tags kept from an earlier view are drawn at once without a request.
        if (mAiTags != null) {
            showTags(mAiTags);
        } else {
            requestTags(true);
        }
    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.title_AIPageFragment));
        }
        // Only when nothing is loaded, nothing is in flight and a view exists to show the result.
        if (mAiTags == null && !isRequesting && getView() != null) {
            requestTags(true);
        }
    }

    /**
     * Loads the tag cloud again; with isEnableSearch the tag names also feed the search
     * suggestions.
     */
    public void requestTags(boolean isEnableSearch) {
        isRequesting = true;
        aiTagsManager.requestAiTags(isEnableSearch);
    }

    @Override
    public void onRefresh() {
        requestTags(true);
    }

    // region OnGetAITagsListener

    @Override
    public void onRequestAITagsStarted() {
        // Callbacks can arrive after the view is gone, and then they only update state.
        if (getView() == null) return;
        mEmptyView.setVisibility(View.GONE);
        // The syncing view appears only for a first load; an existing cloud or the pull-to-refresh
        // spinner already shows the load.
        if (mTagsCloud.getChildCount() == 0 && !mSwipeRefreshLayout.isRefreshing()) {
            mSyncingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestAITagsSuccess(String[] tagSugests, AiTags aiTags, boolean isEnableSearch) {
        // Tags and the flag are saved before the view check, so tags that arrive without a view
        // are drawn in onViewCreated.
        isRequesting = false;
        mAiTags = aiTags;
        // Suggestions go only to a parent AITabFragment that has a search view.
        if (isEnableSearch && tagSugests != null && tagSugests.length > 0) {
            Fragment parent = getParentFragment();
            if (parent instanceof AITabFragment && ((AITabFragment) parent).getSearchView() != null) {
                ((AITabFragment) parent).getSearchView().setSuggestions(tagSugests);
            }
        }
        if (getView() == null) return;
        mSwipeRefreshLayout.setRefreshing(false);
        mSyncingView.setVisibility(View.GONE);
        showTags(aiTags);
    }

    @Override
    public void onRequestAITagsFailed(ServerResponse response) {
        isRequesting = false;
        if (getView() == null) return;
        mSwipeRefreshLayout.setRefreshing(false);
        mSyncingView.setVisibility(View.GONE);
        String message;
        // No connection or a network error gives the offline message, then the server's own
        // message, then a general one.
        if (!AppUtil.isInternetConnectionsAvailble(mContext)
                || (response != null && response.getState() == ServerResponse.ResponseState.NetworkError)) {
            message = getString(R.string.connection_NoInternetConnection);
        } else if (response != null && !AppUtil.isNullOrEmpty(response.getErrorMsg())) {
            message = response.getErrorMsg();
        } else {
            message = getString(R.string.general_GeneralError_msg);
        }
        // With words already shown the error is only a toast; with an empty cloud the empty view
        // offers retry, whose button requests again.
        if (mTagsCloud.getChildCount() > 0) {
            showToast(message);
        } else {
            tvEmptyText.setText(message);
            btnEmptyViewAction.setText(R.string.general_retry);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    // endregion

    private void showTags(AiTags aiTags) {
        // Cleared first so drawing again never duplicates words.
        mTagsCloud.removeAllViews();
        if (aiTags == null || aiTags.getTags() == null || aiTags.getTags().isEmpty()) {
            // No tags gives the empty view with a refresh action.
            tvEmptyText.setText(R.string.ai_tags_empty);
            btnEmptyViewAction.setText(R.string.general_refresh);
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        }
        mEmptyView.setVisibility(View.GONE);
        // A weight of 0 everywhere would divide by zero in the adapter's text sizing.
        if (aiTags.getAiTagsMaxWeight() <= 0) {
            // Example: when every weight is 0 the max becomes 1, so each word gets the smallest
            // size.
            aiTags.setAiTagsMaxWeight(1);
        }
        StaggeredTextViewAdapter adapter = new StaggeredTextViewAdapter(mContext, aiTags);
        adapter.setOnTagClickListner(this);
        // The adapter serves only as a view factory; each word view is added straight into the
        // ChipGroup.
        for (int i = 0; i < adapter.getCount(); i++) {
            mTagsCloud.addView(adapter.getView(i, null, mTagsCloud));
        }
        // A tap may have left the cloud at alpha 0, so a new cloud is made fully visible.
        mTagsCloud.setAlpha(1f);
        showTagsShowCase();
    }

    private void showTagsShowCase() {
        // The pager keeps the things tab alive behind the faces tab; its parent's menu is
        // visible only while the tab is shown.
        boolean shown = getParentFragment() != null ? getParentFragment().isMenuVisible() : isMenuVisible();
        // The showcase waits until the tab is shown, a target word exists and it has not been
        // shown before.
        if (!shown || sequence == null || getActivity() == null || mTagsCloud.getChildCount() == 0
                || mSharedPreferences.GetBooleanPreferences(PREF_TAGS_SHOWCASE_SHOWN, false)) {
            return;
        }
        // Marked before showing, so even a showcase closed by back is never shown again.
        mSharedPreferences.SetBooleanPreferences(PREF_TAGS_SHOWCASE_SHOWN, true);
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(mTagsCloud.getChildAt(0))
                .setContentText(getString(R.string.ai_tags_showcase))
                .setDismissText(getString(R.string.general_OK))
                .setDismissOnTouch(true)
                .build());
        sequence.startSequence();
    }

    @Override
    public void onTagClick(View view, final SmartTag tag, int itemIndex) {
        // Without a listener or a tag the tap does nothing and nothing animates.
        if (tag == null || tagClickedListener == null) return;
        // The tapped word grows while the rest of the cloud fades, then the tag's files open.
        view.animate().scaleX(1.3f).scaleY(1.3f).setDuration(TAGS_ANIMATION_DURATION).start();
        // The listener is called from the end of the fade, after the cloud is fully hidden.
        mTagsCloud.animate().alpha(0f).setDuration(TAGS_ANIMATION_DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (tagClickedListener != null) {
                            tagClickedListener.onTagClickedListener(tag);
                        }
                    }
                }).start();
        mTracker.registerActionPerformed("Things", "Tag Clicked");
    }

    /**
     * The reverse of the tap animation: the cloud fades back in and every word returns to its
     * size.
     */
    public void animateTagsReversed() {
        // Before the view exists there is nothing to restore.
        if (mTagsCloud == null) return;
        for (int i = 0; i < mTagsCloud.getChildCount(); i++) {
            View child = mTagsCloud.getChildAt(i);
            // The outer view snaps back at once while the inner one animates.
            child.setScaleX(1f);
            child.setScaleY(1f);
            // The word itself may carry the tap's scale.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) {
                ((ViewGroup) child).getChildAt(0).animate().scaleX(1f).scaleY(1f).setDuration(TAGS_ANIMATION_DURATION).start();
            }
        }
        // The fade-in takes as long as the fade-out of the tap.
        mTagsCloud.animate().alpha(1f).setDuration(TAGS_ANIMATION_DURATION)
                .setInterpolator(new DecelerateInterpolator()).start();
    }

    /**
     * A showing showcase takes back first and is closed.
     */
    @Override
    public boolean onBackPressed() {
        // Back closes every showcase in the sequence and goes no further.
        if (sequence != null && sequence.isShowCaseVisibile()) {
            sequence.dismissAllShowCases();
            return true;
        }
        return super.onBackPressed();
    }
}
