/*
 * Shows a dialog whose ticker counts down the time left until the next daily gift, measured as 24
 * hours from the gift time saved in shared preferences. onCreate finds the views, sizes the window
 * and starts the timer. onStop cancels the timer and onStart rebuilds it, so the countdown runs
 * only while the dialog is shown. The public setters change texts and the confirm action, and do
 * nothing before the views exist.
 */
package com.obrono.intelli.managers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obrono.intelli.R;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimerCustomDialog extends Dialog {
    private TickerView timerView;
    private MaterialTextView subtitleText;
    private MaterialTextView subtitleAmount;
    private MaterialTextView textDesc;
    private MaterialButton confirmButton;
    private Activity context;
    /**
     * Null whenever no countdown is running; onStart relies on that to decide whether to build a
     * new one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Kept so that a listener set before onCreate is still attached when the button is first
     * found.
     */
    private View.OnClickListener confirmListener;
    
    public TimerCustomDialog(Activity context) {
        super(context);
        this.context = context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.daily_gift_dialog_timer_layout);
        
        // Initialize views
        timerView = findViewById(R.id.dgd_timer);
        subtitleText = findViewById(R.id.dgd_subtitle_text1);
        subtitleAmount = findViewById(R.id.dgd_subtitle_amount);
        textDesc = findViewById(R.id.dgd_text_desc);
        confirmButton = findViewById(R.id.dgd_confirm);
        
        // Setup dialog properties
        setupDialogWindow();
        // Runs after the views are found, since both setup calls use the button and the ticker.
        setupClickListeners();
        setupTimer();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // On the first show onCreate has already started a timer, so this only rebuilds one after
        // onStop has cleared it.
        if (countDownTimer == null && timerView != null) {
            setupTimer();
        }
    }
    
    @Override
    protected void onStop() {
        if (countDownTimer != null) {
            // Cancelling stops ticks from updating a hidden dialog, and clearing the field lets
            // the next onStart restart from the current time.
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onStop();
    }
    
    private void setupDialogWindow() {
        if (getWindow() != null) {
            // Make background transparent to show our custom layout
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            
            // Set dialog dimensions and dimming
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            
            layoutParams.dimAmount = 0.5f; // This creates the dimming effect
            
            getWindow().setAttributes(layoutParams);
        }
        
        // Set dialog properties
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
    
    private void setupClickListeners() {
        // With no listener set yet, the button just closes the dialog.
        confirmButton.setOnClickListener(confirmListener != null ? confirmListener : v -> dismiss());
    }
    
    private void setupTimer() {
        char[] numberList = new char[12];
        char[] defaultNumberList = TickerUtils.getDefaultNumberList();
        for (int i = 0; i < 12; i++) {
            if (i < defaultNumberList.length) {
                numberList[i] = defaultNumberList[i];
            } else {
                numberList[i] = ';';
            }
        }
        timerView.setCharacterList(TickerUtils.getDefaultListForUSCurrency());
        //Initialize the CountDownTimer with the time left of the 24 hour gift period
        long millisUntilFinished = 86400000L;
        // Duration is 24 hours minus the time since the saved request, ticking every 1,000 ms;
        // e.g. a request one hour ago gives 86,400,000 - 3,600,000 = 82,800,000 ms, shown first as
        // about 23 : 00 : 00.
        countDownTimer = new CountDownTimer(millisUntilFinished - (System.currentTimeMillis() - getLastTimeGiftRequested()), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //Update the countdown text
                timerView.setText(getMillisInTime(millisUntilFinished));
            }
            public void onFinish() {
                // Closes the dialog once the 24-hour window has run out.
                dismiss();
            }
        }.start();
    }
    
    /**
     * Splits into whole hours, leftover minutes and leftover seconds; e.g. 3,725,000 ms gives 1 h,
     * 62 - 60 = 2 min and 3,725 - 3,720 = 5 s, formatted as 01 : 02 : 05.
     */
    private String getMillisInTime(long millisUntilFinished) {
        long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)  - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
        return String.format(Locale.US,"%02d : %02d : %02d", hours, minutes, seconds);
    }
    
    private long getLastTimeGiftRequested() {
        return SharedPrefUtil.getLastTimeGiftRequested(context);
    }
    
    // Public methods to update timer from outside
    public void updateTimer(String timeText) {
        if (timerView != null) {
            timerView.setText(timeText);
        }
    }
    
    public void updateSubtitle(String subtitle) {
        if (subtitleText != null) {
            subtitleText.setText(subtitle);
        }
    }
    
    public void updateAmount(String amount) {
        if (subtitleAmount != null) {
            subtitleAmount.setText(amount);
        }
    }
    
    /**
     * Attaches the listener at once if the button exists; otherwise onCreate picks it up from the
     * field.
     */
    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirmListener = listener;
        if (confirmButton != null) {
            confirmButton.setOnClickListener(listener);
        }
    }
}
