// Stand-in for ExoPlayer (com.google.android.exoplayer), which is not served on Maven Central: the
// called members only. It keeps the selection factory it was given.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

public class DefaultTrackSelector extends TrackSelector {
    private final ExoTrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(Context context, ExoTrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }

    public ExoTrackSelection.Factory getTrackSelectionFactory() {
        return trackSelectionFactory;
    }
}
