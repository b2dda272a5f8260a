// Stand-in for ExoPlayer (com.google.android.exoplayer), which is not served on Maven Central: the
// called members only.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;

/** A selector that maps the media's track groups onto the player's renderers. */
public abstract class MappingTrackSelector extends TrackSelector {
    private MappedTrackInfo currentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** The player hands over the tracks of the media it prepared: one group per renderer type. */
    public void onTracksMapped(int[] rendererTypes, TrackGroupArray[] trackGroups) {
        currentMappedTrackInfo = new MappedTrackInfo(rendererTypes, trackGroups);
    }

    public static final class MappedTrackInfo {
        private final int[] rendererTypes;
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(int[] rendererTypes, TrackGroupArray[] trackGroups) {
            this.rendererTypes = rendererTypes;
            this.trackGroups = trackGroups;
        }

        public int getRendererCount() {
            return rendererTypes.length;
        }

        public int getRendererType(int rendererIndex) {
            return rendererTypes[rendererIndex];
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        /** Every rendition the stand-in lists can be played. */
        public int getTrackSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return C.FORMAT_HANDLED;
        }
    }
}
