package co.valmera.app.ui.student.freematerial

import android.view.View
import androidx.fragment.app.FragmentActivity
import co.valmera.app.R
import co.valmera.app.tests.SignedInServer
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AfterSignupFragmentTest {
    @get:Rule
    val server: SignedInServer = SignedInServer.student()

    @Test
    fun thePopUpOpensTheFreeMaterial() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AfterSignupFragment().show(host.supportFragmentManager, AfterSignupFragment.TAG)
        SignedInServer.idle()

        val popUp = host.supportFragmentManager.findFragmentByTag(AfterSignupFragment.TAG) as AfterSignupFragment
        popUp.requireView().findViewById<View>(R.id.b_contact_sales).performClick()
        SignedInServer.idle()

        assertEquals(FreeResourcesActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        assertNull(host.supportFragmentManager.findFragmentByTag(AfterSignupFragment.TAG))
    }
}
