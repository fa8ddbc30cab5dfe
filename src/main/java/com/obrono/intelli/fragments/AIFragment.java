/*
 * Shows the list of AI types in a RecyclerView and opens AIActivity for the tapped type, with an
 * options menu for the daily gift, a time-limited dynamic offer and search. Whenever the tab is
 * resumed, becomes visible, or is updated by its parent, the list replays a slide-in layout
 * animation through safeRunLayoutAnimation. That method drops calls during a 500 ms cooldown and
 * skips the first call after returning from an activity this fragment launched. The host activity
 * supplies the action mode, bottom filters and toolbar through RetrievingViewsListener, and is
 * told to hide the tab highlight the first time the tab is updated while highlighted.
 */
package com.obrono.intelli.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.intelli.R;
import com.obrono.intelli.activities.AIActivity;
import com.obrono.intelli.activities.DynamicOfferActivity;
import com.obrono.intelli.adapters.AIAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.DailyGiftManagerListener;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.DailyGiftManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.mikepenz.actionitembadge.library.utils.BadgeStyle;

public class AIFragment extends BaseFragment implements RecyclerViewClickListener {
    /**
     * Milliseconds during which further layout animation requests are ignored after one starts.
     */
    private static final long ANIMATION_COOLDOWN = 500;

    @BindView(R.id.rv_ai)
    RecyclerView mRecycler;
    private HideAITabHighlight hideHighlightListener;
    private AIAdapter mAdapter;
    private BaseDiscoverFragment.RetrievingViewsListener viewsListener;

