package co.valmera.app.data.model.grow.videos

import co.valmera.app.data.model.base.JsonParcelable

/**
 * A video the backend made for the tutor from a template.
 */
class MyVideoTemplateModel(
    var videoId: String? = null,
    var videoTitle: String? = null,
    var videoUrl: String? = null,
    var shareText: String? = null,
    var categoryType: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(MyVideoTemplateModel::class.java)
    }
}
