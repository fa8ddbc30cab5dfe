/*
 * Shows the selected plan's monthly and yearly options as two selectable cards and keeps exactly
 * one of them checked. When the container's bottom button is pressed, it starts a purchase for the
 * checked option. The plan comes from the SelectedPlan argument, and a plan whose two SKUs are
 * equal is shown as a single yearly or lifetime card. Each OnUpdateView resets the choice to
 * monthly, may force yearly when monthly matches the user's current plan, and replays the entry
 * animations on later visits. The purchase result arrives as a broadcast, which either shows an
 * error dialog or tells the container that the purchase succeeded.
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.StoreContainerListener;
import com.obrono.intelli.purchase.IabResult;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.StorePlans;
import com.rey.material.widget.RadioButton;

/**
 * Lets the user choose between the monthly and yearly frequency of the selected plan and buy it.
 */
public class StorePlanFrequencyFragment extends BaseFragment implements StoreContainerFragment.onGeneralButtonClick {

    @BindView(R.id.monthly_frequency_view)
    ConstraintLayout mMonthlyOption;

    @BindView(R.id.yearly_frequency_view)
    ConstraintLayout mYearlyOption;

    @BindView(R.id.rb_store_frequency_monthly)
    RadioButton mMonthlyFrequencyRB;

    @BindView(R.id.rb_store_frequency_yearly)
    RadioButton mYearlyFrequencyRB;

    @BindView(R.id.tv_monthly_label)
    TextView tv_monthly_label;

    @BindView(R.id.tv_yearly_label)
    TextView tv_yearly_label;

    @BindView(R.id.rv_monthly_plan_price)
    TextView rv_monthly_plan_price;

    @BindView(R.id.rv_yearly_plan_price)
    TextView rv_yearly_plan_price;

    @BindView(R.id.layout_monthly_disabled)
    RelativeLayout layout_monthly_disabled;

    @BindView(R.id.tv_frequency_title)
    TextView tvTitle;

    @BindView(R.id.tv_yearly_benefits)
    TextView tvYearlyBenefits;

    /**
     * Set by the container before the fragment is shown; handlePurchaseSuccess calls it after a
     * successful purchase.
     */
    private StoreContainerListener storeContainerListener;

