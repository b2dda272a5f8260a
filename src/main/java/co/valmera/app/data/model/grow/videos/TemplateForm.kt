package co.valmera.app.data.model.grow.videos

import co.valmera.app.data.model.base.JsonParcelable

/**
 * What a video template asks the tutor to fill in: its scenes' images and its texts.
 */
class TemplateForm(
    var templateId: Int? = null,
    var scenes: List<Scene>? = null,
    var variables: List<Variable>? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(TemplateForm::class.java)
    }
}
