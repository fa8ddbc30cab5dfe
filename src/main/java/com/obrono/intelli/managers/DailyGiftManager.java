/*
 * Grants a daily bonus from a single entry point, showDialog, which checks a stored flag and
 * either shows a timer dialog or grants the gift. Granting updates the local bonus space, notifies
 * the listener, stores the grant time, schedules the next daily alarm and shows a vibrating gift
 * dialog. It then registers the bonus with the server on a separate thread.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.ViewGroup;

import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.GiftDialog;
import com.obrono.intelli.entities.DailyGiftManagerListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.BonusSpace_Api;

public class DailyGiftManager {

    /**
     * Refreshed from shared preferences on each showDialog call; true routes to the timer dialog
     * instead of granting again.
     */
    private boolean wasDailyGiftGivenWithin24Hours = false;
    DailyGiftManagerListener mListener;
    BaseFragmentActivity mContext;
    ViewGroup confettiView = null;

    public DailyGiftManager(BaseFragmentActivity context, DailyGiftManagerListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    // region showDialog

    public void showDialog() {
        // Rebuilt on every call from the current theme: white, then the primary light color twice.
        colors = new int[]{Color.WHITE, AppResUtil.getPrimaryLightColor(mContext), AppResUtil.getPrimaryLightColor(mContext)};
        wasDailyGiftGivenWithin24Hours = SharedPrefUtil.wasDailyGiftRequested(mContext);
        if (wasDailyGiftGivenWithin24Hours) showTimerDialog();
        else showGiftDialog();
    }

    int[] colors;

    private void showGiftDialog() {
        mContext.invalidateOptionsMenu();

        UserInfoUtil userInfoUtil = new UserInfoUtil(mContext);
        // The reward is added locally before the server request below and apart from it; a failed
        // request does not undo it in this method.
        userInfoUtil.addUserTempBonusSpace(Enumeration.BonusSpaceType.DailyBonusSpace.getRewardSize());

        if (mListener != null) mListener.onGiftGiven();
        // The stored grant time and the next daily alarm both use the current time, so the
        // schedule counts from this grant.
        SharedPrefUtil.setLastTimeDailyGiftRequest(mContext, System.currentTimeMillis());
        ScheduleTimeUtil.setDailyAlarm(mContext, Enumeration.AlarmType.DailyGift, System.currentTimeMillis());

        GiftDialog giftDialog = new GiftDialog(mContext, () -> {
        });

        giftDialog.setOnShowListener(dialogInterface -> {
            Vibrator vibratorService = ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE));
            // Pattern {0,100,100,100} with repeat index -1 starts at once, buzzes 100 ms, pauses
            // 100 ms, buzzes 100 ms, and plays once.
            vibratorService.vibrate(new long[]{0, 100, 100, 100}, -1);
        });
        giftDialog.show();

        // register the daily bonus space on the server
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built and sent on this separate thread, so showGiftDialog returns without
                // waiting for the server.
                BonusSpace_Api dailyBonusSpaceApi = new BonusSpace_Api(mContext);
                dailyBonusSpaceApi.useSyncHTTPClient();
                dailyBonusSpaceApi.setHeaderParameters(Enumeration.BonusSpaceType.DailyBonusSpace, Enumeration.BonusSpaceStorageType.Hot);
                dailyBonusSpaceApi.sendRequest();
            }
        }).start();
    }

    private void showTimerDialog() {
        // The confirm button only dismisses; nothing is granted on this path.
        TimerCustomDialog timerCustomDialog = new TimerCustomDialog(mContext);
        timerCustomDialog.setOnConfirmClickListener(view -> timerCustomDialog.dismiss());
        timerCustomDialog.show();
    }

    private String getMillisInTime(long millis) {
        String seconds = String.valueOf((int) (millis / 1000) % 60 );
        String minutes = String.valueOf((int) ((millis / (1000*60)) % 60));
        String hours   = String.valueOf((int) ((millis / (1000*60*60)) % 24));
        seconds = seconds.length() == 1 ? "0" + seconds : seconds;
        minutes = minutes.length() == 1 ? "0" + minutes : minutes;
        hours   = hours.length()   == 1 ? "0" + hours   : hours;
        return hours + " : " + minutes + " : " + seconds;
    }


    // endregion

}
