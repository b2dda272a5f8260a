package co.valmera.app.ui.common.videostore.batchdetail.address

import co.valmera.app.ui.common.videostore.batchdetail.overview.ShipmentAddressModel
import com.google.gson.annotations.SerializedName

/**
 * The answer to saving an address: a message and the saved address's id.
 */
class AddressResponse {
    @SerializedName("message")
    var message: String? = null
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("id")
        var id: Int = -1
    }

    /**
     * The user's saved addresses.
     */
    class ListResponse {
        @SerializedName("data")
        var data: ArrayList<ShipmentAddressModel>? = null
    }
}
