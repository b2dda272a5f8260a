/*
 * Tests the poster editing screen with GrowServer's saved sign-in. Each test picks a poster from
 * the server's data by id, builds the screen's intent from it, and idles so loads finish. The
 * checks cover which layout the poster uses, and the edit sheet across an activity recreation.
 * They also cover sharing, which saves the image and posts an event on the app's bus, and a
 * download that needs the storage permission. Bottom sheets are found as dialog fragments by their
 * tags.
 */
package co.valmera.app.ui.tutor.grow.posters

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.grow.posters.PosterItemModel
import co.valmera.app.events.bus.ShareSheetShownEvent
import co.valmera.app.ui.tutor.grow.GrowServer
import co.valmera.app.ui.tutor.grow.GrowServer.Companion.idle
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class EditPosterActivityTest {
    @get:Rule
    val server = GrowServer()

    /**
     * Returns the controller rather than the activity so a test can recreate it. first throws if
     * no poster has the id.
     */
    private fun screen(posterId: Int): ActivityController<EditPosterActivity> {
        val poster = server.data().getAsJsonArray("posters").first { it.asJsonObject["id"].asInt == posterId }
        val intent = EditPosterActivity.createIntent(RuntimeEnvironment.getApplication(),
            Gson().fromJson(poster, PosterItemModel::class.java))
        return Robolectric.buildActivity(EditPosterActivity::class.java, intent).setup().also { idle() }
    }

    private fun open(posterId: Int): EditPosterActivity = screen(posterId).get()

    private fun text(activity: EditPosterActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Both the cast and requireView throw when no shown sheet has the tag.
     */
    private fun sheet(activity: EditPosterActivity, tag: String): View =
        (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

    /**
     * Idling after the click lets work the click posted, and replies it asked for, run before the
     * test reads the screen.
     */
    private fun click(view: View) {
        view.performClick()
        idle()
    }

    @Test
    fun showsThePosterWithTheOrganisationAndTheTutorsPhone() {
        val activity = open(1)

        // Poster 1 uses the layout with the logo, not the one with tips.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.poster_with_logo).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.poster_with_tips).visibility)
        assertEquals("Admissions open", text(activity, R.id.tv_heading_with_logo))
        assertEquals("Valmera", text(activity, R.id.tv_orgName_with_logo))
        // The phone shown is the saved mobile 919800000001 without its first two digits.
        assertEquals("9800000001", text(activity, R.id.tv_whatsapp_with_logo))
    }

    @Test
    fun editingPutsTheNewNameAndPhoneOnThePoster() {
        val screen = screen(3)
        click(screen.get().findViewById(R.id.ll_edit))
        // turned while the sheet shows: it closes, and the user opens it again
        screen.recreate()
        idle()
        // After recreate the controller holds a new activity, so it is fetched again; the old
        // reference is stale.
        val activity = screen.get()
        // The edit sheet is not brought back after recreation.
        assertNull(activity.supportFragmentManager.findFragmentByTag("EditPosterBottomSheet"))
        click(activity.findViewById(R.id.ll_edit))

        val sheet = sheet(activity, "EditPosterBottomSheet")
        sheet.findViewById<EditText>(R.id.et_org_name).setText("Asha's Classes")
        sheet.findViewById<EditText>(R.id.et_phone).setText("9811111111")
        click(sheet.findViewById(R.id.b_save))

        assertEquals("Asha's Classes", text(activity, R.id.tv_orgName))
        assertEquals("9811111111", text(activity, R.id.tv_whatsapp))
        // Saving the edit changes only the name and phone; the poster's tip stays.
        assertEquals("Sleep well", text(activity, R.id.tv_tip1))
    }

    @Test
    fun sharingSavesThePosterAndSendsItToWhatsappWithTheOrganisationsLink() {
        val activity = open(2)
        // Events on the notification bus are gathered from before the share tap.
        val events = ArrayList<Any>()
        (activity.application as ValmeraApplication).notificationBus.toObservable().subscribe { events.add(it) }

        click(activity.findViewById(R.id.ll_share_whatsapp))

        // The share tap writes the poster to image.png in the cache directory and posts exactly
        // one event. single() throws on none or several.
        assertTrue(File(activity.cacheDir, "image.png").length() > 0)
        assertTrue(events.single() is ShareSheetShownEvent)
        click(sheet(activity, "DownloadAndShareBottomSheet").findViewById(R.id.tv_share_whatsapp))
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("com.whatsapp", share.`package`)
        // The shared text ends with the organisation code that GrowServer saved in the org
        // details.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("?orgCode=valmera"))
    }

    @Test
    fun downloadSavesThePosterOnlyWithTheStoragePermission() {
        val activity = open(1)
        click(activity.findViewById(R.id.ll_share_whatsapp))
        click(sheet(activity, "DownloadAndShareBottomSheet").findViewById(R.id.tv_download))
        // Without the permission, the download asks for it with request code 345 and saves
        // nothing.
        assertEquals(345, shadowOf(activity).lastRequestedPermission.requestCode)

        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(activity.findViewById(R.id.ll_share_whatsapp))
        click(sheet(activity, "DownloadAndShareBottomSheet").findViewById(R.id.tv_download))

        assertEquals("Download completed", ShadowToast.getTextOfLatestToast())
        // With the permission, the poster is saved under Pictures in the app's external files with
        // a poster_ prefix.
        assertTrue(activity.getExternalFilesDir("Pictures")!!.listFiles()!!.any { it.name.startsWith("poster_") })
    }
}
