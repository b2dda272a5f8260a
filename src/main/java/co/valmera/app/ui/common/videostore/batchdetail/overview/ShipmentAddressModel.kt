package co.valmera.app.ui.common.videostore.batchdetail.overview

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A saved shipping address; isDefault is 1 for the one the user ships to.
 */
data class ShipmentAddressModel(
    @SerializedName("id") var id: Int = -1,
    @SerializedName("name") var name: String? = null,
    @SerializedName("address1") var address1: String? = null,
    @SerializedName("address2") var address2: String? = null,
    @SerializedName("landmark") var landmark: String? = null,
    @SerializedName("city") var city: String? = null,
    @SerializedName("state") var state: String? = null,
    @SerializedName("pinCode") var pinCode: Int? = null,
    @SerializedName("mobile") var mobile: String? = null,
    @SerializedName("isDefault") var isDefault: Int? = 0
) : Serializable
