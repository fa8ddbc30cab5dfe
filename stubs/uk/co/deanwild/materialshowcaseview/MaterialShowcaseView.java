/*
 * Stand-in for uk.co.deanwild.materialshowcaseview.MaterialShowcaseView (MaterialShowcaseView
 * library), which no registry serves. Written from com.obrono.intelli.customviews.IntelliShowCaseSequense
 * and DashboardFragment.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A first-run tip laid over the whole activity: the screen is dimmed except for a rectangle around
 * the target view, with the content text and a dismiss label beside it. Tapping the dismiss label,
 * or anywhere when dismiss-on-touch is set, hides it. Built with {@link Builder}.
 */
public class MaterialShowcaseView extends FrameLayout {

    private static final int MASK_COLOR = 0xDD000000;

    private final List<IShowcaseListener> mListeners = new ArrayList<>();
    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mHole = new RectF();
    private final LinearLayout mContent;
    private final TextView mContentText;
    private final TextView mDismissText;
    private View mTarget;
    private boolean mDismissOnTouch;
    private boolean mShowing;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (24 * density);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setPadding(pad, pad / 2, pad, pad / 2);

        mContentText = new TextView(context);
        mContentText.setTextColor(Color.WHITE);
        mContentText.setTextSize(16);
        mContent.addView(mContentText);

        mDismissText = new TextView(context);
        mDismissText.setTextColor(Color.WHITE);
        mDismissText.setTextSize(16);
        mDismissText.setTypeface(Typeface.DEFAULT_BOLD);
        mDismissText.setPadding(0, pad / 2, 0, pad / 2);
        mDismissText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        mContent.addView(mDismissText);

        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void addShowcaseListener(IShowcaseListener listener) {
        mListeners.add(listener);
    }

    public void removeShowcaseListener(IShowcaseListener listener) {
        mListeners.remove(listener);
    }

    /** Lays the tip over the activity's window; does nothing while it is already shown. */
    public void show(Activity activity) {
        if (mShowing || activity == null || activity.isFinishing()) {
            return;
        }
        mShowing = true;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        for (IShowcaseListener listener : new ArrayList<>(mListeners)) {
            listener.onShowcaseDisplayed(this);
        }
    }

    /** Takes the tip off the window and tells the listeners; does nothing unless it is shown. */
    public void hide() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        for (IShowcaseListener listener : new ArrayList<>(mListeners)) {
            listener.onShowcaseDismissed(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mHole.setEmpty();
        if (mTarget != null && mTarget.isShown()) {
            int[] target = new int[2];
            int[] self = new int[2];
            mTarget.getLocationInWindow(target);
            getLocationInWindow(self);
            float margin = 8 * getResources().getDisplayMetrics().density;
            mHole.set(target[0] - self[0] - margin, target[1] - self[1] - margin,
                    target[0] - self[0] + mTarget.getWidth() + margin,
                    target[1] - self[1] + mTarget.getHeight() + margin);
        }
        // The text goes below a target in the upper half of the screen and above one lower down.
        int height = bottom - top;
        float y;
        if (mHole.isEmpty()) {
            y = (height - mContent.getHeight()) / 2f;
        } else if (mHole.centerY() < height / 2f) {
            y = mHole.bottom;
        } else {
            y = mHole.top - mContent.getHeight();
        }
        mContent.setY(Math.max(0, Math.min(y, height - mContent.getHeight())));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(MASK_COLOR);
        if (!mHole.isEmpty()) {
            canvas.drawRect(mHole, mClearPaint);
        }
        canvas.restoreToCount(layer);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            hide();
        }
        // Touches never reach the screen underneath while the tip is shown.
        return true;
    }

    public static class Builder {
        private final MaterialShowcaseView mView;

        public Builder(Activity activity) {
            mView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            mView.mTarget = target;
            return this;
        }

        /** The highlight is always a rectangle in this stand-in. */
        public Builder withRectangleShape() {
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            mView.mDismissText.setText(dismissText);
            return this;
        }

        public Builder setContentText(CharSequence contentText) {
            mView.mContentText.setText(contentText);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            mView.mDismissOnTouch = dismissOnTouch;
            return this;
        }

        public MaterialShowcaseView build() {
            return mView;
        }
    }
}
