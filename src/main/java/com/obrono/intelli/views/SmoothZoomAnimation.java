/*
 * A view animation that zooms in and back out once every 8 s, repeating forever. sin(πt) rises
 * from 0 to 1 at t = 0.5 and falls back to 0, so the scale goes from 1.0 to 1.1 and back to 1.0.
 * Each restart therefore begins at the scale the last cycle ended on.
 */
package com.obrono.intelli.views;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class SmoothZoomAnimation extends Animation {

   private static final float MIN_SCALE = 1.0f;
   private static final float MAX_SCALE = 1.1f;
   private static final long DURATION = 8000;
   public SmoothZoomAnimation() {
      setDuration(DURATION);
      setRepeatCount(Animation.INFINITE);
      setRepeatMode(Animation.RESTART);
      setInterpolator(new LinearInterpolator());
   }

   @Override
   protected void applyTransformation(float interpolatedTime, Transformation t) {
      double pi = Math.PI;
      float phase = (float) Math.sin(interpolatedTime*pi);
      float transformedScale = MIN_SCALE + (MAX_SCALE - MIN_SCALE)*phase;
      t.getMatrix().setScale(transformedScale, transformedScale, 0.5f, 0.5f);
   }

}
