/*
 * Robolectric tests of OfflineDownloadActivity, which lists the courses that have items in the
 * app's download tracker. Each test first puts items on the device through OfflineDevice: keep
 * only saves items, while download also runs a real download through the download manager. It then
 * calls open(), which sets the activity up and idles the main looper. Tests check the action bar
 * title, the course RecyclerView and its rows, search, the empty state, the Intent a row starts
 * and the storage sheet.
 */
package co.valmera.app.ui.common.offline.download

import android.app.Activity
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.common.offline.OfflineDevice.download
import co.valmera.app.ui.common.offline.OfflineDevice.idle
import co.valmera.app.ui.common.offline.OfflineDevice.item
import co.valmera.app.ui.common.offline.OfflineDevice.keep
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class OfflineDownloadActivityTest {

    /**
     * Idling after setup lets work posted to the main looper during start-up finish before a test
     * reads the list.
     */
    private fun open() = Robolectric.buildActivity(OfflineDownloadActivity::class.java).setup().get().also { idle() }

    private fun courses(activity: OfflineDownloadActivity) = activity.findViewById<RecyclerView>(R.id.offline_download_recyclerview)

    @Test
    fun listsTheCoursesWithDownloadsAndOpensOne() {
        // Three items over two course names give three downloads but only two rows, one for each
        // courseName.
        keep(item("1", "Physics", "Motion"), item("2", "Physics", "Waves"), item("3", "Maths", "Algebra"))
        val activity = open()

        // The title counts items (3), not courses.
        assertEquals("My downloads (3)", activity.supportActionBar!!.title)
        assertEquals(2, courses(activity).adapter!!.itemCount)
        val first = courses(activity).getChildAt(0)
        // Maths is the first row even though its item was kept last, so rows do not follow the
        // order items were kept in.
        assertEquals("Maths", first.findViewById<TextView>(R.id.tv_offline_course_name).text.toString())
        // One item gives the singular "1 download".
        assertEquals("1 download", first.findViewById<TextView>(R.id.tv_offline_course_count).text.toString())

        first.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(OfflineDownloadFilesActivity::class.java.name, next.component!!.className)
        // A row click opens the files screen with the course name under PARAM_COURSE_NAME.
        assertEquals("Maths", next.getStringExtra("PARAM_COURSE_NAME"))
    }

    @Test
    fun searchesTheCoursesByName() {
        keep(item("1", "Physics", "Motion"), item("3", "Maths", "Algebra"))
        val activity = open()
        val search = activity.findViewById<AppCompatEditText>(R.id.et_search)

        // "phy" matches "Physics", so part of a name matches regardless of case. The test waits
        // 800 ms of real time and then idles, so any delayed filtering must finish within that
        // wait.
        search.setText("phy")
        Thread.sleep(800)
        idle()
        assertEquals(1, courses(activity).adapter!!.itemCount)

        search.setText("chemistry")
        Thread.sleep(800)
        idle()
        // A query that matches no course shows the not-found view.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_download_content_not_found).visibility)
    }

    @Test
    fun withoutDownloadsShowsTheEmptyState() {
        val activity = open()

        // With nothing kept, the empty state shows and the search container is hidden.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_empty_state).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_search_container).visibility)
        // Leaving hands the caller OK.
        activity.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun showsTheStorageTheDownloadsUse() {
        // ShadowStatFs takes the block count, free blocks and available blocks. With Robolectric's
        // 4096-byte blocks, 250 available blocks are 1,024,000 bytes, which is the "1000.0 KB"
        // expected below. The 500 free blocks would give 2000 KB, so the screen uses available
        // blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 250)
        download(item("1", "Physics", "Motion"))
        val activity = open()

        // option_1 in the options menu opens the storage sheet, which is read back as the latest
        // dialog.
        shadowOf(activity).clickMenuItem(R.id.option_1)
        val sheet = ShadowDialog.getLatestDialog()

        // 8 B is the size of the "#EXTM3U\n" file that OfflineDevice.download writes for the one
        // item.
        assertEquals("Downloads use 8 B", sheet.findViewById<TextView>(R.id.tv_video_storage).text.toString())
        assertEquals("1000.0 KB free", sheet.findViewById<TextView>(R.id.tv_unused_storage).text.toString())
        assertEquals("You can download content up to 1000.0 KB", sheet.findViewById<TextView>(R.id.tv_content).text.toString())
    }
}
