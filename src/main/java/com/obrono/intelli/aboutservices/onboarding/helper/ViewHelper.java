/*
 * Static helpers that turn a view's place and size into points: its top-left corner in screen
 * coordinates, its center (that corner plus half the width and height), and the size of the
 * default display.
 */
package com.obrono.intelli.aboutservices.onboarding.helper;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class ViewHelper {

    public static Point getViewLocation(View view) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        int x = position[0];
        int y = position[1];
        return new Point(x, y);
    }

    public static Point getViewCenterPoint(View view) {
        Point center = ViewHelper.getViewLocation(view);
        // Integer division truncates odd sizes: a view at (100, 40) that is 51x20 has its center
        // at (125, 50).
        center.x += view.getWidth() / 2;
        center.y += view.getHeight() / 2;
        return center;
    }

    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        display.getSize(size);
        return size;
    }
}
