/*
 * Plays one video passed in the intent as a G9DiscoverObject, preferring its HD transcoded URL and
 * falling back to the SD one. The MediaPlayer gets its source in onCreate, but preparation waits
 * for surfaceCreated. onPrepared then sizes the surface to the video's aspect ratio, hooks up the
 * VideoControllerView and starts playback. The controller drives playback back through the
 * MediaPlayerControl methods here, each of which checks the player for null, and onDestroy
 * releases the player and clears the field.
 */
package com.obrono.intelli.activities;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.databinding.DataBindingUtil;

import com.obrono.intelli.R;
import com.obrono.intelli.databinding.ActivityAviVideoPlayerBinding;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.utility.mediacontroller.VideoControllerView;

public class AviVideoPlayerActivity extends AppCompatActivity implements
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl {

    private final static String TAG = AviVideoPlayerActivity.class.getSimpleName();

    private ActivityAviVideoPlayerBinding mBinding;
    private G9DiscoverObject mG9DiscoverObject;

    MediaPlayer player = null;
    VideoControllerView controller = null;
    /**
     * Set by the first surfaceCreated so prepareAsync runs only once per player; calling
     * prepareAsync again on a preparing or prepared MediaPlayer throws IllegalStateException.
     */
    private boolean mIsPrepareStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView; with true, content is laid out inside the
        // system bars rather than behind them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_avi_video_player);

        String videoURL = "";
        if (getIntent() != null && getIntent().getSerializableExtra("mediaObject") != null){
            mG9DiscoverObject = (G9DiscoverObject)getIntent().getSerializableExtra("mediaObject");
            // A null or empty HD URL falls back to the SD URL, which is used as is even if it is
            // null or empty too.
            videoURL = mG9DiscoverObject.getTranscodedVideoHdURL() != null && !mG9DiscoverObject.getTranscodedVideoHdURL().equals("")? mG9DiscoverObject.getTranscodedVideoHdURL() : mG9DiscoverObject.getTranscodedVideoSdURL();
        }else{
            Toast.makeText(this, getString(R.string.general_GeneralError_msg), Toast.LENGTH_SHORT).show();
            // Returning here leaves player and controller null and registers no surface callback,
            // so nothing is prepared and the control methods answer with their defaults.
            return;
        }
        mBinding.videoSurface.getHolder().addCallback(this);

        player = new MediaPlayer();
        controller = new VideoControllerView(this);

        // A failure while configuring the source, such as a null URL, shows the error and closes
        // the screen, so prepareAsync never runs on a player without a data source.
        try {
            // The stream type and data source must be set before preparation, which only starts
            // later in surfaceCreated; the prepared listener is registered now so it is in place
            // when preparation completes.
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(this, Uri.parse(videoURL));
            player.setOnPreparedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.general_GeneralError_msg), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling the field after release sends every later control call from the controller into
        // its null branch, which returns 0 or false instead of touching a released player.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        // Worked example: a 1920x1080 video gives 1.778, and a 1080x1920 portrait screen gives
        // 0.5625.
        float videoProportion = (float) videoWidth / (float) videoHeight;

        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        float screenProportion = (float) screenWidth / (float) screenHeight;

        // Get the SurfaceView layout parameters
        android.view.ViewGroup.LayoutParams lp = mBinding.videoSurface.getLayoutParams();
        // A video proportionally wider than the screen fills the width: 1920x1080 on 1080x1920
        // gives 1080x607. Otherwise it fills the height: 640x480 (1.333) on 1920x1080 (1.778)
        // gives 1440x1080. Either way the whole frame fits with its aspect ratio kept.
        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) ((float) screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * (float) screenHeight);
            lp.height = screenHeight;
        }

        // Commit the layout parameters
        mBinding.videoSurface.setLayoutParams(lp);

        // The controller is attached and anchored to the surface container only once the player is
        // prepared, and playback starts right after.
        controller.setMediaPlayer(this);
        controller.setAnchorView(mBinding.videoSurfaceContainer);

        player.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
    }

    /**
     * Preparation waits for the surface so that the display is set before any frames are decoded.
     * A surface created again, after the user comes back, only gets the display.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        player.setDisplay(surfaceholder);
        if (!mIsPrepareStarted) {
            mIsPrepareStarted = true;
            player.prepareAsync();
        }
    }

    /**
     * The display is not cleared here; when a new surface is created, surfaceCreated hands it to
     * the player again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(int i) {
        if (player != null) {
            player.seekTo(i);
        }
    }

    @Override
    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    /**
     * Buffering is not reported, so the controller always sees 0 percent.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Full screen is not supported: the state is always false and toggling does nothing.
     */
    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void toggleFullScreen() {
    }

    @Override
    public void start() {
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Any touch shows the controls for 3 seconds. The event is not consumed, and there are no
     * controls if onCreate returned early.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller != null)
            controller.show(3000);
        return false;
    }
}
