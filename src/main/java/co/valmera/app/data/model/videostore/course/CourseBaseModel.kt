package co.valmera.app.data.model.videostore.course

import com.google.gson.annotations.SerializedName

/**
 * A course as the store lists it: price and discount in rupees, totalPayableAmount in paise.
 */
open class CourseBaseModel {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("name")
    var name: String? = null
    @SerializedName("thumbnail")
    var thumbnail: String? = null
    @SerializedName("price")
    var price: Long = 0
    @SerializedName("discount")
    var discount: Long = 0
    /** The price after a coupon, where the coupons' course list gives one. */
    @SerializedName("discountedPrice")
    var discountedPrice: Float? = null
    @SerializedName("totalPayableAmount")
    var totalPayableAmount: Long = 0
    @SerializedName("isPurchased")
    var isPurchased: Int? = null
    @SerializedName("isOwn")
    var isOwn: Int? = null
    @SerializedName("isReselling")
    var isReselling: Int? = null
}
