/*
 * Exercises the tutor's videos list against the GrowServer rule's data, which these tests expect
 * to hold one video titled "Welcome video". open() builds the activity and drains the main looper
 * so the list is loaded. row() takes the first child of the RecyclerView, and click() pairs each
 * tap with another idle so the work it triggers finishes before checks. The tests cover listing,
 * deleting through the confirm dialog, sharing after a download into the app's Movies folder, and
 * a download refused without the storage permission.
 */
package co.valmera.app.ui.tutor.grow.videos

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.tutor.grow.GrowServer
import co.valmera.app.ui.tutor.grow.GrowServer.Companion.idle
import org.junit.Assert.assertEquals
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
class MyVideosActivityTest {
    @get:Rule
    val server = GrowServer()

    private fun open(): MyVideosActivity =
        Robolectric.buildActivity(MyVideosActivity::class.java).setup().get().also { idle() }

    private fun row(activity: MyVideosActivity): View =
        activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)

    /**
     * Idling after the click matters: without it the toast, dialog or started intent the tap leads
     * to would not exist yet when the next line looks for it.
     */
    private fun click(view: View) {
        view.performClick()
        idle()
    }

    @Test
    fun listsTheTutorsVideos() {
        val activity = open()

        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertEquals("Welcome video", row(activity).findViewById<TextView>(R.id.tv_video_title).text.toString())
    }

    @Test
    fun deletingAVideoRemovesItFromTheServerAndTheList() {
        val activity = open()
        click(row(activity).findViewById(R.id.tv_delete))
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertEquals(0, server.data().getAsJsonArray("videos").size())
        assertEquals("Video deleted", ShadowToast.getTextOfLatestToast())
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun sharingToWhatsappDownloadsTheVideoFirst() {
        // The permission is granted before the activity opens, so the share path downloads instead
        // of stopping at a permission request, as the last test shows happens otherwise.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = open()
        click(row(activity).findViewById(R.id.tv_whatsapp))

        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("com.whatsapp", share.`package`)
        assertEquals("Watch our welcome video", share.getStringExtra(Intent.EXTRA_TEXT))
        // The file is named after the video title plus .mp4, and a non-zero length shows bytes
        // were written, not just an empty file created.
        assertTrue(activity.getExternalFilesDir("Movies")!!.resolve("Welcome video.mp4").length() > 0)

        // A download tap on the same row then finds that file already present and answers with a
        // toast instead of downloading again.
        click(row(activity).findViewById(R.id.tv_download))
        assertEquals("This video is already downloaded.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutStoragePermissionNothingIsDownloaded() {
        val activity = open()
        click(row(activity).findViewById(R.id.tv_download))

        assertEquals(345, shadowOf(activity).lastRequestedPermission.requestCode)
        // The first started intent is read and discarded, and the following null check requires
        // that nothing else was started after it.
        shadowOf(activity).nextStartedActivity
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
