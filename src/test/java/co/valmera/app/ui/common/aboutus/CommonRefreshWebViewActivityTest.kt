/*
 * Runs CommonRefreshWebViewActivity under Robolectric with a tutor signed in, and checks what its
 * WebView loads. The URL comes from the PARAM_URL extra with {hash} swapped for the stored hash,
 * and the page reloads on each return. The tests also cover the page opened from the coupon list's
 * help item, a picked image handed back to the caller, and closing when no URL is given.
 */
package co.valmera.app.ui.common.aboutus

import co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing
import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import co.valmera.app.R
import co.valmera.app.tests.SignedInServer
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
class CommonRefreshWebViewActivityTest {
    @get:Rule
    val server: SignedInServer = SignedInServer.tutor()

    /**
     * setup() drives create, start and resume, so the first load has already happened when the
     * controller is returned.
     */
    private fun open(url: String) = Robolectric.buildActivity(CommonRefreshWebViewActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), CommonRefreshWebViewActivity::class.java).putExtra("PARAM_URL", url)).setup()

    private fun webView(activity: Activity) = shadowOf(activity.findViewById<WebView>(R.id.webView))

    @Test
    fun showsThePageWithTheUsersHashAndReloadsItOnReturning() {
        server.dataManager().setHash("h4sh")
        val controller = open(server.url() + "pages/report?user={hash}")
        // Only the placeholder is replaced; the rest of the URL stays exactly as passed.
        assertEquals(server.url() + "pages/report?user=h4sh", webView(controller.get()).lastLoadedUrl)

        // One pause and resume gives exactly one reload, so the first load during setup does not
        // count as a reload.
        controller.pause().resume()
        assertEquals(1, webView(controller.get()).reloadInvocations)
    }

    @Test
    fun theCouponsHelpOpensInIt() {
        val coupons = Robolectric.buildActivity(CouponListing::class.java).setup().get()
        // The help item starts this activity; that started intent is reused as-is, so the same
        // extras reach the new screen.
        shadowOf(coupons).clickMenuItem(R.id.option_1)
        val activity = Robolectric.buildActivity(CommonRefreshWebViewActivity::class.java,
            shadowOf(coupons).nextStartedActivity).setup().get()
        assertEquals("http://couponhelp.example/", webView(activity).lastLoadedUrl)
    }

    @Test
    fun handsThePickedImageToTheCaller() {
        val activity = open("https://example.invalid/images").get()
        // The bridge takes one comma-separated string of action, title and URL; the activity
        // finishes with the title and URL in a data bundle.
        activity.JsBridge().onDeeplinkExecuted("UTIL_IMAGE_PICK,Banner,https://files.example.invalid/banner.png")

        val picked = shadowOf(activity).resultIntent.getBundleExtra("data")!!
        assertEquals("Banner", picked.getString("imgTitle"))
        assertEquals("https://files.example.invalid/banner.png", picked.getString("imgUrl"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closesWithoutAnAddress() {
        // With no intent extras at all, the activity shows an error toast and finishes during
        // setup.
        val activity = Robolectric.buildActivity(CommonRefreshWebViewActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(activity.getString(R.string.error_displaying_details), ShadowToast.getTextOfLatestToast())
    }
}
