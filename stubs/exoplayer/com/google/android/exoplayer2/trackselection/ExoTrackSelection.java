// Stand-in for ExoPlayer (com.google.android.exoplayer), which is not served on Maven Central: the
// called members only.
package com.google.android.exoplayer2.trackselection;

public interface ExoTrackSelection {
    interface Factory {
    }
}
