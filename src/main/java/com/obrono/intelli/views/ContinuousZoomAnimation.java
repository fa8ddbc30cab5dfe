/*
 * A view animation that zooms between scale 1.0 and 1.1 along one sine cycle every 10 s, forever.
 * The scale is 1.05 at t = 0, 1.1 at 0.25, 1.05 at 0.5 and 1.0 at 0.75. Because sin(2π) equals
 * sin(0), the restart at t = 1 shows no jump.
 */
package com.obrono.intelli.views;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class ContinuousZoomAnimation extends Animation {

    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 1.1f;
    private static final long DURATION = 10000;

    public ContinuousZoomAnimation() {
        setDuration(DURATION);
        setRepeatCount(Animation.INFINITE);
        setRepeatMode(Animation.RESTART);
        setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        double pi = Math.PI;
        float phase = (float) Math.sin(2 * pi * interpolatedTime);
        float transformedScale = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * ((phase + 1) / 2);
        t.getMatrix().setScale(transformedScale, transformedScale, 0.5f, 0.5f);
    }

}
