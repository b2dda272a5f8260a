package co.valmera.app.ui.live.rtc

/**
 * A live session's stream settings: its channel, video profile, statistics and mirror choices
 * (indexes into RtcConstants.videoMirrorModes).
 */
class RtcSettings {
    var channelName: String? = null
    var profileIndex = 0
    var isStatsEnabled = false
    var mirrorLocal = 0
    var mirrorRemote = 0
    var mirrorEncode = 0
}
