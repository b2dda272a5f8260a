// Stand-in for ExoPlayer (com.google.android.exoplayer), which is not served on Maven Central: the
// called members only.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);
}
