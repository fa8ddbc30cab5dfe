/*
 * Shows the store's plans as a list, one row per plan, with its name, monthly price, feature
 * bullets, a selection radio and an expandable block of extra features; rows the user may not pick
 * are dimmed and disabled. resetPlans builds the sorted list and preselects the first plan that
 * qualifies as an upgrade, updateSkuDetails copies store prices onto the plans, and
 * setSelectedPlan moves the highlight, while taps on a row go through onClick to the listener. The
 * context is cast to BaseFragmentActivity to read plan, account and user info, so it must be one.
 * selectedPlan, expandedPosition, enableAnimations and animatedItems are shared by binding, click
 * handlers and the delayed handlers that turn animations back on.
 */
package com.obrono.intelli.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.StorePlans;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the click listener for every row's item view, which the ViewHolder constructor sets.
 */
public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener
{
    public static final int VIEW_TYPE_PLAN = 1;
    private Context mContext;
    /**
     * Starts empty and is replaced as a whole by resetPlans; rows are indexed straight into it.
     */
    private ArrayList<StorePlans.Plans> mDataset = new ArrayList<>();
    /**
     * NOT_SET means no row is highlighted; rows compare against this by identity.
     */
    private StorePlans.Plans selectedPlan = StorePlans.Plans.NOT_SET;
    /**
     * Position of the row whose extra features are open, or -1 for none; only one position is
     * recorded at a time.
     */
    private int expandedPosition = -1;
    private RecyclerViewClickListener mListener;
    // Animation tracking
    private Set<Integer> animatedItems = new HashSet<>();
    /**
     * Gates every animation in this adapter; it is turned off briefly during data refreshes so
     * rebinding does not replay entry and selection effects.
     */
    private boolean enableAnimations = true;

    /**
     * mContext is assigned before resetPlans because resetPlans casts it to read user and plan
     * info; the listener is set afterwards and is first needed on a tap.
     */
    public StoreAdapter(Context context, RecyclerViewClickListener listener)
    {
        mContext = context;
        resetPlans();
        this.mListener = listener;
        // Passing false fills prices without notifying, as resetPlans has just notified the list.
        updateSkuDetails(false);
    }

    public void setAnimationsEnabled(boolean enabled)
    {
        this.enableAnimations = enabled;
    }

    /**
     * Prices are stored on the plan objects themselves; a null lookup leaves the price already on
     * the plan unchanged. With false no rows are notified, so rows already on screen show the new
     * price only once they are rebound.
     */
    public void updateSkuDetails(boolean animateAfterUpdate)
    {
        for (int i = 0; i < mDataset.size(); i++)
        {
            StorePlans.Plans plan = mDataset.get(i);

            String monthlyPrice = StorePlans.getPriceFromGooglePlay(plan.getMonthlySKU());
            String yearlyPrice = StorePlans.getPriceFromGooglePlay(plan.getYearlySKU());

            if (monthlyPrice != null)
            {
                plan.setPlanMonthlyPrice(monthlyPrice);
            }
            if (yearlyPrice != null)
            {
                plan.setPlanYearlyPrice(yearlyPrice);
            }
        }

        // With animations off during the full refresh, rebound rows skip the entry slide and the
        // selection pulse; the handler turns them back on 300 ms later, whatever the flag was
        // before.
        if (animateAfterUpdate) {
            // Temporarily disable animations for data update
            setAnimationsEnabled(false);
            notifyDataSetChanged();

            // Re-enable after a short delay
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    setAnimationsEnabled(true);
                }
            }, 300);
        }
    }

    /**
     * Only the previously selected row and the new one are refreshed, instead of the whole list.
     * position must be a valid index into the dataset.
     */
    public void setSelectedPlan(int position)
    {
        StorePlans.Plans newSelectedPlan = mDataset.get(position);
        StorePlans.Plans oldSelectedPlan = selectedPlan;
        selectedPlan = newSelectedPlan;

        if (oldSelectedPlan != StorePlans.Plans.NOT_SET)
        {
            // The old plan is looked up by value because the stored selection is a plan, not a
            // position; -1 means it is no longer in the list and nothing is refreshed for it.
            int oldPos = mDataset.indexOf(oldSelectedPlan);
            if (oldPos >= 0)
            { notifyItemChanged(oldPos); }
        }
        notifyItemChanged(position);
    }

    public StorePlans.Plans getSelectedPlan()
    {
        return selectedPlan;
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it affect the
     * rows shown.
     */
    public List<StorePlans.Plans> getDataset()
    {
        return mDataset;
    }

    /**
     * Clearing the set lets every position play its entry animation again when it is next bound.
     */
    public void resetAnimationState() {
        animatedItems.clear();
        enableAnimations = true;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // viewType is ignored because getItemViewType returns only one type.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.store_fragment_rv_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * A recycled holder may be mid-animation, so its animations are stopped and its transforms
     * restored before it is bound to another plan.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        super.onViewRecycled(holder);

        if (holder instanceof ViewHolder)
        {
            ViewHolder planHolder = (ViewHolder) holder;

            planHolder.itemView.clearAnimation();
            planHolder.layoutBoarder.clearAnimation();
            planHolder.tvMorePlanFeatures.clearAnimation();
            planHolder.itemView.animate().cancel();
            // expandView and collapseView store their running ValueAnimator under this tag, which
            // is how it can be cancelled here.
            Object featuresAnimator = planHolder.tvMorePlanFeatures.getTag(R.id.rv_expanded_store_plan_features_tv);
            if (featuresAnimator instanceof ValueAnimator)
            {
                ((ValueAnimator) featuresAnimator).cancel();
            }

            planHolder.itemView.setAlpha(1.0f);
            planHolder.itemView.setTranslationY(0f);
            planHolder.itemView.setScaleX(1.0f);
            planHolder.itemView.setScaleY(1.0f);

            // Undoes any fixed height left by a cancelled expand or collapse, so the next
            // measurement sees the text's natural height.
            ViewGroup.LayoutParams params = planHolder.tvMorePlanFeatures.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Binds one plan row. The order is: entry animation, enabled state, labels and price,
     * selection styling, expanded state, then the expand/collapse tap handler.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        final ViewHolder holderPlan = (ViewHolder) holder;
        final StorePlans.Plans mPlan = mDataset.get(position);

        holderPlan.itemView.setAlpha(1.0f);
        // animatedItems is keyed by position, so each position slides in only once until
        // resetAnimationState or resetPlans clears the set.
        if (enableAnimations && !animatedItems.contains(position))
        {
            setEnterAnimation(holderPlan.itemView, position);
            animatedItems.add(position);
        }
        else
        {
            holderPlan.itemView.setAlpha(1.0f);
            holderPlan.itemView.setTranslationY(0f);
            holderPlan.itemView.setScaleX(1.0f);
            holderPlan.itemView.setScaleY(1.0f);
        }

        // Reset all states immediately
        holderPlan.itemView.setEnabled(true);
        // Holders are reused, so the disabled overlay is reset here before being decided again for
        // this plan.
        holderPlan.layoutDisabled.setVisibility(View.GONE);

        // Check enabled state
        if (mPlan.getPlanCapacity() < ((BaseFragmentActivity) mContext).mPlanInfoUtil.getPlanCapacity())
        {
            holderPlan.layoutDisabled.setVisibility(View.VISIBLE);
            holderPlan.itemView.setEnabled(false);
        }
        else if (mPlan.getPlanCapacity() == ((BaseFragmentActivity) mContext).mPlanInfoUtil.getPlanCapacity() &&
                ((BaseFragmentActivity) mContext).mAccountInfoUtil.getAccountStatus() != AccountStatus.ACCOUNT_EXPIRED)
        {
            if (((BaseFragmentActivity) mContext).mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Yearly ||
                    (((BaseFragmentActivity) mContext).mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Monthly &&
                            AppUtil.isNullOrEmpty(mPlan.getYearlySKU())))
            {
                holderPlan.layoutDisabled.setVisibility(View.VISIBLE);
                holderPlan.itemView.setEnabled(false);
            }
        }

        // Set the labels.
        if (mPlan.getPlanNameResID() != 0)
        {
            holderPlan.mPlanNameTV.setText(mContext.getString(mPlan.getPlanNameResID()));
        }
        else
        {
            holderPlan.mPlanNameTV.setText("");
        }
        handleViewsVisibility(holderPlan);

        // Shows the stored monthly price followed by a slash and the short month label, e.g. a
        // price string followed by "/" and that label.
        String planMonthPriceTxt = mPlan.getPlanMonthlyPrice() + "/" + mContext.getString(R.string.store_month_short);
        holderPlan.mPlanPriceTV.setText(planMonthPriceTxt);

        // Feature strings are joined into simple HTML by parseFeaturesArray and rendered with
        // Html.fromHtml so the line breaks apply.
        if (mPlan.getPlanFeaturesArrayID() != 0)
        {
            String[] featureArray = mContext.getResources().getStringArray(mPlan.getPlanFeaturesArrayID());
            String parsedFeatures = parseFeaturesArray(featureArray);
            holderPlan.mPlanFeaturesTV.setText(Html.fromHtml(parsedFeatures));
        }
        else
        {
            holderPlan.mPlanFeaturesTV.setText("");
        }

        // Whether this item is the selected plan
        boolean isThisSelected = (selectedPlan == mDataset.get(position));

        // Clear any existing animations before applying new state
        holderPlan.layoutBoarder.clearAnimation();

        if (isThisSelected)
        {
            // Selected state
            holderPlan.layoutBoarder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.round_corner_store_shape));
            holderPlan.rv_rb_store_pian.applyStyle(R.style.SelectedPlan);
            holderPlan.mPlanNameTV.setTextColor(ContextCompat.getColor(mContext, R.color.defaultAccentColor));
            holderPlan.mPlanPriceTV.setTextColor(ContextCompat.getColor(mContext, R.color.defaultAccentColor));

            // Scale up if animations enabled
            if (enableAnimations) {
                holderPlan.itemView.animate()
                        .scaleX(1.05f)
                        .scaleY(1.05f)
                        .setDuration(5)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new Runnable()
                        {
                            @Override
                            public void run() {
                                holderPlan.itemView.animate()
                                        .scaleX(1.0f)
                                        .scaleY(1.0f)
                                        .setDuration(5)
                                        .setInterpolator(new DecelerateInterpolator())
                                        .start();
                            }
                        })
                        .start();
            }
        }
        else
        {
            // Unselected state
            holderPlan.layoutBoarder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.round_corner_store_shape_gray));
            holderPlan.rv_rb_store_pian.applyStyle(R.style.UnSelectedPlan);
            holderPlan.mPlanNameTV.setTextColor(ContextCompat.getColor(mContext, R.color.raisin_black));
            holderPlan.mPlanPriceTV.setTextColor(ContextCompat.getColor(mContext, R.color.raisin_black));

            // Reset scale
            holderPlan.itemView.setScaleX(1.0f);
            holderPlan.itemView.setScaleY(1.0f);
        }

        // The radio's checked state is set without animation, so rebinding a reused holder does
        // not animate a change between plans.
        holderPlan.rv_rb_store_pian.setCheckedImmediately(isThisSelected);

        // Handle features expansion
        boolean isExpanded = position == expandedPosition;
        holderPlan.tvMorePlanFeatures.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        if (isExpanded)
        {
            String[] hiddenFeaturesArray = mContext.getResources().getStringArray(mDataset.get(position).getResIDPlanHiddenFeatures());
            String parsedFeatures = parseFeaturesArray(hiddenFeaturesArray);
            holderPlan.tvMorePlanFeatures.setText(Html.fromHtml(parsedFeatures));
            holderPlan.tvMorePlanFeatures.setAlpha(1.0f);
        }

        if (isExpanded)
        {
            holderPlan.tvExpandeCollapse.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_expand_less), null, null, null);
            holderPlan.tvExpandeCollapse.setText(mContext.getString(R.string.less_features));

        }
        else
        {
            holderPlan.tvExpandeCollapse.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_expand_more), null, null, null);
            holderPlan.tvExpandeCollapse.setText(mContext.getString(R.string.more_features));
        }

        // OR-ing the underline flag leaves the other paint flags untouched and changes nothing
        // when it is already set.
        holderPlan.tvExpandeCollapse.setPaintFlags(holderPlan.tvExpandeCollapse.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        holderPlan.layoutShowHideFeatures.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Expanding works only for plans above the user's allowed capacity, or at that
                // capacity when the current subscription is not yearly; otherwise the tap does
                // nothing.
                if (mPlan.getPlanCapacity() > ((BaseFragmentActivity) mContext).mUserInfoUtil.getUsrAllowedCapacity() ||
                        (mPlan.getPlanCapacity() == ((BaseFragmentActivity) mContext).mUserInfoUtil.getUsrAllowedCapacity() &&
                                ((BaseFragmentActivity) mContext).mPlanInfoUtil.getPlanSubFreq() != Enumeration.PlanSubFreq.Yearly))
                {
                    // The holder's current position is read at tap time rather than the bound
                    // position, which may be out of date after the list changes; NO_POSITION means
                    // the holder is no longer tied to a row.
                    int adapterPosition = holderPlan.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION)
                    { return; }

                    // The current visibility of the extra-features text, rather than
                    // expandedPosition, decides whether this tap opens or closes it.
                    if (holderPlan.tvMorePlanFeatures.getVisibility() == View.GONE)
                    {
                        String[] hiddenFeaturesArray = mContext.getResources().getStringArray(mDataset.get(adapterPosition).getResIDPlanHiddenFeatures());
                        String parsedFeatures = parseFeaturesArray(hiddenFeaturesArray);
                        holderPlan.tvMorePlanFeatures.setText(Html.fromHtml(parsedFeatures));

                        // Recorded so a later rebind of this position keeps the block open.
                        expandedPosition = adapterPosition;

                        if (enableAnimations)
                        {
                            expandView(holderPlan.tvMorePlanFeatures);
                        }
                        else
                        {
                            holderPlan.tvMorePlanFeatures.setVisibility(View.VISIBLE);
                            holderPlan.tvMorePlanFeatures.setAlpha(1f);
                        }

                        holderPlan.tvExpandeCollapse.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_expand_less), null, null, null);
                        holderPlan.tvExpandeCollapse.setText(mContext.getString(R.string.less_features));
                    }
                    else
                    {
                        if (enableAnimations)
                        {
                            collapseView(holderPlan.tvMorePlanFeatures);
                        }
                        else
                        {
                            holderPlan.tvMorePlanFeatures.setVisibility(View.GONE);
                        }

                        // Cleared only when this row was the recorded one, so the record for
                        // another open row is left in place.
                        if (expandedPosition == adapterPosition)
                        {
                            expandedPosition = -1;
                        }

                        holderPlan.tvExpandeCollapse.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_expand_more), null, null, null);
                        holderPlan.tvExpandeCollapse.setText(mContext.getString(R.string.more_features));
                    }
                    holderPlan.tvExpandeCollapse.setPaintFlags(holderPlan.tvExpandeCollapse.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
            }
        });
    }

    /**
     * Fades and slides a row up by 50 px into place. Rows are staggered by 70 ms each, e.g.
     * position 3 starts after 210 ms and ends at 460 ms.
     */
    private void setEnterAnimation(final View view, int position)
    {
        // Positions above 5 show at once; the caller still adds them to animatedItems, and
        // onBindViewHolder has already set their alpha to 1.
        if (position > 5) return; // Only the first items are animated

        view.setAlpha(0f);
        view.setTranslationY(50f);

        view.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(250)
                .setStartDelay(position * 70)
                .setInterpolator(new DecelerateInterpolator(1.5f))
                .withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Sets the final values explicitly so the row ends fully visible in its
                        // place.
                        view.setAlpha(1f);
                        view.setTranslationY(0f);
                    }
                })
                .start();
    }

    /**
     * Grows the view from 0 to its measured height over 250 ms while fading it in. Any failure
     * falls back to showing it at full height.
     */
    private void expandView(final View view)
    {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);

        try
        {
            // The width spec is built from the parent's width less its padding and the view's
            // margins, so wrapped text is measured at its laid out width; targetHeight is what
            // that measure pass returns.
            View parent = (View) view.getParent();
            // Example: parent width 1000 with padding 16 and 16 and margins 8 and 8 gives 952 px
            // to measure at.
            int availableWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
            {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                availableWidth -= margins.leftMargin + margins.rightMargin;
            }
            view.measure(View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // An unspecified height lets the measure return the full height of the wrapped text,
            // which is the animation's end value.
            final int targetHeight = view.getMeasuredHeight();
            final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, targetHeight);
            // Stored in the tag so onViewRecycled can cancel it if the holder is reused
            // mid-animation.
            view.setTag(R.id.rv_expanded_store_plan_features_tv, valueAnimator);
            // Set to 0 before start so the text does not appear at full height for one frame
            // before the animation's first update.
            view.getLayoutParams().height = 0;

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation)
                {
                    try
                    {
                        int height = (int) animation.getAnimatedValue();
                        view.getLayoutParams().height = height;
                        view.requestLayout();
                        // Alpha follows the interpolated fraction, so with the
                        // accelerate-decelerate curve at half the duration both the height and the
                        // opacity are half of their end values, e.g. 60 of 120 px.
                        float alpha = (float) animation.getAnimatedFraction();
                        view.setAlpha(alpha);
                    }
                    catch (Exception e)
                    {
                        view.getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;
                        view.setAlpha(1f);
                        view.requestLayout();
                    }
                }
            });

            valueAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    try
                    {
                        // Returning to WRAP_CONTENT after the animation lets the text resize if
                        // its content or width changes later.
                        view.getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;
                        view.requestLayout();
                    }
                    catch (Exception e) { }
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                    try
                    {
                        view.getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;
                        view.setAlpha(1f);
                        view.requestLayout();
                    }
                    catch (Exception e) { }
                }
            });

            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.setDuration(250);
            valueAnimator.start();
        }
        catch (Exception e)
        {
            view.getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;
            view.setAlpha(1f);
            view.requestLayout();
        }
    }

    /**
     * Shrinks the view from its last measured height to 0 over 250 ms while fading it out; end,
     * cancel and any error all go through finishCollapse.
     */
    private void collapseView(final View view)
    {
        try
        {
            // Uses the height from the last layout pass, so a view that has not been laid out
            // collapses from 0.
            final int initialHeight = view.getMeasuredHeight();
            final ValueAnimator valueAnimator = ValueAnimator.ofInt(initialHeight, 0);
            view.setTag(R.id.rv_expanded_store_plan_features_tv, valueAnimator);

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    try
                    {
                        int height = (int) animation.getAnimatedValue();
                        view.getLayoutParams().height = height;
                        view.requestLayout();

                        // Opacity drops as the height falls, e.g. at a fraction of 0.5 the alpha
                        // is 0.5.
                        float alpha = 1f - animation.getAnimatedFraction();
                        view.setAlpha(alpha);
                    }
                    catch (Exception e)
                    {
                        finishCollapse(view);
                    }
                }
            });

            valueAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    finishCollapse(view);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                    finishCollapse(view);
                }
            });

            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.setDuration(250);
            valueAnimator.start();
        }
        catch (Exception e)
        {
            finishCollapse(view);
        }
    }

    /**
     * Hides the view and restores WRAP_CONTENT so the next expandView measures its natural height;
     * alpha is left at 0, which expandView resets before it animates.
     */
    private void finishCollapse(View view)
    {
        try
        {
            view.setVisibility(View.GONE);
            view.getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;
            view.setAlpha(0f);
            view.requestLayout();
        }
        catch (Exception e)  { }
    }

    /**
     * Reused holders are set back to visible; null checks let a layout without these views still
     * bind.
     */
    private void handleViewsVisibility(ViewHolder holderPlan)
    {
        if (holderPlan.mPlanFeaturesTV != null)
        {
            holderPlan.mPlanFeaturesTV.setVisibility(View.VISIBLE);
        }
        if (holderPlan.mPlanNameTV != null)
        {
            holderPlan.mPlanNameTV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount()
    {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        return VIEW_TYPE_PLAN;
    }

    /**
     * Puts " -" before each feature and "<br>" between features but not after the last, e.g.
     * {"A","B"} gives " -A<br> -B"; an empty array gives an empty string.
     */
    private String parseFeaturesArray(String[] featuresArray)
    {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < featuresArray.length; i++)
        {
            final String string = featuresArray[i];
            str.append(" -").append(string);
            if (i != (featuresArray.length - 1))
            {
                str.append("<br>");
            }
        }
        return str.toString();
    }

    /**
     * Builds the list from every plan except NOT_SET, sorted so lifetime plans come last and the
     * rest rise by capacity, then selects the first plan that qualifies as an upgrade. Example:
     * with capacities 1, 5 and 10, an allowed capacity of 5, a yearly subscription and an active
     * account, 1 and 5 give NOT_SET and 10 is selected.
     */
    public void resetPlans()
    {
        final ArrayList<StorePlans.Plans> planList = new ArrayList<StorePlans.Plans>(Arrays.asList(StorePlans.Plans.values()));

        planList.remove(StorePlans.Plans.NOT_SET);

        Collections.sort(planList, new CustomComparator());

        for (final StorePlans.Plans plan : planList)
        {
            if (plan.getPlanCapacity() > ((BaseFragmentActivity) mContext).mUserInfoUtil.getUsrAllowedCapacity())
            {
                selectedPlan = plan;
            }
            else if (plan.getPlanCapacity() == ((BaseFragmentActivity) mContext).mUserInfoUtil.getUsrAllowedCapacity())
            {
                if (((BaseFragmentActivity) mContext).mAccountInfoUtil.getAccountStatus() == AccountStatus.ACCOUNT_EXPIRED ||
                        (((BaseFragmentActivity) mContext).mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Monthly &&
                                !AppUtil.isNullOrEmpty(plan.getYearlySKU())))
                {
                    selectedPlan = plan;
                }
                else
                {
                    selectedPlan = StorePlans.Plans.NOT_SET;
                }
            }
            else
            {
                selectedPlan = StorePlans.Plans.NOT_SET;
            }
            // Stops at the first qualifying plan; smaller plans reset the selection to NOT_SET and
            // the loop goes on, so NOT_SET stays when no plan qualifies.
            if (selectedPlan != StorePlans.Plans.NOT_SET)
            {
                break;
            }
        }

        mDataset = planList;
        // Positions refer to the new list, so the expanded row and the played entry animations are
        // reset.
        expandedPosition = -1;

        // Clear animation tracking for new data
        animatedItems.clear();

        // Disable animations temporarily for data reset
        boolean wasAnimationsEnabled = enableAnimations;
        setAnimationsEnabled(false);

        notifyDataSetChanged();

        // Re-enable animations after a short delay
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (wasAnimationsEnabled)
                {
                    setAnimationsEnabled(true);
                }
            }
        }, 100);
    }

    /**
     * When animations are enabled, the row shrinks to 0.97 for 50 ms, the listener is called once
     * it begins scaling back, and the row returns to full size 50 ms later; otherwise the listener
     * is called at once.
     */
    @Override
    public void onClick(View v)
    {
        if (enableAnimations)
        {
            v.animate()
                    .scaleX(0.97f)
                    .scaleY(0.97f)
                    .setDuration(50)
                    .withEndAction(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            v.animate()
                                    .scaleX(1.0f)
                                    .scaleY(1.0f)
                                    .setDuration(50)
                                    .start();

                            mListener.onItemClicked(v);
                        }
                    })
                    .start();
        }
        else
        {
            mListener.onItemClicked(v);
        }
    }

    /**
     * Orders plans with lifetime plans after all others and otherwise by capacity ascending; two
     * plans of equal capacity and kind compare as equal.
     */
    public class CustomComparator implements Comparator<StorePlans.Plans>
    {
        @Override
        public int compare(StorePlans.Plans o1, StorePlans.Plans o2)
        {
            boolean isO1Lifetime = isLifetimePlan(o1);
            boolean isO2Lifetime = isLifetimePlan(o2);

            if (isO1Lifetime && !isO2Lifetime)
            { return 1; }
            if (isO2Lifetime && !isO1Lifetime)
            { return -1; }

            if (o1.getPlanCapacity() > o2.getPlanCapacity())
            {
                return 1;
            }
            else if (o1.getPlanCapacity() < o2.getPlanCapacity())
            {
                return -1;
            }
            else
            {
                return 0;
            }
        }

        /**
         * A plan counts as lifetime when its monthly and yearly SKUs are the same non-null string
         * ending in the suffix checked here; a null SKU means not lifetime.
         */
        private boolean isLifetimePlan(StorePlans.Plans plan)
        {
            String monthlySKU = plan.getMonthlySKU();
            String yearlySKU = plan.getYearlySKU();
            if (monthlySKU != null && yearlySKU != null && monthlySKU.equals(yearlySKU))
            {
                return monthlySKU.endsWith(".l");
            }
            return false;
        }
    }

    /**
     * Finds the row's views once. The radio is made non-clickable so taps fall through to the item
     * view, whose listener is the adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView mPlanNameTV, mPlanFeaturesTV, mPlanPriceTV;
        public com.rey.material.widget.RadioButton rv_rb_store_pian;
        TextView tvMorePlanFeatures, tvExpandeCollapse;
        ConstraintLayout layoutBoarder, layoutShowHideFeatures;
        RelativeLayout layoutDisabled;

        public ViewHolder(View v)
        {
            super(v);

            mPlanNameTV = (TextView) v.findViewById(R.id.rv_store_plan_name_tv);
            mPlanFeaturesTV = (TextView) v.findViewById(R.id.rv_store_plan_features_tv);
            mPlanPriceTV = (TextView) v.findViewById(R.id.rv_store_plan_price_tv);
            tvMorePlanFeatures = (TextView) v.findViewById(R.id.rv_expanded_store_plan_features_tv);
            tvExpandeCollapse = (TextView) v.findViewById(R.id.tv_more_features);
            rv_rb_store_pian = (RadioButton) v.findViewById(R.id.rv_rb_store_plan);
            layoutBoarder = (ConstraintLayout) v.findViewById(R.id.layout_boarder);
            layoutShowHideFeatures = (ConstraintLayout) v.findViewById(R.id.show_hide_features_layout);
            layoutDisabled = (RelativeLayout) v.findViewById(R.id.layout_disabled);

            rv_rb_store_pian.setClickable(false);

            v.setOnClickListener(StoreAdapter.this);
        }
    }
}
