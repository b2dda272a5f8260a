/*
 * Tests the screen that lets a tutor pick an image for each scene variable of a video template and
 * hands back a map of variable to image. The scenes come from the first template in GrowServer's
 * data. The picker's reply is fed back by hand, and btnDone's result carries the map under
 * SCENE_IMAGES_MAP.
 */
package co.valmera.app.ui.tutor.grow.videos

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.grow.videos.Scene
import co.valmera.app.data.model.grow.videos.TemplateForm
import co.valmera.app.ui.tutor.grow.GrowServer
import co.valmera.app.ui.tutor.grow.GrowServer.Companion.idle
import com.google.gson.Gson
import droidninja.filepicker.FilePickerActivity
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class GrowScenesActivityTest {
    @get:Rule
    val server = GrowServer()

    /**
     * A fixed URI handed back as the picked photo; nothing reads the file.
     */
    private val picked = Uri.parse("file:///sdcard/Pictures/classroom.png")

    private fun scenes(): ArrayList<Scene> {
        val template = server.data().getAsJsonArray("videoTemplates")[0].asJsonObject
        // Throws if the template's form has no scenes; the list is copied into an ArrayList for
        // the intent.
        return ArrayList(Gson().fromJson(template["form"], TemplateForm::class.java).scenes!!)
    }

    private fun open(scenes: ArrayList<Scene>): GrowScenesActivity {
        // No images are chosen yet, so the map argument is null.
        val intent = GrowScenesActivity.createIntent(RuntimeEnvironment.getApplication(), scenes, null, "admissions")
        return Robolectric.buildActivity(GrowScenesActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Reads only from the first laid-out row, so each test works on the first scene.
     */
    private fun element(activity: GrowScenesActivity, id: Int): View =
        activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById(id)

    /**
     * Fails unless finishing set RESULT_OK, and the cast fails if the extra is not a HashMap.
     */
    private fun done(activity: GrowScenesActivity): HashMap<*, *> {
        activity.findViewById<View>(R.id.btnDone).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent.getSerializableExtra("SCENE_IMAGES_MAP") as HashMap<*, *>
    }

    @Test
    fun aPickedImageGoesBackForItsVariable() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val activity = open(scenes())

        // With both permissions granted, tapping the scene image opens the file picker for a
        // result with request code 233.
        element(activity, R.id.iv_scene_image).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FilePickerActivity::class.java.name, picker.intent.component!!.className)
        assertEquals(233, picker.requestCode)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", arrayListOf(picked)))
        idle()

        // The picked URI comes back under logo, the variable of the first scene.
        assertEquals(mapOf("logo" to picked), done(activity))
    }

    @Test
    fun aRemovedImageIsLeftOut() {
        // Starting with logo already mapped, removing the image leaves the result map empty.
        val intent = GrowScenesActivity.createIntent(RuntimeEnvironment.getApplication(), scenes(),
            hashMapOf("logo" to picked), "admissions")
        val activity = Robolectric.buildActivity(GrowScenesActivity::class.java, intent).setup().get()
        idle()

        element(activity, R.id.tv_remove_image).performClick()

        assertTrue(done(activity).isEmpty())
    }

    @Test
    fun withoutStoragePermissionItAsksForItAndOpensNoPicker() {
        val activity = open(scenes())
        element(activity, R.id.iv_scene_image).performClick()

        // Without the storage permission, the tap asks for it with request code 211907.
        assertEquals(211907, shadowOf(activity).lastRequestedPermission.requestCode)
        // The first started activity is dropped unchecked. The null that follows confirms nothing
        // else, such as the picker, was started.
        shadowOf(activity).nextStartedActivity
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aTemplateWithoutScenesIsRefused() {
        val activity = open(ArrayList())

        // An empty scene list is refused with a toast, and the screen finishes at once.
        assertEquals("This template has no scenes.", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
