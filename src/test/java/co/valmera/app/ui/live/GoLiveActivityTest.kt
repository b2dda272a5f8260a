package co.valmera.app.ui.live

import android.os.Looper
import co.valmera.app.ui.live.utils.SettingsPrefs
import io.agora.rtc.Constants
import io.agora.rtc.RtcEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class GoLiveActivityTest {

    /**
     * The screen in its channel, the join reported.
     */
    private fun live(): ActivityController<GoLiveActivity> {
        val controller = Robolectric.buildActivity(GoLiveActivity::class.java).setup()
        controller.get().initAgora("app-id")
        controller.get().joinChannel("maths-10", "rtc-token", 42)
        shadowOf(Looper.getMainLooper()).idle()
        LiveSessionHolder.session.setSessionId("77")
        return controller
    }

    @Test
    fun joinsTheChannelAsABroadcasterWithTheStoredStreamSettings() {
        SettingsPrefs.getPreferences(RuntimeEnvironment.getApplication()).edit().putInt("pref_mirror_encode", 1).apply()
        val activity = live().get()

        val engine = activity.getRtcEngine()!!
        assertEquals(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING, engine.channelProfile)
        assertTrue(engine.isVideoEnabled)
        assertEquals(240, engine.encoderConfiguration.dimensions.width)
        assertEquals(1, engine.encoderConfiguration.mirrorMode)
        assertEquals("maths-10", engine.channel)
        assertEquals(42, engine.uid)
        assertTrue(engine.isDualStreamEnabled)
        assertSame(activity.setupVideoView(0, true), engine.localCanvas.view)
    }

    @Test
    fun leavingTheScreenLeavesTheChannelAndEndsTheSession() {
        val controller = live()
        val engine = controller.get().getRtcEngine()!!

        controller.pause().stop().destroy()

        assertNull(engine.channel)
        assertNull(RtcEngine.current())
        assertNull(LiveSessionHolder.session.sessionId)
    }

    @Test
    fun aScreenKeptInTheChannelLeavesItOpen() {
        val controller = live()
        controller.get().setKeepInChannel(true)

        controller.pause().stop().destroy()

        assertEquals("maths-10", RtcEngine.current()!!.channel)
        assertEquals("77", LiveSessionHolder.session.sessionId)
    }

    @Test
    fun aResolutionThatCannotBeReadFallsBackToTheDefault() {
        val activity = Robolectric.buildActivity(GoLiveActivity::class.java).setup().get()

        assertEquals(Pair(1280, 720), activity.parseResolution("1280x720"))
        assertEquals(Pair(240, 180), activity.parseResolution("1280X720"))
        activity.setHighResolution(true)
        assertEquals(Pair(640, 480), activity.parseResolution(null))
    }
}
