/*
 * Robolectric tests of OfflineDownloadFilesActivity, which lists one course's items and is opened
 * with the course name under PARAM_COURSE_NAME. Items reach the download tracker through
 * OfflineDevice: keep only saves them, while download also runs them through the download manager.
 * document() makes type "2" PDF items whose file in filesDir may or may not exist. open() builds
 * the screen for a course, Physics by default, and idles the main looper. rows() and titles() read
 * the RecyclerView's attached children, so titles() returns the rows that are laid out, in display
 * order.
 */
package co.valmera.app.ui.common.offline.download

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.common.offline.OfflineDevice.app
import co.valmera.app.ui.common.offline.OfflineDevice.download
import co.valmera.app.ui.common.offline.OfflineDevice.idle
import co.valmera.app.ui.common.offline.OfflineDevice.item
import co.valmera.app.ui.common.offline.OfflineDevice.keep
import co.valmera.app.ui.common.offline.player.ExoPlayerActivity
import co.valmera.app.ui.common.pdfview.PdfViewerActivity
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialogFragment
import lib.app.core.data.model.offline.DownloadItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class OfflineDownloadFilesActivityTest {

    /**
     * The course name is set as an extra on an Intent built against the application context before
     * the activity is created.
     */
    private fun open(course: String = "Physics") = Robolectric.buildActivity(OfflineDownloadFilesActivity::class.java,
        Intent(app, OfflineDownloadFilesActivity::class.java).putExtra("PARAM_COURSE_NAME", course)).setup().get().also { idle() }

    private fun rows(activity: OfflineDownloadFilesActivity) = activity.findViewById<RecyclerView>(R.id.offline_download_files_recyclerview)

    /**
     * Titles are read from child views in layout order, so they reflect only rows that are
     * currently attached.
     */
    private fun titles(activity: OfflineDownloadFilesActivity) = (0 until rows(activity).childCount).map {
        rows(activity).getChildAt(it).findViewById<TextView>(R.id.tv_offline_item_title).text.toString()
    }

    /**
     * When exists is false no file is written, but the item still points at that path, which gives
     * a document whose file is missing. Type "2" with a PDF mime type marks a document here,
     * against the type "1" default from item().
     */
    private fun document(id: String, title: String, exists: Boolean): DownloadItem {
        val file = File(app.filesDir, "$id.pdf").apply { if (exists) writeText("%PDF-1.4") }
        return item(id, "Physics", title, type = "2").apply { filePath = file.path; mimeType = "application/pdf" }
    }

    @Test
    fun listsTheCoursesItemsThatAreOnTheDevice() {
        download(item("1", "Physics", "Motion"))
        keep(item("2", "Physics", "Waves"), document("3", "Notes", true), item("4", "Maths", "Algebra"))
        val activity = open()

        assertEquals("Physics", activity.supportActionBar!!.title)
        // Only Motion and Notes are listed, so the count reads (2). Waves, kept without a
        // download, and Algebra, from another course, are both left out.
        assertEquals("(2)", activity.findViewById<TextView>(R.id.tv_count).text.toString())
        // The titles are compared as a set, so this test does not depend on row order.
        assertEquals(setOf("Motion", "Notes"), titles(activity).toSet())
        // Leaving hands the caller OK.
        activity.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun opensADocumentAndDropsOneWhoseFileIsGone() {
        keep(document("3", "Notes", true), document("5", "Old notes", false))
        val activity = open()

        // Rows are looked up by title, so the test holds whatever order the list uses.
        rows(activity).getChildAt(titles(activity).indexOf("Notes")).performClick()
        val pdf = shadowOf(activity).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, pdf.component!!.className)
        // The viewer gets the document's file path under PARAM_DOC_FILE.
        assertEquals(File(app.filesDir, "3.pdf").path, pdf.getStringExtra("PARAM_DOC_FILE"))

        rows(activity).getChildAt(titles(activity).indexOf("Old notes")).performClick()
        // A document whose file is missing shows a toast and is removed from the tracker, which
        // leaves only id 3.
        assertEquals("The file is no longer on this device", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("3"), app.downloadTracker.getItems().map { it.id })
    }

    @Test
    fun playsADownloadedVideo() {
        download(item("1", "Physics", "Motion"))
        val activity = open()

        rows(activity).getChildAt(0).performClick()
        // A video is started for a result with request code 112, and the whole DownloadItem is
        // passed as a Serializable under PARAM_CONTENT.
        val player = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ExoPlayerActivity::class.java.name, player.intent.component!!.className)
        assertEquals(112, player.requestCode)
        assertEquals("1", (player.intent.getSerializableExtra("PARAM_CONTENT") as DownloadItem).id)
        // single() also requires that exactly one item is stored. Its openedAt is set when the
        // video is opened.
        assertTrue(app.downloadTracker.getItems().single().openedAt > 0)
    }

    @Test
    fun warnsOfAVideoWhoseDownloadFailed() {
        // With exists = false the source file is deleted, so the download ends FAILED and
        // OfflineDevice still keeps the item.
        download(item("1", "Physics", "Motion"), exists = false)
        val activity = open()

        rows(activity).getChildAt(0).performClick()
        val warning = ShadowDialog.getLatestDialog() as AlertDialog
        // The casts to Dialog choose the ShadowDialog overload of shadowOf, which is used to read
        // the title and whether the dialog is cancelable. The warning cannot be cancelled.
        assertEquals("Video file missing", shadowOf(warning as Dialog).title.toString())
        assertFalse(shadowOf(warning as Dialog).isCancelable)
    }

    @Test
    fun removesAVideoFromTheDevice() {
        val video = download(item("1", "Physics", "Motion"))
        download(item("2", "Physics", "Waves"))
        val activity = open()

        rows(activity).getChildAt(titles(activity).indexOf("Motion")).findViewById<android.view.View>(R.id.iv_offline_item_more).performClick()
        // Idling lets the dialog fragment's transaction commit so findFragmentByTag can find it
        // under "DD".
        idle()
        val confirm = activity.supportFragmentManager.findFragmentByTag("DD") as ConfirmDialogFragment
        (confirm.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button confirms the removal, and idling lets the removal and the list
        // update run before the checks.
        idle()

        // The removed video is no longer in the tracker's downloads map, keyed by its URI, and
        // only Waves remains listed.
        assertNull(app.downloadTracker.downloads[Uri.parse(video.url)])
        assertEquals(listOf("Waves"), titles(activity))
    }

    @Test
    fun sortsTheItemsByTitle() {
        keep(document("3", "Waves", true).apply { downloadedAt = 2 }, document("4", "Atoms", true).apply { downloadedAt = 1 })
        val activity = open()
        // Before sorting, Waves (downloadedAt 2) is listed before Atoms (downloadedAt 1), so the
        // default order is not by title from A to Z.
        assertEquals(listOf("Waves", "Atoms"), titles(activity))

        activity.findViewById<TextView>(R.id.tv_sort).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<RadioButton>(R.id.radio_btn_one).performClick()
        sheet.findViewById<Button>(R.id.b_apply).performClick()
        // radio_btn_one followed by b_apply picks the title sort, and idling lets the list redraw,
        // after which Atoms comes first.
        idle()

        assertEquals(listOf("Atoms", "Waves"), titles(activity))
    }

    @Test
    fun closesWhenTheCourseHasNothingLeft() {
        keep(item("4", "Maths", "Algebra"))

        // The only item belongs to Maths, so the Physics screen has nothing to list and is already
        // finishing once setup returns.
        assertTrue(open().isFinishing)
    }
}
