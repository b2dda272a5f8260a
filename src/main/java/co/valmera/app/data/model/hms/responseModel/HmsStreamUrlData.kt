/*
 * Gson target pairing a session id with a URL, both null when absent.
 */
package co.valmera.app.data.model.hms.responseModel

import com.google.gson.annotations.SerializedName

data class HmsStreamUrlData(
    @SerializedName("sessionId") var sessionId: String? = null,
    @SerializedName("url") var url: String? = null
)
