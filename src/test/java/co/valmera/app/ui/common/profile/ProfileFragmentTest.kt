/*
 * Drives the tutor home's profile tab and one student home's profile tab under Robolectric,
 * against the server owned by the TutorLoggedIn rule. The helpers imported from
 * DynamicFragmentFactoryTest find the current page's rows and read their labels. The first five
 * rows are fixed options, and any rows after them are the student's batches. After any click that
 * reaches the server, TutorLoggedIn.idle must run before the result is read back.
 */
package co.valmera.app.ui.common.profile

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactoryTest.Companion.home
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactoryTest.Companion.open
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactoryTest.Companion.page
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactoryTest.Companion.rows
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactoryTest.Companion.texts
import co.valmera.app.ui.common.edituserprofile.EditUserProfile
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity
import co.valmera.app.ui.common.settings.SettingsActivity
import co.valmera.app.ui.common.settings.lanuage.ChangeLanguageActivity
import co.valmera.app.ui.common.userprofile.UserProfileActivity
import co.valmera.app.ui.tutor.home.TutorLoggedIn
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.utils.AppConstants
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The tutor home's profile tab: its options, each opening its screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class ProfileFragmentTest {
    /**
     * The rule owns the server with the seed users; tests read and change it through
     * tutor.server().
     */
    @get:Rule
    val tutor = TutorLoggedIn()

    @Test
    fun eachOptionOpensItsScreen() {
        val activity = home(tutor, "SCREEN_PROFILE", TutorLoggedIn.FACULTY)
        val rows = rows(page(activity))
        // Only the first five labels are compared, since rows past them belong to other content,
        // such as the batches in the student tests.
        assertEquals(listOf("My profile", "Edit profile", "Settings", "Change language", "Downloads"), texts(rows).take(5))

        // Screens line up with the rows by index. The null at index 1 skips the edit row here,
        // because that row is checked below by opening the edit screen and saving.
        val screens = listOf(UserProfileActivity::class.java, null, SettingsActivity::class.java,
            ChangeLanguageActivity::class.java, OfflineDownloadActivity::class.java)
        screens.forEachIndexed { index, screen ->
            if (screen != null) {
                rows.getChildAt(index).performClick()
                // nextStartedActivity removes the newest recorded intent, so each click is checked
                // against its own intent only.
                assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
            }
        }

        val edit = open<EditUserProfile>(activity, rows.getChildAt(1))
        // Position 0 of the edit screen's field list holds the name field, prefilled from the
        // server's user.
        val name = edit.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<EditText>(R.id.et_field_value)
        assertEquals("Vikram Das", name.text.toString())
        name.setText("Vikram K. Das")
        // option_1 is the menu action that sends the edited name. The idle lets that request reach
        // the server before user 102 is read back.
        shadowOf(edit).clickMenuItem(R.id.option_1)
        TutorLoggedIn.idle()
        assertEquals("Vikram K. Das", DrawerBaseActivityTest.user(tutor.server(), 102).get("name").asString)
    }

    /** The second seed student's home (its profile tab holds her two batches), on that tab. */
    private fun studentsProfile(): StudentHomeActivity {
        // The login number picks which seed account the student home loads.
        DrawerBaseActivityTest.logIn(tutor.server(), "9800000012")
        val activity = Robolectric.buildActivity(StudentHomeActivity::class.java).setup().get()
        TutorLoggedIn.idle()
        // Choosing the bottom item switches to the profile tab, and the following idle lets its
        // content load.
        activity.binding.bottomView.selectedItemId = AppConstants.TabScreen.PROFILE.value
        TutorLoggedIn.idle()
        return activity
    }

    @Test
    fun theHomesSearchBoxNarrowsTheBatches() {
        val activity = studentsProfile()

        // Passing false filters as typed without submitting. Only rows after the five options are
        // compared, and just one batch matches.
        activity.binding.searchView.setQuery("science", false)

        assertEquals(listOf("Science Class 9 (SCI9)"), texts(rows(page(activity))).drop(5))
    }

    @Test
    fun aBatchRowOpensTheBatch() {
        val activity = studentsProfile()
        val rows = rows(page(activity))

        // Child 6 is the second row after the five options (0 to 4), so it is the student's second
        // batch. Its details screen must show that batch's name.
        val batch = open<StudentBatchDetailsActivity>(activity, rows.getChildAt(6))
        assertEquals("Science Class 9", batch.findViewById<TextView>(R.id.tv_batch_name).text.toString())
    }
}
