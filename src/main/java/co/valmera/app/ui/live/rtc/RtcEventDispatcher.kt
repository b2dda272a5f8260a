/*
 * Fans the RTC engine's callbacks out to the listeners registered with it, converting some
 * arguments to the listener's form on the way.
 */
package co.valmera.app.ui.live.rtc

import io.agora.rtc.IRtcEngineEventHandler
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The engine's one handler: hands each event on to every listener added.
 */
class RtcEventDispatcher : IRtcEngineEventHandler() {
    /**
     * Iteration walks a snapshot, so a listener may add or remove itself while an event is being
     * handed on; addIfAbsent keeps one entry per listener.
     */
    private val listeners = CopyOnWriteArrayList<RtcEventListener>()

    fun addListener(listener: RtcEventListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: RtcEventListener) {
        listeners.remove(listener)
    }

    override fun onWarning(warn: Int) = listeners.forEach { it.onWarning(warn.toString()) }

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) =
        listeners.forEach { it.onJoinChannelSuccess(channel, uid, elapsed) }

    override fun onLeaveChannel(stats: RtcStats?) = listeners.forEach { it.onLeaveChannel(stats) }

    override fun onUserOffline(uid: Int, reason: Int) = listeners.forEach { it.onUserOffline(uid) }

    override fun onRtcStats(stats: RtcStats?) = listeners.forEach { it.onRtcStats(stats) }
}
