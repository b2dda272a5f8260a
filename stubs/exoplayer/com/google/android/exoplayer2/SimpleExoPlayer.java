// Stand-in for ExoPlayer (com.google.android.exoplayer), which is not served on Maven Central: the
// called members only. See Player.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    private TrackSelector trackSelector;
    private final List<Format> videoFormats = new ArrayList<>();

    public static final class Builder {
        private TrackSelector trackSelector;

        public Builder(Context context) {
        }

        /**
         * The renderers factory is ignored here; the library builds the player's renderers from
         * it.
         */
        public Builder(Context context, RenderersFactory renderersFactory) {
        }

        public Builder setTrackSelector(com.google.android.exoplayer2.trackselection.TrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        public SimpleExoPlayer build() {
            SimpleExoPlayer player = new SimpleExoPlayer();
            player.trackSelector = trackSelector;
            return player;
        }
    }

    /**
     * The position is kept here, whereas the library's one-argument form resets it to the default
     * position.
     */
    public void setMediaSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void setMediaSource(MediaSource mediaSource, boolean resetPosition) {
        this.mediaSource = mediaSource;
        if (resetPosition) {
            position = 0;
        }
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
        return C.TIME_UNSET;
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
        // resetPosition and resetState are ignored here; the library returns to the default
        // position when resetPosition is true.
        this.mediaSource = mediaSource;
        prepare();
    }

    /**
     * An HLS stream on a server is loaded first: its master playlist's variants (RESOLUTION=WxH)
     * become the video renditions the track selector maps. As on a device, the listeners hear the
     * outcome afterwards on the main looper: ready, or a source error for a stream that can't be
     * loaded. A released player stays released.
     */
    @Override
    public void prepare() {
        preparedCount++;
        if (!released && mediaSource instanceof HlsMediaSource && mediaSource.getUri().getScheme() != null
                && mediaSource.getUri().getScheme().startsWith("http")) {
            try {
                loadVariants();
            } catch (IOException e) {
                ExoPlaybackException error = ExoPlaybackException.createForSource(
                        new HttpDataSource.HttpDataSourceException("Unable to load " + mediaSource.getUri(), e));
                new Handler(Looper.getMainLooper()).post(() -> reportError(error));
                return;
            }
        }
        // The state goes straight from idle to ready; the library passes through STATE_BUFFERING
        // while media loads.
        playbackState = STATE_READY;
        updatePlaying();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!released && playbackState == STATE_READY) {
                for (EventListener listener : new ArrayList<>(listeners)) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }
        });
    }

    private void loadVariants() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mediaSource.getUri().toString()).openConnection();
        try {
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            videoFormats.clear();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("RESOLUTION=(\\d+)x(\\d+)").matcher(line);
                    if (line.startsWith("#EXT-X-STREAM-INF") && m.find()) {
                        videoFormats.add(new Format(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))));
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
        if (trackSelector instanceof DefaultTrackSelector && !videoFormats.isEmpty()) {
            ((DefaultTrackSelector) trackSelector).onTracksMapped(new int[]{C.TRACK_TYPE_VIDEO},
                    new TrackGroupArray[]{new TrackGroupArray(new TrackGroup(videoFormats.toArray(new Format[0])))});
        }
    }

    /**
     * The rendition playing: the one the track selector pins, else the first of the stream's.
     */
    public Format getVideoFormat() {
        if (videoFormats.isEmpty()) {
            return null;
        }
        if (trackSelector instanceof DefaultTrackSelector) {
            DefaultTrackSelector.SelectionOverride override = ((DefaultTrackSelector) trackSelector).getParameters().getSelectionOverride(0, null);
            if (override != null) {
                return videoFormats.get(override.tracks[0]);
            }
        }
        return videoFormats.get(0);
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * Listeners are not told of the change here, unlike the library, which calls
     * onRepeatModeChanged.
     */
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
        // Only onIsPlayingChanged can follow here; the library also reports the new playWhenReady
        // to its listeners.
        this.playWhenReady = playWhenReady;
        updatePlaying();
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Does nothing here; the library moves to the next window of the timeline.
     */
    @Override
    public void next() {
    }

    /**
     * Does nothing here; the library seeks to the current window's default position.
     */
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
     * The host reports a playback error: the player goes idle and its listeners hear of both.
     */
    public void reportError(ExoPlaybackException error) {
        playbackState = STATE_IDLE;
        updatePlaying();
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, STATE_IDLE);
            listener.onPlayerError(error);
        }
    }
}
