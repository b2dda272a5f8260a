package co.valmera.app.data.model.base

import com.google.gson.annotations.SerializedName

/**
 * A GST slab: its label and its rate in percent.
 */
class TaxGstModel(@SerializedName("key") var key: String, @SerializedName("value") var value: Int)

/**
 * The GST slabs a course's price can carry.
 */
class TaxGstListResponse {
    @SerializedName("data")
    var data: ArrayList<TaxGstModel>? = null
}
