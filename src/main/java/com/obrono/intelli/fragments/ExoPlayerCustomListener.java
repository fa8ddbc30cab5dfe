/*
 * Callbacks for playback end, playback errors, buffering pauses and progress removal.
 */
package com.obrono.intelli.fragments;

import com.google.android.exoplayer2.PlaybackException;

public interface ExoPlayerCustomListener {
	void onMediaFinished();
	void onPlaybackError(PlaybackException error);
	void onPausedForBuffer();
	void onShouldRemoveProgress();
}
