/*
 * Opens the student's batch screen in two ways: as a batch link would, with open() passing the
 * batch code and an optional tab to select, or from the student's home through
 * BatchesFragmentMarkerTest. Each test reads the pager's tabs or turns to one, idles through
 * SignedInServer so that tab's data loads, then checks the rows shown and the intents that clicks
 * start. The rule supplies the stub server in its student setup, and the batch code MATH10 names
 * the stub's batch.
 */
package co.valmera.app.ui.student.batchdetails

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import co.valmera.app.R
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.tests.SignedInServer
import co.valmera.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity
import co.valmera.app.ui.common.liveclasses.LiveClassFragment
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementsFragment
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment
import co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity
import co.valmera.app.ui.tutor.home.batches.BatchesFragmentMarkerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StudentBatchDetailsActivityTest {
    @get:Rule
    val server: SignedInServer = SignedInServer.student()

    /** Opened as a batch link opens it (DeepLinkActivity): the batch code and maybe a tab. */
    private fun open(openTab: String? = null) = Robolectric.buildActivity(StudentBatchDetailsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), StudentBatchDetailsActivity::class.java)
            .putExtra("PARAM_BATCH_CODE", "MATH10").putExtra("param_open_tab", openTab)).setup().get().also { SignedInServer.idle() }

    private fun titles(activity: Activity): List<String> {
        val adapter = activity.findViewById<ViewPager>(R.id.view_pager).adapter!!
        // Titles come from the adapter for every page, not only the created fragments, so the list
        // covers every tab.
        return (0 until adapter.count).map { adapter.getPageTitle(it).toString() }
    }

    @Test
    fun aStudentSeesTheBatchWithItsTabsInTheServersOrder() {
        val activity = open()
        assertEquals("Maths Class 10", activity.findViewById<TextView>(R.id.tv_batch_name).text.toString())
        assertEquals("CBSE", activity.findViewById<TextView>(R.id.tv_course_name).text.toString())
        assertEquals(listOf("OVERVIEW", "ANNOUNCEMENTS", "HOMEWORK", "STUDY MATERIAL", "VIDEOS", "TESTS", "LIVE", "ATTENDANCE"), titles(activity))
    }

    @Test
    fun opensTheTabALinkNamesWhereAHomeworkOpensInTheStudentsOwnScreen() {
        val activity = open("HomeworkFragment")
        // HOMEWORK is third in the tab order, so the tab named HomeworkFragment is expected at
        // index 2.
        assertEquals(2, activity.findViewById<ViewPager>(R.id.view_pager).currentItem)
        val list = activity.supportFragmentManager.fragments.filterIsInstance<HomeworkFragment>().first()
            .requireView().findViewById<ListView>(R.id.lv_batch_tab_items)
        // The ListView has no laid-out rows here, so the row view is built from the adapter with
        // getView and passed to performItemClick for position 0.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(StudentHomeworkDetailActivity::class.java.name, opened.component!!.className)
        // The 0 default keeps a missing homework id from matching 601.
        assertEquals(601, opened.getIntExtra("PARAM_HOMEWORK_ID", 0))
    }

    @Test
    fun theOverviewShowsTheClassesAndOpensTheTimings() {
        val activity = open()
        // The class row joins the subject, the start and end times and the tutor's name in this
        // format.
        assertEquals("Algebra: 10:00:00 - 11:00:00 (Asha Rao)", (activity.findViewById<ViewGroup>(R.id.ll_overview_classes).getChildAt(0) as TextView).text.toString())
        activity.findViewById<View>(R.id.b_batch_timings).performClick()

        val timings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BatchTimingActivity::class.java.name, timings.intent.component!!.className)
        assertEquals("MATH10", timings.intent.getStringExtra("PARAM_BATCH_CODE"))
        // The false default makes a missing PARAM_IS_STUDENT flag fail the check.
        assertTrue(timings.intent.getBooleanExtra("PARAM_IS_STUDENT", false))
    }

    @Test
    fun theAnnouncementsTabListsTheBatchsNoticesAndOpensOne() {
        val activity = open()
        // Turning to index 1 brings up the announcements tab, and idling lets it load its notices
        // before the list is read.
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        SignedInServer.idle()

        val list = activity.supportFragmentManager.fragments.filterIsInstance<AnnouncementsFragment>().first()
            .requireView().findViewById<ListView>(R.id.lv_batch_tab_items)
        // The adapter's item is the notice text, while the preview receives the whole
        // NoticeHistoryItem as a parcelable and is checked by its id.
        assertEquals("No class on Monday, the school is closed", list.adapter.getItem(0))
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)

        val preview = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(AnnouncementPreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(301, preview.getParcelableExtra<NoticeHistoryItem>("param_notice_item")!!.id)
    }

    @Test
    fun theLiveTabListsTheClassesTheTutorWentLiveWith() {
        // seed-live's class 501 is on now; 502 has ended
        val activity = open()
        // Index 6 is the LIVE tab in the tab order checked in the first test.
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 6
        SignedInServer.idle()

        val list = activity.supportFragmentManager.fragments.filterIsInstance<LiveClassFragment>().first()
            .requireView().findViewById<ListView>(R.id.lv_batch_tab_items)
        // Every row is compared at once, so any extra class in the list changes its length and
        // fails the check.
        assertEquals(listOf("LIVE Algebra revision"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
    }

    @Test
    fun aStudentsBatchFromTheHomeShowsNoneOfTheTutorsButtons() {
        val batch = BatchesFragmentMarkerTest.studentsFirstBatch()
        assertEquals(View.GONE, batch.findViewById<View>(R.id.ll_tutor_actions).visibility)
        // isShown is true only when the view and each of its ancestors are visible, so the course
        // name must be showing and the batch code hidden.
        assertTrue(batch.findViewById<View>(R.id.tv_course_name).isShown && !batch.findViewById<View>(R.id.tv_batch_code).isShown)
    }

    @Test
    fun refusesToOpenWithoutABatchCode() {
        // Built with no intent, so no batch code reaches the activity; it is expected to finish at
        // once and show the error toast.
        val activity = Robolectric.buildActivity(StudentBatchDetailsActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(activity.getString(R.string.error_in_displaying_batch), ShadowToast.getTextOfLatestToast())
    }
}
