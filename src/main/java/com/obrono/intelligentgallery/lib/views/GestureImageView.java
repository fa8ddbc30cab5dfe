/*
 * Shows a picture through mDrawMatrix, which is mBaseMatrix (fit-centre into the padded area,
 * rebuilt when the size or picture changes) followed by mZoomMatrix (the user's gestures). Every
 * touch goes to both the scale detector and the gesture detector. Each gesture edits mZoomMatrix
 * and then calls applyMatrix, which adds a corrective translation and sets the image matrix.
 * onTouchEvent decides on each event whether the parent may take the touch.
 */
package com.obrono.intelligentgallery.lib.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its picture in the centre and lets the user zoom it: pinch to scale
 * (1x to {@link #MAX_SCALE}), double tap to switch between fitted and {@link #DOUBLE_TAP_SCALE},
 * drag to pan while zoomed. While the picture is not zoomed, or is dragged against one of its
 * edges, horizontal moves are left to the parent (a pager). A single tap runs the click listener.
 */
public class GestureImageView extends AppCompatImageView {

    /**
     * Both limits are relative to the fitted picture, not to its pixel size.
     */
    public static final float MAX_SCALE = 5f;
    public static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mZoomMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Goes to super because this class's own setScaleType drops every value.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is cut so the zoom stays within 1 to MAX_SCALE. Example: at scale 4
                // with factor 1.5, the result 6 is too big, so factor becomes 1.25 and the zoom
                // ends at 5.
                float factor = detector.getScaleFactor();
                float scale = getScale();
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < 1f) {
                    factor = 1f / scale;
                }
                mZoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the detector following the gesture, so later taps,
                // scrolls and double taps reach this listener.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above 1.01 counts as zoomed, the same threshold isZoomed uses; otherwise the
                // picture zooms to DOUBLE_TAP_SCALE around the tapped point.
                if (getScale() > 1.01f) {
                    resetZoom();
                } else {
                    mZoomMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // While not zoomed there is nothing to pan, and onTouchEvent lets the parent take
                // the drag.
                if (getScale() <= 1.01f) {
                    return false;
                }
                // The detector's distances are the previous position minus the current one, so
                // they are negated to move the picture with the finger.
                mZoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * The view always draws through its own matrix; other scale types are ignored.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture always starts fitted.
        mZoomMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        mZoomMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The base matrix depends on the view size, which is 0 before the first layout.
        updateBaseMatrix();
    }

    /**
     * Current zoom relative to the fitted picture (1 = fitted).
     */
    public float getScale() {
        float[] values = new float[9];
        mZoomMatrix.getValues(values);
        // Only the X scale is read: zoom is always scaled equally on both axes, and translations
        // leave it unchanged.
        return values[Matrix.MSCALE_X];
    }

    public boolean isZoomed() {
        return getScale() > 1.01f;
    }

    public void resetZoom() {
        mZoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a picture, touches get plain ImageView handling.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        ViewParent parent = getParent();
        if (parent != null) {
            // The touch stays here while two fingers are down, a pinch is running, or the picture
            // is zoomed and away from both side edges; otherwise the pager may intercept and
            // swipe.
            boolean keep = event.getPointerCount() > 1 || mScaleDetector.isInProgress()
                    || (isZoomed() && !isAtHorizontalEdge());
            parent.requestDisallowInterceptTouchEvent(keep);
        }
        return true;
    }

    private boolean isAtHorizontalEdge() {
        RectF rect = getDisplayRect();
        // A 1 px slack: the picture counts as at an edge once its left side reaches the view's
        // left or its right side reaches the view's right.
        return rect == null || rect.left >= -1f || rect.right <= getWidth() + 1f;
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        // The picture's own bounds mapped through the draw matrix give its on-screen rectangle;
        // mRect is reused, so each call overwrites the last result.
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(mRect);
        return mRect;
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        mBaseMatrix.reset();
        // Before layout, or for a drawable without an intrinsic size, the base matrix stays
        // identity.
        if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + viewWidth, getPaddingTop() + viewHeight);
            // CENTER keeps the aspect ratio: a 2000x1000 picture in a 1000x1000 view is scaled by
            // 0.5 to 1000x500, with its top at 250.
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Keeps the zoomed picture covering the view (or centred where it is smaller) and draws it.
     */
    private void applyMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mZoomMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = 0, dy = 0;
            int width = getWidth(), height = getHeight();
            // A side smaller than the view is centred, and a larger side may not leave a gap.
            // Example: view 1000 wide, picture 800 wide with left 50 gives dx 50, moving left to
            // 100.
            if (rect.width() <= width) {
                dx = (width - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < width) {
                dx = width - rect.right;
            }
            if (rect.height() <= height) {
                dy = (height - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
            if (dx != 0 || dy != 0) {
                // The correction goes into mZoomMatrix, so the next gesture starts from the
                // corrected position; the draw matrix is then rebuilt from it.
                mZoomMatrix.postTranslate(dx, dy);
                mDrawMatrix.set(mBaseMatrix);
                mDrawMatrix.postConcat(mZoomMatrix);
            }
        }
        setImageMatrix(mDrawMatrix);
    }
}
