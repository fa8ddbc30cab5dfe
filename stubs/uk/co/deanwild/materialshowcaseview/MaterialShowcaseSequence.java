/*
 * Stand-in for uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence (MaterialShowcaseView
 * library), which no registry serves. Written from com.obrono.intelli.customviews.IntelliShowCaseSequense.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its showcase views one after another: {@link #start()} shows the first, and each dismissal
 * shows the next. Items only queue up until start is called.
 */
public class MaterialShowcaseSequence implements IShowcaseListener {

    private final Activity mActivity;
    private final List<MaterialShowcaseView> mQueue = new ArrayList<>();

    public MaterialShowcaseSequence(Activity activity) {
        mActivity = activity;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView showcaseView) {
        mQueue.add(showcaseView);
        return this;
    }

    public void start() {
        if (!mQueue.isEmpty()) {
            MaterialShowcaseView first = mQueue.get(0);
            first.addShowcaseListener(this);
            first.show(mActivity);
        }
    }

    @Override
    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
    }

    @Override
    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
        showcaseView.removeShowcaseListener(this);
        mQueue.remove(showcaseView);
        start();
    }
}
