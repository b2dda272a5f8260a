/*
 * Tests the video edit form, fed with the form of the first video template in the GrowServer
 * rule's data and opened through the activity's own createIntent with the "admissions" argument.
 * createAndConfirm presses create, accepts the dialog, then idles so the create request and any
 * uploads complete. video(n) then reads the server's stored video whose id is "video-n". The tests
 * check three things: edited texts reach the created video, scene images returned from the scenes
 * screen are uploaded and their URLs used as values, and a form with nothing to edit is rejected.
 */
package co.valmera.app.ui.tutor.grow.videos

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.grow.videos.TemplateForm
import co.valmera.app.ui.tutor.grow.GrowServer
import co.valmera.app.ui.tutor.grow.GrowServer.Companion.idle
import co.valmera.app.ui.tutor.grow.common.MarketingCollateralActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class VideoEditFormActivityTest {
    @get:Rule
    val server = GrowServer()

    private companion object {
        /** A 1x1 PNG. */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    }

    private fun form(): TemplateForm {
        val template = server.data().getAsJsonArray("videoTemplates")[0].asJsonObject
        // Setting templateId after parsing gives every test the same id, 7, whatever the JSON
        // holds.
        return Gson().fromJson(template["form"], TemplateForm::class.java).apply { templateId = 7 }
    }

    private fun open(form: TemplateForm): VideoEditFormActivity {
        val intent = VideoEditFormActivity.createIntent(RuntimeEnvironment.getApplication(), form, false, "admissions")
        return Robolectric.buildActivity(VideoEditFormActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun createAndConfirm(activity: VideoEditFormActivity) {
        activity.findViewById<View>(R.id.createVideoButton).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun video(number: Int): JsonObject =
        server.data().getAsJsonArray("videos").map { it.asJsonObject }.single { it["videoId"].asString == "video-$number" }

    @Test
    fun makesTheVideoFromTheEditedTextsAndReturnsToTheCollateral() {
        val activity = open(form())
        val headline = activity.findViewById<RecyclerView>(R.id.variablesRecycler).getChildAt(0)
            .findViewById<EditText>(R.id.et_variable_value)
        headline.setText("Admissions 2027")

        createAndConfirm(activity)

        val values = video(2)["values"].asJsonObject
        // The edited headline comes back wrapped in bold tags, while phone and logo, left
        // untouched, are sent with the values shown.
        assertEquals("<b>Admissions 2027</b>", values["headline"].asString)
        assertEquals("9800000001", values["phone"].asString)
        assertEquals("http://localhost/template-logo.png", values["logo"].asString)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MarketingCollateralActivity::class.java.name, started.component!!.className)
        // The screen position is passed as the string "1", not an int extra, so getStringExtra is
        // what finds it.
        assertEquals("1", started.getStringExtra("PARAM_SCREEN_POSITION"))
    }

    @Test
    fun sceneImagesAreShownThenUploadedIntoTheVideo() {
        val activity = open(form())
        activity.findViewById<View>(R.id.sceneEditButton).performClick()
        val scenes = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GrowScenesActivity::class.java.name, scenes.intent.component!!.className)
        // Real PNG bytes are written into the cache folder, so the upload sends an actual file
        // named classroom.png.
        val image = File(activity.cacheDir, "classroom.png").apply { writeBytes(Base64.getDecoder().decode(PNG)) }
        // The scenes screen's answer is delivered directly: a SCENE_IMAGES_MAP extra mapping the
        // logo variable to the file URI, which the form then lists as one selected image.
        shadowOf(activity).receiveResult(scenes.intent, Activity.RESULT_OK,
            Intent().putExtra("SCENE_IMAGES_MAP", hashMapOf("logo" to Uri.fromFile(image))))
        idle()
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.selectedImagesRecycler).adapter!!.itemCount)

        createAndConfirm(activity)

        val upload = server.data().getAsJsonArray("uploads").map { it.asJsonObject }.single { it["fileName"].asString == "classroom.png" }
        // The logo value becomes the upload's URL, built from the server base, the upload's id and
        // its file name; for id 3 that is base + "uploads/3/classroom.png".
        assertEquals(server.server.url() + "uploads/" + upload["id"].asInt + "/classroom.png", video(2)["values"].asJsonObject["logo"].asString)
    }

    @Test
    fun aFormWithNothingToEditIsRefused() {
        // With both lists empty the form has nothing to edit, and the activity toasts and finishes
        // during setup, so no click is needed.
        val activity = open(TemplateForm(7, emptyList(), emptyList()))

        assertEquals("This template can't be edited.", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
