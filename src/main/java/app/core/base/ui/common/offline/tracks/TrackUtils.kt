package app.core.base.ui.common.offline.tracks

import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo

object TrackUtils {
    /** Whether any renderer has a track group with at least one track. */
    fun hasSupportedTracks(info: MappedTrackInfo): Boolean =
        (0 until info.rendererCount).any { r -> (0 until info.getTrackGroups(r).length).any { info.getTrackGroups(r)[it].length > 0 } }
}
