/*
 * Owns one Agora RtcEngine for a live screen, together with the settings around it. Subclasses set
 * the role, resolution and flags through the setters, then call initAgora. initAgora registers the
 * activity on the event dispatcher, creates and configures the engine, loads mirror and stats
 * preferences and applies the encoder configuration. joinChannel and setupVideoView come after
 * that. Engine callbacks reach this class and any added listeners through the shared
 * RtcEventDispatcher, and the listener methods here are empty or minimal so subclasses can
 * override them. onDestroy tears down the engine and session unless keepInChannel is set.
 */
package co.valmera.app.ui.live

import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.SurfaceView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BaseActivity
import com.google.firebase.analytics.FirebaseAnalytics
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import kotlinx.coroutines.cancel
import co.valmera.app.ui.live.rtc.RtcEventDispatcher
import co.valmera.app.ui.live.rtc.RtcEventListener
import co.valmera.app.ui.live.rtc.RtcSettings
import co.valmera.app.ui.live.stats.StatsCollector
import co.valmera.app.ui.live.utils.SettingsPrefs
import co.valmera.app.utils.AppConstants

abstract class AgoraBaseActivity : BaseActivity(), RtcEventListener {
    private val streamSettings: RtcSettings = RtcSettings()

    /**
     * Passed to RtcEngine.create as the event handler, so each engine callback goes through it to
     * the registered listeners. The activity adds itself in initAgora and removes itself in
     * onDestroy.
     */
    private val eventDispatcher = RtcEventDispatcher()
    /**
     * Enabled or disabled together with remoteStats, from the pref_enable_stats preference in
     * loadPreferences.
     */
    private val localStats = StatsCollector()
    private val remoteStats = StatsCollector()

    /**
     * streamQuality, localMode and encodeMode hold AppConstants.YesNoFlag values as plain ints.
     * This class does nothing with them beyond its getters and setters.
     */
    private var streamQuality = AppConstants.YesNoFlag.NO.value
    private var localMode = AppConstants.YesNoFlag.YES.value
    private var encodeMode = AppConstants.YesNoFlag.YES.value
    /**
     * Stays -1 until setRemoteUid is called.
     */
    private var remoteUid = -1
    private var remoteVideoEnabled: Boolean = false

    /**
     * Cached encode mirror mode for getMirrorMode. applyEncoderConfig and setupVideoView both
     * refresh it from streamSettings.mirrorEncode.
     */
    private var mirrorMode = 0
    private var started = false
    /**
     * Null until initAgora creates it, and stays null if creation throws. Each use goes through
     * ?., so engine calls made while it is null do nothing.
     */
    private var rtcEngine: RtcEngine? = null
    /**
     * Chooses the fallback size in parseResolution when no usable resolution string is set.
     */
    private var isHighResolution = false

    private var clientRole: Int = 1
    private var resolution: String? = null
    /**
     * When true, onDestroy skips leaving the channel and destroying the engine and session, but
     * the session scope is still cancelled.
     */
    private var keepInChannel = false

    companion object {
        private const val LOG_TAG = "AGORA_BASE_ACTIVITY"
    }

    /**
     * Looked up on every access, which requires the Application to be a ValmeraApplication.
     */
    protected val dataManager: DataManager
        get() = (application as ValmeraApplication).applicationComponent.dataManager

    /**
     * Builds the encoder settings from the stored resolution string at 15 fps with adaptive
     * orientation. It uses the encode mirror index from preferences, so loadPreferences must run
     * first, and it reaches no engine while rtcEngine is null.
     */
    fun applyEncoderConfig() {
        val video_dimensions_array = parseResolution(resolution)
        val configuration = VideoEncoderConfiguration(
            VideoEncoderConfiguration.VideoDimensions(video_dimensions_array.first, video_dimensions_array.second),
            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0,
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE
        )
        configuration.mirrorMode = RtcConstants.videoMirrorModes[streamSettings.mirrorEncode]
        mirrorMode = RtcConstants.videoMirrorModes[streamSettings.mirrorEncode]
        rtcEngine?.setVideoEncoderConfiguration(configuration)
    }

