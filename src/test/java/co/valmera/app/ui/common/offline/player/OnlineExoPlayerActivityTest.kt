/*
 * Robolectric tests of OnlineExoPlayerActivity, which streams a ContentBaseModel whose url points
 * at media paths under the SignedInServer rule's url(), with a student signed in. setUp replaces
 * RxJava's computation scheduler with a TestScheduler, so the five-second play report fires only
 * when a test advances it. launch() returns the ActivityController after setup, so tests can drive
 * newIntent or later lifecycle steps themselves, while open() also takes the activity and idles
 * the main looper. Tests check the player, views, toasts and dialogs, and the funnelEvents and
 * subscriberData arrays in the server's JSON data.
 */
package co.valmera.app.ui.common.offline.player

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.tests.SignedInServer
import co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewActivityTest
import java.time.Duration
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h800dp")
class OnlineExoPlayerActivityTest {
    @get:Rule
    val server: SignedInServer = SignedInServer.student()

    /**
     * Only the computation scheduler is swapped, and its time moves only through advanceTimeBy.
     */
    private val clock = TestScheduler()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The media address is built from the id. Ids 31 and 32 play, and the test that expects a load
     * failure uses 99.
     */
    private fun video(id: Int) = ContentBaseModel().apply {
        this.id = id
        courseId = 5
        name = "Motion in a plane"
        url = server.url() + "media/$id/master.m3u8"
    }

    /**
     * launch() does not idle, so callers that need start-up work finished must idle themselves.
     */
    private fun launch(content: ContentBaseModel) = Robolectric.buildActivity(OnlineExoPlayerActivity::class.java,
        OnlineExoPlayerActivity.createIntent(app, content)).setup()

    private fun open(content: ContentBaseModel) = launch(content).get().also { idle() }

    private fun player(activity: Activity) = activity.findViewById<PlayerView>(R.id.player_view).player as SimpleExoPlayer

