package co.valmera.app.ui.antmedia.ui.session.activities

import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.ui.tutor.grow.GrowServer
import co.valmera.app.ui.tutor.grow.GrowServer.Companion.idle
import com.google.android.exoplayer2.ExoPlaybackException
import live.hms.video.media.tracks.HMSVideoTrack
import live.hms.video.sdk.models.HMSPeer
import live.hms.video.sdk.models.enums.HMSTrackUpdate
import live.hms.video.sdk.models.role.HMSRole
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.webrtc.SurfaceViewRenderer

@RunWith(RobolectricTestRunner::class)
class LiveSessionActivityTest {
    @get:Rule
    val server = GrowServer()

    private fun join(sessionId: String): LiveSessionActivity {
        val intent = LiveSessionActivity.createIntent(RuntimeEnvironment.getApplication(), true, sessionId, false, "0", "test", null, 0)
        return Robolectric.buildActivity(LiveSessionActivity::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun aStudentJoinsAndWatchesTheStream() {
        val activity = join("501")

        assertTrue(activity.mSessionStarted)
        assertEquals(server.server.url() + "media/live/501.m3u8", activity.simpleExoplayer.mediaSource.uri.toString())
        assertTrue(activity.simpleExoplayer.playWhenReady)
    }

    @Test
    fun aSessionThatHasEndedCannotBeJoined() {
        val activity = join("502")

        assertFalse(activity.mSessionStarted)
        val placeholder = activity.findViewById<TextView>(R.id.placeholderTv)
        assertEquals(View.VISIBLE, placeholder.visibility)
        assertEquals("This live class has ended", placeholder.text.toString())
    }

    @Test
    fun aHarmfulAppStopsTheSessionWithAWarning() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("blocked_packages", 0).edit().putString("packages", "[\"com.screen.recorder\"]").apply()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.screen.recorder" })
        val activity = join("501")

        assertFalse(activity.mSessionStarted)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).message.toString().endsWith("com.screen.recorder"))
    }

    @Test
    fun qualityChangesErrorsAndIdleReconnectsRestartThePlayer() {
        val activity = join("501")
        val player = activity.simpleExoplayer
        val prepared = player.preparedCount

        QualityChangeHandler(activity)(true, "480p")
        assertEquals("480p", activity.dataManager.lastSelectedQuality)
        assertEquals(prepared + 1, player.preparedCount)

        player.reportError(ExoPlaybackException("stream lost"))
        idle()
        assertEquals(prepared + 2, player.preparedCount)

        activity.micEnabled = false
        activity.networkStable = false
        ReconnectIfIdle(activity)()
        idle()
        assertTrue(activity.micEnabled)
        assertEquals(prepared + 3, player.preparedCount)
    }

    @Test
    fun theTutorsVideoAndAScreenShareAreDrawnWhereTheyBelong() {
        val activity = join("501")
        val tutor = HMSPeer("Asha Rao", HMSRole("tutor"), false)
        val camera = HMSVideoTrack("camera", "regular")
        val screen = HMSVideoTrack("screen-1", "screen")

        TrackUpdateAction(HMSTrackUpdate.TRACK_ADDED, tutor, activity, camera)()
        assertEquals(listOf(activity.findViewById<SurfaceViewRenderer>(R.id.localGLSurfaceView)), camera.sinks)

        TrackUpdateAction(HMSTrackUpdate.TRACK_ADDED, tutor, activity, screen)()
        assertEquals(listOf(activity.findViewById<SurfaceViewRenderer>(R.id.renderer)), screen.sinks)
        assertEquals(screen, activity.mLiveSessionViewModel.screenTrack)

        TrackUpdateAction(HMSTrackUpdate.TRACK_REMOVED, tutor, activity, screen)()
        assertEquals(null, activity.mLiveSessionViewModel.screenTrack)
    }
}