    /**
     * True from the start of a layout animation until the cooldown ends or the fragment pauses.
     */
    private boolean isAnimationInProgress = false;
    private boolean isReturningFromActivity = false;
    /**
     * Set when an activity is launched or a result arrives; the next safeRunLayoutAnimation call
     * consumes it and skips one animation, so the list does not replay on coming back.
     */
    private boolean isFirstVisibilityAfterReturn = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts fail fast at attach time, so a host missing either interface raises
        // IllegalStateException here rather than on first use.
        try {
            viewsListener = (BaseDiscoverFragment.RetrievingViewsListener) getActivity();
        } catch (ClassCastException e) {
            throw new IllegalStateException(getActivity().toString() + " must implement RetrievingViewsListener");
        }
        try {
            hideHighlightListener = (HideAITabHighlight) getActivity();
        } catch (ClassCastException e) {
            throw new IllegalStateException(getActivity().toString() + " must implement HideAITabHighlight");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items left by other fragments before this one inflates its own;
        // backup-only users end up with an empty menu.
        menu.clear();
        if (!mUserInfoUtil.getIsBackupOnly()) {
            inflater.inflate(R.menu.ai_action_menu, menu);
            MenuItem giftItem = menu.findItem(R.id.action_daily_gift);
            MenuItem dynamicItem = menu.findItem(R.id.action_dynamic_gift);
            // The gift item shows only for free users with the feature enabled; the red badge with
            // a blank label appears while today's gift has not been requested.
            if (AppUtil.isFreeUser(mContext) && getResources().getBoolean(R.bool.enable_DailyGift)) {
                giftItem.setVisible(true);
                if (!SharedPrefUtil.wasDailyGiftRequested(mContext)) {
                    ActionItemBadge.update(getActivity(), giftItem, getResources().getDrawable(R.drawable.ic_gift),
                            new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.custom_badge, Color.RED, Color.RED, Color.WHITE),
                            " ");
                }
            } else {
                ActionItemBadge.hide(giftItem);
                giftItem.setVisible(false);
            }
            // A stored offer whose end time is now or later swaps the gift item for the offer
            // item, overriding whatever the branch above chose.
            if (SharedPrefUtil.isDynamicOfferAvailable(mContext)
                    && SharedPrefUtil.getDynamicOfferTimePeriod(mContext) >= System.currentTimeMillis()) {
                giftItem.setVisible(false);
                dynamicItem.setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        int id = item.getItemId();
        String trackLabel = null;
        switch (id) {
            case R.id.action_daily_gift:
                // Runs after a gift is granted: an account that needs syncing is flagged for a
                // forced sync, otherwise only the dashboard refresh flag is set.
                DailyGiftManager dailyGiftManager = new DailyGiftManager(((BaseFragmentActivity) getActivity()), new DailyGiftManagerListener() {
                    @Override
                    public void onGiftGiven() {
                        if (mAccountInfoUtil.accountStatusRequireSync()) {
                            SharedPrefUtil.setShouldForceSyncInfo(mContext, true);
                        } else {
                            SharedPrefUtil.setshouldRefreshDashboard(mContext, true);
                        }
                    }
                });
                dailyGiftManager.showDialog();
                trackLabel = getString(R.string.dgd_subtitle_amount_text);
                break;
            case R.id.action_dynamic_gift:
                // Arming both flags before launch keeps the list from replaying its animation on
                // return; the offer is started from the activity with request 55, so its result
                // goes to the activity.
                isReturningFromActivity = true;
                isFirstVisibilityAfterReturn = true;
                getActivity().startActivityForResult(new Intent(mContext, DynamicOfferActivity.class), 55);
                break;
            case R.id.action_search:
                // Only search is reported as handled here; the gift and offer items still reach
                // the base class.
                isHandled = true;
                viewsListener.searchClicked();
                trackLabel = getString(R.string.search_hint);
                break;
        }
        // An analytics event is recorded for the gift and search items only, since the offer
        // branch leaves trackLabel null.
        if (trackLabel != null) {
            this.mTracker.registerActionPerformed("A.I.", trackLabel);
        }
        if (isHandled) {
            return isHandled;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied; ButterKnife
        // then fills mRecycler.
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_ai, null);
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new AIAdapter(mContext, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.setHasFixedSize(true);
        // The custom animator fades and slides items as they are added or removed.
        mRecycler.setItemAnimator(new AIItemAnimator());
        mRecycler.setAdapter(mAdapter);

        // First run of the list animation; later runs come from onResume, setUserVisibleHint and
        // OnUpdateView.
        safeRunLayoutAnimation();

    }

    private void safeRunLayoutAnimation() {
        // Example: if onResume and setUserVisibleHint arrive 100 ms apart, the first call starts
        // the animation and sets the flag, and the second returns here.
        if (isAnimationInProgress) {
            return;
        }
        // Consumes the return flag without animating and without starting the cooldown, so the
        // following call animates normally.
        if (isFirstVisibilityAfterReturn) {
            isFirstVisibilityAfterReturn = false;
            return;
        }

        isAnimationInProgress = true;

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                mRecycler.getContext(),
                R.anim.layout_animation_from_bottom);
        mRecycler.setLayoutAnimation(controller);
        mRecycler.scheduleLayoutAnimation();

        // A Handler on the calling thread's looper clears the flag 500 ms later; onPause may clear
        // it sooner.
        new Handler().postDelayed(() -> {
            isAnimationInProgress = false;
        }, ANIMATION_COOLDOWN);
    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        // Leaves the discover state behind: any running action mode is ended, the bottom filters
        // are hidden, and the toolbar shows no back arrow and no title.
        if (viewsListener.getDiscoverActionMode().isActionsModStarted) {
            viewsListener.getDiscoverActionMode().setCallBack(null);
            viewsListener.getDiscoverActionMode().finish();
        }
        viewsListener.getBottomFiltersMenu().setVisibility(View.GONE);
        viewsListener.setToolbarHomeAsBack(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");

        // mRecycler is null until the view is bound, so earlier calls skip this; the adapter's
        // animation state is reset so the items animate again.
        if (mRecycler != null) {
            mAdapter.resetAnimationState();
            safeRunLayoutAnimation();
        }

        // The status is stored as an ordinal, and moving it from Highlighted to Clicked means the
        // host is notified only once, because later calls see Clicked.
        if (SharedPrefUtil.getAITabHighlightedStatus(mContext) == Enumeration.AITabHighlightStatus.Highlighted.ordinal()) {
            SharedPrefUtil.setAITabHighlightedStatus(mContext, Enumeration.AITabHighlightStatus.Clicked.ordinal());
            hideHighlightListener.onHideAiTabHighlight();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The same replay as onResume, but only when the tab becomes visible and its view already
        // exists.
        if (isVisibleToUser && mRecycler != null) {
            mAdapter.resetAnimationState();
            safeRunLayoutAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRecycler != null) {
            mAdapter.resetAnimationState();
            safeRunLayoutAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the cooldown so that a Handler callback still pending cannot block the animation
        // on the next resume.
        isAnimationInProgress = false;
    }

    @Override
    public void onItemClicked(View itemView) {
        // getChildAdapterPosition returns -1 for a view that no longer maps to an adapter item, so
        // such clicks are ignored.
        int itemPosition = mRecycler.getChildAdapterPosition(itemView);
        if (itemPosition >= 0) {
            isReturningFromActivity = true;
            isFirstVisibilityAfterReturn = true;
            Enumeration.AItypes item = mAdapter.getItem(itemPosition);
            // Launched with request 189 for the tapped type; the flags set just above keep the
            // list still when the user comes back.
            AIActivity.startActivityWithResult(mContext, 189, item);
        }
    }

    @Override
    public boolean onItemLongClicked(View itemView) {
        // Long clicks are not consumed.
        return false;
    }

    @Override
    public void onItemCliked(View view, RecyclerView.Adapter adapter, int position, int width) {
    }

    @Override
    public void onItemLongClicked(View view, RecyclerView.Adapter adapter, int position) {
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void OnViewRemoved() {
        super.OnViewRemoved();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, for any request, arms the skip flag so the next visibility call does not
        // replay the animation.
        isReturningFromActivity = true;
        isFirstVisibilityAfterReturn = true;
    }

    /**
     * Implemented by the host activity to remove the highlight from the AI tab.
     */
    public interface HideAITabHighlight {

        void onHideAiTabHighlight();
    }
}
