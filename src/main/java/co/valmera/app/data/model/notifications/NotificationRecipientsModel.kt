package co.valmera.app.data.model.notifications

import com.google.gson.annotations.SerializedName

/**
 * Whom a notification can go to: the app-downloads audiences, the tutor's batches and courses.
 */
class NotificationRecipientsModel {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("responseData")
        var responseData: ResponseData? = null
    }

    class ResponseData {
        @SerializedName("appDownloads")
        var appDownloads: ArrayList<RecipientModel>? = null

        @SerializedName("batchData")
        var batchData: ArrayList<RecipientModel>? = null

        @SerializedName("courseData")
        var courseData: ArrayList<RecipientModel>? = null
    }
}
