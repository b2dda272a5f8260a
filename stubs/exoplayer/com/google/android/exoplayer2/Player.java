// Stand-in for ExoPlayer (com.google.android.exoplayer), which is not served on Maven Central: the
// called members only. A player holds its media and its state; it plays nothing, and tells its
// listeners of an error when the host (a test) reports one.
package com.google.android.exoplayer2;

public interface Player {
    int REPEAT_MODE_OFF = 0;
    int STATE_IDLE = 1;
    int STATE_READY = 3;

    interface EventListener {
        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }

    /**
     * Hears the player's events, among them whether it is playing (ready and asked to play).
     */
    interface Listener extends EventListener {
        default void onIsPlayingChanged(boolean isPlaying) {
        }
    }

    int getRepeatMode();

    void setRepeatMode(int repeatMode);

    boolean getPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    void addListener(EventListener listener);

    void next();

    void seekToDefaultPosition();

    void prepare();

    void release();
}
