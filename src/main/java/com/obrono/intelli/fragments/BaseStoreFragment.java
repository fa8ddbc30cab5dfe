/*
 * Shows a list of store plans in a RecyclerView backed by StoreAdapter and lets the user pick one.
 * After each change it tells the StoreContainerListener whether the container's button is enabled:
 * grey and disabled with no plan, accent colour and enabled otherwise. OnUpdateView registers a
 * receiver for the "SKUDetails" broadcast and shows a wait dialog while G9Application reports the
 * SKU request unfinished. The receiver closes the dialog and refreshes the list; OnViewRemoved or
 * onPause unregisters it. setStoreContainerListener must be called before the view is created. The
 * container's general button sends the selected plan onward in a Bundle.
 */
package com.obrono.intelli.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.intelli.R;
import com.obrono.intelli.adapters.StoreAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.entities.G9Application;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.listeners.StoreContainerListener;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.StorePlans;
import com.obrono.intelli.utility.WebViewUtil;

public class BaseStoreFragment extends BaseFragment implements RecyclerViewClickListener, StoreContainerFragment.onGeneralButtonClick {

    @BindView(R.id.rv_store_list)
    RecyclerView mStoreRecyclerView;

    LinearLayoutManager mLayoutManager;
    StoreAdapter mStorePageAdapter;
    /**
     * Created in onCreateView but only registered in OnUpdateView, so broadcasts are heard only
     * between OnUpdateView and OnViewRemoved or onPause.
     */
    private SKUDetailsReceiver skuDetailsReceiver;
    private IntentFilter intentFilter;
    /**
     * Guards both registering and unregistering so each happens at most once per cycle; Android
     * throws IllegalArgumentException when unregistering a receiver that is not registered.
     */
    private boolean isReceiverRegistered = false;
    private StoreContainerListener storeContainerListener;

    @BindView(R.id.tv_upgrade_question)
    TextView tvUpgradeQuestion;
    private View.OnClickListener proceedClickListener;

