package co.valmera.app.data.model.videostore.course

import com.google.gson.annotations.SerializedName

/**
 * A store course with its batches and, once bought, its receipt: price and discount in rupees,
 * totalPayableAmount in paise.
 */
class CourseDetailModel {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("name")
    var name: String? = null
    @SerializedName("thumbnail")
    var thumbnail: String? = null
    @SerializedName("description")
    var description: String? = null
    @SerializedName("lifetime")
    var lifetime: Int? = null
    @SerializedName("expiryDateValue")
    var expiryDateValue: Int? = null
    @SerializedName("expiryDateType")
    var expiryDateType: Int? = null
    @SerializedName("batches")
    var batches: ArrayList<CourseDetailBatchModel>? = null
    @SerializedName("isPurchased")
    var isPurchased: Int? = null
    @SerializedName("price")
    var price: Long = 0
    @SerializedName("discount")
    var discount: Long = 0
    @SerializedName("totalPayableAmount")
    var totalPayableAmount: Long = 0
    @SerializedName("receiptDate")
    var receiptDate: String? = null
    @SerializedName("receiptUrl")
    var receiptUrl: String? = null
    @SerializedName("tncUrl")
    var tncUrl: String? = null
    @SerializedName("shareUrl")
    var shareUrl: String? = null

    class CourseDetailBatchModel {
        @SerializedName("batchCode")
        var batchCode: String? = null
        @SerializedName("name")
        var name: String? = null
    }

    class Response {
        @SerializedName("data")
        var data: CourseDetailModel? = null
    }
}
