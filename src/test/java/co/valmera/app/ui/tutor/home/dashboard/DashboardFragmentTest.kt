/*
 * Opens the tutor home on its reports tab and reads the batch code from the first row's text. It
 * then taps that row and checks that the batch screen it starts carries the same code and asks to
 * open on its tests tab. The row helpers come from the companion of the dynamic-fragment factory
 * test.
 */
package co.valmera.app.ui.tutor.home.dashboard

import co.valmera.app.ui.common.dynamic.DynamicFragmentFactoryTest.Companion.home
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactoryTest.Companion.open
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactoryTest.Companion.page
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactoryTest.Companion.rows
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactoryTest.Companion.texts
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity
import co.valmera.app.ui.tutor.home.TutorLoggedIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The tutor home's reports tab: a batch's row opens the batch on its tests and their results.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class DashboardFragmentTest {
    @get:Rule
    val tutor = TutorLoggedIn()

    @Test
    fun aBatchsRowOpensItsTestsTab() {
        val activity = home(tutor, "SCREEN_REPORTS")
        val rows = rows(page(activity))
        // The code is the text between the last "(" and the ")" after it, so a row reading "Maths
        // (M10)" gives "M10". With no "(" the whole text is kept.
        val code = texts(rows)[0].substringAfterLast('(').substringBefore(')')

        val batch = open<BatchDetailsActivity>(activity, rows.getChildAt(0))
        assertEquals(code, batch.intent.getStringExtra("PARAM_BATCH_CODE"))
        assertEquals("TESTS", batch.intent.getStringExtra("param_open_tab"))
    }
}