    public void setStoreContainerListener(StoreContainerListener storeContainerListener) {
        this.storeContainerListener = storeContainerListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        ButterKnife.bind(this, view);
        // The fragment instance is kept across configuration changes, so fields such as
        // storeContainerListener survive a rotation.
        setRetainInstance(true);

        // Passing this as the click listener routes row clicks back to onItemClicked.
        this.mStorePageAdapter = new StoreAdapter(this.mContext, this);
        this.mLayoutManager = new LinearLayoutManager(this.mContext);
        this.mStoreRecyclerView.setLayoutManager(this.mLayoutManager);
        // Change animations are on, so a row whose selection state changes animates; add, change,
        // move and remove all take 300 ms.
        SimpleItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(true);
        itemAnimator.setAddDuration(300);
        itemAnimator.setChangeDuration(300);
        itemAnimator.setMoveDuration(300);
        itemAnimator.setRemoveDuration(300);
        this.mStoreRecyclerView.setItemAnimator(itemAnimator);
        this.mStoreRecyclerView.setAdapter(this.mStorePageAdapter);

        skuDetailsReceiver = new SKUDetailsReceiver();
        // The action must match the one used by the sender of the SKU details broadcast.
        intentFilter = new IntentFilter("SKUDetails");

        if (AppUtil.isIntelligentFlavor()) {
            tvUpgradeQuestion.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Setting the controller and then scheduling it makes every visible row run
     * R.anim.layout_animation on the next layout pass. The list is animated this way after it is
     * re-attached and after SKU details arrive.
     */
    private void runRecyclerViewAnimation() {
        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation);
        this.mStoreRecyclerView.setLayoutAnimation(layoutAnimationController);
        this.mStoreRecyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter is only created in onCreateView, and this hint can arrive before the view
        // exists, hence the null check.
        if (isVisibleToUser && mStorePageAdapter != null) {
            mStorePageAdapter.resetAnimationState();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (isVisible() && getUserVisibleHint()) {
            if (mStorePageAdapter != null) {
                mStorePageAdapter.resetAnimationState();
            }
        }
    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        if (mStorePageAdapter != null)
            mStorePageAdapter.resetAnimationState();

        mStoreRecyclerView.setNestedScrollingEnabled(true);
        if (!isReceiverRegistered) {
            // From API 33 a receiver for non-system broadcasts must declare whether it is
            // exported; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(skuDetailsReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(skuDetailsReceiver, intentFilter);
            }
            isReceiverRegistered = true;
        }

        // The dialog stays until SKUDetailsReceiver calls vRemoveProgressDialog.
        if (!G9Application.isRequestSkuDetailsFinished) {
            String strAlertDialogMessage = getString(R.string.dataSelection_RestartServiceWait);
            vShowProgressDialog(strAlertDialogMessage, false);
        }

        this.mStorePageAdapter.resetPlans();
        // Detaching the adapter and re-attaching the same instance 50 ms later makes RecyclerView
        // rebind every row from scratch, so the reset plans show and the layout animation replays.
        final RecyclerView.Adapter oldAdapter = mStoreRecyclerView.getAdapter();
        this.mStoreRecyclerView.setAdapter(null);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mStoreRecyclerView.setAdapter(oldAdapter);
                runRecyclerViewAnimation();
            }
        }, 50);

        // The same rule appears in onViewCreated and onItemClicked: NOT_SET disables the button in
        // grey, and any other plan enables it in the accent colour.
        if (mStorePageAdapter.getSelectedPlan() == StorePlans.Plans.NOT_SET) {
            storeContainerListener.setStoreButtonEnabled(false, getResources().getColor(R.color.grey));
        } else {
            storeContainerListener.setStoreButtonEnabled(true, AppResUtil.getAccentColor(mContext));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list's entry animation plays 300 ms after the view is created.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runRecyclerViewAnimation();
            }
        }, 300);

        // storeContainerListener is dereferenced here without a null check, so it has to be set
        // before the view is created.
        if (mStorePageAdapter.getSelectedPlan() == StorePlans.Plans.NOT_SET) {
            storeContainerListener.setStoreButtonEnabled(false, getResources().getColor(R.color.grey));
        } else {
            storeContainerListener.setStoreButtonEnabled(true, AppResUtil.getAccentColor(mContext));
        }

        tvUpgradeQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewUtil.show(mContext, mContext.getString(R.string.why_should_i_upgrade_url));
            }
        });

    }

    @Override
    public void OnViewRemoved() {
        // Reverses OnUpdateView: nested scrolling is turned off and the receiver is released.
        super.OnViewRemoved();
        mStoreRecyclerView.setNestedScrollingEnabled(false);

        if (isReceiverRegistered) {
            getActivity().unregisterReceiver(skuDetailsReceiver);
            isReceiverRegistered = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A paused fragment receives no SKU broadcasts; the next OnUpdateView registers the
        // receiver again.
        if (isReceiverRegistered) {
            getActivity().unregisterReceiver(skuDetailsReceiver);
            isReceiverRegistered = false;
        }
    }

    public void animateView(View v) {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.item_animation);
        v.startAnimation(animation);
    }

    private void handleProceedBtnOnClick() {
        // The enum value is stored as a Serializable under "SelectedPlan" and handed to the
        // container.
        StorePlans.Plans selectedPlan = mStorePageAdapter.getSelectedPlan();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SelectedPlan", selectedPlan);
        storeContainerListener.onReplaceToPlanFrequencyFragment(bundle);
    }

    @Override
    public boolean onItemLongClicked(View view) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }

    @Override
    public void onItemLongClicked(View view, RecyclerView.Adapter adapter, int position) {
    }

    @Override
    public void onItemClicked(View view) {
        animateView(view);
        // NO_POSITION comes back when the row's adapter position is unknown, for example while the
        // adapter is detached during OnUpdateView. Such a click plays its animation but changes
        // nothing.
        int pos = mStoreRecyclerView.getChildAdapterPosition(view);
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        mStorePageAdapter.setSelectedPlan(pos);

        // The selection is read back from the adapter after setting it, so the button follows
        // whatever the adapter actually stored.
        if (mStorePageAdapter.getSelectedPlan() == StorePlans.Plans.NOT_SET) {
            storeContainerListener.setStoreButtonEnabled(false, getResources().getColor(R.color.grey));
        } else {
            storeContainerListener.setStoreButtonEnabled(true, AppResUtil.getAccentColor(mContext));
        }
    }

    @Override
    public void onItemCliked(View view, RecyclerView.Adapter adapter, int position, int code) {
    }

    @Override
    public void onGeneralButtonClick() {
        handleProceedBtnOnClick();
    }

    /**
     * Runs on the main thread when the broadcast arrives and reads the shared static
     * G9Application.skuDetailsList.
     */
    private class SKUDetailsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            vRemoveProgressDialog();
            // With an empty list the dialog still closes, but rows are neither updated nor
            // animated.
            if (G9Application.skuDetailsList.size() > 0) {
                mStorePageAdapter.updateSkuDetails(true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runRecyclerViewAnimation();
                    }
                }, 100);
            }
        }
    }
}
