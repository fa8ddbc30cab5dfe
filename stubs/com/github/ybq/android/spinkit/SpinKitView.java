/*
 * Stand-in for com.github.ybq.android.spinkit.SpinKitView (Android-SpinKit library), which no
 * registry serves. Written from ResumingBackupFragment's view binding: the platform's indeterminate
 * spinner takes the place of the library's animated styles.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** An indeterminate spinner. */
public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
