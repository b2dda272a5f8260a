/*
 * Declares the callbacks a live screen receives from the RTC engine through RtcEventDispatcher; it
 * has no default bodies, so each implementer must define every method.
 */
package co.valmera.app.ui.live.rtc

import io.agora.rtc.IRtcEngineEventHandler

/**
 * What a live screen hears from the RTC engine (through RtcEventDispatcher).
 */
interface RtcEventListener {
    /**
     * The dispatcher passes the engine's numeric warning code as text.
     */
    fun onWarning(warn: String?)

    fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int)

    /**
     * Only the user's id arrives; the dispatcher drops the engine's offline reason.
     */
    fun onUserOffline(uid: Int)

    fun onVideoSizeChanged(uid: Int, width: Int, height: Int)

    fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int)

    fun onStreamDataSent(timeElapsed: Int, bytes: Int)

    fun onStreamDataReceived(timeElapsed: Int, bytes: Int)

    fun onRemoteVideoStats(stats: IRtcEngineEventHandler.RemoteVideoStats?)

    fun onRemoteAudioStats(stats: IRtcEngineEventHandler.RemoteAudioStats?)

    fun onLastmileQuality(rxQuality: Int)

    fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int)

    fun onLastmileProbeResult(result: IRtcEngineEventHandler.LastmileProbeResult?)

    fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?)

    fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats?)

    fun onLocalVideoStats(stats: IRtcEngineEventHandler.LocalVideoStats?)
}
