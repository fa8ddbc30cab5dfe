/*
 * An ImageView that fills itself with center-crop scaling and drifts its content slowly and
 * endlessly along a diagonal. The looping animation is built once in init and started from a
 * posted runnable. It is cleared when the view is detached and started again when the view is
 * reattached.
 */
package com.obrono.intelli.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class AnimatedBackgroundImageView extends ImageView {

    private Matrix matrix;
    private Animation animation;

    private static final float ANIMATION_DISTANCE = 0.05f;
    private static final int ANIMATION_DURATION = 20000;

    public AnimatedBackgroundImageView(Context context) {
        super(context);
        init();
    }

    public AnimatedBackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimatedBackgroundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
        matrix = new Matrix();
        // Moves from the origin to 5% of the parent's width and height, which is 54 px right and
        // 96 px down in a 1080x1920 parent. The move takes 20 s, then plays back in reverse,
        // forever and at constant speed.
        animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                ANIMATION_DISTANCE, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                ANIMATION_DISTANCE);
        animation.setDuration(ANIMATION_DURATION);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());

        // Posting moves the start onto the view's message queue instead of starting from inside
        // the constructor.
        post(new Runnable() {
            @Override
            public void run() {
                startAnimation(animation);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(animation!=null)
            clearAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts only when no animation is attached, so a view reattached after
        // onDetachedFromWindow cleared it resumes the drift.
        if(animation!=null && getAnimation()==null)
            startAnimation(animation);
    }
}
