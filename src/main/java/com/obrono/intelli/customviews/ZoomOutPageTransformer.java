/*
 * Shrinks and fades ViewPager pages as they slide away from the centre, and hides pages beyond one
 * page width. Position 0 is the centred page and -1 or 1 a full page to either side.
 */
package com.obrono.intelli.customviews;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        if (position < -1f) {
            view.setAlpha(0f);
        } else if (position <= 1f) { // [-1,1]

            // Modify the default slide transition to shrink the page as well
            float scaleFactor, vertMargin, horzMargin;
            // Example: position 0.1 gives scale 0.9; position 0.5 gives max(0.85, 0.5) = 0.85, so
            // shrinking stops at MIN_SCALE.
            scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            vertMargin = pageHeight * (1 - scaleFactor) / 3;
            horzMargin = pageWidth * (1 - scaleFactor) / 3;
            if (position < 0) {
                // Pulls the shrunken page back toward the centre, offsetting the gap that scaling
                // leaves at its edge.
                view.setTranslationX(horzMargin - vertMargin / 3);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 3);
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

        } else {
            view.setAlpha(0f);
        }
    }

}