    /**
     * Splits the string on "x" and uses the two parts only when there are exactly two and both are
     * all digits. Otherwise it falls back to 640x480 when high resolution is set, or 240x180 if
     * not. For example, "1280x720" gives (1280, 720), while "720p" or "640x480x2" gives the
     * fallback.
     */
    fun parseResolution(resolution: String?) : Pair<Int, Int> {
        var width = if (isHighResolution()) 640 else 240
        var height = if (isHighResolution()) 480 else 180
        if(!resolution.isNullOrEmpty() && resolution.contains("x")) {
            val resArr = resolution.split("x", ignoreCase = true)
            if(resArr.size == 2) {
                if(TextUtils.isDigitsOnly(resArr[0]) && TextUtils.isDigitsOnly(resArr[1])) {
                    width = resArr[0].toInt()
                    height = resArr[1].toInt()
                }
            }
        }
        return Pair(width, height)
    }

    fun isHighResolution(): Boolean {
        return isHighResolution
    }

    /**
     * Creates a renderer SurfaceView and binds it to the engine: the own camera gets uid 0 and the
     * local mirror mode, a remote user gets the given uid and the remote mirror mode. The caller
     * must add the returned view to a layout, and with no engine the view comes back unbound.
     */
    fun setupVideoView(uid: Int, isLocal: Boolean): SurfaceView {
        val surface: SurfaceView = RtcEngine.CreateRendererView(applicationContext)
        mirrorMode = RtcConstants.videoMirrorModes[streamSettings.mirrorEncode]
        if (isLocal) {

            rtcEngine?.setupLocalVideo(
                VideoCanvas(
                    surface, VideoCanvas.RENDER_MODE_HIDDEN,
                    0, RtcConstants.videoMirrorModes[streamSettings.mirrorLocal]
                )
            )
        } else {

            rtcEngine?.setupRemoteVideo(
                VideoCanvas(
                    surface, VideoCanvas.RENDER_MODE_HIDDEN, uid,
                    RtcConstants.videoMirrorModes[streamSettings.mirrorRemote]
                )
            )
        }
        return surface
    }

    fun addEventListener(listener: RtcEventListener) {
        eventDispatcher.addListener(listener)
    }

    fun removeEventListener(listener: RtcEventListener) {
        eventDispatcher.removeListener(listener)
    }

    /**
     * The name is stored in streamSettings before joining so that later callers of logRtcEvent can
     * read it back. The outcome of the join arrives later through onJoinChannelSuccess.
     */
    fun joinChannel(channelName: String, rtcToken: String, uid: Int) {
        streamSettings.channelName = channelName
        rtcEngine?.joinChannel(rtcToken, streamSettings.channelName, "", uid)
    }

    /**
     * Every event is logged under the one name "rtc_analytics". The event name, channel and uid
     * are written into the caller's bundle.
     */
    fun logRtcEvent(channelName: String?, uid: Int, eventName: String, bundle: Bundle) {
        // Any of these three keys the bundle already holds is overwritten.
        bundle.putString("event_name", eventName)
        bundle.putString("channel_name", channelName)
        bundle.putInt("user_id", uid)
        FirebaseAnalytics.getInstance(this).logEvent("rtc_analytics", bundle)
    }

    /**
     * Unbinds the view: the local one by passing null, a remote one with a canvas that has no view
     * for that uid.
     */
    fun removeVideo(uid: Int, isLocal: Boolean) {
        if (isLocal) {
            rtcEngine?.setupLocalVideo(null)
        } else {
            rtcEngine?.setupRemoteVideo(
                VideoCanvas(
                    null, VideoCanvas.RENDER_MODE_HIDDEN, uid
                )
            )
        }
    }

    fun getRtcEngine(): RtcEngine? {
        return rtcEngine
    }

    /**
     * The setters below only store values, which take effect when later calls read them. For
     * example, setResolution and setHighResolution must come before initAgora for
     * applyEncoderConfig to use them.
     */
    fun setKeepInChannel(keepInChannel: Boolean) {
        this.keepInChannel = keepInChannel
    }

    fun setResolution(resolution: String?) {
        this.resolution = resolution
    }

    fun setStarted(started: Boolean) {
        this.started = started
    }

    fun setClientRole(role: Int) {
        clientRole = role
    }

    fun setRemoteUid(uid: Int, enabled: Boolean) {
        remoteUid = uid
        remoteVideoEnabled = enabled
    }

    fun setLocalMode(localMode: Int) {
        this.localMode = localMode
    }

    fun setEncodeMode(encodeMode: Int) {
        this.encodeMode = encodeMode
    }

    fun setStreamQuality(streamQuality: Int) {
        this.streamQuality = streamQuality
    }

    fun setHighResolution(highResolution: Boolean) {
        isHighResolution = highResolution
    }

