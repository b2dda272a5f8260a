package app.core.base.ui.common.offline.player

/**
 * A playback speed of the players' speed menu, with its label ("1X NORMAL").
 */
data class SpeedOption(val speed: Float?, val label: String?)
