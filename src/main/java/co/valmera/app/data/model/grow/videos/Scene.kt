package co.valmera.app.data.model.grow.videos

import co.valmera.app.data.model.base.JsonParcelable

/**
 * One scene of a video template, with its image slots.
 */
class Scene(
    var sceneName: String? = null,
    var sceneElements: List<SceneElement>? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(Scene::class.java)
    }
}
