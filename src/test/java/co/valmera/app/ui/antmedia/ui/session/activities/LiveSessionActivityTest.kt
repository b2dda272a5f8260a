/*
 * Drives the live class screen as the student seed user against the server. join opens the
 * student's batch screen from a batch code, switches to its live tab, taps the first class and
 * builds the activity that tap started. Six tests begin there; one opens an ended session
 * directly. The tests then push events through the activity's room (hmsSDK) and player, such as
 * errors, track updates, messages and role requests. They check the player's prepare count, the
 * mic state, the messages sent to the room and the views.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import co.valmera.app.R
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.LinearLayout
import android.widget.ListView
import androidx.viewpager.widget.ViewPager
import co.valmera.app.tests.SignedInServer
import co.valmera.app.ui.common.liveclasses.LiveClassFragment
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity
import live.hms.video.error.HMSException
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

/**
 * Robolectric runs each test on a simulated Android main looper that the tests advance by hand.
 */
@RunWith(RobolectricTestRunner::class)
class LiveSessionActivityTest {
    /**
     * The rule signs the student seed user in before each test and stops the server after it.
     */
    @get:Rule
    val server: SignedInServer = SignedInServer.student()

    /**
     * Looper idle runs only the tasks due now; tests that need delayed work move the clock forward
     * with idleFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The student's batch screen (as a batch link opens it), its live tab, and the class on now.
     */
    private fun join(): LiveSessionActivity {
        // The batch code extra opens the batch screen the way a batch link would.
        val batch = Robolectric.buildActivity(StudentBatchDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), StudentBatchDetailsActivity::class.java).putExtra("PARAM_BATCH_CODE", "MATH10")).setup().get()
        idle()
        // The live tab is found by its fragment type rather than by a fixed position among the
        // tabs.
        batch.findViewById<ViewPager>(R.id.view_pager).currentItem = (0 until batch.pagerAdapter.count).first { batch.pagerAdapter.getItem(it) is LiveClassFragment }
        idle()
        val list = batch.supportFragmentManager.fragments.filterIsInstance<LiveClassFragment>().first()
            .requireView().findViewById<ListView>(R.id.lv_batch_tab_items)
        // Row 0 is the class on now. The click starts the session activity instead of showing it
        // in place.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        // The started intent is taken from the batch activity's shadow and built into a real
        // activity, and then the looper runs its first work.
        return Robolectric.buildActivity(LiveSessionActivity::class.java, shadowOf(batch).nextStartedActivity).setup().get().also { idle() }
    }

    @Test
    fun aStudentJoinsTheClassOnNowFromTheBatchsLiveTabAndWatchesTheStream() {
        val activity = join()
        assertTrue(activity.intent.getBooleanExtra("isStudent", false))

        assertTrue(activity.mSessionStarted)
        // The player takes the class's stream url from the server and starts playing without a
        // tap.
        assertEquals(server.url() + "media/live/501.m3u8", activity.simpleExoplayer.mediaSource.uri.toString())
        assertTrue(activity.simpleExoplayer.playWhenReady)
    }

    @Test
    fun aSessionThatHasEndedCannotBeJoined() {
        // Opens session "502" directly. The checks below show the server holds it as ended, so no
        // stream starts.
        val intent = LiveSessionActivity.createIntent(RuntimeEnvironment.getApplication(), true, "502", false, "0", "test", null, 0)
        val activity = Robolectric.buildActivity(LiveSessionActivity::class.java, intent).setup().get().also { idle() }

        assertFalse(activity.mSessionStarted)
        val placeholder = activity.findViewById<TextView>(R.id.placeholderTv)
        assertEquals(View.VISIBLE, placeholder.visibility)
        assertEquals("This live class has ended", placeholder.text.toString())
    }

    @Test
    fun aHarmfulAppStopsTheSessionWithAWarning() {
        val app = RuntimeEnvironment.getApplication()
        // The blocked list is a JSON array of package names in the "blocked_packages" prefs.
        // Installing a listed package before joining makes the session refuse to start and show a
        // warning that ends with the package name.
        app.getSharedPreferences("blocked_packages", 0).edit().putString("packages", "[\"com.screen.recorder\"]").apply()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.screen.recorder" })
        val activity = join()

        assertFalse(activity.mSessionStarted)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).message.toString().endsWith("com.screen.recorder"))
    }

    @Test
    fun theQualityChosenAndAReplayRestartTheStream() {
        val activity = join()
        val player = activity.simpleExoplayer
        val prepared = player.preparedCount

        // Item 2 in the quality dialog is 480p. Choosing it saves that choice and prepares the
        // stream one more time.
        activity.findViewById<View>(R.id.tv_live_quality).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        assertEquals("480p", activity.dataManager.lastSelectedQuality)
        assertEquals(prepared + 1, player.preparedCount)

        // Tapping the placeholder replays the stream, which brings the count to two prepares above
        // the start.
        activity.findViewById<View>(R.id.playerPlaceholder).performClick()
        assertEquals(prepared + 2, player.preparedCount)
    }

    @Test
    fun aStreamGoneIdleAfterTheNetworkFalteredJoinsTheClassAgainAndTheRoomHearsTheStudentsMic() {
        val activity = join()
        val room = activity.hmsSDK!!
        val player = activity.simpleExoplayer
        val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        val network = activity.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        val before = player.preparedCount
        // A player error while the network is up only restarts the stream: one more prepare.
        player.reportError(ExoPlaybackException("stream lost"))
        idle()
        // on a steady network the player only restarts
        assertEquals(before + 1, player.preparedCount)

        // With no active network, a room error turns the mic off and tells the room with a
        // student_audio_status message whose JSON ends with audio false.
        connectivity.setActiveNetworkInfo(null)
        room.reportError(HMSException(4005, "ICE failed", "network", false))
        idle()
        assertFalse(activity.micEnabled)
        assertEquals("student_audio_status", room.sentMessages.last().type)
        assertTrue(room.sentMessages.last().message.endsWith("\"audio\":false}"))

        // Once the network is back, the next player error turns the mic back on, prepares the
        // stream twice and plays.
        connectivity.setActiveNetworkInfo(network)
        val prepared = player.preparedCount
        player.reportError(ExoPlaybackException("stream lost"))
        idle()
        assertTrue(activity.micEnabled)
        assertEquals(prepared + 2, player.preparedCount)
        assertTrue(player.playWhenReady)

        // Mic track updates on the local peer set micEnabled, and unmuting also tells the room
        // that audio is true.
        room.reportTrackUpdate(HMSTrackUpdate.TRACK_MUTED, HMSTrack("mic", "regular"), room.localPeer)
        assertFalse(activity.micEnabled)
        room.reportTrackUpdate(HMSTrackUpdate.TRACK_UNMUTED, HMSTrack("mic", "regular"), room.localPeer)
        assertTrue(activity.micEnabled)
        assertTrue(room.sentMessages.last().message.endsWith("\"audio\":true}"))
    }

    @Test
    fun theTutorsVideoAndAScreenShareAreDrawnWhereTheyBelong() {
        val activity = join()
        val tutor = HMSPeer("Asha Rao", HMSRole("tutor"), false)
        val camera = HMSVideoTrack("camera", "regular")
        val screen = HMSVideoTrack("screen-1", "screen")

        // A tutor's regular video is drawn on localGLSurfaceView. A screen track goes to renderer,
        // and the view model keeps it as screenTrack until the track is removed.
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
        val activity = join()
        val room = activity.hmsSDK!!
        val tutor = HMSPeer("Asha Rao", HMSRole("tutor"), false)
        val label = activity.findViewById<TextView>(R.id.controlsLabelTv)
        val mutedVideo = activity.findViewById<TextView>(R.id.tutorMutedVideoText)

        // Muting the tutor's mic sets the controls label, and unmuting clears it to empty text.
        room.reportTrackUpdate(HMSTrackUpdate.TRACK_MUTED, HMSTrack("mic", "regular"), tutor)
        idle()
        assertEquals("The tutor has muted the mic", label.text.toString())
        room.reportTrackUpdate(HMSTrackUpdate.TRACK_UNMUTED, HMSTrack("mic", "regular"), tutor)
        idle()
        assertEquals("", label.text.toString())

        room.reportTrackUpdate(HMSTrackUpdate.TRACK_MUTED, HMSVideoTrack("camera", "regular"), tutor)
        // The muted-video text is checked only after 800 ms of looper time, so any work posted
        // with a delay up to that long has run. Unmuting hides the text at once and shows the
        // stream view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertEquals(View.VISIBLE, mutedVideo.visibility)
        assertEquals("The tutor has turned the video off", mutedVideo.text.toString())
        room.reportTrackUpdate(HMSTrackUpdate.TRACK_UNMUTED, HMSVideoTrack("camera", "regular"), tutor)
        assertEquals(View.GONE, mutedVideo.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.hlsPlayerView).visibility)
    }

    @Test
    fun aPollCountsDownAndTheTutorsRoleChangeIsTaken() {
        val activity = join()
        val room = activity.hmsSDK!!
        val timer = activity.findViewById<TextView>(R.id.timer_tv)

        // The options arrive out of order, and the view lists them by index: Yes (index 1, id 7)
        // comes before No, so clicking the first picks id 7. A time of 30 shows "30 s left", and
        // 30 s of looper time ends the poll and shows its result title.
        room.reportMessage(HMSMessage("{\"question\": \"Is 2 a root of x² = 4?\", \"time\": 30, \"options\": " +
            "[{\"id\": 8, \"text\": \"No\", \"index\": \"2\"}, {\"id\": 7, \"text\": \"Yes\", \"index\": \"1\"}]}", "poll"))
        idle()
        assertEquals("Is 2 a root of x² = 4?", activity.findViewById<TextView>(R.id.title_tv).text.toString())
        val options = activity.findViewById<LinearLayout>(R.id.ll_poll_options)
        assertEquals(listOf("Yes", "No"), (0 until options.childCount).map { (options.getChildAt(it) as TextView).text.toString() })
        options.getChildAt(0).performClick()
        assertEquals(7, activity.mLiveSessionViewModel.selectedOption!!.id)
        assertEquals("30 s left", timer.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("Time over", timer.text.toString())
        assertEquals("Poll result", activity.findViewById<TextView>(R.id.title_tv).text.toString())

        // A role change from the tutor is applied with no prompt, and the local peer becomes
        // speaker.
        room.reportRoleChangeRequest(HMSRoleChangeRequest(HMSPeer("Asha Rao", HMSRole("tutor"), false), HMSRole("speaker")))
        assertEquals("speaker", room.localPeer.hmsRole.name)
    }
}
