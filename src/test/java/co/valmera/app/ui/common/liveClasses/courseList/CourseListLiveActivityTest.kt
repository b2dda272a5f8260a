/*
 * Robolectric tests of the course picker for a live class, which lists courses as checkboxes and
 * returns the chosen ones as PARAM_COURSE_LIST. open builds the screen from an intent and idles
 * the main looper so the list has loaded, and course reads the checkbox at a list position. One
 * test starts with an already attached course, searches for another and proceeds. The other clicks
 * the first course twice so that nothing is chosen, then proceeds.
 */
package co.valmera.app.ui.common.liveClasses.courseList

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import co.valmera.app.ui.tutor.grow.GrowServer
import co.valmera.app.ui.tutor.grow.GrowServer.Companion.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class CourseListLiveActivityTest {
    @get:Rule
    val server = GrowServer()

    private fun open(intent: Intent): CourseListLiveActivity =
        Robolectric.buildActivity(CourseListLiveActivity::class.java, intent).setup().get().also { idle() }

    /**
     * Positions are child positions in the RecyclerView, which match list positions only while the
     * list is scrolled to the top.
     */
    private fun course(activity: CourseListLiveActivity, position: Int): CheckBox =
        activity.findViewById<RecyclerView>(R.id.rv_course_list).getChildAt(position).findViewById(R.id.cb_course)

    @Test
    fun addsASearchedCourseToTheClassesOwn() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseListLiveActivity::class.java)
            .putExtra("PARAM_ENTITY_ID", 701)
            .putParcelableArrayListExtra("PARAM_COURSE_LIST", arrayListOf(LiveCourseModel(701, "Class 10 Maths", 0, 1)))
        val activity = open(intent)
        assertEquals("Class 10 Maths", course(activity, 0).text.toString())
        // A course passed in through the intent is shown disabled and still comes back in the
        // result.
        assertFalse(course(activity, 0).isEnabled)

        // The search view is expanded before setQuery, and false leaves the query unsubmitted, so
        // results come only from the text change.
        activity.findViewById<SearchView>(R.id.search_view).apply { isIconified = false }.setQuery("science", false)
        // 800 ms of real time pass before idling, so a search that starts after a delay can run.
        Thread.sleep(800)
        idle()
        assertEquals("Class 10 Science", course(activity, 0).text.toString())
        course(activity, 0).performClick()
        activity.findViewById<Button>(R.id.btn_proceed).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val chosen = shadowOf(activity).resultIntent.getParcelableArrayListExtra<LiveCourseModel>("PARAM_COURSE_LIST")!!
        // The result keeps the passed-in course first and adds the searched one after it.
        assertEquals(listOf(701, 702), chosen.map { it.courseId })
    }

    @Test
    fun proceedingWithoutACourseIsRefused() {
        val activity = open(Intent(RuntimeEnvironment.getApplication(), CourseListLiveActivity::class.java))
        // Two clicks tick and then untick the first course, so proceed sees none chosen.
        course(activity, 0).performClick()
        course(activity, 0).performClick()
        activity.findViewById<Button>(R.id.btn_proceed).performClick()

        assertEquals("Please select at least one course.", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
