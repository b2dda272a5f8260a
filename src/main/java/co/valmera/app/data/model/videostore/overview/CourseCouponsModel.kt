package co.valmera.app.data.model.videostore.overview

import com.google.gson.annotations.SerializedName

/**
 * A coupon applied to a course: its code and the redemption the server made for it.
 */
class CourseCouponsModel {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("label")
        var label: Label? = null
        /** The price to pay with the coupon, in paise. */
        @SerializedName("amount")
        var amount: Long? = null
    }

    class Label {
        @SerializedName("text")
        var text: String? = null
        @SerializedName("redeemId")
        var redeemId: String? = null
    }
}
