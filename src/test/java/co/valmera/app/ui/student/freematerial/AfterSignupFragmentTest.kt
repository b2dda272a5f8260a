/*
 * Signs a new user up through the login sheet, the OTP step and the details form, then opens the
 * home screen the form started. The test taps the after-signup pop-up's button and checks that the
 * free resources screen opens and the pop-up goes away.
 */
package co.valmera.app.ui.student.freematerial

import android.os.Looper
import android.view.View
import android.widget.EditText
import co.valmera.app.R
import co.valmera.app.tests.SignedInServer
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import co.valmera.app.ui.common.signup.SignUpTest
import co.valmera.app.ui.student.home.StudentHomeActivity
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
    val server: SignedInServer = SignedInServer.signedOut()

    @Test
    fun aStudentWhoHasJustSignedUpIsOfferedTheFreeMaterial() {
        // Chains the SignUpTest helpers: the login sheet, the OTP step for this number, then the
        // form screen it leads to.
        val form = SignUpTest.formAfter(SignUpTest.afterOtp(server.server(), SignUpTest.sheetFromLogin(false), "9876500014"))
        form.findViewById<EditText>(R.id.et_name).setText("Isha Nair")
        form.findViewById<EditText>(R.id.et_email).setText("isha@valmera.test")
        form.findViewById<View>(R.id.btn_continue).performClick()
        // Idling lets the form's submission finish, so the screen it started can be read.
        shadowOf(Looper.getMainLooper()).idle()
        // screenAfter gives the intent the form started; the home is built from that intent.
        val home = Robolectric.buildActivity(StudentHomeActivity::class.java, SignUpTest.screenAfter(form)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // The cast throws if no fragment carries the pop-up's tag.
        val popUp = home.supportFragmentManager.findFragmentByTag(AfterSignupFragment.TAG) as AfterSignupFragment
        popUp.requireView().findViewById<View>(R.id.b_contact_sales).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // component!! throws if the started intent names no class.
        assertEquals(FreeResourcesActivity::class.java.name, SignUpTest.screenAfter(home).component!!.className)
        assertNull(home.supportFragmentManager.findFragmentByTag(AfterSignupFragment.TAG))
    }
}
