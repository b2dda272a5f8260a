/*
 * One Robolectric test of the tutor home screen opened on its store tab. It reads the rows of the
 * shown page and opens the second row to check the course id sent to CourseDetailActivity. It then
 * taps the page title to reach CourseListingActivity and reads the course count there. The helpers
 * home, page, rows, texts and open come from the companion of DynamicFragmentFactoryTest, so their
 * behaviour is defined there. The tall screen qualifier gives the list room to lay out several
 * rows as child views.
 */
package co.valmera.app.ui.common.store

import android.view.View
import co.valmera.app.R
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactoryTest.Companion.home
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactoryTest.Companion.open
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactoryTest.Companion.page
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactoryTest.Companion.rows
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactoryTest.Companion.texts
import co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity
import co.valmera.app.ui.common.videostore.courseListing.CourseListingActivity
import co.valmera.app.ui.tutor.home.TutorLoggedIn
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The tutor home's store tab: the store's courses for the tab's query, each opening its details.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class FragmentFactoryTest {
    /**
     * Rule that signs in a tutor for each test; its FACULTY constant is passed to home along with
     * the screen key SCREEN_STORE.
     */
    @get:Rule
    val tutor = TutorLoggedIn()

    @Test
    fun listsTheStoresCoursesForTheTabsQueryAndOpensOne() {
        val activity = home(tutor, "SCREEN_STORE", TutorLoggedIn.FACULTY)
        val rows = rows(page(activity))
        // texts(rows)[1] and rows.getChildAt(1) are the same list position, Class 10 Science,
        // which carries course id 702.
        assertEquals("Class 10 Science", texts(rows)[1])

        val course = open<CourseDetailActivity>(activity, rows.getChildAt(1))
        assertEquals(702, course.intent.getIntExtra("PARAM_COURSE_ID", -1))

        // The page title opens the full listing, which is expected to report 12 courses.
        val listing = open<CourseListingActivity>(activity, page(activity).requireView().findViewById<View>(R.id.tv_home_page_title))
        assertEquals("12 courses", listing.findViewById<TextView>(R.id.tv_course_count).text.toString())
    }
}
