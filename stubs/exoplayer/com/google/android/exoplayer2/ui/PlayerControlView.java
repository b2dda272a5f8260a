// Stand-in for ExoPlayer (com.google.android.exoplayer), which is not served on Maven Central: the
// called members only. The controls are the layout's own children (exo_play, exo_pause, ...).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerControlView extends FrameLayout {
    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static final long SEEK_MS = 10_000;

    /**
     * Its exo_play and exo_pause buttons play and pause the player; exo_rew and exo_ffwd seek 10 s
     * back and forth.
     */
    public void setPlayer(Player player) {
        bind("exo_play", v -> player.setPlayWhenReady(true));
        bind("exo_pause", v -> player.setPlayWhenReady(false));
        if (player instanceof SimpleExoPlayer) {
            SimpleExoPlayer exo = (SimpleExoPlayer) player;
            bind("exo_rew", v -> exo.seekTo(exo.getCurrentPosition() - SEEK_MS));
            bind("exo_ffwd", v -> exo.seekTo(exo.getCurrentPosition() + SEEK_MS));
        }
    }

    private void bind(String idName, View.OnClickListener listener) {
        View view = findViewById(getResources().getIdentifier(idName, "id", getContext().getPackageName()));
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private VisibilityListener visibilityListener;

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(VISIBLE);
        }
    }

    public void hide() {
        setVisibility(GONE);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(GONE);
        }
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }
}
