/*
 * Picks a playable URL from the intent's discover or restore item, sets up the surface or artwork
 * view, and hands the URI to initPlayer. ExoPlayer's state, error and video-size events come back
 * through one Player.Listener. That listener routes them to the ExoPlayerCustomListener methods,
 * which drive the progress, error and controller views. The platform MediaController drives the
 * same ExoPlayer through PlayerControl, and a tap toggles it. The player exists only after
 * onCreate finds a URL, so every later use checks mPlayer and mMediaController for null.
 */
package com.obrono.intelli.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.ExoPlayerCustomListener;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.File;

/**
 * Plays one backed-up video or music file with ExoPlayer: the discover item of the extra
 * "mediaObject" (the transcoded HD or SD video, or the transcoded audio) or the restore item of
 * "mediaObjectRestore" (its video URL). Videos show on a surface fitted to their size; music shows
 * the item's picture. A tap shows the play / pause / seek controls. AVI files go to
 * AviVideoPlayerActivity instead.
 */
public class MediaPlayerActivity extends AppCompatActivity implements ExoPlayerCustomListener {

    /**
     * The discover item (G9DiscoverObject) is read under this key. The same key is used when
     * passing an AVI item on to AviVideoPlayerActivity.
     */
    public static final String EXTRA_MEDIA_OBJECT = "mediaObject";
    public static final String EXTRA_MEDIA_OBJECT_RESTORE = "mediaObjectRestore";

    /**
     * Saves the playback position in milliseconds across recreation.
     */
    private static final String KEY_POSITION = "position";

    private ExoPlayer mPlayer;
    private FrameLayout mRootView;
    private SurfaceView mSurfaceView;
    private ImageView mArtworkView;
    private ProgressBar mProgressView;
    private TextView mErrorView;
    private MediaController mMediaController;
    /**
     * Read from the saved state in onCreate and sought to in initPlayer before playback starts. 0
     * means start from the beginning.
     */
    private long mStartPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        G9DiscoverObject discoverObject = null;
        G9RestoreObject restoreObject = null;
        Intent intent = getIntent();
        if (intent != null) {
            // Each extra is checked with instanceof before the cast, so a missing or wrongly typed
            // extra leaves that item null instead of throwing.
            if (intent.getSerializableExtra(EXTRA_MEDIA_OBJECT) instanceof G9DiscoverObject)
                discoverObject = (G9DiscoverObject) intent.getSerializableExtra(EXTRA_MEDIA_OBJECT);
            if (intent.getSerializableExtra(EXTRA_MEDIA_OBJECT_RESTORE) instanceof G9RestoreObject)
                restoreObject = (G9RestoreObject) intent.getSerializableExtra(EXTRA_MEDIA_OBJECT_RESTORE);
        }

        // The platform player of AviVideoPlayerActivity takes AVI files.
        if (discoverObject != null && "avi".equalsIgnoreCase(discoverObject.getExtension())) {
            Intent aviIntent = new Intent(this, AviVideoPlayerActivity.class);
            aviIntent.putExtra(EXTRA_MEDIA_OBJECT, discoverObject);
            startActivity(aviIntent);
            finish();
            return;
        }

        setContentView(R.layout.activity_media_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mRootView = (FrameLayout) findViewById(R.id.media_player_root);
        mSurfaceView = (SurfaceView) findViewById(R.id.media_player_surface);
        mArtworkView = (ImageView) findViewById(R.id.media_player_artwork);
        mProgressView = (ProgressBar) findViewById(R.id.media_player_progress);
        mErrorView = (TextView) findViewById(R.id.media_player_error);
        TextView titleView = (TextView) findViewById(R.id.media_player_title);

        String url = null;
        String title = null;
        String artworkUrl = null;
        boolean isAudio = false;
        if (discoverObject != null) {
            // The display name is preferred for the title. The file name is used when the display
            // name is null or empty.
            title = AppUtil.isNullOrEmpty(discoverObject.getDisplayName()) ? discoverObject.getFileName() : discoverObject.getDisplayName();
            if (discoverObject.getFileTypeEnum() == Enumeration.FileType.Music) {
                isAudio = true;
                url = discoverObject.getTranscodedAudioURL();
            } else {
                // For video the HD transcode is preferred, then the SD one.
                url = !AppUtil.isNullOrEmpty(discoverObject.getTranscodedVideoHdURL()) ? discoverObject.getTranscodedVideoHdURL()
                        : discoverObject.getTranscodedVideoSdURL();
            }
            // If no transcoded URL exists for either audio or video, the item's download URL is
            // used.
            if (AppUtil.isNullOrEmpty(url))
                url = discoverObject.getDownloadURL();
            artworkUrl = discoverObject.getLargeThumbURL();
        } else if (restoreObject != null) {
            title = restoreObject.getDisplayName();
            url = restoreObject.getVidURL();
            // A restore item always uses its video URL. Its file type only decides whether the
            // artwork view is used instead of the surface.
            isAudio = restoreObject.getFileType() == Enumeration.FileType.Music;
            artworkUrl = restoreObject.getLargeThumbURL();
        }
        titleView.setText(title);

        // With no URL, only the error shows. No player or controller is created, which is why the
        // touch and lifecycle methods check for null.
        if (AppUtil.isNullOrEmpty(url)) {
            showError(getString(R.string.general_GeneralError_msg));
            return;
        }

        if (savedInstanceState != null)
            mStartPosition = savedInstanceState.getLong(KEY_POSITION, 0);

        if (isAudio) {
            mSurfaceView.setVisibility(View.GONE);
            mArtworkView.setVisibility(View.VISIBLE);
            // The music icon is set first, so it stays when there is no artwork URL or before the
            // image loads.
            mArtworkView.setImageResource(Enumeration.FileType.Music.getResColoredImageId());
            if (!AppUtil.isNullOrEmpty(artworkUrl))
                ImageLoadingUtility.getLoaderInstance(this).displayImage(artworkUrl, mArtworkView);
        } else {
            mArtworkView.setVisibility(View.GONE);
        }

        initPlayer(toUri(url), isAudio);
    }