    /**
     * Read in onViewCreated. OnUpdateView and the buy button both dereference it.
     */
    StorePlans.Plans mPlan;
    private IntentFilter PurchaseFilter;
    /**
     * While true, further purchase failures show no new dialog. It is cleared 4 seconds after each
     * failure.
     */
    private boolean isShowingDialog = false;
    /**
     * playEntryAnimations does nothing while this is true. OnUpdateView clears it on later visits
     * so the animations replay.
     */
    private boolean animationsShown = false;
    /**
     * True until the first OnUpdateView. That first call skips the animation reset because
     * onViewCreated has just played the animations.
     */
    private boolean isInitialSetup = true;
    public void setStoreContainerListener(StoreContainerListener listener) {
        this.storeContainerListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // PurchaseReceiver only gets broadcasts with this action; it is registered in onResume.
        PurchaseFilter = new IntentFilter("com.obrono.intelli.PurchaseDone");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_frequency_selection, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both cards start gray, and updateOptionStyles then highlights the checked one.
        mMonthlyOption.setBackground(ContextCompat.getDrawable(mContext, R.drawable.round_corner_store_shape_gray));
        mYearlyOption.setBackground(ContextCompat.getDrawable(mContext, R.drawable.round_corner_store_shape_gray));
        
        // Prepare animation initial states
        mMonthlyOption.setTranslationY(50f);
        // Starting offsets that playEntryAnimations slides back to 0.
        mYearlyOption.setTranslationY(50f);
        tvTitle.setTranslationY(20f);

        // Setup click listeners with smooth animations
        mMonthlyOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounce runs only when the selection actually changes. Tapping the card that
                // is already checked just sets the same state again.
                if (!mMonthlyFrequencyRB.isChecked()) {
                    animateSelectionChange(mMonthlyOption, mYearlyOption);
                }
                // Checking a radio button fires its listener, which mirrors the other button and
                // restyles both cards.
                mMonthlyFrequencyRB.setChecked(true);
                mYearlyFrequencyRB.setChecked(false);
            }
        });

        mYearlyOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mYearlyFrequencyRB.isChecked()) {
                    animateSelectionChange(mYearlyOption, mMonthlyOption);
                }
                mYearlyFrequencyRB.setChecked(true);
                mMonthlyFrequencyRB.setChecked(false);
            }
        });

        // Setup radio button listeners
        mMonthlyFrequencyRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sets the other button to the opposite state so exactly one stays checked, then
                // restyles both cards.
                mYearlyFrequencyRB.setCheckedImmediately(!isChecked);
                updateOptionStyles();
            }
        });

        mYearlyFrequencyRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMonthlyFrequencyRB.setCheckedImmediately(!isChecked);
                updateOptionStyles();
            }
        });

        // Read the selected plan
        mPlan = (StorePlans.Plans) getArguments().getSerializable("SelectedPlan");

        // The same SKU for both frequencies means a single (lifetime) plan
        if (mPlan.getMonthlySKU() != null && mPlan.getMonthlySKU().equals(mPlan.getYearlySKU())) {
            mMonthlyOption.setVisibility(View.GONE);
            // Looks up the string by name at runtime. getIdentifier returns 0 when no such string
            // exists, and the code then falls back to the yearly label.
            int resID = getResources().getIdentifier("plan_frequency_lifetime", "string", getActivity().getPackageName());
            if (resID != 0) {
                tv_yearly_label.setText(getString(resID));
            } else {
                tv_yearly_label.setText(getString(R.string.plan_frequency_yearly));
            }

            rv_yearly_plan_price.setText(mPlan.getPlanYearlyPrice());

            // Checking yearly also unchecks monthly through the listener. Monthly is then disabled
            // so it cannot be chosen.
            mYearlyFrequencyRB.setChecked(true);
            mMonthlyFrequencyRB.setEnabled(false);
        } else {
            // Set prices
            rv_monthly_plan_price.setText(mPlan.getPlanMonthlyPrice());
            rv_yearly_plan_price.setText(mPlan.getPlanYearlyPrice());
        }

        // Update initial styles
        updateOptionStyles();

        // Does nothing once animationsShown is set, which it stays on a reused instance. Later
        // visits replay the animations through OnUpdateView instead.
        playEntryAnimations();
    }

    /**
     * Update styles for monthly/yearly selection
     */
    private void updateOptionStyles() {

        // The checked card always gets the accent style and the other card gets gray, so both
        // cards are restyled on every call.
        if (mMonthlyFrequencyRB.isChecked()) {
            // Monthly selected - Accent Card
            updateCardTypography(mMonthlyOption, rv_monthly_plan_price, tv_monthly_label, mMonthlyFrequencyRB, true);
            updateCardTypography(mYearlyOption, rv_yearly_plan_price, tv_yearly_label, mYearlyFrequencyRB, false);
        } else {
            // Yearly selected - Accent Card
            updateCardTypography(mYearlyOption, rv_yearly_plan_price, tv_yearly_label, mYearlyFrequencyRB, true);
            updateCardTypography(mMonthlyOption, rv_monthly_plan_price, tv_monthly_label, mMonthlyFrequencyRB, false);
        }
    }
    /**
     * Styles one card's background, price, label and radio button together. isSelected picks the
     * accent drawable, color and style, or the gray and dark ones.
     */
    private void updateCardTypography(View cardLayout, TextView price, TextView label, RadioButton rb, boolean isSelected) {

        cardLayout.setBackground(ContextCompat.getDrawable(mContext, isSelected ? R.drawable.round_corner_store_shape : R.drawable.round_corner_store_shape_gray));
        price.setTextColor(ContextCompat.getColor(mContext, isSelected ? R.color.defaultAccentColor : R.color.raisin_black));
        label.setTextColor(ContextCompat.getColor(mContext, isSelected ? R.color.defaultAccentColor : R.color.raisin_black));
        rb.applyStyle(isSelected ? R.style.SelectedPlan : R.style.UnSelectedPlan);
    }

    /**
     * Animate selection change with smooth scale effect
     */
    private void animateSelectionChange(View selectedView, View unselectedView) {

        // Only the selected card moves: it shrinks to 0.97 in 50 ms, grows to 1.02 in 100 ms, then
        // returns to 1 in 100 ms, about 250 ms in total.
        selectedView.animate()
                .scaleX(0.97f)
                .scaleY(0.97f)
                .setDuration(50)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Scale back up with slight bounce
                        selectedView.animate()
                                .scaleX(1.02f)
                                .scaleY(1.02f)
                                .setDuration(100)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        selectedView.animate()
                                                .scaleX(1f)
                                                .scaleY(1f)
                                                .setDuration(100)
                                                .start();
                                    }
                                })
                                .start();
                    }
                })
                .start();
    }

    /**
     * Play entry animations (Slide Up + Fade In)
     */
    private void playEntryAnimations() {
        // Prevents a second start while the staggered sequence is still running or has already
        // played.
        if (animationsShown)
            return;

        // Title
        tvTitle.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(400)
                .setInterpolator(new DecelerateInterpolator(1.5f))
                .start();

        // Monthly Plan - Slide up with delay
        mMonthlyOption.animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(150)
                .setDuration(400)
                .setInterpolator(new DecelerateInterpolator(1.5f))
                .start();

        // Yearly Plan - Slide up with delay
        mYearlyOption.animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(300)
                .setDuration(400)
                .setInterpolator(new DecelerateInterpolator(1.5f))
                .start();

        // Benefits Footer
        tvYearlyBenefits.animate()
                .alpha(1f)
                .setStartDelay(450)
                .setDuration(400)
                .start();

        // Start delays are 0, 150, 300 and 450 ms and each animation lasts 400 ms, so the benefits
        // text finishes about 850 ms after the call.
        animationsShown = true;
    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();

        // Because of the return below, the first call never reaches the monthly-disabled check or
        // the empty-SKU hiding further down; those run only on later calls.
        if (isInitialSetup) {
            isInitialSetup = false;
            // Re-enables monthly and checks it, so every visit starts with monthly selected.
            resetRadioButtons();
            updateOptionStyles();
            return;
        } else {
            // Reset state when coming back to this fragment
            resetRadioButtons();
            updateOptionStyles();
            // Cleared so the playEntryAnimations call below is not skipped.
            animationsShown = false;
            
            // Reset animation start states
            mMonthlyOption.setAlpha(0f);
            mMonthlyOption.setTranslationY(50f);
            mYearlyOption.setAlpha(0f);
            mYearlyOption.setTranslationY(50f);
            tvTitle.setAlpha(0f);
            tvTitle.setTranslationY(20f);
            tvYearlyBenefits.setAlpha(0f);
            
            playEntryAnimations();
        }

        // Check if monthly option should be disabled
        if (mPlanInfoUtil.getPlanCapacity() == mPlan.getPlanCapacity()
                && mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Monthly
                && mAccountInfoUtil.getAccountStatus() != AccountStatus.ACCOUNT_EXPIRED) {

            layout_monthly_disabled.setVisibility(View.VISIBLE);
            mMonthlyOption.setEnabled(false);
            mMonthlyFrequencyRB.setEnabled(false);
            mMonthlyFrequencyRB.setCheckedImmediately(false);
            mYearlyFrequencyRB.setCheckedImmediately(true);
            updateOptionStyles();
        }

        // A plan without a SKU for a frequency has that card hidden, regardless of the checks
        // above.
        if (AppUtil.isNullOrEmpty(mPlan.getMonthlySKU())) {
            mMonthlyOption.setVisibility(View.GONE);
        }

        if (AppUtil.isNullOrEmpty(mPlan.getYearlySKU())) {
            mYearlyOption.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the tracking label from the localized plan name and frequency word, for example the
     * plan name followed by a space and the monthly label.
     */
    private String getPlanName(StorePlans.Plans plan, boolean isMonthly) {
        String PlanFrequence = isMonthly ? getString(R.string.plan_frequency_monthly)
                : getString(R.string.plan_frequency_yearly);
        String PlanNameLocal = getString(plan.getPlanNameResID());

        return PlanNameLocal + " " + PlanFrequence;
    }

    // Override Functions
    @Override
    public void onResume() {
        super.onResume();
        // Runs the reset and animation logic on every resume, not only when the fragment is first
        // shown.
        OnUpdateView();
        // General
        vRemoveProgressDialog();

        // Receivers - Updated for Android 13+
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(PurchaseReceiver, PurchaseFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(PurchaseReceiver, PurchaseFilter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters only when the activity itself is finishing; a plain stop leaves the receiver
        // registered.
        if (getActivity() != null && getActivity().isFinishing()) {
            mContext.unregisterReceiver(PurchaseReceiver);
        }
    }

    // Handle PurchaseReceiver receiver
    BroadcastReceiver PurchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int response = intent.getIntExtra("ResponseCode", 6);
            final IabResult PurchaseSuccessResult = new IabResult(response);
            // A broadcast that arrives while the fragment is detached or stopped is ignored, since
            // getString needs an attached fragment and a dialog cannot be shown after its state is saved.
            if (!isAdded() || isStateSaved()) {
                return;
            }
            // Closes the progress dialog that onGeneralButtonClick opened, whatever the result.
            vRemoveProgressDialog();
            // Check Type
            if (PurchaseSuccessResult.isFailure()) {
                // A failure at 0 s shows the dialog, and a second failure at 2 s shows nothing.
                // The reset posted at 0 s fires at 4 s, so a failure after that shows a dialog
                // again.
                if (!isShowingDialog) {
                    isShowingDialog = true;
                            ShowDialog(getString(R.string.billing_not_supported_title),
                                    String.format(mContext.getResources().getString(R.string.PurchaseError_msg), PurchaseSuccessResult.getMessage()),
                                    getString(R.string.general_OK));
                }
                new Handler().postDelayed(() -> StorePlanFrequencyFragment.this.isShowingDialog = false, 4000);

            } else {
                handlePurchaseSuccess();
            }
        }
    };

    private void handlePurchaseSuccess() {
        // The container decides where to go after a purchase: the wizard, the dashboard, or
        // nowhere.
        storeContainerListener.onBuyDoneSuccessfully();
    }

    private void resetRadioButtons() {
        // Re-enables the monthly card and radio button that the capacity check in OnUpdateView may
        // have disabled.
        mMonthlyOption.setEnabled(true);
        mMonthlyFrequencyRB.setEnabled(true);
        mMonthlyFrequencyRB.setCheckedImmediately(true);
        mYearlyFrequencyRB.setCheckedImmediately(false);
    }

    @Override
    public void onGeneralButtonClick() { // Buy button

        // The dialog stays up until PurchaseReceiver gets a result or onResume removes it.
        vShowProgressDialog(getString(R.string.general_please_wait), false);

        // Tracked as monthly whenever yearly is not checked.
        mTracker.registerActionPerformed("Purchase",
                getPlanName(mPlan, !mYearlyFrequencyRB.isChecked()));

        // Plans with one shared SKU always buy the yearly SKU, whatever the radio buttons show.
        if (mPlan.getMonthlySKU() != null && mPlan.getMonthlySKU().equals(mPlan.getYearlySKU())) {
            mBillingHelper.purchaseItem(mBillingHelper.getProductDetails(mPlan.getYearlySKU()));
        } else {
            if (mMonthlyFrequencyRB.isChecked()) {
                mBillingHelper.purchaseItem(mBillingHelper.getProductDetails(mPlan.getMonthlySKU()));
            } else {
                mBillingHelper.purchaseItem(mBillingHelper.getProductDetails(mPlan.getYearlySKU()));
            }
        }
    }
}
