/*
 * Tests the live-class message panel, changing the shared LiveSessionHolder directly to act for
 * the rest of the class: incoming messages, joins, a dropped link and the tutor ending the
 * session. Each test connects in setUp, opens the activity with open(), acts on the holder or the
 * views, then calls idle() so the queued main-looper work reaches the screen before any check. The
 * holder is reached statically, so teardown disconnects it and empties its participants and
 * messages; otherwise one test's chat rows and room members would carry into the next.
 */
package co.valmera.app.ui.live.ui.message

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.ui.live.LiveSessionHolder
import co.valmera.app.ui.live.events.LiveChatMessage
import com.google.android.material.tabs.TabLayout
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MessageActivityTest {

    @Before
    fun joinTheClass() {
        // Work that asks for RxJava's io scheduler runs at once on the calling thread, so a send
        // or a receive has finished by the time idle() returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        LiveSessionHolder.connect("rtm-token", 101, "maths-10", false)
    }

    @After
    fun leaveTheClass() {
        LiveSessionHolder.disconnect()
        LiveSessionHolder.participants.clear()
        LiveSessionHolder.messages.clear()
        // Puts RxJava's default schedulers back so the trampoline override does not leak into
        // other test classes.
        RxJavaPlugins.reset()
    }

    /**
     * Robolectric's paused main looper holds posted UI work until this runs it, which is why every
     * step that changes the session is followed by a call here.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): MessageActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MessageActivity::class.java)
            .putExtra("userId", 101).putExtra("targetName", "maths-10").putExtra("rtmToken", "rtm-token")
            .putExtra("isTutor", true)
        // setup() takes the activity through create, start and resume to visible, and the trailing
        // idle() lets what the panel posts while starting land before the test looks.
        return Robolectric.buildActivity(MessageActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun banner(activity: MessageActivity) = activity.findViewById<TextView>(R.id.tv_internet_banner)

    @Test
    fun aSentMessageIsShownAndTheRoomCountsWhoJoins() {
        val activity = open()
        activity.findViewById<EditText>(R.id.et_live_message).setText("Good morning")
        activity.findViewById<View>(R.id.b_live_send).performClick()
        idle()

        val messages = activity.findViewById<LinearLayout>(R.id.ll_live_messages)
        // The row for the user's own message is prefixed with 101, the userId extra, and it is the
        // first child because the list starts empty.
        assertEquals("101: Good morning", (messages.getChildAt(0) as TextView).text.toString())
        LiveSessionHolder.receive(LiveChatMessage(202, "Good morning, sir"))
        idle()
        assertEquals("202: Good morning, sir", (messages.getChildAt(1) as TextView).text.toString())

        LiveSessionHolder.join(202)
        idle()
        // The room tab is at index 1, and its expected title carries the member count in
        // parentheses.
        assertEquals("Room (2)", activity.findViewById<TabLayout>(R.id.tab_layout_message).getTabAt(1)!!.text.toString())
    }

    @Test
    fun aLostConnectionIsShownAndATapReconnects() {
        val activity = open()
        assertEquals(View.GONE, banner(activity).visibility)

        LiveSessionHolder.abort()
        idle()
        assertEquals("Disconnected. Tap to refresh", banner(activity).text.toString())

        banner(activity).performClick()
        idle()
        assertEquals("CONNECTED", LiveSessionHolder.getConnectionState())
        assertEquals("Connected", banner(activity).text.toString())
    }

    @Test
    fun aSessionEndedByTheTutorClosesThePanelCancelled() {
        val activity = open()
        LiveSessionHolder.endSession("time over")
        idle()

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("The tutor has ended the live class (time over)", shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Accepting the end-of-class dialog finishes the panel with RESULT_CANCELED, unlike the
        // cancel button below, which returns RESULT_OK.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun closingThePanelReturnsOk() {
        val activity = open()
        // No idle() follows, so the panel is expected to finish and set its result within the
        // click itself.
        activity.findViewById<View>(R.id.message_cancel).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
