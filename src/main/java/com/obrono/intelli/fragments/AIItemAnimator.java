/*
 * Item animator for the AI list that runs its own add and remove animations and leaves moves and
 * changes to DefaultItemAnimator. Added items start invisible and half their height lower, then
 * rise into place at full opacity over 500 ms on a decelerating curve; removed items run the
 * reverse. Each running holder is tracked in one of two lists, which isRunning, endAnimation and
 * endAnimations consult, and the overall finished signal is dispatched only once both lists are
 * empty.
 */
package com.obrono.intelli.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * This {@link RecyclerView.ItemAnimator} performs a fade and slide animation
 * when items are added to or removed from the RecyclerView.
 */
public class AIItemAnimator  extends DefaultItemAnimator
{

    private static final int TRANSLATE_DURATION = 500;
    private static final TimeInterpolator INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Holders whose add animation has started and not yet been reported finished; the remove list
     * below works the same way.
     */
    private List<RecyclerView.ViewHolder> mAddAnimations = new ArrayList<>();
    private List<RecyclerView.ViewHolder> mRemoveAnimations = new ArrayList<>();

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder)
    {
        // Cancels any animation left on a reused view so the start values set next are not
        // overwritten.
        resetAnimation(holder);
        holder.itemView.setAlpha(0);
        // Example: a 200 px row starts 100 px below its slot.
        holder.itemView.setTranslationY(holder.itemView.getHeight() / 2.0F);

        holder.itemView.animate()
                .alpha(1)
                .translationY(0)
                .setDuration(TRANSLATE_DURATION)
                .setInterpolator(INTERPOLATOR)
                .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        dispatchAddStarting(holder);
                        // Tracked from the first frame, so isRunning and endAnimations see the
                        // holder while it plays.
                        mAddAnimations.add(holder);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                        // A cancelled add leaves the view fully visible and in place rather than
                        // frozen partway through the fade.
                        holder.itemView.setAlpha(1);
                        holder.itemView.setTranslationY(0);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // remove returns false when endAnimation or endAnimations already reported
                        // this holder, which keeps dispatchAddFinished from being sent twice.
                        if (mAddAnimations.remove(holder))
                        {
                            dispatchAddFinished(holder);
                            dispatchFinishedWhenDone();
                        }
                    }
                }).start();

        return true;
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder)
    {
        resetAnimation(holder);
        holder.itemView.animate()
                .alpha(0)
                .translationY(holder.itemView.getHeight() / 2.0F)
                .setDuration(TRANSLATE_DURATION)
                .setInterpolator(INTERPOLATOR)
                .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        dispatchRemoveStarting(holder);
                        mRemoveAnimations.add(holder);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        if (mRemoveAnimations.remove(holder))
                        {
                            // The view is restored to opaque and unshifted before it is reported
                            // finished, since RecyclerView can reuse the holder for another item.
                            holder.itemView.setAlpha(1);
                            holder.itemView.setTranslationY(0);
                            dispatchRemoveFinished(holder);
                            dispatchFinishedWhenDone();
                        }
                    }
                }).start();
        return true;
    }

    private void resetAnimation(RecyclerView.ViewHolder holder)
    {
        if (holder.itemView != null)
        {
            holder.itemView.animate().cancel();
            holder.itemView.setAlpha(1);
            holder.itemView.setTranslationY(0);
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item)
    {
        // Cancels first; the contains checks then report the holder only if it is still tracked,
        // so a holder whose end callback already ran is not reported again, and super finishes
        // DefaultItemAnimator's own work for it.
        item.itemView.animate().cancel();
        if (mAddAnimations.contains(item))
        {
            dispatchAddFinished(item);
            mAddAnimations.remove(item);
        }
        if (mRemoveAnimations.contains(item))
        {
            dispatchRemoveFinished(item);
            mRemoveAnimations.remove(item);
        }
        super.endAnimation(item);
    }

    @Override
    public void endAnimations()
    {
        // Walks each list from the end, so removing the current holder never shifts the positions
        // still to be visited.
        for (int i = mAddAnimations.size() - 1; i >= 0; i--)
        {
            RecyclerView.ViewHolder holder = mAddAnimations.get(i);
            holder.itemView.animate().cancel();
            holder.itemView.setAlpha(1);
            holder.itemView.setTranslationY(0);
            if (mAddAnimations.remove(holder))
            {
                dispatchAddFinished(holder);
            }
        }
        for (int i = mRemoveAnimations.size() - 1; i >= 0; i--)
        {
            RecyclerView.ViewHolder holder = mRemoveAnimations.get(i);
            holder.itemView.animate().cancel();
            if (mRemoveAnimations.remove(holder))
            {
                holder.itemView.setAlpha(0);
                dispatchRemoveFinished(holder);
            }
        }
        // Finishes the moves and changes that DefaultItemAnimator owns.
        super.endAnimations();
    }

    /**
     * Check the state of currently running animations. If there are none
     * running, call {@link #dispatchAnimationsFinished()} to notify any
     * listeners.
     */
    private void dispatchFinishedWhenDone()
    {
        if (!mAddAnimations.isEmpty() || !mRemoveAnimations.isEmpty())
            return;
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning()
    {
        // Also counts DefaultItemAnimator's pending and running moves and changes, not only this
        // class's adds and removes.
        return !mAddAnimations.isEmpty()
                || !mRemoveAnimations.isEmpty()
                || super.isRunning();
    }


}
