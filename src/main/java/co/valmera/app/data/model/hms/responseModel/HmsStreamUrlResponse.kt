/*
 * Gson target whose data key holds a plain string rather than an object.
 */
package co.valmera.app.data.model.hms.responseModel

import com.google.gson.annotations.SerializedName

data class HmsStreamUrlResponse(
    @SerializedName("data") val data: String
)