    fun getLocalStats(): StatsCollector {
        return localStats
    }

    fun getRemoteStats(): StatsCollector {
        return remoteStats
    }

    override fun onWarning(warn: String?) {}

    /**
     * Dual stream mode is enabled once the join succeeds, so overrides should call super to keep
     * it.
     */
    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        Log.d(LOG_TAG, "onJoinChannelSuccess() channel: $channel uid: $uid")
        rtcEngine?.enableDualStreamMode(true)
    }

    override fun onUserOffline(uid: Int) {}

    override fun onVideoSizeChanged(uid: Int, width: Int, height: Int) {}

    override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {}

    override fun onStreamDataSent(timeElapsed: Int, bytes: Int) {}

    override fun onStreamDataReceived(timeElapsed: Int, bytes: Int) {}

    override fun onRemoteVideoStats(stats: IRtcEngineEventHandler.RemoteVideoStats?) {}

    override fun onRemoteAudioStats(stats: IRtcEngineEventHandler.RemoteAudioStats?) {}

    override fun onLastmileQuality(rxQuality: Int) {
    }

    override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {}

    override fun onLastmileProbeResult(result: IRtcEngineEventHandler.LastmileProbeResult?) {}

    override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {}

    override fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats?) {}

    override fun onLocalVideoStats(stats: IRtcEngineEventHandler.LocalVideoStats?) {}

    /**
     * After super.onDestroy, teardown runs in a fixed order: remove this listener, leave the
     * channel, destroy the engine (a static call), then disconnect, release and reset the shared
     * LiveSessionHolder session.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (!keepInChannel) {
            removeEventListener(this as RtcEventListener)
            rtcEngine?.leaveChannel()
            RtcEngine.destroy()
            LiveSessionHolder.disconnect()
            LiveSessionHolder.session.release()
            LiveSessionHolder.session.reset()
        }

        // Cancelled even when keepInChannel is true, so coroutines launched on this scope, such as
        // GoLiveActivity's delayed action, are cancelled along with this screen.
        LiveSessionHolder.session.scope.cancel()
    }

    fun getStreamSettings(): RtcSettings {
        return streamSettings
    }

    /**
     * Falls back to profile 2, stats on and mirror indexes of 0 when a preference is missing. It
     * must run before applyEncoderConfig or setupVideoView so that they use the stored mirror
     * indexes.
     */
    fun loadPreferences() {
        val pref: SharedPreferences = SettingsPrefs.getPreferences(applicationContext)
        streamSettings.profileIndex = pref.getInt("pref_profile_index", 2)
        streamSettings.isStatsEnabled =
            pref.getBoolean("pref_enable_stats", true)
        localStats.isEnabled = streamSettings.isStatsEnabled
        remoteStats.isEnabled = streamSettings.isStatsEnabled
        streamSettings.mirrorLocal = pref.getInt("pref_mirror_local", 0)
        streamSettings.mirrorRemote = pref.getInt("pref_mirror_remote", 0)
        streamSettings.mirrorEncode = pref.getInt("pref_mirror_encode", 0)
    }

    /**
     * Creation and configuration errors are only printed and leave the remaining engine calls
     * skipped. Preferences and the encoder configuration are applied even then.
     */
    fun initAgora(appId: String) {
        addEventListener(this as RtcEventListener)
        try {
            rtcEngine = RtcEngine.create(applicationContext, appId, eventDispatcher)
            rtcEngine?.setChannelProfile(io.agora.rtc.Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
            // Devices whose manufacturer starts with "oneplus", in any letter case, get a
            // different audio profile, raised playback volume and audio enabled explicitly.
            if(Build.MANUFACTURER.startsWith("oneplus", true)) {
                rtcEngine?.setAudioProfile(4, 3)
                rtcEngine?.adjustPlaybackSignalVolume(200)
                rtcEngine?.enableAudio()
            }
            rtcEngine?.enableVideo()
            rtcEngine?.adjustRecordingSignalVolume(200)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        loadPreferences()
        applyEncoderConfig()
    }

    fun isStarted(): Boolean {
        return started
    }

    fun getMirrorMode(): Int {
        return mirrorMode
    }

    fun getClientRole(): Int {
        return clientRole
    }

    fun getLocalMode(): Int {
        return localMode
    }

    fun getEncodeMode(): Int {
        return encodeMode
    }

    fun getStreamQuality(): Int {
        return streamQuality
    }

    fun getRemoteUid(): Int {
        return remoteUid
    }
}
