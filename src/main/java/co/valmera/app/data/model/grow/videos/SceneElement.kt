package co.valmera.app.data.model.grow.videos

import android.net.Uri
import co.valmera.app.data.model.base.JsonParcelable

/**
 * An image slot of a scene: the template variable it fills and its default image. uri is the
 * tutor's own image for it, picked on this device.
 */
class SceneElement(
    var variableName: String? = null,
    var url: String? = null
) : JsonParcelable() {
    @Transient
    var uri: Uri? = null
    @Transient
    var childAdapterPosition = 0
    @Transient
    var parentAdapterPosition = 0

    companion object {
        @JvmField
        val CREATOR = JsonCreator(SceneElement::class.java)
    }
}
