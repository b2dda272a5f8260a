package co.valmera.app.ui.tutor.grow.videos.adapters

import co.valmera.app.data.model.grow.videos.SceneElement

/**
 * What the scenes list tells its screen: an image slot was tapped to pick an image for it, or its
 * picked image was removed.
 */
interface SceneEditorListener {
    interface Callback {
        fun onImageSelected(variableName: String, sceneElement: SceneElement)

        fun onImageRemoved(variableName: String)
    }
}
