package co.valmera.app.ui.live

/**
 * The engine's mirror modes, as the stream settings index them: auto, mirrored, not mirrored.
 */
object RtcConstants {
    val videoMirrorModes = intArrayOf(0, 1, 2)
}
