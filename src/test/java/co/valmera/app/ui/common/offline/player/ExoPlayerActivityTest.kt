package co.valmera.app.ui.common.offline.player

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService
import co.valmera.app.ui.common.offline.OfflineDevice.app
import co.valmera.app.ui.common.offline.OfflineDevice.download
import co.valmera.app.ui.common.offline.OfflineDevice.idle
import co.valmera.app.ui.common.offline.OfflineDevice.item
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialogFragment
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import lib.app.core.data.model.offline.DownloadItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDisplayManager
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h800dp")
class ExoPlayerActivityTest {
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun video(): DownloadItem = download(item("7", "Physics", "Motion")).apply { lastSeek = 4000 }

    private fun open(content: DownloadItem) = Robolectric.buildActivity(ExoPlayerActivity::class.java,
        ExoPlayerActivity.createIntent(app, content)).setup().get().also { idle() }

    private fun player(activity: ExoPlayerActivity) = activity.findViewById<PlayerView>(R.id.player_view).player as SimpleExoPlayer

    private fun tick(seconds: Int) = repeat(seconds) {
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        idle()
    }

    private fun reports() = generateSequence { shadowOf(app).nextStartedService }
        .filter { it.component!!.className == SubscriberUpdateService::class.java.name }.toList()

    @Test
    fun playsTheDownloadFromWhereItWasLeftAtTheChosenSpeed() {
        val content = video()
        val activity = open(content)

        assertEquals(Uri.parse(content.url), player(activity).mediaSource.uri)
        assertEquals(4000, player(activity).currentPosition)
        assertTrue(player(activity).playWhenReady)
        assertEquals("Speed 1X", activity.findViewById<TextView>(R.id.tv_speed).text.toString())

        activity.findViewById<View>(R.id.ll_speed).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<LinearLayout>(R.id.menu_container).getChildAt(4).performClick()
        assertEquals(2f, player(activity).playbackParameters.speed)
        assertEquals("Speed 2X", activity.findViewById<TextView>(R.id.tv_speed).text.toString())
    }

    @Test
    fun countsAWatchAfterFivePlayedSeconds() {
        val activity = open(video().apply { countRestricted = 1; remainingCount = 3 })
        tick(4)
        assertTrue(reports().isEmpty())

        tick(1)
        val count = reports().first()
        assertEquals(1, count.getIntExtra("PARAM_TYPE", 0))
        assertEquals("7", count.getStringExtra("PARAM_ID"))
        assertEquals(2, count.getIntExtra("PARAM_COUNT", -1))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun endsTheSessionWhenTheWatchTimeIsUsedUp() {
        val activity = open(video().apply { durationRestricted = 1; durationLimit = 3000 })
        tick(3)

        assertFalse(player(activity).playWhenReady)
        val dialog = activity.supportFragmentManager.findFragmentByTag(ConfirmDialogFragment.TAG) as ConfirmDialogFragment
        (dialog.dialog as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertTrue(activity.isFinishing)
        val left = reports().first()
        assertEquals(2, left.getIntExtra("PARAM_TYPE", 0))
        assertEquals(0L, left.getLongExtra("PARAM_DURATION", -1))
        assertEquals(4000L, left.getLongExtra("PARAM_LAST_SEEK", -1))
    }

    @Test
    fun reportsThePositionOnLeaving() {
        val activity = open(video())
        activity.onBackPressed()

        val left = reports().first()
        assertEquals(3, left.getIntExtra("PARAM_TYPE", 0))
        assertEquals(4000L, left.getLongExtra("PARAM_LAST_SEEK", -1))
        assertTrue(player(activity).isReleased)
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun pausesWhileAnotherScreenShowsItWhereTheOrganisationRestrictsIt() {
        app.getSharedPreferences("valmera_pref_app", Context.MODE_PRIVATE).edit().putInt("PREF_KEY_RESTRICT_SCREEN_CAST", 1).commit()
        ShadowDisplayManager.addDisplay("w800dp-h480dp")
        val activity = open(video())

        assertFalse(player(activity).playWhenReady)
        val cover = activity.findViewById<TextView>(R.id.casting_blocked_view)
        assertEquals(View.VISIBLE, cover.visibility)
        assertEquals(activity.getString(R.string.screen_cast_restricted_message), cover.text.toString())
    }

    @Test
    fun refusesToPlayWhileARecordingAppIsInstalled() {
        app.getSharedPreferences("blocked_packages", Context.MODE_PRIVATE).edit()
            .putString("packages", "[\"com.screen.recorder\", \"com.other.app\"]").commit()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.screen.recorder" })
        val activity = open(video())

        val warning = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(warning).message.toString().endsWith("com.screen.recorder"))
        assertFalse(player(activity).playWhenReady)
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }
}
