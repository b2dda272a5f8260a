/*
 * Binds grow_video_play: a toolbar, an ExoPlayer PlayerView, a use-this-template button and a row
 * of four video options. Each option is wrapped in its own ItemVideoOptionBinding. inflate passes
 * the new tree to bind, so an existing view can be bound the same way.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.ui.PlayerView;

import co.valmera.app.R;

/**
 * The view binding of grow_video_play.xml (what Android's Gradle build would make from it).
 */
public final class GrowVideoPlayBinding {
    private final LinearLayout root;
    public final Toolbar toolbar;
    public final PlayerView exoPlayerView;
    public final Button btnUseThisTemplate;
    public final LinearLayout llMyVideoOptions;
    public final ItemVideoOptionBinding delete;
    public final ItemVideoOptionBinding download;
    public final ItemVideoOptionBinding whatsappShare;
    public final ItemVideoOptionBinding share;

    private GrowVideoPlayBinding(LinearLayout root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        exoPlayerView = root.findViewById(R.id.exoPlayerView);
        btnUseThisTemplate = root.findViewById(R.id.btnUseThisTemplate);
        llMyVideoOptions = root.findViewById(R.id.llMyVideoOptions);
        // The four options are separate views with their own ids, and each gets a distinct
        // binding. ItemVideoOptionBinding keeps no child fields, so callers reach an option's
        // inner views only through its getRoot(). An absent id yields a binding whose root is
        // null.
        delete = ItemVideoOptionBinding.bind(root.findViewById(R.id.delete));
        download = ItemVideoOptionBinding.bind(root.findViewById(R.id.download));
        whatsappShare = ItemVideoOptionBinding.bind(root.findViewById(R.id.whatsappShare));
        share = ItemVideoOptionBinding.bind(root.findViewById(R.id.share));
    }

    public static GrowVideoPlayBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.grow_video_play, null, false));
    }

    public static GrowVideoPlayBinding bind(View view) {
        return new GrowVideoPlayBinding((LinearLayout) view);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
