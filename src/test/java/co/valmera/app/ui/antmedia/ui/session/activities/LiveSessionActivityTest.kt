package co.valmera.app.ui.antmedia.ui.session.activities

import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.ui.tutor.grow.GrowServer
import co.valmera.app.ui.tutor.grow.GrowServer.Companion.idle
import com.google.android.exoplayer2.ExoPlaybackException
import live.hms.video.media.tracks.HMSTrack
import live.hms.video.media.tracks.HMSVideoTrack
import live.hms.video.sdk.models.HMSMessage
import live.hms.video.sdk.models.HMSRoleChangeRequest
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
import java.time.Duration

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

        activity.hmsSDK!!.reportTrackUpdate(HMSTrackUpdate.TRACK_ADDED, camera, tutor)
        assertEquals(listOf(activity.findViewById<SurfaceViewRenderer>(R.id.localGLSurfaceView)), camera.sinks)

        activity.hmsSDK!!.reportTrackUpdate(HMSTrackUpdate.TRACK_ADDED, screen, tutor)
        assertEquals(listOf(activity.findViewById<SurfaceViewRenderer>(R.id.renderer)), screen.sinks)
        assertEquals(screen, activity.mLiveSessionViewModel.screenTrack)

        activity.hmsSDK!!.reportTrackUpdate(HMSTrackUpdate.TRACK_REMOVED, screen, tutor)
        assertEquals(null, activity.mLiveSessionViewModel.screenTrack)
    }

    @Test
    fun theTutorMutingAndUnmutingShowsInTheSession() {
        val activity = join("501")
        val room = activity.hmsSDK!!
        val tutor = HMSPeer("Asha Rao", HMSRole("tutor"), false)
        val label = activity.findViewById<TextView>(R.id.controlsLabelTv)
        val mutedVideo = activity.findViewById<TextView>(R.id.tutorMutedVideoText)

        room.reportTrackUpdate(HMSTrackUpdate.TRACK_MUTED, HMSTrack("mic", "regular"), tutor)
        idle()
        assertEquals("The tutor has muted the mic", label.text.toString())
        room.reportTrackUpdate(HMSTrackUpdate.TRACK_UNMUTED, HMSTrack("mic", "regular"), tutor)
        idle()
        assertEquals("", label.text.toString())

        room.reportTrackUpdate(HMSTrackUpdate.TRACK_MUTED, HMSVideoTrack("camera", "regular"), tutor)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertEquals(View.VISIBLE, mutedVideo.visibility)
        assertEquals("The tutor has turned the video off", mutedVideo.text.toString())
        room.reportTrackUpdate(HMSTrackUpdate.TRACK_UNMUTED, HMSVideoTrack("camera", "regular"), tutor)
        assertEquals(View.GONE, mutedVideo.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.hlsPlayerView).visibility)
    }

    @Test
    fun aPollCountsDownAndTheTutorsRoleChangeIsTaken() {
        val activity = join("501")
        val room = activity.hmsSDK!!
        val timer = activity.findViewById<TextView>(R.id.timer_tv)

        room.reportMessage(HMSMessage("{\"question\": \"Is 2 a root of x² = 4?\", \"time\": 30}", "poll"))
        idle()
        assertEquals("Is 2 a root of x² = 4?", activity.findViewById<TextView>(R.id.title_tv).text.toString())
        assertEquals("30 s left", timer.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("Time over", timer.text.toString())
        assertEquals("Poll result", activity.findViewById<TextView>(R.id.title_tv).text.toString())

        room.reportRoleChangeRequest(HMSRoleChangeRequest(HMSPeer("Asha Rao", HMSRole("tutor"), false), HMSRole("speaker")))
        assertEquals("speaker", room.localPeer.hmsRole.name)
    }
}
