package co.valmera.app.ui.common.profile

import android.widget.EditText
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
    @get:Rule
    val tutor = TutorLoggedIn()

    @Test
    fun eachOptionOpensItsScreen() {
        val activity = home(tutor, "SCREEN_HOME", "SCREEN_PROFILE")
        val rows = rows(page(activity))
        assertEquals(listOf("My profile", "Edit profile", "Settings", "Change language", "Downloads"), texts(rows).take(5))

        val screens = listOf(UserProfileActivity::class.java, null, SettingsActivity::class.java,
            ChangeLanguageActivity::class.java, OfflineDownloadActivity::class.java)
        screens.forEachIndexed { index, screen ->
            if (screen != null) {
                rows.getChildAt(index).performClick()
                assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
            }
        }

        val edit = open<EditUserProfile>(activity, rows.getChildAt(1))
        val name = edit.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<EditText>(R.id.et_field_value)
        assertEquals("Asha Rao", name.text.toString())
        name.setText("Asha R. Rao")
        shadowOf(edit).clickMenuItem(R.id.option_1)
        TutorLoggedIn.idle()
        assertEquals("Asha R. Rao", DrawerBaseActivityTest.user(tutor.server(), 101).get("name").asString)
    }
}
