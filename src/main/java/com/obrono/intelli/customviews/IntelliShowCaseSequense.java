/*
 * Runs a queue of showcase views itself instead of using the base sequence's start. Each added
 * view is queued and gets this object as its listener; startSequence shows the head of the queue,
 * and each dismissal removes that view and shows the next. dismissAllShowCases sets a flag and
 * goes through the same dismissal handler, which then clears the queue without showing more. When
 * the queue empties, the finish listener is told if a showcase had been displayed.
 */
package com.obrono.intelli.customviews;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class IntelliShowCaseSequense extends MaterialShowcaseSequence implements IShowcaseListener {

    /**
     * Pending views in display order; the head is the view shown now or shown next.
     */
    private List<MaterialShowcaseView> listOfShowCaseViews;
    private Activity mActivity;
    private boolean dismissAll = false;
    private int currentPos = 0;
    private ShowCaseFinishStatusListener mShowCaseFinishStatus;
    private boolean isShowCaseVisibile;

    public IntelliShowCaseSequense(Activity activity) {
        super(activity);
        mActivity = activity;
        listOfShowCaseViews = new ArrayList<>();
    }

    @Override
    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView materialShowcaseView) {
        listOfShowCaseViews.add(materialShowcaseView);
        materialShowcaseView.addShowcaseListener(this);

        return super.addSequenceItem(materialShowcaseView);
    }

    @Override
    public void start() {
        // Left empty so only startSequence puts views on screen.
        return;
    }

    @Override
    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
        isShowCaseVisibile = true;
    }

    @Override
    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
        // The dismissed view leaves the queue first, so the size check counts only views still
        // waiting.
        listOfShowCaseViews.remove(showcaseView);
        if (listOfShowCaseViews.size() > 0) {
            // With dismissAll set, the remaining views are dropped and the current one is hidden
            // instead of moving on.
            if (dismissAll) {
                listOfShowCaseViews.clear();
                if (showcaseView.isAttachedToWindow()) {
                    showcaseView.hide();
                }
                isShowCaseVisibile = false;
                dismissAll = false;
            } else {
                listOfShowCaseViews.get(0).show(mActivity);
            }
        } else {
            // The finish listener is reached here only if a showcase was displayed since the last
            // reset.
            if (isShowCaseVisibile() && mShowCaseFinishStatus != null) {
                mShowCaseFinishStatus.onShowCaseSequenceFinished();
            }
            dismissAll = false;
            isShowCaseVisibile = false;
            if (showcaseView.isAttachedToWindow()) {
                showcaseView.hide();
            }
            listOfShowCaseViews.clear();
        }

    }

    public void startSequence() {
        if (!dismissAll) {
            if (listOfShowCaseViews.size() > 0) {
                listOfShowCaseViews.get(0).show(mActivity);

            }
        }
    }


    public boolean isShowCaseVisibile() {
        return isShowCaseVisibile;
    }

    public void dismissAllShowCases() {
        dismissAll = true;
        // currentPos stays 0 in this class, so this dismisses the head of the queue.
        onShowcaseDismissed(listOfShowCaseViews.get(currentPos));
        if (mShowCaseFinishStatus != null)
            mShowCaseFinishStatus.onShowCaseSequenceFinished();
    }


    public void setShowCaseFinishStatusListener(ShowCaseFinishStatusListener showCaseFinishStatusListener) {
        this.mShowCaseFinishStatus = showCaseFinishStatusListener;
    }

    public interface ShowCaseFinishStatusListener {

        void onShowCaseSequenceFinished();
    }


}
