package co.valmera.app.ui.common.videostore.filters

import com.google.gson.annotations.SerializedName

/**
 * The filters a list offers.
 */
class GenericFiltersModel {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("filters")
        var filters: ArrayList<FilterItem>? = null
    }
}
