/*
 * A bare activity with no layout: it only sets the window to fit system windows, and it does so
 * before super.onCreate runs.
 */
package com.obrono.intelli.activities;

import android.app.Activity;
import android.os.Bundle;

import androidx.core.view.WindowCompat;

public class SMSActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        super.onCreate(savedInstanceState);
    }
}
