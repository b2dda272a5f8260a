/*
 * Plain state that the scene-editing screens keep across configuration changes: the scenes, the
 * images picked for each variable, and the element and variable being filled. Nothing here loads
 * or saves it.
 */
package co.valmera.app.ui.tutor.grow.videos.viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.grow.videos.Scene
import co.valmera.app.data.model.grow.videos.SceneElement

/**
 * The scenes being edited and the images picked for their variables.
 */
class GrowScenesViewModel : ViewModel() {
    var scenes: ArrayList<Scene>? = null
    var sceneImagesMap = HashMap<String, Uri>()
    var selectedSceneElement: SceneElement? = null
    var selectedVariableName: String? = null

    fun buildPermissionRequests(permission: String): Array<String> = arrayOf(permission)
}
