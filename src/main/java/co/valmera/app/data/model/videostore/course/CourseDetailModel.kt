/*
 * Holds one store course as the course-detail endpoint returns it. Gson fills both the inherited
 * listing fields and these extra ones by their serialized names, and Response unwraps the object
 * from the reply's data key. Fields absent from the reply stay null.
 */
package co.valmera.app.data.model.videostore.course

import com.google.gson.annotations.SerializedName

/**
 * A store course (the listing's fields) with its batches and, once bought, its receipt: price and discount in rupees,
 * totalPayableAmount in paise.
 */
class CourseDetailModel : CourseBaseModel() {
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
    @SerializedName("receiptDate")
    var receiptDate: String? = null
    @SerializedName("receiptUrl")
    var receiptUrl: String? = null
    @SerializedName("tncUrl")
    var tncUrl: String? = null
    @SerializedName("shareUrl")
    var shareUrl: String? = null

    /**
     * One batch attached to the course; the list is null, not empty, when the reply has no batches
     * key.
     */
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
