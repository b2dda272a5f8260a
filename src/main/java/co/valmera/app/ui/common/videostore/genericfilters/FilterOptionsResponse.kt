package co.valmera.app.ui.common.videostore.genericfilters

import co.valmera.app.data.model.base.NameId
import com.google.gson.annotations.SerializedName

/**
 * A page of one filter type's options, and whether more follow.
 */
class FilterOptionsResponse {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("list")
        var list: ArrayList<NameId>? = null
        @SerializedName("hasMore")
        var hasMore: Boolean = false
    }
}
