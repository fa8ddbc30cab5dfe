/*
 * Forwards the Discover view's intercepted and direct touch events to a listener.
 */
package com.obrono.intelli.entities;

import android.view.MotionEvent;

public interface DiscoverSwipeListener {
    void OnInterceptTouchEventTriggered(MotionEvent event);
    void OnTouchEventTriggered(MotionEvent event);
}
