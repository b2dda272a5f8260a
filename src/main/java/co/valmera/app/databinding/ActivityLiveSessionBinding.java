/*
 * Binds activity_live_session, whose FrameLayout root holds an ExoPlayer PlayerView for HLS, a
 * WebRTC SurfaceViewRenderer, a muted-video text, a player placeholder and a controls strip with
 * its label. A poll panel is bound separately through its own nested binding. inflate only
 * inflates and then defers to bind, so the same lookups serve a view inflated here or one the
 * caller supplies.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;

import org.webrtc.SurfaceViewRenderer;

import co.valmera.app.R;

/**
 * The view binding of activity_live_session.xml (what Android's Gradle build would make from it).
 */
public final class ActivityLiveSessionBinding {
    private final FrameLayout root;
    public final PlayerView hlsPlayerView;
    public final SurfaceViewRenderer renderer;
    public final TextView tutorMutedVideoText;
    public final LayoutPlayerPlaceholderBinding playerPlaceholder;
    public final LinearLayout controlsLayout;
    public final TextView controlsLabelTv;
    public final LayoutLivePollBinding pollBinding;

    private ActivityLiveSessionBinding(FrameLayout root) {
        this.root = root;
        hlsPlayerView = root.findViewById(R.id.hlsPlayerView);
        renderer = root.findViewById(R.id.renderer);
        tutorMutedVideoText = root.findViewById(R.id.tutorMutedVideoText);
        playerPlaceholder = LayoutPlayerPlaceholderBinding.bind(root.findViewById(R.id.playerPlaceholder));
        controlsLayout = root.findViewById(R.id.controlsLayout);
        controlsLabelTv = root.findViewById(R.id.controlsLabelTv);
        // The field name and the looked-up id differ (pollBinding versus includePollLayout). Any
        // change to the layout must keep R.id.includePollLayout resolvable.
        pollBinding = LayoutLivePollBinding.bind(root.findViewById(R.id.includePollLayout));
    }

    public static ActivityLiveSessionBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_live_session, null, false));
    }

    public static ActivityLiveSessionBinding bind(View view) {
        // Throws ClassCastException if the view is not a FrameLayout.
        return new ActivityLiveSessionBinding((FrameLayout) view);
    }

    public FrameLayout getRoot() {
        return root;
    }
}
