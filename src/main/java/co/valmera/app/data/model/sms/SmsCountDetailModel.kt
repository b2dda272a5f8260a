package co.valmera.app.data.model.sms

import com.google.gson.annotations.SerializedName

/**
 * What a text costs in SMS: smsLength is the number of SMS it takes, smsPercentage how full the
 * last one is, and infoMessageList the lines that explain the count.
 */
class SmsCountDetailModel {
    @SerializedName("smsLength")
    val smsLength: Int = 0

    @SerializedName("smsPercentage")
    val smsPercentage: Float = 0f

    @SerializedName("infoMessageList")
    val infoMessageList: ArrayList<String>? = null

    class Response {
        @SerializedName("data")
        var data: SmsCountDetailModel? = null
    }
}
