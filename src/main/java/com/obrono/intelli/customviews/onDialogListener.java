/*
 * Dialog event callbacks with empty default bodies, so a subclass overrides only the build, button
 * or cancel events it needs and ignores the rest.
 */
package com.obrono.intelli.customviews;

import android.content.Context;
import android.content.DialogInterface;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

public abstract class onDialogListener {
    public void onBuildListener(Context context, int requestCode){}
    public void onBuildDoneListener(Dialog dialog){}
    public void onPositiveClickListener(DialogFragment fragment){}
    public void onNegativeClickListener(DialogFragment fragment){}
    public void onNeutralClickListener(DialogFragment fragment){}
    public void onCancelListener(DialogInterface dialog){}
}
