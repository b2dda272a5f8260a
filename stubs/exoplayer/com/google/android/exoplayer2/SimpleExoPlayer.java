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

    public static final class Builder {
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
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
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerError(error);
        }
    }
}
