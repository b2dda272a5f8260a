/*
 * Robolectric tests of the go-live form for a batch or course, run against the GrowServer rule,
 * whose JSON data the tests read back to see which live sessions and recharges were recorded.
 * goLiveFor builds the form for batch 1, goLive types a title and presses the go-live button, and
 * session looks up a recorded session by id. Each step idles, so server replies are handled before
 * the checks. The form is reached directly, from a store page's OPEN_GO_LIVE action after a course
 * purchase, from a deep link, and from a batch's Live tab. Each test then checks which screen
 * starts next or what refusal is shown, including for a tutor with no hours left.
 */
package co.valmera.app.ui.common.liveClasses

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.viewpager.widget.ViewPager
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.common.liveclasses.LiveClassFragment
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.data.prefs.PreferenceHelper
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest
import co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity
import co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewActivityTest
import co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewActivity
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactoryTest
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity
import co.valmera.app.ui.antmedia.ui.session.activities.LiveSessionActivity
import co.valmera.app.ui.live.GoLiveActivity
import co.valmera.app.ui.tutor.grow.GrowServer
import co.valmera.app.ui.tutor.grow.GrowServer.Companion.idle
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class AgoraLiveClassesActivityTest {
    @get:Rule
    val server = GrowServer()

    /**
     * Going live for batch 1 (Maths Class 10, three students) as a broadcast (1) or a stream (0).
     */
    private fun goLiveFor(isAgora: Int): AgoraLiveClassesActivity {
        val intent = AgoraLiveClassesActivity.createBatchIntent(RuntimeEnvironment.getApplication(), "1", "1", isAgora)
        // Idling before returning means the hours and credits labels are already filled when a
        // test reads them.
        return Robolectric.buildActivity(AgoraLiveClassesActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun goLive(activity: AgoraLiveClassesActivity, title: String) {
        activity.findViewById<EditText>(R.id.et_title).setText(title)
        activity.findViewById<View>(R.id.goLive).performClick()
        idle()
    }

    /**
     * The liveSessions array is scanned afresh on each call. A null result is how the refusal
     * tests prove nothing was created.
     */
    private fun session(id: Int): JsonObject? = server.data().getAsJsonArray("liveSessions").map { it.asJsonObject }
        .firstOrNull { it["liveSessionId"].asInt == id }

    @Test
    fun goingLiveForABatchRecordsTheClassAndOpensTheBroadcast() {
        val activity = goLiveFor(1)
        // The hours label reads 3 hrs here and 2 hrs when the form is reopened after one class has
        // started.
        assertEquals("3 hrs", activity.findViewById<TextView>(R.id.timeLeft).text.toString())

        goLive(activity, "Algebra live")

        // 503 is the id the tests expect a newly created session to get; 501 is an existing
        // session cancelled in another test.
        val created = session(503)!!
        assertEquals("Algebra live", created["title"].asString)
        assertEquals(1, created["entityId"].asInt)
        assertEquals("live", created["status"].asString)
        assertEquals(3, created["expectedStudents"].asInt)
        val broadcast = shadowOf(activity).nextStartedActivity
        assertEquals(GoLiveActivity::class.java.name, broadcast.component!!.className)
        // The broadcast channel name is built from the new session id.
        assertEquals("live-503", broadcast.getStringExtra("EXTRA_CHANNEL_NAME"))
        assertTrue(activity.isFinishing)

        // A second form for the same batch reads the hours back from the server, while
        // totalCredits is expected to stay the same.
        val again = goLiveFor(1)
        assertEquals("2 hrs", again.findViewById<TextView>(R.id.timeLeft).text.toString())
        assertEquals(activity.findViewById<TextView>(R.id.totalCredits).text.toString(),
            again.findViewById<TextView>(R.id.totalCredits).text.toString())
    }

    @Test
    fun goingLiveFromTheStorePageRecordsTheCourseAndItsBuyers() {
        // The course is bought as a student first, so it has a buyer when the tutor signs in below
        // and starts a class for it.
        DrawerBaseActivityTest.logIn(server.server, "9800000011")
        val course = Robolectric.buildActivity(CourseDetailActivity::class.java, Intent(Intent.ACTION_VIEW,
            Uri.parse("https://valmera.co/store/course/701"))).setup().get().also { idle() }
        course.findViewById<View>(R.id.btn_purchase).performClick()
        // The buy button starts payment for a result, so the payment screen's result is handed
        // back to the course screen with receiveResult.
        val buy = shadowOf(course).nextStartedActivityForResult.intent
        val payment = Robolectric.buildActivity(CommonOnlinePayActivity::class.java, buy).setup().get()
        // onPaymentSuccess sets the payment screen's result code and intent, which are read back
        // on the next line.
        payment.onPaymentSuccess("pay_course_1")
        shadowOf(course).receiveResult(buy, shadowOf(payment).resultCode, shadowOf(payment).resultIntent)
        idle()

        DrawerBaseActivityTest.logIn(server.server, "9800000001")
        val home = DrawerBaseActivityTest.tutorHome()
        val rows = home.findViewById<LinearLayout>(R.id.ll_home_page_items)
        // The home row is found by its text, and the store page it leads to is opened.
        val store = DynamicFragmentFactoryTest.open<StoreCommonWebViewActivity>(home, rows.getChildAt(DynamicFragmentFactoryTest.texts(rows).indexOf("Class 10 Maths in the store")))
        val page = shadowOf(store.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        // The OPEN_GO_LIVE action is sent through the page's bridge with the action taken from the
        // loaded page, and the form it starts is built next.
        StoreCommonWebViewActivityTest.bridge(store).performAction("OPEN_GO_LIVE", StoreCommonWebViewActivityTest.pageAction(page, "OPEN_GO_LIVE"))
        val activity = Robolectric.buildActivity(AgoraLiveClassesActivity::class.java, shadowOf(store).nextStartedActivity).setup().get()
        idle()
        goLive(activity, "Maths live")

        // The session lists the bought course with one subscriber, the student who paid above, and
        // expects that one student.
        assertEquals("[{\"id\":701,\"name\":\"Class 10 Maths\",\"subscribers\":1}]", session(503)!!["courses"].toString())
        assertEquals(1, session(503)!!["expectedStudents"].asInt)
    }

    @Test
    fun aStreamedClassOpensTheSessionScreen() {
        val activity = goLiveFor(0)
        goLive(activity, "Algebra stream")

        val stream = shadowOf(activity).nextStartedActivity
        assertEquals(LiveSessionActivity::class.java.name, stream.component!!.className)
        // The session screen receives the id as a string extra, unlike the channel name used for
        // broadcasts.
        assertEquals("503", stream.getStringExtra("liveSessionId"))
    }

    @Test
    fun withoutATitleNoClassIsCreated() {
        val activity = goLiveFor(1)
        // An empty title is refused: no session 503 is recorded and no screen starts.
        goLive(activity, "")

        assertNull(session(503))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aScheduledClassInThePastIsRefused() {
        val activity = goLiveFor(1)
        activity.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.switchToggleSchedule).isChecked = true
        // The sleep lets a few milliseconds pass after scheduling is switched on, so a class time
        // taken at that moment is already in the past.
        Thread.sleep(5)
        goLive(activity, "Algebra later")

        assertNull(session(503))
        assertEquals("The class time should be after the current time", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLinkToGoLiveOpensTheFormForItsBatch() {
        // A bare Activity opens the deep link, so the intent the navigator starts can be read from
        // its shadow.
        val opener = Robolectric.buildActivity(Activity::class.java).setup().get()
        // SCREEN_START_BROADCAST with paramOne 1 is expected to open the same form as
        // goLiveFor(1), hence 3 hrs.
        DeeplinkNavigator.openDeeplink(opener, DeeplinkModel().apply { setScreen("SCREEN_START_BROADCAST"); setParamOne("1") })
        val activity = Robolectric.buildActivity(AgoraLiveClassesActivity::class.java, shadowOf(opener).nextStartedActivity).setup().get()
        idle()
        assertEquals("3 hrs", activity.findViewById<TextView>(R.id.timeLeft).text.toString())

        goLive(activity, "Algebra live")
        assertEquals(GoLiveActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aClassOnTheTutorsLiveTabOpensToBeCancelled() {
        val batch = Robolectric.buildActivity(BatchDetailsActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            BatchDetailsActivity::class.java).putExtra("PARAM_BATCH_CODE", "MATH10")).setup().get().also { idle() }
        // The Live tab is found by its title rather than a fixed index.
        batch.findViewById<ViewPager>(R.id.view_pager).run { currentItem = (0 until adapter!!.count).first { adapter!!.getPageTitle(it) == "Live" } }
        idle()
        // The tab's list belongs to the LiveClassFragment; clicking its first row opens the form
        // for an existing class.
        val list = batch.supportFragmentManager.fragments.filterIsInstance<LiveClassFragment>().first()
            .requireView().findViewById<ListView>(R.id.lv_batch_tab_items)
        // performItemClick needs a row view, and getView with a null convert view builds one from
        // the adapter.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        val activity = Robolectric.buildActivity(AgoraLiveClassesActivity::class.java, shadowOf(batch).nextStartedActivity).setup().get()
        idle()
        assertEquals("Algebra revision", activity.findViewById<EditText>(R.id.et_title).text.toString())

        // Clicking option_1 raises a confirmation dialog, and its positive button cancels the
        // class, after which session 501 is gone.
        shadowOf(activity).clickMenuItem(R.id.option_1)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertNull(session(501))
        assertEquals("The live class is cancelled", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTutorWithoutLiveHoursIsSentToARechargeThatTheGatewayLeavesUnpaid() {
        // The stored tokens and ids switch the session to a different tutor. With batch 3 in the
        // intent, the form shows 0 hrs.
        PreferenceHelper(RuntimeEnvironment.getApplication()).apply { saveTokens("faculty-token", "faculty-refresh"); userId = 102; tutorId = 12 }
        val intent = AgoraLiveClassesActivity.createBatchIntent(RuntimeEnvironment.getApplication(), "1", "3", 1)
        val activity = Robolectric.buildActivity(AgoraLiveClassesActivity::class.java, intent).setup().get().also { idle() }
        assertEquals("0 hrs", activity.findViewById<TextView>(R.id.timeLeft).text.toString())
        goLive(activity, "Optics live")
        // With no hours left, going live records nothing and a snackbar offers a recharge.
        assertNull(session(503))

        // snackbar_action is the Material snackbar's action button, which leads to the recharge
        // screen.
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        val recharge = Robolectric.buildActivity(SmsRechargeActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        idle()
        assertEquals("0 hrs", recharge.findViewById<TextView>(R.id.tv_sms_left).text.toString())
        // The test picks the smallest pack and pays. The gateway screen finishes as cancelled,
        // with error code 2 in its result.
        recharge.findViewById<View>(R.id.tv_min_sms).performClick()
        recharge.findViewById<View>(R.id.btn_pay).performClick()
        val payment = shadowOf(recharge).nextStartedActivity
        val gateway = Robolectric.buildActivity(CommonOnlinePayActivity::class.java, payment).setup().get().also { idle() }
        // The gateway's result is passed back to the recharge screen, as the framework does for a
        // result request.
        shadowOf(recharge).receiveResult(payment, shadowOf(gateway).resultCode, shadowOf(gateway).resultIntent)
        idle()

        assertEquals(Activity.RESULT_CANCELED, shadowOf(gateway).resultCode)
        assertEquals("2", shadowOf(gateway).resultIntent.getStringExtra("PARAM_ERROR_CODE"))
        // A cancelled payment records no recharge and leaves the recharge screen open for another
        // try.
        assertEquals(0, server.data().getAsJsonArray("recharges").size())
        assertFalse(recharge.isFinishing)
    }
}
