/*
 * Kotlin Robolectric tests for the notification detail screen. openFromPanel builds the
 * notification panel, moves its ViewPager to a page, finds the list fragment whose ARG_TYPE
 * matches, clicks the first row, and builds the detail screen from the intent the panel started
 * for a result. The tests check the title, the type label, whether the edit item is visible,
 * deletion on the stub server, and finishing when no notification is given.
 */
package co.valmera.app.ui.common.notifications.details

import android.app.Activity
import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import co.valmera.app.R
import co.valmera.app.tests.SignedInServer
import co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity
import common.app.core.ui.common.notifications.list.NotificationListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class NotificationDetailActivityTest {
    @get:Rule
    val server: SignedInServer = SignedInServer.tutor()

    /** Taps the list's first notification of that type on the panel, and opens what it starts. */
    private fun openFromPanel(type: String, page: Int): NotificationDetailActivity {
        val panel = Robolectric.buildActivity(NotificationPanelActivity::class.java).setup().get()
        SignedInServer.idle()
        // Moving to the page and idling again brings that page's fragment up before the fragment
        // list is searched. The tests use page 2 for scheduled and page 1 for sent.
        panel.findViewById<ViewPager>(R.id.view_pager_notifications).currentItem = page
        SignedInServer.idle()
        val list = panel.supportFragmentManager.fragments.filterIsInstance<NotificationListFragment>()
            .first { it.arguments?.getString("ARG_TYPE") == type }.requireView().findViewById<ListView>(R.id.lv_notifications)
        // performItemClick needs a row view. getView(0, null, list) builds one from the adapter
        // without waiting for a layout pass.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        // The panel starts the detail screen for a result, so the intent is read from the
        // for-result queue.
        val started = shadowOf(panel).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(NotificationDetailActivity::class.java, started).setup().get().also { SignedInServer.idle() }
    }

    /**
     * The edit item is read from the toolbar's menu, so the tests can check whether it is visible
     * for each notification type.
     */
    private fun editItem(activity: Activity) = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.option_edit)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun aScheduledNotificationShowsAndIsDeletedOnTheServer() {
        val activity = openFromPanel("SCHEDULED", 2)
        assertEquals("Mock test next month", text(activity, R.id.tv_title))
        assertEquals("SCHEDULED", text(activity, R.id.tv_type_label))
        assertTrue(editItem(activity).isVisible)

        shadowOf(activity).clickMenuItem(R.id.option_delete)
        SignedInServer.idle()

        // The n2 record, the same scheduled notification the edit test opens, must be gone from
        // sentNotifications after the delete.
        assertFalse(server.server().data().getAsJsonArray("sentNotifications").any { it.asJsonObject.get("_id").asString == "n2" })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSentNotificationCannotBeEdited() {
        val activity = openFromPanel("SENT", 1)
        assertEquals("SENT", text(activity, R.id.tv_type_label))
        assertFalse(editItem(activity).isVisible)
    }

    @Test
    fun closesWithoutANotification() {
        // An empty intent carries no notification, and the screen must finish during creation.
        val activity = Robolectric.buildActivity(NotificationDetailActivity::class.java, Intent()).setup().get()
        assertTrue(activity.isFinishing)
    }
}
