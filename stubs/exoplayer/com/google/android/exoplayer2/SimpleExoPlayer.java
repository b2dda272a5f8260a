// Stand-in for ExoPlayer (com.google.android.exoplayer), which is not served on Maven Central: the
// called members only. See Player.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements ExoPlayer {
    private final List<EventListener> listeners = new ArrayList<>();
    private MediaSource mediaSource;
    private int repeatMode;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int preparedCount;
    private boolean released;
    private long position;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private boolean playing;

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder(Context context, RenderersFactory renderersFactory) {
        }

        public Builder setTrackSelector(com.google.android.exoplayer2.trackselection.TrackSelector trackSelector) {
            return this;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    public void setMediaSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    /**
     * The stand-in plays no media, so the position stays where it was last sought.
     */
    public void seekTo(long positionMs) {
        position = Math.max(0, positionMs);
    }

    public long getCurrentPosition() {
        return position;
    }

    /**
     * No media is decoded, so the duration is unknown (C.TIME_UNSET).
     */
    public long getDuration() {
        return Long.MIN_VALUE + 1;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        this.playbackParameters = playbackParameters;
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    public boolean isPlaying() {
        return playing;
    }

    // Playing means ready (prepared with media) and asked to play; listeners hear each change.
    private void updatePlaying() {
        boolean now = playWhenReady && playbackState == STATE_READY && !released;
        if (now != playing) {
            playing = now;
            for (EventListener listener : new ArrayList<>(listeners)) {
                if (listener instanceof Listener) {
                    ((Listener) listener).onIsPlayingChanged(now);
                }
            }
        }
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
        prepare();
    }

    @Override
    public void prepare() {
        preparedCount++;
        playbackState = STATE_READY;
        updatePlaying();
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        updatePlaying();
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void next() {
    }

    @Override
    public void seekToDefaultPosition() {
    }

    @Override
    public void release() {
        released = true;
        updatePlaying();
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * How many times the player was prepared (a restart prepares it again).
     */
    public int getPreparedCount() {
        return preparedCount;
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * The host reports a playback error: the player goes idle and its listeners hear of it.
     */
    public void reportError(ExoPlaybackException error) {
        playbackState = STATE_IDLE;
        updatePlaying();
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerError(error);
        }
    }
}
