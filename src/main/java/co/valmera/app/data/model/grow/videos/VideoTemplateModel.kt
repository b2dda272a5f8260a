package co.valmera.app.data.model.grow.videos

import co.valmera.app.data.model.base.JsonParcelable

/**
 * A video template: its preview, and the screen its form starts from ("courseScreen",
 * "batchScreen" or none).
 */
class VideoTemplateModel(
    var templateId: Int? = null,
    var title: String? = null,
    var previewURL: String? = null,
    var templateFormScreen: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(VideoTemplateModel::class.java)
    }
}
