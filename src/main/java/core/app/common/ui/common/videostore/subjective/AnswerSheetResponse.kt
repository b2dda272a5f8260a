package core.app.common.ui.common.videostore.subjective

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.SerializedName

/**
 * The server's answer to submitted answer sheets: its message and, when it names one, the screen
 * to open next.
 */
class AnswerSheetResponse {
    @SerializedName("message")
    var message: String? = null
    @SerializedName("data")
    var data: DeeplinkModel? = null
}
