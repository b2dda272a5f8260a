// Stand-in for ExoPlayer (com.google.android.exoplayer), which is not served on Maven Central: the
// called members only. It keeps the selection factory it was given and the overrides that pin a
// renderer to one track.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.Map;

public class DefaultTrackSelector extends MappingTrackSelector {
    private final ExoTrackSelection.Factory trackSelectionFactory;
    private Parameters parameters = new Parameters(new HashMap<>());

    public DefaultTrackSelector(Context context, ExoTrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }

    public ExoTrackSelection.Factory getTrackSelectionFactory() {
        return trackSelectionFactory;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public ParametersBuilder buildUponParameters() {
        return parameters.buildUpon();
    }

    public void setParameters(ParametersBuilder builder) {
        parameters = builder.build();
    }

    /** One track of a group, pinned. */
    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }

    public static final class Parameters {
        private final Map<Integer, SelectionOverride> overrides;

        Parameters(Map<Integer, SelectionOverride> overrides) {
            this.overrides = overrides;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(new HashMap<>(overrides));
        }

        /**
         * Overrides are keyed by renderer index alone here, so groups is ignored; the library keys
         * them by renderer and track groups.
         */
        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            return overrides.get(rendererIndex);
        }
    }

    public static final class ParametersBuilder {
        private final Map<Integer, SelectionOverride> overrides;

        ParametersBuilder(Map<Integer, SelectionOverride> overrides) {
            this.overrides = overrides;
        }

        public ParametersBuilder clearSelectionOverrides(int rendererIndex) {
            overrides.remove(rendererIndex);
            return this;
        }

        /**
         * Acts like clearSelectionOverrides here, since groups is ignored.
         */
        public ParametersBuilder clearSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            overrides.remove(rendererIndex);
            return this;
        }

        /**
         * Does nothing here; the library stops selecting tracks for a disabled renderer.
         */
        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            overrides.put(rendererIndex, override);
            return this;
        }

        public Parameters build() {
            return new Parameters(new HashMap<>(overrides));
        }
    }
}
