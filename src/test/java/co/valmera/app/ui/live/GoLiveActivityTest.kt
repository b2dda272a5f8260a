/*
 * Tests the tutor's live broadcast screen along the routes that open it. goLiveFromTheBatchScreen
 * follows a batch link through the batch screen's Live tab and the go-live form, and returns the
 * controller so tests can drive the screen's lifecycle. Another test reaches the form through a
 * store page's OPEN_GO_LIVE action. The checks read the engine from getRtcEngine,
 * RtcEngine.current() and LiveSessionHolder's connection state and session, both after joining and
 * after teardown. idle runs the main looper's tasks that are due now, without moving its clock.
 */
package co.valmera.app.ui.live

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import co.valmera.app.R
import co.valmera.app.tests.SignedInServer
import co.valmera.app.ui.common.deeplink.DeepLinkActivity
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest
import co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity
import co.valmera.app.ui.common.liveclasses.LiveClassFragment
import co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewActivityTest
import co.valmera.app.ui.live.ui.message.MessageActivity
import co.valmera.app.ui.live.utils.SettingsPrefs
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity
import io.agora.rtc.Constants
import io.agora.rtc.RtcEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class GoLiveActivityTest {
    @get:Rule
    val server: SignedInServer = SignedInServer.tutor()

    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The tutor's batch link, the batch screen's live tab, its Go live, a title and Go live now:
     * the broadcast that opens.
     */
    private fun goLiveFromTheBatchScreen(): ActivityController<GoLiveActivity> {
        // setPackage keeps the view intent within this app, so the app's deep link screen handles
        // it.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.valmera.test/app/x/MATH10")).setPackage(app.packageName)
        val deepLink = Robolectric.buildActivity(DeepLinkActivity::class.java, link).setup().get().also { idle() }
        val batch = Robolectric.buildActivity(BatchDetailsActivity::class.java, shadowOf(deepLink).nextStartedActivity).setup().get()
        idle()
        // The tab is found by its "Live" title, not a fixed index, and first throws if no page has
        // that title.
        batch.findViewById<ViewPager>(R.id.view_pager).run { currentItem = (0 until adapter!!.count).first { adapter!!.getPageTitle(it) == "Live" } }
        idle()
        batch.supportFragmentManager.fragments.filterIsInstance<LiveClassFragment>().first()
            .requireView().findViewById<View>(R.id.b_go_live).performClick()
        val form = Robolectric.buildActivity(AgoraLiveClassesActivity::class.java, shadowOf(batch).nextStartedActivity).setup().get()
        idle()
        form.findViewById<EditText>(R.id.et_title).setText("Algebra live")
        form.findViewById<View>(R.id.goLive).performClick()
        idle()
        // The controller is returned after setup and idling, so callers can pause, stop and
        // destroy the screen themselves.
        return Robolectric.buildActivity(GoLiveActivity::class.java, shadowOf(form).nextStartedActivity).setup().also { idle() }
    }

    @Test
    fun theTutorGoesLiveFromTheBatchsLiveTabAndBroadcastsInTheClassesChannel() {
        // The mirror preference is set before the screen opens, because the encoder settings are
        // read as it joins; the value 1 shows up as mirrorMode 1.
        SettingsPrefs.getPreferences(app).edit().putInt("pref_mirror_encode", 1).apply()
        val activity = goLiveFromTheBatchScreen().get()

        val engine = activity.getRtcEngine()!!
        assertEquals("live-503", engine.channel)
        assertEquals(Constants.CLIENT_ROLE_BROADCASTER, engine.clientRole)
        assertEquals(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING, engine.channelProfile)
        assertEquals(1, engine.encoderConfiguration.mirrorMode)
        assertTrue(engine.isDualStreamEnabled)
        // The local preview is the same view object as the first child of the video frame, so the
        // camera preview is attached there.
        assertSame(engine.localCanvas.view, activity.findViewById<FrameLayout>(R.id.fl_live_video).getChildAt(0))
        assertEquals("Algebra live", activity.findViewById<TextView>(R.id.tv_live_title).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.tv_live_name).text.isNotEmpty())
        // The session id "503" matches the channel name "live-503" that the engine joined.
        assertEquals("CONNECTED", LiveSessionHolder.getConnectionState())
        assertEquals("503", LiveSessionHolder.session.sessionId)
    }

    @Test
    fun goLiveOnAStorePageBroadcastsInTheClassesChannelWithItsTitle() {
        DrawerBaseActivityTest.logIn(server.server(), "9800000001")
        // The URL holds a literal "{hash}" placeholder. The test reads back the URL the web view
        // actually loaded, and gets the page's OPEN_GO_LIVE argument from that.
        val store = StoreCommonWebViewActivityTest.open(StoreCommonWebViewActivityTest.link(server.url() + "store/web/courses/701?hash={hash}"))
        val page = shadowOf(store.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        StoreCommonWebViewActivityTest.bridge(store).performAction("OPEN_GO_LIVE", StoreCommonWebViewActivityTest.pageAction(page, "OPEN_GO_LIVE"))
        val form = Robolectric.buildActivity(AgoraLiveClassesActivity::class.java, shadowOf(store).nextStartedActivity).setup().get().also { idle() }
        form.findViewById<EditText>(R.id.et_title).setText("Store live")
        form.findViewById<View>(R.id.goLive).performClick()
        idle()
        val activity = Robolectric.buildActivity(GoLiveActivity::class.java, shadowOf(form).nextStartedActivity).setup().get().also { idle() }

        assertEquals("live-503", activity.getRtcEngine()!!.channel)
        assertEquals("Store live", activity.findViewById<TextView>(R.id.tv_live_title).text.toString())
    }

    @Test
    fun theChatPanelOpensFromTheBroadcastAndEndingTheClassLeavesItsChannels() {
        val controller = goLiveFromTheBatchScreen()
        val activity = controller.get()
        activity.findViewById<View>(R.id.iv_live_chat).performClick()
        // The chat panel is started for a result, and the panel built from that intent has three
        // message pages.
        val chat = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MessageActivity::class.java.name, chat.component!!.className)
        val panel = Robolectric.buildActivity(MessageActivity::class.java, chat).setup().get()
        assertEquals(3, panel.findViewById<ViewPager>(R.id.view_pager_message).adapter!!.count)
        panel.onBackPressed()
        // Returning the panel's result after back leaves the broadcast running.
        shadowOf(activity).receiveResult(chat, shadowOf(panel).resultCode, null)
        assertFalse(activity.isFinishing)

        val engine = activity.getRtcEngine()!!
        activity.findViewById<View>(R.id.iv_live_end).performClick()
        assertTrue(activity.isFinishing)
        // Finishing does not run the lifecycle in Robolectric, so the controller drives pause,
        // stop and destroy. Destroy is what leaves the channel, clears the current engine and sets
        // the state to DISCONNECTED.
        controller.pause().stop().destroy()
        assertNull(engine.channel)
        assertNull(RtcEngine.current())
        assertEquals("DISCONNECTED", LiveSessionHolder.getConnectionState())
    }

    @Test
    fun aRecordingAppEndsTheBroadcast() {
        // The blocked list is a JSON array of package names in preferences. Installing a listed
        // package makes the screen leave the channel on open and show a dialog ending with that
        // name.
        app.getSharedPreferences("blocked_packages", 0).edit().putString("packages", "[\"com.screen.recorder\"]").apply()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.screen.recorder" })
        val activity = goLiveFromTheBatchScreen().get()

        assertNull(activity.getRtcEngine()!!.channel)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.endsWith("com.screen.recorder"))
    }

    @Test
    fun aScreenKeptInTheChannelLeavesItOpen() {
        val controller = goLiveFromTheBatchScreen()
        // With keep-in-channel set before destroy, the engine stays in "live-503" and the session
        // stays in the holder.
        controller.get().setKeepInChannel(true)

        controller.pause().stop().destroy()

        assertEquals("live-503", RtcEngine.current()!!.channel)
        assertEquals("503", LiveSessionHolder.session.sessionId)
    }

    @Test
    fun aResolutionThatCannotBeReadFallsBackToTheDefault() {
        // Built without an intent, only to call parseResolution directly.
        val activity = Robolectric.buildActivity(GoLiveActivity::class.java).setup().get()
        activity.setHighResolution(false)

        // "1280x720" parses to its two numbers. "1280X720" with a capital X does not parse, so the
        // low-resolution default of 240 by 180 is used. With high resolution on, null gives 640 by
        // 480, so the fallback follows the flag.
        assertEquals(Pair(1280, 720), activity.parseResolution("1280x720"))
        assertEquals(Pair(240, 180), activity.parseResolution("1280X720"))
        activity.setHighResolution(true)
        assertEquals(Pair(640, 480), activity.parseResolution(null))
    }
}