    @Test
    fun streamsTheVideoInTheChosenQuality() {
        val activity = open(video(31))

        assertEquals("Motion in a plane", activity.findViewById<TextView>(R.id.tv_video_title).text.toString())
        assertTrue(player(activity).playWhenReady)
        // The stream starts at a format 1280 wide, and the blank view is hidden.
        assertEquals(1280, player(activity).videoFormat.width)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.blank_view).visibility)

        activity.findViewById<View>(R.id.ll_quality).performClick()
        val menu = shadowOf(app).latestPopupWindow.contentView.findViewById<LinearLayout>(R.id.menu_container)
        assertEquals(3, menu.childCount)
        assertEquals("854 x 480", (menu.getChildAt(1) as TextView).text.toString())
        menu.getChildAt(1).performClick()
        // The quality popup has three entries, and the second reads "854 x 480". Choosing it
        // switches to a format 480 high.
        assertEquals(480, player(activity).videoFormat.height)
    }

    @Test
    fun playsAProtectedVideoFromItsDrmManifest() {
        // Only create() runs first, so the player that exists straight after onCreate can be
        // captured before the rest of the lifecycle.
        val screen = Robolectric.buildActivity(OnlineExoPlayerActivity::class.java,
            OnlineExoPlayerActivity.createIntent(app, video(32).apply { host = true })).create()
        // the player built before the DRM addresses come back
        val first = player(screen.get())
        val activity = screen.start().postCreate(null).resume().visible().get().also { idle() }
        assertEquals(server.url() + "media/32/manifest.mpd", player(activity).mediaSource.uri.toString())
        // After the full lifecycle, the player in the view loads manifest.mpd for id 32, and the
        // first player has been released, so the screen replaced it.
        assertTrue(first.isReleased)
    }

    @Test
    fun reportsAPlayAfterFiveSecondsAndTheViewOnceOnLeaving() {
        // The controller is kept so the test can pause, stop and destroy after the back press, and
        // the activity is taken and idled by hand.
        val screen = launch(video(31).apply { videoMaxCount = 3 })
        val activity = screen.get().also { idle() }
        repeat(5) { clock.advanceTimeBy(1, TimeUnit.SECONDS); idle() }

        val play = server.server().data().getAsJsonArray("funnelEvents").last().asJsonObject
        assertEquals(31, play.get("contentId").asInt)
        // After five ticked seconds, the last funnel event names content 31 with count 1.
        assertEquals(1, play.get("count").asInt)
        activity.onBackPressed()
        screen.pause().stop().destroy()

        val reports = server.server().data().getAsJsonArray("subscriberData").map { it.asJsonObject }
        // subscriberData holds exactly two reports, statType 1 and then 2, even after both
        // onBackPressed and destroy. The leave report is therefore sent once, and it has
        // isUnlimited true.
        assertEquals(listOf(1, 2), reports.map { it.get("statType").asInt })
        assertTrue(reports[1].get("isUnlimited").asBoolean)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun leavesWhenTheStreamCannotBeLoaded() {
        val activity = open(video(99))
        assertTrue(activity.isFinishing)
        assertEquals(activity.getString(R.string.error_please_try_again), ShadowToast.getTextOfLatestToast())
        // A stream that cannot load finishes the screen with the error_please_try_again toast, and
        // the player was prepared only once.
        assertEquals(1, player(activity).preparedCount)
    }

    @Test
    fun aFreePreviewHandedToTheOpenPlayerShowsItsTimeLeft() {
        val screen = launch(video(31))
        idle()
        // The sampling Intent reaches the screen that is already running through newIntent. Its
        // 30000 ms show as "0:30" in the free_time text.
        screen.newIntent(OnlineExoPlayerActivity.createSamplingIntent(app, video(31), -1, true, 30000L))
        idle()

        val left = screen.get().findViewById<TextView>(R.id.tv_left_time)
        assertEquals(View.VISIBLE, left.visibility)
        assertEquals(screen.get().getString(R.string.free_time, "0:30"), left.text.toString())
    }

    @Test
    fun pausesWhileTheScreenIsCastWhereTheOrganisationRestrictsIt() {
        // Here the restriction comes from org details JSON set through the data manager, before
        // the second display is added and the screen is opened.
        server.dataManager().setOrgDetailsJson("{\"restrictScreenCast\": 1}")
        ShadowDisplayManager.addDisplay("w800dp-h480dp")
        val activity = open(video(31))

        assertFalse(player(activity).playWhenReady)
        val cover = activity.findViewById<TextView>(R.id.casting_blocked_view)
        assertEquals(activity.getString(R.string.screen_cast_restricted_message), cover.text.toString())
    }

    @Test
    fun stopsForAnInstalledRecordingApp() {
        app.getSharedPreferences("blocked_packages", Context.MODE_PRIVATE).edit()
            .putString("packages", "[\"com.screen.recorder\"]").commit()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.screen.recorder" })
        val activity = open(video(31))

        val warning = ShadowAlertDialog.getLatestAlertDialog()
        // With a blocked package installed, the alert names it, playback stays paused, and the
        // positive button finishes the screen.
        assertTrue(shadowOf(warning).message.toString().endsWith("com.screen.recorder"))
        assertFalse(player(activity).playWhenReady)
        warning.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFreePreviewFromTheStorePageShowsItsTimeLeftAndEndsAtTheSamplesEnd() {
        val page = server.url() + "store/web/courses/701"
        val store = StoreCommonWebViewActivityTest.open(StoreCommonWebViewActivityTest.link(page))
        // the play data the page's button hands the bridge
        StoreCommonWebViewActivityTest.bridge(store).performAction("ACTION_PLAY_VIDEO", StoreCommonWebViewActivityTest.pageAction(page, "ACTION_PLAY_VIDEO"))
        // The Intent that the store screen started after the bridge action is used to build the
        // player, so the player gets exactly what the store page handed it.
        val activity = Robolectric.buildActivity(OnlineExoPlayerActivity::class.java, shadowOf(store).nextStartedActivity).setup().get()
        idle()

        val left = activity.findViewById<TextView>(R.id.tv_left_time)
        assertEquals(activity.getString(R.string.free_time, "0:30"), left.text.toString())
        player(activity).seekTo(20000)
        // idleFor runs main-looper work that is due within the next 200 ms, and that work updates
        // the label. At 20000 ms into a 30 s sample, it reads "0:10".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(activity.getString(R.string.free_time, "0:10"), left.text.toString())
        assertFalse(activity.isFinishing)

        player(activity).seekTo(30000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // Seeking to 30000 reaches the end of the sample. The screen finishes with
        // PARAM_SAMPLING_ENABLED true in its result Intent.
        assertTrue(activity.isFinishing)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra(OnlineExoPlayerActivity.PARAM_SAMPLING_ENABLED, false))
    }
}
