package app.core.base.ui.common.offline.player

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride

/**
 * A video rendition of the online player's quality menu ("1280 x 720"): the override that pins it
 * on its renderer.
 */
data class QualityOption(
    val label: String?,
    val rendererIndex: Int,
    val selectionOverride: SelectionOverride?,
    val rendererType: Int
)
