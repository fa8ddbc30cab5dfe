package com.obrono.intelli.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.utility.mediacontroller.VideoControllerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * An AVI video of the discover tab goes from MediaPlayerActivity to AviVideoPlayerActivity, which
 * prepares it once its surface exists, plays it and shows its controls. Robolectric has no
 * decoders: its MediaPlayer shadow is told the video's length for the URL the app passes.
 */
@RunWith(RobolectricTestRunner.class)
public class AviVideoPlayerTest {

    private static final String URL = "http://127.0.0.1:1/videos/holiday.avi";

    @Test
    public void aviVideoPlaysWithItsControls() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(URL)),
                new ShadowMediaPlayer.MediaInfo(75000, 0));
        G9DiscoverObject video = new G9DiscoverObject();
        video.setFileName("holiday.avi");
        video.setExtension("avi");
        video.setTranscodedVideoSdURL(URL);

        // the app opens every video in MediaPlayerActivity, which hands AVI files on
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class);
        intent.putExtra(MediaPlayerActivity.EXTRA_MEDIA_OBJECT, video);
        ActivityController<MediaPlayerActivity> media = Robolectric.buildActivity(MediaPlayerActivity.class, intent).create();
        assertTrue(media.get().isFinishing());
        Intent aviIntent = shadowOf(media.get()).getNextStartedActivity();
        assertEquals(AviVideoPlayerActivity.class.getName(), aviIntent.getComponent().getClassName());

        ActivityController<AviVideoPlayerActivity> controller = Robolectric.buildActivity(AviVideoPlayerActivity.class, aviIntent).setup();
        AviVideoPlayerActivity activity = controller.get();
        MediaPlayer player = activity.player;
        // a call the player's state does not allow fails, as on a phone
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.video_surface);
        createSurface(surface);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the video plays once prepared", activity.isPlaying());
        assertEquals(75000, activity.getDuration());

        // a touch shows the controls over the video; their button pauses and resumes it
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        FrameLayout container = (FrameLayout) activity.findViewById(R.id.video_surface_container);
        VideoControllerView controls = (VideoControllerView) container.getChildAt(container.getChildCount() - 1);
        assertEquals("1:15", ((android.widget.TextView) controls.findViewById(R.id.services_video_time)).getText().toString());
        View pause = controls.findViewById(R.id.services_video_pause);
        assertEquals(activity.getString(R.string.services_video_pause), pause.getContentDescription());
        assertTrue(pause.performClick());
        assertFalse(activity.isPlaying());
        assertEquals(activity.getString(R.string.services_video_play), pause.getContentDescription());
        assertTrue(pause.performClick());
        assertTrue(activity.isPlaying());

        // the user leaves and comes back: the new surface shows the same playback
        createSurface(surface);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isPlaying());
        controller.pause().stop().destroy();
        assertEquals("closing the screen frees the player", ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** A video the server has no playable link for, or no video at all, shows the error instead of crashing. */
    @Test
    public void aviWithoutAPlayableVideoShowsTheError() {
        G9DiscoverObject video = new G9DiscoverObject();
        video.setFileName("holiday.avi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AviVideoPlayerActivity.class);
        intent.putExtra(MediaPlayerActivity.EXTRA_MEDIA_OBJECT, video);
        AviVideoPlayerActivity activity = Robolectric.buildActivity(AviVideoPlayerActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.general_GeneralError_msg), ShadowToast.getTextOfLatestToast());

        activity = Robolectric.buildActivity(AviVideoPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AviVideoPlayerActivity.class)).setup().get();
        assertEquals(activity.getString(R.string.general_GeneralError_msg), ShadowToast.getTextOfLatestToast());
        long now = SystemClock.uptimeMillis();
        assertFalse(activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    private static void createSurface(SurfaceView surface) {
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }
}
