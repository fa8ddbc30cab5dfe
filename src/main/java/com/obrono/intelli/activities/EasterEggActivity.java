/*
 * Shows a full-screen reward screen with confetti in white, the accent colour and the primary
 * colour, starting half a second after creation. Tapping the claim view credits the Easter-egg
 * bonus size to the user's temporary bonus space, marks the egg as claimed, sends a bonus-space
 * request for hot storage, and closes with RESULT_OK.
 */
package com.obrono.intelli.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.BonusSpace_Api;
import com.github.jinatonic.confetti.CommonConfetti;

public class EasterEggActivity extends BaseFragmentActivity {
    private TextView tvClaimReward;
    int[] colors;
    ViewGroup confettiView = null;

    // This snippet hides the system bars.
    private static final int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 4096;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with no parent gives a root view whose system UI flags can be set before it
        // becomes the content view.
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View mainView = mInflater.inflate(R.layout.activity_easter_egg,null);
        // Lay the content out under the system bars, hide them and keep them hidden
        mainView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(mainView);

        colors = new int[]{
                Color.WHITE,
                AppResUtil.getAccentColor(mContext),
                AppResUtil.getPrimaryColor(mContext) };

        tvClaimReward = mainView.findViewById(R.id.claim_rewards);
        confettiView = mainView.findViewById(R.id.confetti_container);

        tvClaimReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                claimPrize();
            }
        });

        // The Handler is tied to the looper of the thread running onCreate, the main thread; the
        // confetti starts 500 ms later and infinite keeps it going with no set end.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonConfetti.rainingConfetti(confettiView, colors).infinite();
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume, so coming back to the screen registers it again.
        mTracker.registerScreen("Easter Egg Screen");
    }

    private void claimPrize(){
        UserInfoUtil userInfoUtil = new UserInfoUtil(EasterEggActivity.this.mContext);

        // The local credit and the claimed flag are written before the request is sent, and the
        // activity finishes right after sendRequest returns, without looking at any outcome.
        userInfoUtil.addUserTempBonusSpace(Enumeration.BonusSpaceType.EasterEgg.getRewardSize());
        SharedPrefUtil.setEasterEggClaimed(mContext, true);

        BonusSpace_Api bonusSpace_api = new BonusSpace_Api(EasterEggActivity.this.mContext);
        bonusSpace_api.setHeaderParameters(Enumeration.BonusSpaceType.EasterEgg, Enumeration.BonusSpaceStorageType.Hot);
        bonusSpace_api.sendRequest();

        setResult(RESULT_OK);
        finish();
    }
}