    /**
     * A local path (a favourite's offline copy) becomes a file URI.
     */
    private static Uri toUri(String url) {
        // A path starting with "/" becomes a file URI. Anything else is parsed as given, so a URL
        // with a scheme keeps it.
        if (url.startsWith("/"))
            return Uri.fromFile(new File(url));
        return Uri.parse(url);
    }

    private void initPlayer(Uri uri, boolean isAudio) {
        mPlayer = new ExoPlayer.Builder(this).build();
        // Audio gets no video surface, since the surface is hidden for music.
        if (!isAudio)
            mPlayer.setVideoSurfaceView(mSurfaceView);
        mPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        onPausedForBuffer();
                        break;
                    case Player.STATE_READY:
                        onShouldRemoveProgress();
                        break;
                    case Player.STATE_ENDED:
                        onMediaFinished();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                onPlaybackError(error);
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                fitSurface(videoSize);
            }
        });
        // The seek comes after prepare and before setPlayWhenReady, so a restored position starts
        // playing at that point and not from zero.
        mPlayer.setMediaItem(MediaItem.fromUri(uri));
        mPlayer.prepare();
        if (mStartPosition > 0)
            mPlayer.seekTo(mStartPosition);
        mPlayer.setPlayWhenReady(true);

        // The controller is created after the player, and anchored to the root so it shows over
        // the whole screen.
        mMediaController = new MediaController(this);
        mMediaController.setMediaPlayer(new PlayerControl());
        mMediaController.setAnchorView(mRootView);
        mMediaController.setEnabled(true);
    }

    /**
     * Fits the surface in the screen keeping the video's proportions.
     */
    private void fitSurface(VideoSize videoSize) {
        // A size of 0 happens for audio and before the first frame, and a root width of 0 happens
        // before layout; either would give a zero or infinite ratio.
        if (videoSize.width == 0 || videoSize.height == 0 || mRootView.getWidth() == 0)
            return;
        // The display ratio includes the pixel aspect ratio, so non-square pixels are shown at
        // their true shape.
        float videoRatio = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height;
        int rootWidth = mRootView.getWidth();
        int rootHeight = mRootView.getHeight();
        // First fits to the root's width, then falls back to its height. Example in a 1080 x 1920
        // root: a 1920 x 1080 video gives a ratio of 1.78 and a height of 1080 / 1.78 = 607, so it
        // shows as 1080 x 607. A 1080 x 1920 video in a 1920 x 1080 root gives 1920 / 0.5625 =
        // 3413, which is taller than 1080, so it becomes 607 x 1080.
        int width = rootWidth;
        int height = (int) (rootWidth / videoRatio);
        if (height > rootHeight) {
            height = rootHeight;
            width = (int) (rootHeight * videoRatio);
        }
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        params.width = width;
        params.height = height;
        mSurfaceView.setLayoutParams(params);
    }

    /**
     * Null-checked because it can be called before the views are looked up.
     */
    private void showError(String message) {
        if (mProgressView != null)
            mProgressView.setVisibility(View.GONE);
        if (mErrorView != null) {
            mErrorView.setText(message);
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger-up action toggles the controller, so a single tap shows or hides it
        // once.
        if (event.getAction() == MotionEvent.ACTION_UP && mMediaController != null) {
            if (mMediaController.isShowing())
                mMediaController.hide();
            else
                mMediaController.show();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPlayer != null)
            outState.putLong(KEY_POSITION, mPlayer.getCurrentPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayer != null)
            mPlayer.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        // The controller is hidden before the player is released. mPlayer is set to null so that
        // PlayerControl calls made afterwards return their defaults.
        if (mMediaController != null)
            mMediaController.hide();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    // region ExoPlayerCustomListener

    @Override
    public void onMediaFinished() {
        if (mMediaController != null)
            mMediaController.show(0);
    }

    @Override
    public void onPlaybackError(PlaybackException error) {
        showError(getString(R.string.discover_playback_error));
    }

    @Override
    public void onPausedForBuffer() {
        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShouldRemoveProgress() {
        mProgressView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
    }

    // endregion

    /**
     * The platform controller's view of the player.
     */
    private class PlayerControl implements MediaController.MediaPlayerControl {
        @Override
        public void start() {
            // After the end, play restarts from the beginning: setPlayWhenReady alone would leave
            // it at the end.
            if (mPlayer == null)
                return;
            if (mPlayer.getPlaybackState() == Player.STATE_ENDED)
                mPlayer.seekTo(0);
            mPlayer.setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            if (mPlayer != null)
                mPlayer.setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            // ExoPlayer reports a negative duration while it is unknown, so the controller gets 0
            // until the real duration is known.
            if (mPlayer == null || mPlayer.getDuration() < 0)
                return 0;
            return (int) mPlayer.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return mPlayer == null ? 0 : (int) mPlayer.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            if (mPlayer != null)
                mPlayer.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            // playWhenReady stays true after the media ends, so the ended state is excluded; this
            // lets the controller show a play button again.
            return mPlayer != null && mPlayer.getPlayWhenReady() && mPlayer.getPlaybackState() != Player.STATE_ENDED;
        }

        @Override
        public int getBufferPercentage() {
            return mPlayer == null ? 0 : mPlayer.getBufferedPercentage();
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
        public int getAudioSessionId() {
            return 0;
        }
    }
}
