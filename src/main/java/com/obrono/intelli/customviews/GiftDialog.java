package com.obrono.intelli.customviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.github.jinatonic.confetti.CommonConfetti;
import com.github.jinatonic.confetti.ConfettiManager;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.obrono.intelli.R;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;

/**
 * Dialog shown when the daily gift is granted: the gift, the free space it adds, and confetti over
 * the card. The space was already added by DailyGiftManager before the dialog shows; the button
 * only closes the dialog and tells the listener.
 */
public class GiftDialog extends Dialog {

    /**
     * Called when the user closes the dialog with its button.
     */
    public interface OnGiftClaimedListener {
        void onGiftClaimed();
    }

    private final OnGiftClaimedListener mListener;
    private ViewGroup confettiView;
    private ConfettiManager confettiManager;

    public GiftDialog(Context context, OnGiftClaimedListener listener) {
        super(context);
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.daily_gift_dialog_layout);

        // The window is transparent so the layout draws its own card edge to edge, as in the
        // timer dialog.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.dimAmount = 0.5f;
            getWindow().setAttributes(layoutParams);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        MaterialTextView amountText = findViewById(R.id.gift_dialog_amount);
        amountText.setText(getContext().getString(R.string.dashboard_gift_amount,
                AppUtil.formatSize(Enumeration.BonusSpaceType.DailyBonusSpace.getRewardSize(), false, true, 0)));

        MaterialButton claimButton = findViewById(R.id.gift_dialog_claim);
        claimButton.setBackgroundColor(AppResUtil.getAccentColor(getContext()));
        claimButton.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onGiftClaimed();
            }
            dismiss();
        });

        confettiView = findViewById(R.id.gift_dialog_confetti_container);
        final int[] colors = new int[]{Color.WHITE, AppResUtil.getAccentColor(getContext()),
                AppResUtil.getPrimaryLightColor(getContext())};
        // The confetti starts once the container has been laid out, and falls for a few seconds.
        new Handler().postDelayed(() -> {
            if (isShowing() && confettiView != null) {
                confettiManager = CommonConfetti.rainingConfetti(confettiView, colors).stream(3000);
            }
        }, 300);
    }

    @Override
    public void dismiss() {
        if (confettiManager != null) {
            confettiManager.terminate();
            confettiManager = null;
        }
        super.dismiss();
    }
}
