/*
 * Shows media controls over an anchor view and keeps them in step with a MediaPlayerControl.
 * setAnchorView must run before show, which otherwise does nothing; setMediaPlayer may come before
 * or after. show attaches the view and starts two main-thread runnables: a once-per-second
 * progress refresh and a delayed hide. The mShowing and mDragging flags are shared by show, hide,
 * the refresh and the seek listener, and they decide whether the refresh keeps rescheduling
 * itself. A user drag seeks the player directly and pauses the refresh until the finger lifts.
 */
package com.obrono.intelli.utility.mediacontroller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrono.intelli.R;

import java.util.Locale;

/**
 * Media controls laid over the bottom of an anchor view: play/pause, a seek bar and the current
 * and total times. The player is driven through MediaPlayerControl. The controls stay hidden until
 * show() and hide themselves after the given timeout.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * Milliseconds the controls stay visible after a show or a tap.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /** Shown for this long while the seek bar is being dragged, so it never hides mid-drag. */
    private static final int DRAG_TIMEOUT = 3600000;
    private static final int PROGRESS_INTERVAL = 1000;
    /**
     * Seek bar resolution: progress is kept in thousandths of the duration.
     */
    private static final int SEEK_BAR_MAX = 1000;

    /** What the controls need from the player. */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }

    /**
     * Bound to the main looper so both runnables touch views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayerControl mPlayer;
    private ViewGroup mAnchor;
    private ImageButton mPauseButton;
    private SeekBar mProgress;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private boolean mShowing;
    private boolean mDragging;

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Reschedules itself only while visible, playing and not dragged, so the loop ends on pause or
     * hide and show must restart it.
     */
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            setProgress();
            if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                mHandler.postDelayed(mShowProgress, PROGRESS_INTERVAL);
            }
        }
    };

    public VideoControllerView(Context context) {
        super(context);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    /**
     * Builds the controls; show() then lays them over the bottom of the given view.
     */
    public void setAnchorView(ViewGroup view) {
        mAnchor = view;
        // Clears earlier controls so calling this again replaces them instead of stacking them.
        removeAllViews();
        View controls = LayoutInflater.from(getContext()).inflate(R.layout.services_video_controller, this, false);
        addView(controls);

        mPauseButton = (ImageButton) controls.findViewById(R.id.services_video_pause);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                show(DEFAULT_TIMEOUT);
            }
        });
        mCurrentTime = (TextView) controls.findViewById(R.id.services_video_time_current);
        mEndTime = (TextView) controls.findViewById(R.id.services_video_time);
        mProgress = (SeekBar) controls.findViewById(R.id.services_video_progress);
        mProgress.setMax(SEEK_BAR_MAX);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        updatePausePlay();
    }

    /**
     * Shows the controls for timeout milliseconds (0 keeps them until hide()). Nothing is shown
     * before setAnchorView.
     */
    public void show(int timeout) {
        if (mAnchor == null) {
            return;
        }
        // Adding only when not yet showing avoids adding a view that already has a parent, which
        // Android rejects.
        if (!mShowing) {
            setProgress();
            mAnchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            mShowing = true;
        }
        updatePausePlay();
        // Removing before posting keeps at most one refresh loop pending.
        mHandler.removeCallbacks(mShowProgress);
        mHandler.post(mShowProgress);

        // Each call restarts the hide countdown, and with a timeout of 0 none is pending.
        mHandler.removeCallbacks(mFadeOut);
        if (timeout != 0) {
            mHandler.postDelayed(mFadeOut, timeout);
        }
    }

    private void hide() {
        if (mAnchor == null || !mShowing) {
            return;
        }
        // Both runnables are cancelled so neither fires on a detached view.
        mHandler.removeCallbacks(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
        mAnchor.removeView(this);
        mShowing = false;
    }

    private int setProgress() {
        // Skipped while dragging so the refresh doesn't move the thumb under the finger.
        if (mPlayer == null || mDragging || mProgress == null) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // An unknown or zero duration leaves the bar as it was instead of dividing by zero. With
        // position 30000 and duration 120000 this gives 1000 * 30000 / 120000 = 250. The long cast
        // avoids int overflow once the position passes 2147483 ms.
        if (duration > 0) {
            mProgress.setProgress((int) (SEEK_BAR_MAX * (long) position / duration));
        }
        // A 40 percent buffer gives a secondary progress of 400.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * SEEK_BAR_MAX / 100);
        mProgress.setEnabled(mPlayer.canSeekBackward() || mPlayer.canSeekForward());
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
        return position;
    }

    private void updatePausePlay() {
        if (mPauseButton == null || mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPauseButton.setImageResource(android.R.drawable.ic_media_pause);
            mPauseButton.setContentDescription(getContext().getString(R.string.services_video_pause));
        } else {
            mPauseButton.setImageResource(android.R.drawable.ic_media_play);
            mPauseButton.setContentDescription(getContext().getString(R.string.services_video_play));
        }
        // The button is always enabled when stopped so playback can start, but while playing it is
        // enabled only if the player can pause.
        mPauseButton.setEnabled(mPlayer.canPause() || !mPlayer.isPlaying());
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    /** 75000 ms gives "1:15"; an hour or more gives "1:02:05". */
    private static String stringForTime(int timeMs) {
        // Negative times are shown as 0:00.
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // show runs before mDragging is set and before the refresh it posted is removed. This
            // keeps the controls up for the whole drag without a refresh moving the thumb.
            show(DRAG_TIMEOUT);
            mDragging = true;
            mHandler.removeCallbacks(mShowProgress);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (!fromUser || mPlayer == null) {
                return;
            }
            // Maps thumb position back to milliseconds; progress 250 of a 120000 ms duration seeks
            // to 30000.
            int newPosition = (int) ((long) mPlayer.getDuration() * progress / SEEK_BAR_MAX);
            mPlayer.seekTo(newPosition);
            mCurrentTime.setText(stringForTime(newPosition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Cleared first, because setProgress returns early while dragging.
            mDragging = false;
            setProgress();
            updatePausePlay();
            show(DEFAULT_TIMEOUT);
        }
    };
}
