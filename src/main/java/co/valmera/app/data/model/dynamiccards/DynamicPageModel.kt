package co.valmera.app.data.model.dynamiccards

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.grow.videos.VideoTemplateModel
import com.google.gson.annotations.SerializedName

/**
 * A home's server-driven page (a grow or home tab, a dynamic screen): its title and rows. A row
 * opens its link, or plays its video template.
 */
class DynamicPageModel {
    @SerializedName("data")
    var data: Page? = null

    class Page {
        @SerializedName("title")
        var title: String? = null

        @SerializedName("items")
        var items: List<Item>? = null
    }

    class Item {
        @SerializedName("title")
        var title: String? = null

        @SerializedName("deeplink")
        var deeplink: DeeplinkModel? = null

        @SerializedName("videoTemplate")
        var videoTemplate: VideoTemplateModel? = null

        @SerializedName("categoryType")
        var categoryType: String? = null
    }
}
