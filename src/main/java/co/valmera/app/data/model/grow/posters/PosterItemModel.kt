package co.valmera.app.data.model.grow.posters

import co.valmera.app.data.model.base.JsonParcelable

/**
 * A marketing poster template: TEMP_WITH_LOGO, TEMP_WITHOUT_LOGO or a tips poster, with its texts
 * and background.
 */
class PosterItemModel(
    var id: Int = 0,
    var type: String? = null,
    var heading: String? = null,
    var title1: String? = null,
    var title2: String? = null,
    var title3: String? = null,
    var tip_1: String? = null,
    var tip_2: String? = null,
    var tip_3: String? = null,
    var tip_4: String? = null,
    var app_icon: String? = null,
    var bgImage: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(PosterItemModel::class.java)
    }
}
